/*
 * Maps ProjectBean objects to rows of the PROJECT_BEAN SQLite table for greenDAO's AbstractDao,
 * which calls the hooks here whenever it saves, loads or refreshes a project. Every field except
 * the Long id is a String stored as TEXT. Field n sits at CREATE TABLE position n, statement
 * parameter n + 1 and cursor column offset + n. After an insert, updateKeyAfterInsert copies
 * SQLite's row id into the entity. No custom queries are declared, so lookups go through the base
 * class's query builder using the Properties constants.
 */
package com.lordanor.wkb.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lordanor.wkb.db.bean.ProjectBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PROJECT_BEAN".
 */
public class ProjectBeanDao extends AbstractDao<ProjectBean, Long> {

    /**
     * Must equal the table name written into the create and drop SQL, which do not read this
     * constant.
     */
    public static final String TABLENAME = "PROJECT_BEAN";

    /**
     * Properties of entity ProjectBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key stored in _id. The remaining eleven ordinals run from 1 to
         * 11 in the same order as the columns in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Guid = new Property(1, String.class, "guid", false, "GUID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Filepath = new Property(3, String.class, "filepath", false, "FILEPATH");
        public final static Property Thumbnail = new Property(4, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property Create_date = new Property(5, String.class, "create_date", false, "CREATE_DATE");
        public final static Property Version = new Property(6, String.class, "version", false, "VERSION");
        /**
         * Remamrk1 to Remamrk3 use this exact spelling in field, getter and column names alike.
         * Renaming one means renaming it in all of them and in any table already created.
         */
        public final static Property Remamrk1 = new Property(7, String.class, "remamrk1", false, "REMAMRK1");
        public final static Property Remamrk2 = new Property(8, String.class, "remamrk2", false, "REMAMRK2");
        public final static Property Remamrk3 = new Property(9, String.class, "remamrk3", false, "REMAMRK3");
        public final static Property Type = new Property(10, String.class, "type", false, "TYPE");
        public final static Property Portrait = new Property(11, String.class, "portrait", false, "PORTRAIT");
    }

    public ProjectBeanDao(DaoConfig config) {
        super(config);
    }

    public ProjectBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of causing an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The _id INTEGER PRIMARY KEY column aliases SQLite's rowid, so a NULL id on insert gets a
        // new value assigned; all other columns are nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "'PROJECT_BEAN' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'GUID' TEXT," + // 1: guid
                "'TITLE' TEXT," + // 2: title
                "'FILEPATH' TEXT," + // 3: filepath
                "'THUMBNAIL' TEXT," + // 4: thumbnail
                "'CREATE_DATE' TEXT," + // 5: create_date
                "'VERSION' TEXT," + // 6: version
                "'REMAMRK1' TEXT," + // 7: remamrk1
                "'REMAMRK2' TEXT," + // 8: remamrk2
                "'REMAMRK3' TEXT," + // 9: remamrk3
                "'TYPE' TEXT," + // 10: type
                "'PORTRAIT' TEXT);"); // 11: portrait
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PROJECT_BEAN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ProjectBean entity) {
        // Clearing first resets every parameter to NULL, so fields that are null on this entity
        // cannot inherit values bound for an earlier one.
        stmt.clearBindings();

        // Parameter indexes are ordinal plus one: id is 1, thumbnail (ordinal 4) is 5, and
        // portrait (ordinal 11) is 12.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String guid = entity.getGuid();
        if (guid != null) {
            stmt.bindString(2, guid);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String filepath = entity.getFilepath();
        if (filepath != null) {
            stmt.bindString(4, filepath);
        }

        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(5, thumbnail);
        }

        String create_date = entity.getCreate_date();
        if (create_date != null) {
            stmt.bindString(6, create_date);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(7, version);
        }

        String remamrk1 = entity.getRemamrk1();
        if (remamrk1 != null) {
            stmt.bindString(8, remamrk1);
        }

        String remamrk2 = entity.getRemamrk2();
        if (remamrk2 != null) {
            stmt.bindString(9, remamrk2);
        }

        String remamrk3 = entity.getRemamrk3();
        if (remamrk3 != null) {
            stmt.bindString(10, remamrk3);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(11, type);
        }

        String portrait = entity.getPortrait();
        if (portrait != null) {
            stmt.bindString(12, portrait);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id from the first of the entity's columns; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ProjectBean readEntity(Cursor cursor, int offset) {
        // Arguments are read by position, so they must follow the property ordinals. With offset 0
        // the thumbnail comes from column 4; with offset 2 it comes from column 6.
        ProjectBean entity = new ProjectBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // guid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // filepath
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // thumbnail
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // create_date
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // version
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remamrk1
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // remamrk2
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // remamrk3
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // type
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // portrait
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ProjectBean entity, int offset) {
        // Mirrors the constructing overload column for column, so a schema change must update
        // both.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFilepath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThumbnail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreate_date(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVersion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemamrk1(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRemamrk2(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRemamrk3(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPortrait(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ProjectBean entity, long rowId) {
        // The rowid of an INTEGER PRIMARY KEY table is the _id value, so this stores the key the
        // row was saved under.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ProjectBean entity) {
        // Null for a null entity and for one whose id was never set.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Lets the base class set fields on existing entities, which updateKeyAfterInsert and the
        // in-place readEntity need.
        return true;
    }

}
