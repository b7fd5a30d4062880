/*
 * Maps TeachQuestionImage objects, image records tied to a question id with file id, size, url and
 * path, to the seven-column TeachQuestionImage table. Properties fixes the ordinal and column name
 * of each field; createTable, bindValues and the two readEntity methods all follow that order, so
 * a new column has to be added in every one of them at the same position. After an insert the
 * assigned row id becomes the entity's key. queryByQuestId returns the images of one question in
 * _id order, and deleteByQuestId removes exactly that set.
 */
package com.lordanor.wkb.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lordanor.wkb.db.bean.TeachQuestionImage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "TeachQuestionImage".
 */
public class TeachQuestionImageDao extends AbstractDao<TeachQuestionImage, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "TeachQuestionImage";

    /**
     * Properties of entity TeachQuestionImage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 6 are the column positions used when binding and reading; only _id is
         * flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Questid = new Property(1, String.class, "questid", false, "QUESTID");
        public final static Property Fileid = new Property(2, String.class, "fileid", false, "FILEID");
        public final static Property Width = new Property(3, Integer.class, "width", false, "WIDTH");
        public final static Property Height = new Property(4, Integer.class, "height", false, "HEIGHT");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property Path = new Property(6, String.class, "path", false, "PATH");
    }

    public TeachQuestionImageDao(DaoConfig config) {
        super(config);
    }

    public TeachQuestionImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY is SQLite's row id, so rows inserted without an id get one.
        db.execSQL("CREATE TABLE " + constraint + "'TeachQuestionImage' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'QUESTID' TEXT," + // 1: questid
                "'FILEID' TEXT," + // 2: fileid
                "'WIDTH' INTEGER," + // 3: width
                "'HEIGHT' INTEGER," + // 4: height
                "'URL' TEXT," + // 5: url
                "'PATH' TEXT);"); // 6: path
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TeachQuestionImage'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TeachQuestionImage entity) {
        // Clearing bindings stops values of a previously bound entity from leaking into this one;
        // null fields then stay NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String questid = entity.getQuestid();
        if (questid != null) {
            stmt.bindString(2, questid);
        }

        String fileid = entity.getFileid();
        if (fileid != null) {
            stmt.bindString(3, fileid);
        }

        Integer width = entity.getWidth();
        if (width != null) {
            // Width and height are Integer fields bound through bindLong; bind position is ordinal
            // plus one, here 3 + 1.
            stmt.bindLong(4, width);
        }

        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(5, height);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(7, path);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first column of this entity's block, which starts at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public TeachQuestionImage readEntity(Cursor cursor, int offset) {
        // isNull checks keep SQL NULLs as Java nulls, so an unknown width or height stays null
        // instead of 0.
        TeachQuestionImage entity = new TeachQuestionImage( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // questid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileid
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // width
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // height
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // url
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // path
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TeachQuestionImage entity, int offset) {
        // Same column offsets as the constructor form, written into an entity that already exists.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQuestid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWidth(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setHeight(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TeachQuestionImage entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so the object can later be updated or
        // deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(TeachQuestionImage entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true allows update on these entities.
        return true;
    }

    public List<TeachQuestionImage> queryByQuestId(String questid) {
        // Images come back in ascending _id order; a question with no images gives an empty list.
        return queryBuilder().where(Properties.Questid.eq(questid)).orderAsc(Properties.Id).list();
    }

    /**
     * Loads the matching rows first and deletes them in one transaction; when none match nothing
     * is deleted.
     */
    public void deleteByQuestId(String questid) {
        deleteInTx(queryByQuestId(questid));
    }

}
