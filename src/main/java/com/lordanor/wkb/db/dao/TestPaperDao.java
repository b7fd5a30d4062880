/*
 * Maps TestPaper beans to the TEST_PAPER SQLite table for greenDAO and adds raw-SQL queries that
 * TestPaperDaoHelper forwards to. The Properties ordinals, the column order in createTable, the
 * bind indexes in bindValues and the cursor offsets in readEntity all describe the same sixteen
 * columns in the same order, so adding or moving a column means changing all four together.
 * greenDAO calls bindValues when writing, readKey and readEntity when reading, and
 * updateKeyAfterInsert to copy the generated rowid back into the bean. Each custom query closes
 * its cursor or statement before returning.
 */
package com.lordanor.wkb.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lordanor.wkb.db.bean.TestPaper;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

public class TestPaperDao extends AbstractDao<TestPaper, Long> {

    public static final String TABLENAME = "TEST_PAPER";

    /**
     * Each Property gives the ordinal, Java type, bean field name, primary-key flag and column
     * name. QueryBuilder conditions such as Id.eq(...) are built from these.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Starttime = new Property(1, String.class, "starttime", false, "STARTTIME");
        public final static Property Endtime = new Property(2, String.class, "endtime", false, "ENDTIME");
        public final static Property Questions = new Property(3, String.class, "questions", false, "QUESTIONS");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Allnum = new Property(5, Integer.class, "allnum", false, "ALLNUM");
        public final static Property Answernum = new Property(6, Integer.class, "answernum", false, "ANSWERNUM");
        public final static Property Correctnum = new Property(7, Integer.class, "correctnum", false, "CORRECTNUM");
        public final static Property Clsid = new Property(8, Integer.class, "clsid", false, "CLSID");
        public final static Property Ownerid = new Property(9, Integer.class, "ownerid", false, "OWNERID");
        public final static Property Syncstate = new Property(10, String.class, "syncstate", false, "SYNCSTATE");
        public final static Property Uuid = new Property(11, String.class, "uuid", false, "UUID");
        public final static Property Papertype = new Property(12, String.class, "papertype", false, "PAPERTYPE");
        public final static Property Ttid = new Property(13, String.class, "ttid", false, "TTID");
        public final static Property Lpid = new Property(14, String.class, "lpid", false, "LPID");
        public final static Property Lpfileid = new Property(15, String.class, "lpfileid", false, "LPFILEID");
    }


    public TestPaperDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session variant lets the DAO belong to a DaoSession, which is how the helpers obtain it.
     */
    public TestPaperDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, the statement is a no-op when the table already exists. Without
        // it, SQLite raises an error in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is declared INTEGER PRIMARY KEY, so it aliases SQLite's rowid; an insert that leaves
        // it NULL gets the next rowid automatically.
        db.execSQL("CREATE TABLE " + constraint + "'TEST_PAPER' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'STARTTIME' TEXT," + // 1: starttime
                "'ENDTIME' TEXT," + // 2: endtime
                "'QUESTIONS' TEXT," + // 3: questions
                "'TITLE' TEXT," + // 4: title
                "'ALLNUM' INTEGER," + // 5: allnum
                "'ANSWERNUM' INTEGER," + // 6: answernum
                "'CORRECTNUM' INTEGER," + // 7: correctnum
                "'CLSID' INTEGER," + // 8: clsid
                "'OWNERID' INTEGER," + // 9: ownerid
                "'SYNCSTATE' TEXT," + // 10: syncstate
                "'UUID' TEXT," + // 11: uuid
                "'PAPERTYPE' TEXT," + // 12: papertype
                "'TTID' TEXT," + // 13: ttid
                "'LPID' TEXT," + // 14: lpid
                "'LPFILEID' TEXT);"); // 15: lpfileid
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TEST_PAPER'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, TestPaper entity) {
        // The statement can be reused between entities. Clearing first means a field that is null
        // now is written as NULL rather than keeping the previous entity's value.
        stmt.clearBindings();

        // SQLite bind indexes start at 1, so the property with ordinal n binds at n+1; id (ordinal
        // 0) goes to index 1. A null id leaves _id unbound, and SQLite then assigns a rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String starttime = entity.getStarttime();
        if (starttime != null) {
            stmt.bindString(2, starttime);
        }

        String endtime = entity.getEndtime();
        if (endtime != null) {
            stmt.bindString(3, endtime);
        }

        String questions = entity.getQuestions();
        if (questions != null) {
            stmt.bindString(4, questions);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        // Integer columns are bound with bindLong, which widens the int. For example, allnum 30 is
        // stored as the INTEGER 30 at index 6.
        Integer allnum = entity.getAllnum();
        if (allnum != null) {
            stmt.bindLong(6, allnum);
        }

        Integer answernum = entity.getAnswernum();
        if (answernum != null) {
            stmt.bindLong(7, answernum);
        }

        Integer correctnum = entity.getCorrectnum();
        if (correctnum != null) {
            stmt.bindLong(8, correctnum);
        }

        Integer clsid = entity.getClsid();
        if (clsid != null) {
            stmt.bindLong(9, clsid);
        }

        Integer ownerid = entity.getOwnerid();
        if (ownerid != null) {
            stmt.bindLong(10, ownerid);
        }

        String syncstate = entity.getSyncstate();
        if (syncstate != null) {
            stmt.bindString(11, syncstate);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(12, uuid);
        }

        String papertype = entity.getPapertype();
        if (papertype != null) {
            stmt.bindString(13, papertype);
        }

        String ttid = entity.getTtid();
        if (ttid != null) {
            stmt.bindString(14, ttid);
        }

        String lpid = entity.getLpid();
        if (lpid != null) {
            stmt.bindString(15, lpid);
        }

        // lpfileid is the last column, ordinal 15, so it binds at index 16. The bind count must
        // match the sixteen columns of the insert statement.
        String lpfileid = entity.getLpfileid();
        if (lpfileid != null) {
            stmt.bindString(16, lpfileid);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, 0 for a plain select * of
        // this table. The key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public TestPaper readEntity(Cursor cursor, int offset) {
        // Column offset+n feeds constructor argument n, in ordinal order. Each column is checked
        // with isNull so a NULL becomes a null field rather than 0. For example, with offset 0 and
        // ALLNUM NULL, allnum is null instead of 0.
        TestPaper entity = new TestPaper( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // starttime
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // endtime
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // questions
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // allnum
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // answernum
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // correctnum
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // clsid
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // ownerid
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // syncstate
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // uuid
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // papertype
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // ttid
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // lpid
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // lpfileid
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, TestPaper entity, int offset) {
        // Fills an existing bean in place from the same column positions the constructor form
        // uses, so both read paths stay in line.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStarttime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEndtime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setQuestions(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAllnum(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setAnswernum(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCorrectnum(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setClsid(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setOwnerid(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setSyncstate(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUuid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPapertype(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTtid(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLpid(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLpfileid(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(TestPaper entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows update() and insertOrReplace on this entity type.
        return true;
    }


    public Long queryLastInsertId() {
        // LAST_INSERT_ROWID() is tracked per database connection, so this reflects the last insert
        // made through this db into any table.
        Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID()", null);
        long result = 0;
        // If no row comes back, result stays 0. The long is boxed on return, so callers never get
        // null from this method.
        if (cursor.moveToNext()) {
            result = cursor.getLong(0);
        }
        cursor.close();
        return result;
    }

    @Override
    protected Long updateKeyAfterInsert(TestPaper entity, long rowId) {
        // Called after an insert with the rowid SQLite produced. Because _id aliases the rowid,
        // storing it makes the bean's id match its row; a paper inserted with a null id and given
        // rowid 7 ends up with getId() 7.
        entity.setId(rowId);
        return rowId;
    }

    public int updateSyncStateByPaperid(long paperid, String syncstate) {
        // Compiled on each call and closed below, so nothing is cached between updates.
        SQLiteStatement statement = db.compileStatement("update TEST_PAPER set SYNCSTATE = ? where _id = ?");
        // Both values are bound as text. _id has INTEGER affinity and the bound value has none, so
        // SQLite compares "5" numerically and it still matches the row with id 5.
        statement.bindAllArgsAsStrings(new String[]{syncstate, String.valueOf(paperid)});
        // Returns the number of rows changed. Because _id is the primary key, this is 1 when the
        // paper exists and 0 otherwise.
        int result = statement.executeUpdateDelete();
        statement.close();
        return result;
    }

    public List queryPaperByStateAndOwnerId(String syncstate, int ownerid) {
        // SQLite column names are case-insensitive, so ownerid here matches the OWNERID column.
        Cursor cursor =
                db.rawQuery("select * from TEST_PAPER  where SYNCSTATE = ? and ownerid = ?", new String[]{syncstate, String.valueOf(ownerid)});
        // loadAllAndCloseCursor reads each row with readEntity at offset 0. That works because
        // select * returns the columns in the order of createTable.
        return loadAllAndCloseCursor(cursor);
    }

    public List queryByOwnerid(int ownerid) {
        // Rows whose PAPERTYPE is NULL are left out, and the highest _id comes first, so the most
        // recently inserted papers lead the list when ids come from the rowid.
        Cursor cursor = db.rawQuery("select * from TEST_PAPER where OWNERID = ? and PAPERTYPE IS NOT NULL order by _id desc", new String[]{String
                .valueOf(ownerid)});
        return loadAllAndCloseCursor(cursor);
    }

    public List queryByOwneridAndClsid(int ownerid, int clsid) {
        // Same filter and ordering as queryByOwnerid, additionally narrowed to one CLSID.
        Cursor cursor = db.rawQuery("select * from TEST_PAPER where OWNERID = ? and CLSID = ? and PAPERTYPE  IS NOT NULL order by _id desc", new
                String[]{String.valueOf(ownerid), String.valueOf(clsid)});
        return loadAllAndCloseCursor(cursor);
    }

    public String queryPaperQuestionId(long paperid) {
        // Reads only the QUESTIONS column of the one row with this primary key.
        Cursor cursor = db.rawQuery("select QUESTIONS from TEST_PAPER  where _id = ?", new String[]{String.valueOf(paperid)});
        // Stays an empty string when no paper has this id, which lets callers tell a missing paper
        // apart from a null result.
        String result = "";
        if (cursor.moveToNext()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

}
