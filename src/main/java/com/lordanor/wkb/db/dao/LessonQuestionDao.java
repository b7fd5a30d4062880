/*
 * Maps LessonQuestion entities onto the LessonQuestion SQLite table for greenDAO. Properties gives
 * each column an ordinal, createTable and dropTable manage the schema, and bindValues, readEntity
 * and readKey convert between entities and rows in that same ordinal order. AbstractDao calls
 * these hooks for inserts, loads and updates, then calls updateKeyAfterInsert to copy the new row
 * id into the entity. The extra raw-SQL methods use the inherited db handle to delete or select by
 * FILEID, GUID, TLID and PARENTTLID. Every select sorts by ORDERNUM and returns null, not an empty
 * list, when nothing matches.
 */
package com.lordanor.wkb.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lordanor.wkb.db.bean.LessonQuestion;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "LessonQuestion".
 */
public class LessonQuestionDao extends AbstractDao<LessonQuestion, Long> {

    /**
     * The raw SQL in the query and delete methods reuses this name, so changing it here changes
     * those statements too; createTable and dropTable spell the name out separately.
     */
    public static final String TABLENAME = "LessonQuestion";

    /**
     * Properties of entity LessonQuestion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal, which must match both the column order in createTable
         * and the cursor offsets in readEntity; only Id is the primary key, mapped to column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Fileid = new Property(1, String.class, "fileid", false, "FILEID");
        public final static Property Tlid = new Property(2, String.class, "tlid", false, "TLID");
        public final static Property Parenttlid = new Property(3, String.class, "parenttlid", false, "PARENTTLID");
        public final static Property Questiontype = new Property(4, String.class, "questiontype", false, "QUESTIONTYPE");
        public final static Property Choiceoptionnum = new Property(5, String.class, "choiceoptionnum", false, "CHOICEOPTIONNUM");
        public final static Property Choiceanswer = new Property(6, String.class, "choiceanswer", false, "CHOICEANSWER");
        public final static Property Torfanswer = new Property(7, String.class, "torfanswer", false, "TORFANSWER");
        public final static Property Ordernum = new Property(8, Long.class, "ordernum", false, "ORDERNUM");
        public final static Property Guid = new Property(9, String.class, "guid", false, "GUID");
    }


    public LessonQuestionDao(DaoConfig config) {
        super(config);
    }

    public LessonQuestionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, the statement becomes CREATE TABLE IF NOT EXISTS and does not fail
        // on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of the rowid, so
        // inserting with a null id lets SQLite assign the key.
        db.execSQL("CREATE TABLE " + constraint + "'LessonQuestion' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'FILEID' TEXT," + // 1: fileid
                "'TLID' TEXT," + // 2: tlid
                "'PARENTTLID' TEXT," + // 3: parenttlid
                "'QUESTIONTYPE' TEXT," + // 4: questiontype
                "'CHOICEOPTIONNUM' TEXT," + // 5: choiceoptionnum
                "'CHOICEANSWER' TEXT," + // 6: choiceanswer
                "'TORFANSWER' TEXT," + // 7: torfanswer
                "'ORDERNUM' INTEGER," + // 8: ordernum
                "'GUID' TEXT);"); // 9: guid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LessonQuestion'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LessonQuestion entity) {
        // The statement is reused between entities, so old bindings are cleared first; any field
        // left unbound below then goes in as SQL NULL instead of the previous entity's value.
        stmt.clearBindings();

        // Bind indexes are 1-based while Property ordinals are 0-based, so each field binds at its
        // ordinal plus one: ordernum, ordinal 8, binds at index 9.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fileid = entity.getFileid();
        if (fileid != null) {
            stmt.bindString(2, fileid);
        }

        String tlid = entity.getTlid();
        if (tlid != null) {
            stmt.bindString(3, tlid);
        }

        String parenttlid = entity.getParenttlid();
        if (parenttlid != null) {
            stmt.bindString(4, parenttlid);
        }

        String questiontype = entity.getQuestiontype();
        if (questiontype != null) {
            stmt.bindString(5, questiontype);
        }

        String choiceoptionnum = entity.getChoiceoptionnum();
        if (choiceoptionnum != null) {
            stmt.bindString(6, choiceoptionnum);
        }

        String choiceanswer = entity.getChoiceanswer();
        if (choiceanswer != null) {
            stmt.bindString(7, choiceanswer);
        }

        String torfanswer = entity.getTorfanswer();
        if (torfanswer != null) {
            stmt.bindString(8, torfanswer);
        }

        Long ordernum = entity.getOrdernum();
        if (ordernum != null) {
            stmt.bindLong(9, ordernum);
        }

        String guid = entity.getGuid();
        if (guid != null) {
            stmt.bindString(10, guid);
        }
    }


    public void deleteByTlid(String fileid,String guid,String tlid){
        // Parameters are bound in placeholder order (tlid, fileid, guid), not in the method's
        // argument order; a row is deleted only when all three columns match.
        String sql = "delete from " + TABLENAME + " where TLID = ? and FILEID = ? and GUID = ?";
        db.execSQL(sql,new String[]{tlid,fileid,guid});
    }


    /** @inheritdoc */
    @Override
    public Long getKey(LessonQuestion entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }


    public List<LessonQuestion> queryByFile(int fileid) {
        // The int is turned into a string for binding, so it matches FILEID text that reads as
        // that number: 12 matches '12'.
        String sql = "select * from " + TABLENAME + " where FILEID = ? order by ORDERNUM asc";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(fileid)});
        // loadAllAndCloseCursor builds each row through readEntity and closes the cursor. An empty
        // result becomes null, so callers must check for null rather than for an empty list.
        List<LessonQuestion> list = loadAllAndCloseCursor(cursor);
        if (list != null && list.size() > 0) {
            return list;
        } else {
            return null;
        }
    }

    public List<LessonQuestion> queryByFile(String fileid,String guid){
        String sql = "select * from " + TABLENAME + " where FILEID = ? and GUID = ? order by ORDERNUM asc";
        Cursor cursor = db.rawQuery(sql, new String[]{fileid,guid});
        List<LessonQuestion> list = loadAllAndCloseCursor(cursor);
        if (list != null && list.size() > 0) {
            return list;
        } else {
            return null;
        }
    }

    /**
     * Selects rows whose PARENTTLID equals the given tlid within one FILEID and GUID, in ascending
     * ORDERNUM.
     */
    public List<LessonQuestion> queryByParent(String fileid,String tlid,String guid){
        String sql = "select * from " + TABLENAME + " where FILEID = ? and PARENTTLID"
                +" = ? and GUID = ? order by ORDERNUM asc";
        Cursor cursor = db.rawQuery(sql, new String[]{fileid,tlid,guid});
        List<LessonQuestion> list = loadAllAndCloseCursor(cursor);
        if (list != null && list.size() > 0) {
            return list;
        } else {
            return null;
        }
    }

    public LessonQuestion queryByTlid(String tlid){
        // No constraint makes TLID unique, and FILEID and GUID are not filtered here. All matches
        // are loaded and the one with the smallest ORDERNUM is returned; rows with a null ORDERNUM
        // sort first in SQLite's ascending order.
        String sql = "select * from " + TABLENAME + " where TLID = ? order by ORDERNUM asc";
        Cursor cursor = db.rawQuery(sql, new String[]{tlid});
        List<LessonQuestion> list = loadAllAndCloseCursor(cursor);
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public List<LessonQuestion> queryForTest(String fileid,String guid){
        // Same filter as queryByFile(String, String), but only rows whose PARENTTLID is the
        // literal text '-1' are kept; queryByParent(fileid, "-1", guid) selects the same rows.
        String sql = "select * from " + TABLENAME + " where FILEID = ? and GUID = ? " +
                "and PARENTTLID = '-1' order by ORDERNUM asc";
        Cursor cursor = db.rawQuery(sql, new String[]{fileid,guid});
        List<LessonQuestion> list = loadAllAndCloseCursor(cursor);
        if (list != null && list.size() > 0) {
            return list;
        } else {
            return null;
        }
    }


    /** @inheritdoc */
    @Override
    public LessonQuestion readEntity(Cursor cursor, int offset) {
        // Entity column i is read at cursor index offset + i, so the entity's columns can follow
        // other columns in a result set; with offset 0, guid comes from column 9. The isNull
        // checks keep SQL NULL as a Java null instead of 0 or an empty string.
        LessonQuestion entity = new LessonQuestion( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tlid
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // parenttlid
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // questiontype
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // choiceoptionnum
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // choiceanswer
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // torfanswer
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // ordernum
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // guid
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LessonQuestion entity, int offset) {
        // Refills an existing entity in place by the same offset-plus-ordinal rule as the
        // constructing overload; every field is overwritten, with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTlid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParenttlid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setQuestiontype(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChoiceoptionnum(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setChoiceanswer(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTorfanswer(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOrdernum(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setGuid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LessonQuestion entity, long rowId) {
        // The new row id becomes the entity's id, which equals _id because that column aliases the
        // rowid.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, so greenDAO can identify a row without building the
        // whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
 
}
