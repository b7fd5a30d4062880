/*
 * Maps LessonFile beans to rows of the LessonFile table for greenDAO. Properties, createTable,
 * bindValues and the readEntity pair all share one ordinal-based layout, so a column's position
 * must agree in all four. Width, height and totalpage are Integer fields kept in INTEGER columns.
 * queryByLesson adds the one filtered read, returning a lesson's files sorted by ordernum.
 */
package com.lordanor.wkb.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lordanor.wkb.db.bean.LessonFile;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "LessonFile".
 */
public class LessonFileDao extends AbstractDao<LessonFile, Long> {

    public static final String TABLENAME = "LessonFile";

    /**
     * Properties of entity LessonFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each entry gives ordinal, type, field name, key flag and column name. For example, Guid
         * at ordinal 10 is read from cursor offset + 10 and bound at index 11.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Lessonid = new Property(1, String.class, "lessonid", false, "LESSONID");
        public final static Property Fileid = new Property(2, String.class, "fileid", false, "FILEID");
        public final static Property Filename = new Property(3, String.class, "filename", false, "FILENAME");
        public final static Property Filetype = new Property(4, String.class, "filetype", false, "FILETYPE");
        public final static Property Filepath = new Property(5, String.class, "filepath", false, "FILEPATH");
        public final static Property Width = new Property(6, Integer.class, "width", false, "WIDTH");
        public final static Property Height = new Property(7, Integer.class, "height", false, "HEIGHT");
        public final static Property Totalpage = new Property(8, Integer.class, "totalpage", false, "TOTALPAGE");
        public final static Property Ordernum = new Property(9, Long.class, "ordernum", false, "ORDERNUM");
        public final static Property Guid = new Property(10, String.class, "guid", false, "GUID");
    }

    public LessonFileDao(DaoConfig config) {
        super(config);
    }

    public LessonFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here matches the ordinals. _id as INTEGER PRIMARY KEY is the rowid, so a
        // null id on insert lets SQLite pick the key. With ifNotExists false, a second call on the
        // same database throws.
        db.execSQL("CREATE TABLE " + constraint + "'LessonFile' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LESSONID' TEXT," + // 1: lessonid
                "'FILEID' TEXT," + // 2: fileid
                "'FILENAME' TEXT," + // 3: filename
                "'FILETYPE' TEXT," + // 4: filetype
                "'FILEPATH' TEXT," + // 5: filepath
                "'WIDTH' INTEGER," + // 6: width
                "'HEIGHT' INTEGER," + // 7: height
                "'TOTALPAGE' INTEGER," + // 8: totalpage
                "'ORDERNUM' INTEGER," + // 9: ordernum
                "'GUID' TEXT);"); // 10: guid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, this throws when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LessonFile'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LessonFile entity) {
        // Clears values left from the previous use of this reused statement, so every null field
        // below binds as SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String lessonid = entity.getLessonid();
        if (lessonid != null) {
            stmt.bindString(2, lessonid);
        }

        String fileid = entity.getFileid();
        if (fileid != null) {
            stmt.bindString(3, fileid);
        }

        String filename = entity.getFilename();
        if (filename != null) {
            stmt.bindString(4, filename);
        }

        String filetype = entity.getFiletype();
        if (filetype != null) {
            stmt.bindString(5, filetype);
        }

        String filepath = entity.getFilepath();
        if (filepath != null) {
            stmt.bindString(6, filepath);
        }

        Integer width = entity.getWidth();
        if (width != null) {
            // The Integer is widened to long for bindLong. SQLite stores it as an integer, and
            // readEntity narrows it back with getInt.
            stmt.bindLong(7, width);
        }

        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(8, height);
        }

        Integer totalpage = entity.getTotalpage();
        if (totalpage != null) {
            stmt.bindLong(9, totalpage);
        }

        Long ordernum = entity.getOrdernum();
        if (ordernum != null) {
            stmt.bindLong(10, ordernum);
        }

        String guid = entity.getGuid();
        if (guid != null) {
            stmt.bindString(11, guid);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the start of this entity's block, giving null when it is
        // NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public LessonFile readEntity(Cursor cursor, int offset) {
        // Builds a bean from columns offset through offset + 10 in ordinal order. With offset 0,
        // ordernum is column 9; with offset 5, it is column 14. Each isNull test turns SQL NULL
        // into a Java null.
        LessonFile entity = new LessonFile( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // lessonid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileid
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // filename
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // filetype
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // filepath
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // width
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // height
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // totalpage
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // ordernum
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // guid
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LessonFile entity, int offset) {
        // Overwrites every field of the given bean in place, id included, using the same column
        // positions as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLessonid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFilename(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFiletype(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFilepath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setWidth(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setHeight(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setTotalpage(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setOrdernum(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setGuid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LessonFile entity, long rowId) {
        // Stores the SQLite-assigned row id into the bean so it holds its key after an insert.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(LessonFile entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows update() on LessonFile rows, keyed by _id.
        return true;
    }

    /**
     * Files of one lesson plan (its lppid and guid) in their order.
     */
    public List<LessonFile> queryByLesson(String lessonid, String guid) {
        // Both conditions must match (AND). Sorting by ordernum and then by id gives a stable
        // order: two files with ordernum 3 come out by ascending id. Rows with a NULL ordernum
        // sort before all others, since SQLite ranks NULL lowest.
        return queryBuilder().where(Properties.Lessonid.eq(lessonid), Properties.Guid.eq(guid))
                .orderAsc(Properties.Ordernum, Properties.Id).list();
    }

}
