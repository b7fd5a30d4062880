/*
 * Maps TeachOperation objects to the five-column TeachOperation table through the AbstractDao base
 * class. Properties gives each field an ordinal and a column name, and that same order is kept by
 * createTable, by bindValues when an entity is written, and by both readEntity methods when a
 * cursor row is turned back into an entity. After an insert the row id SQLite assigns is copied
 * into the entity as its key. queryByUser adds the one custom read, filtering saved operations by
 * owner.
 */
package com.lordanor.wkb.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lordanor.wkb.db.bean.TeachOperation;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "TeachOperation".
 */
public class TeachOperationDao extends AbstractDao<TeachOperation, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "TeachOperation";

    /**
     * Properties of entity TeachOperation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position that bindValues (position plus one) and
         * readEntity (offset plus position) rely on; true marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ownerid = new Property(1, Integer.class, "ownerid", false, "OWNERID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Params = new Property(3, String.class, "params", false, "PARAMS");
        public final static Property Createtime = new Property(4, String.class, "createtime", false, "CREATETIME");
    }

    public TeachOperationDao(DaoConfig config) {
        super(config);
    }

    public TeachOperationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement leaves an existing table untouched instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id declared INTEGER PRIMARY KEY is SQLite's row id, so an insert without an id gets one
        // assigned.
        db.execSQL("CREATE TABLE " + constraint + "'TeachOperation' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'OWNERID' INTEGER," + // 1: ownerid
                "'URL' TEXT," + // 2: url
                "'PARAMS' TEXT," + // 3: params
                "'CREATETIME' TEXT);"); // 4: createtime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TeachOperation'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TeachOperation entity) {
        // Clearing first means a reused statement keeps nothing from the previous entity; null
        // fields are skipped and so stay NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters are 1-based, so the column with ordinal n binds at n+1.
            stmt.bindLong(1, id);
        }

        Integer ownerid = entity.getOwnerid();
        if (ownerid != null) {
            stmt.bindLong(2, ownerid);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(4, params);
        }

        String createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindString(5, createtime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public TeachOperation readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull so an SQL NULL becomes a Java null, not 0 or an empty
        // value.
        TeachOperation entity = new TeachOperation( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // ownerid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // params
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // createtime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TeachOperation entity, int offset) {
        // Fills an existing entity in place, using the same column offsets as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnerid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParams(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreatetime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TeachOperation entity, long rowId) {
        // Gives a new entity its key: inserting with a null id that SQLite stores as row 12 leaves
        // the entity's id at 12.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(TeachOperation entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets update and refresh be used on these entities.
        return true;
    }

    /**
     * Operations saved for one user, oldest first, so they are sent again in the order they failed.
     */
    public List<TeachOperation> queryByUser(int ownerid) {
        // Rows whose OWNERID is NULL never match.
        return queryBuilder().where(Properties.Ownerid.eq(ownerid)).orderAsc(Properties.Id).list();
    }

}
