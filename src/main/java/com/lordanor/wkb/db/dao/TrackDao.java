/*
 * Maps Track entities onto the TRACK SQLite table through greenDAO's AbstractDao. The static
 * createTable and dropTable methods manage the schema. The base DAO uses bindValues to write an
 * entity's fields into a reused insert or update statement, readKey and readEntity to rebuild
 * entities from cursor rows, and updateKeyAfterInsert to store the assigned rowid. Column
 * positions must agree across Properties, createTable, bindValues and readEntity; CLSID sits at
 * position 3.
 */
package com.lordanor.wkb.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lordanor.wkb.db.bean.Track;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 操作追踪信息
 * @属性 recorduuid 对应的测试记录UUID
 * @属性 objuuid 对应主对象UUID
 * @属性 subjectdesc 主对象描述
 * @属性 opetime 操作时间
 * @属性 actionid 对应动作
 * @属性 extradata 附加数据
 * @property clsid 班级ID
 */
public class TrackDao extends AbstractDao<Track, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "TRACK";

    /**
     * Properties of entity Track.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position. CLSID is position 3 between OBJUUID and
         * SUBJECTDESC, not last, and every method below follows that order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Recorduuid = new Property(1, String.class, "recorduuid", false, "RECORDUUID");
        public final static Property Objuuid = new Property(2, String.class, "objuuid", false, "OBJUUID");
        public final static Property Clsid = new Property(3, Integer.class, "clsid", false, "CLSID");
        public final static Property Subjectdesc = new Property(4, String.class, "subjectdesc", false, "SUBJECTDESC");
        public final static Property Opetime = new Property(5, String.class, "opetime", false, "OPETIME");
        public final static Property Actionid = new Property(6, String.class, "actionid", false, "ACTIONID");
        public final static Property Extradata = new Property(7, String.class, "extradata", false, "EXTRADATA");
    }


    public TrackDao(DaoConfig config) {
        super(config);
    }

    public TrackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement succeeds on a database that already has TRACK, instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY aliases the rowid, so inserting a track with a null id gives
        // it the next free id.
        db.execSQL("CREATE TABLE " + constraint + "'TRACK' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'RECORDUUID' TEXT," + // 1: recorduuid
                "'OBJUUID' TEXT," + // 2: objuuid
                "'CLSID' INTEGER," + // 3: clsid
                "'SUBJECTDESC' TEXT," + // 4: subjectdesc
                "'OPETIME' TEXT," + // 5: opetime
                "'ACTIONID' TEXT," + // 6: actionid
                "'EXTRADATA' TEXT);"); // 7: extradata
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, SQLite raises an error if TRACK is missing. The drop removes all
        // stored tracks.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TRACK'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Track entity) {
        // The statement is reused across entities. Clearing resets every parameter to NULL so null
        // fields are stored as NULL, not as the previous entity's values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so each is the Property position plus one, e.g. id at
            // position 0 binds to index 1.
            stmt.bindLong(1, id);
        }

        String recorduuid = entity.getRecorduuid();
        if (recorduuid != null) {
            stmt.bindString(2, recorduuid);
        }

        String objuuid = entity.getObjuuid();
        if (objuuid != null) {
            stmt.bindString(3, objuuid);
        }

        Integer clsid = entity.getClsid();
        if (clsid != null) {
            // CLSID is the only non-key integer column; the Integer is widened to long for
            // binding.
            stmt.bindLong(4, clsid);
        }

        String subjectdesc = entity.getSubjectdesc();
        if (subjectdesc != null) {
            stmt.bindString(5, subjectdesc);
        }

        String opetime = entity.getOpetime();
        if (opetime != null) {
            stmt.bindString(6, opetime);
        }

        String actionid = entity.getActionid();
        if (actionid != null) {
            stmt.bindString(7, actionid);
        }

        String extradata = entity.getExtradata();
        if (extradata != null) {
            stmt.bindString(8, extradata);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the cursor column at offset, where this entity's columns begin. A
        // NULL _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Track readEntity(Cursor cursor, int offset) {
        // Null-checks each column so SQL NULL becomes a null field. Constructor arguments follow
        // position order, so clsid is read as an int from offset + 3 between objuuid and
        // subjectdesc.
        Track entity = new Track( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // recorduuid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // objuuid
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // clsid
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // subjectdesc
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // opetime
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // actionid
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // extradata
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Track entity, int offset) {
        // Overwrites all eight fields of the existing entity from the row, setting null wherever
        // the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecorduuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setObjuuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setClsid(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setSubjectdesc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOpetime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setActionid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExtradata(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(Track entity, long rowId) {
        // Copies the rowid SQLite assigned on insert into the entity so later updates and deletes
        // can find it by key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Track entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
