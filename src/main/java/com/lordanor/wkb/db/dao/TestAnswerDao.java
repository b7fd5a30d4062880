/*
 * Maps TestAnswer objects to rows of the TEST_ANSWER SQLite table for greenDAO. Its thirteen
 * columns have Property ordinals, CREATE TABLE positions, cursor offsets and bind indexes (ordinal
 * plus one) that must stay in step. Beyond the generated mapping it adds lookups of answers by
 * record, paper and user, and two queries that list the distinct users with non-empty answers. It
 * also adds deletes by record or by paper that report how many rows they removed. Entity lists
 * come from loadAllAndCloseCursor; the user-id queries and the deletes open and close their own
 * cursor or compiled statement.
 */
package com.lordanor.wkb.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lordanor.wkb.db.bean.TestAnswer;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "TEST_ANSWER".
*/
public class TestAnswerDao extends AbstractDao<TestAnswer, Long> {

    public static final String TABLENAME = "TEST_ANSWER";

    /**
     * Properties of entity TestAnswer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Java type here decides the cursor getter: Long columns are read with getLong and
         * Integer ones with getInt, so changing a type means changing both readEntity forms and
         * bindValues too.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Questid = new Property(1, Integer.class, "questid", false, "QUESTID");
        public final static Property Userid = new Property(2, Integer.class, "userid", false, "USERID");
        public final static Property Username = new Property(3, String.class, "username", false, "USERNAME");
        public final static Property Answer = new Property(4, String.class, "answer", false, "ANSWER");
        public final static Property Recordid = new Property(5, Long.class, "recordid", false, "RECORDID");
        public final static Property Createtime = new Property(6, String.class, "createtime", false, "CREATETIME");
        public final static Property Status = new Property(7, String.class, "status", false, "STATUS");
        public final static Property Paperid = new Property(8, Long.class, "paperid", false, "PAPERID");
        public final static Property Papertype = new Property(9, String.class, "papertype", false, "PAPERTYPE");
        public final static Property Ttid = new Property(10, String.class, "ttid", false, "TTID");
        public final static Property Lpid = new Property(11, String.class, "lpid", false, "LPID");
        public final static Property Lpfileid = new Property(12, String.class, "lpfileid", false, "LPFILEID");
    };


    public TestAnswerDao(DaoConfig config) {
        super(config);
    }
    
    public TestAnswerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Property ordinals, since readEntity reads by position;
        // LPFILEID comes last, at index 12.
        db.execSQL("CREATE TABLE " + constraint + "'TEST_ANSWER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'QUESTID' INTEGER," + // 1: questid
                "'USERID' INTEGER," + // 2: userid
                "'USERNAME' TEXT," + // 3: username
                "'ANSWER' TEXT," + // 4: answer
                "'RECORDID' INTEGER," + // 5: recordid
                "'CREATETIME' TEXT," + // 6: createtime
                "'STATUS' TEXT," + // 7: status
                "'PAPERID' INTEGER," + // 8: paperid
                "'PAPERTYPE' TEXT," + // 9: papertype
                "'TTID' TEXT," + // 10: ttid
                "'LPID' TEXT," + // 11: lpid
                "'LPFILEID' TEXT);"); // 12: lpfileid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TEST_ANSWER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TestAnswer entity) {
        // Cleared first so that a null field, which is skipped below, is stored as NULL and does
        // not inherit the previous entity's value on the reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer questid = entity.getQuestid();
        if (questid != null) {
            stmt.bindLong(2, questid);
        }
 
        Integer userid = entity.getUserid();
        if (userid != null) {
            stmt.bindLong(3, userid);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(4, username);
        }
 
        String answer = entity.getAnswer();
        if (answer != null) {
            stmt.bindString(5, answer);
        }
 
        // recordid and paperid are bound with bindLong at indexes 6 and 9, one past their ordinals
        // 5 and 8.
        Long recordid = entity.getRecordid();
        if (recordid != null) {
            stmt.bindLong(6, recordid);
        }
 
        String createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindString(7, createtime);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(8, status);
        }
 
        Long paperid = entity.getPaperid();
        if (paperid != null) {
            stmt.bindLong(9, paperid);
        }
 
        String papertype = entity.getPapertype();
        if (papertype != null) {
            stmt.bindString(10, papertype);
        }
 
        String ttid = entity.getTtid();
        if (ttid != null) {
            stmt.bindString(11, ttid);
        }
 
        String lpid = entity.getLpid();
        if (lpid != null) {
            stmt.bindString(12, lpid);
        }
 
        String lpfileid = entity.getLpfileid();
        if (lpfileid != null) {
            stmt.bindString(13, lpfileid);
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset + 0; a NULL _id becomes a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TestAnswer readEntity(Cursor cursor, int offset) {
        // The isNull guards keep NULL columns as null fields. With offset 0 the columns line up
        // with the ordinals, e.g. answer is read from column 4.
        TestAnswer entity = new TestAnswer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // questid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // userid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // username
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // answer
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // recordid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // createtime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // status
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // paperid
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // papertype
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // ttid
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // lpid
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // lpfileid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TestAnswer entity, int offset) {
        // Refills an existing object and writes every field, using null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQuestid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUserid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUsername(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAnswer(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRecordid(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setCreatetime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPaperid(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setPapertype(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTtid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLpid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLpfileid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TestAnswer entity, long rowId) {
        // rowId is the SQLite row id, which is the same value as _id, so a newly inserted answer
        // learns its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TestAnswer entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /**
     * 根据记录id查询答案
     */
    public List queryByRecordId(long recordId){
    	// The record id is matched as bound text, and RECORDID's INTEGER affinity converts "12" to
    	// 12 before comparing, so the rows still match. The list is empty when no row matches.
    	return loadAllAndCloseCursor(db.rawQuery("select * from " + TABLENAME + " where RECORDID = ?", 
    			new String[]{String.valueOf(recordId)}));
    }
    
    /**
     * 根据记录id和用户id查询答案
     */
    public List<TestAnswer> queryByRecordIdAndUserId(int userId, long recordId){
    	// The argument array follows placeholder order, userId first and then recordId.
    	return loadAllAndCloseCursor(db.rawQuery("select * from " + TABLENAME + " where USERID = ? and RECORDID = ?", 
    			new String[]{String.valueOf(userId), String.valueOf(recordId)}));
    }
    
    /**
     * 根据记录id查询已提交答案用户的id列表
     */
    public List<Integer> queryUserIdListByRecordId(long recordId){
    	// distinct(USERID) yields each user once however many answers they stored. ANSWER != ''
    	// drops rows with empty text, and rows with a NULL answer too, because a comparison with
    	// NULL is never true.
    	Cursor c = db.rawQuery("select distinct(USERID) from " + TABLENAME + " where RECORDID = ? and ANSWER != ''", 
    			new String[]{String.valueOf(recordId)});
    	List<Integer> ids = new ArrayList<Integer>();
    	try {
    		// Column 0 is the only result column, USERID; the finally block closes the cursor even
    		// if reading throws.
    		while(c.moveToNext()){
    			ids.add(c.getInt(0));
    		}
    	} finally {
    		c.close();
    	}
    	return ids;
    }
    
    /**
     * 根据记录id删除答案
     */
    public int deleteByRecordId(long recordId) {
    	// A compiled statement is used because executeUpdateDelete returns the number of rows
    	// deleted, which execSQL, returning void, cannot report. For example, a record with three
    	// stored answers returns 3.
    	SQLiteStatement statement = db.compileStatement("delete from " + TABLENAME + " where RECORDID = ?");
    	statement.bindAllArgsAsStrings(new String[]{String.valueOf(recordId)});
    	int result = statement.executeUpdateDelete();
    	statement.close();
    	return result;
    }
    
    /**
     * 根据卷子id和用户id查询答案
     */
    public List<TestAnswer> queryByPaperIdAndUserId(int userId, long paperId){
    	// userId binds to USERID and paperId to PAPERID, in that order. There is no PAPERTYPE
    	// filter, so answers of every paper type that share this paper id are returned.
    	return loadAllAndCloseCursor(db.rawQuery("select * from " + TABLENAME + " where USERID = ? and PAPERID = ?", 
    			new String[]{String.valueOf(userId), String.valueOf(paperId)}));
    }
    
    /**
     * 根据试卷id和类型查询已提交答案用户的id列表
     */
    public List<Integer> queryUserIdListByPaperId(long paperId, String paperType){
    	// Unlike the record version, PAPERTYPE must match too, so the same paper id under another
    	// type is not counted. A null paperType is rejected by Android's argument binding with an
    	// IllegalArgumentException instead of being matched against NULL.
    	Cursor c = db.rawQuery("select distinct(USERID) from " + TABLENAME + " where PAPERID = ? and PAPERTYPE = ? and ANSWER != ''", 
    			new String[]{String.valueOf(paperId), paperType});
    	List<Integer> ids = new ArrayList<Integer>();
    	try {
    		// The query has no ORDER BY, so the ids arrive in no set order.
    		while(c.moveToNext()){
    			ids.add(c.getInt(0));
    		}
    	} finally {
    		c.close();
    	}
    	return ids;
    }
    
    /**
     * 根据试卷id删除答案
     */
    public int deleteByPaperId(long paperId) {
    	// Removes answers of every paper type that share this paper id, and returns how many rows
    	// were removed, 0 when none matched.
    	SQLiteStatement statement = db.compileStatement("delete from " + TABLENAME + " where PAPERID = ?");
    	statement.bindAllArgsAsStrings(new String[]{String.valueOf(paperId)});
    	int result = statement.executeUpdateDelete();
    	statement.close();
    	return result;
    }
}
