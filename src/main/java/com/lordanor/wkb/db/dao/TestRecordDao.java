/*
 * Maps TestRecord entities onto the TEST_RECORD SQLite table through greenDAO's AbstractDao. The
 * static createTable and dropTable methods manage the schema. The base DAO calls bindValues to
 * write an entity into a prepared statement, readKey and readEntity to turn cursor rows back into
 * entities, and updateKeyAfterInsert to copy the new row id into the entity. The remaining public
 * methods run raw SQL on the DAO's db handle for sync-state updates, counts, filtered lists and
 * deletes by paper. Every one of these relies on the column order in createTable matching the
 * Property ordinals.
 */
package com.lordanor.wkb.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lordanor.wkb.db.bean.TestRecord;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * 答题记录
 *
 * @属性 questid 题目ID
 * @属性 allnum 所有题目数量
 * @属性 answernum 答题数量
 * @属性 correctnum 正确的数量
 * @属性 starttime 开始时间
 * @属性 endtime 结束时间
 * @属性 clsid 班级ID
 * @属性 ownerid 所有者ID
 * @属性 syncstate 同步状态
 * @属性 uuid uuid
 */
public class TestRecordDao extends AbstractDao<TestRecord, Long> {

    /**
     * Must match the table name written literally in createTable, dropTable and every raw SQL
     * string below, since none of them read this constant.
     */
    public static final String TABLENAME = "TEST_RECORD";
    /**
     * Properties of entity TestRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column's position. It must equal the column's place
         * in createTable, its bind index minus one in bindValues, and its offset in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Questid = new Property(1, Integer.class, "questid", false, "QUESTID");
        public final static Property Allnum = new Property(2, Integer.class, "allnum", false, "ALLNUM");
        public final static Property Answernum = new Property(3, Integer.class, "answernum", false, "ANSWERNUM");
        public final static Property Correctnum = new Property(4, Integer.class, "correctnum", false, "CORRECTNUM");
        public final static Property Starttime = new Property(5, String.class, "starttime", false, "STARTTIME");
        public final static Property Endtime = new Property(6, String.class, "endtime", false, "ENDTIME");
        public final static Property Clsid = new Property(7, Integer.class, "clsid", false, "CLSID");
        public final static Property Ownerid = new Property(8, Integer.class, "ownerid", false, "OWNERID");
        public final static Property Syncstate = new Property(9, String.class, "syncstate", false, "SYNCSTATE");
        public final static Property Uuid = new Property(10, String.class, "uuid", false, "UUID");
        /**
         * Of the non-key columns, only PAPERID is held as Long. The raw queries below filter on it
         * with paperid = 0 or PAPERID = ?.
         */
        public final static Property Paperid = new Property(11, Long.class, "paperid", false, "PAPERID");
        public final static Property Papertype = new Property(12, String.class, "papertype", false, "PAPERTYPE");
        public final static Property Ttid = new Property(13, String.class, "ttid", false, "TTID");
        public final static Property Lpid = new Property(14, String.class, "lpid", false, "LPID");
        public final static Property Lpfileid = new Property(15, String.class, "lpfileid", false, "LPFILEID");
    }


    public TestRecordDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session-aware constructor lets the base DAO reach the session that created it.
     */
    public TestRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the CREATE becomes a no-op on a database that already has the table,
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column aliases SQLite's rowid, so a row inserted with a NULL _id
        // gets the next free id.
        db.execSQL("CREATE TABLE " + constraint + "'TEST_RECORD' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'QUESTID' INTEGER," + // 1: questid
                "'ALLNUM' INTEGER," + // 2: allnum
                "'ANSWERNUM' INTEGER," + // 3: answernum
                "'CORRECTNUM' INTEGER," + // 4: correctnum
                "'STARTTIME' TEXT," + // 5: starttime
                "'ENDTIME' TEXT," + // 6: endtime
                "'CLSID' INTEGER," + // 7: clsid
                "'OWNERID' INTEGER," + // 8: ownerid
                "'SYNCSTATE' TEXT," + // 9: syncstate
                "'UUID' TEXT," + // 10: uuid
                "'PAPERID' INTEGER," + // 11: paperid
                "'PAPERTYPE' TEXT," + // 12: papertype
                "'TTID' TEXT," + // 13: ttid
                "'LPID' TEXT," + // 14: lpid
                "'LPFILEID' TEXT);"); // 15: lpfileid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, SQLite raises an error when the table is absent. Either way, all
        // stored records are lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TEST_RECORD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TestRecord entity) {
        // The base DAO reuses the compiled statement for many entities. Clearing first resets
        // every parameter to NULL, so a null field here cannot inherit the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters are 1-based, so the bind index is the Property ordinal plus one. A
            // null id stays NULL, letting SQLite assign the rowid on insert.
            stmt.bindLong(1, id);
        }
 
        Integer questid = entity.getQuestid();
        if (questid != null) {
            // Integer fields are widened to long for bindLong and stored in INTEGER columns.
            // Skipped nulls remain SQL NULL, not 0.
            stmt.bindLong(2, questid);
        }
 
        Integer allnum = entity.getAllnum();
        if (allnum != null) {
            stmt.bindLong(3, allnum);
        }
 
        Integer answernum = entity.getAnswernum();
        if (answernum != null) {
            stmt.bindLong(4, answernum);
        }
 
        Integer correctnum = entity.getCorrectnum();
        if (correctnum != null) {
            stmt.bindLong(5, correctnum);
        }
 
        String starttime = entity.getStarttime();
        if (starttime != null) {
            stmt.bindString(6, starttime);
        }
 
        String endtime = entity.getEndtime();
        if (endtime != null) {
            stmt.bindString(7, endtime);
        }
 
        Integer clsid = entity.getClsid();
        if (clsid != null) {
            stmt.bindLong(8, clsid);
        }
 
        Integer ownerid = entity.getOwnerid();
        if (ownerid != null) {
            stmt.bindLong(9, ownerid);
        }
 
        String syncstate = entity.getSyncstate();
        if (syncstate != null) {
            stmt.bindString(10, syncstate);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(11, uuid);
        }
 
        Long paperid = entity.getPaperid();
        if (paperid != null) {
            // PAPERID is bound from a Long. A record with no paper id is stored as NULL, which the
            // paperid = 0 filters below do not match.
            stmt.bindLong(12, paperid);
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
 
        String lpfileid = entity.getLpfileid();
        if (lpfileid != null) {
            stmt.bindString(16, lpfileid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the key is read at
        // offset + 0. A NULL _id gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public TestRecord readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, so SQL NULL becomes a null boxed field instead
        // of 0 or an empty string. The constructor arguments must stay in ordinal order, e.g.
        // offset + 11 is paperid.
        TestRecord entity = new TestRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // questid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // allnum
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // answernum
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // correctnum
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // starttime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // endtime
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // clsid
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // ownerid
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // syncstate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // uuid
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // paperid
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // papertype
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // ttid
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // lpid
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // lpfileid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TestRecord entity, int offset) {
        // Overwrites every field of the given entity, including setting fields to null where the
        // row holds NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQuestid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setAllnum(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setAnswernum(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCorrectnum(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setStarttime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEndtime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setClsid(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setOwnerid(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setSyncstate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUuid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPaperid(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setPapertype(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTtid(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLpid(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLpfileid(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TestRecord entity, long rowId) {
        // Called after an insert, with the rowid SQLite assigned. Storing it in the entity lets
        // later update or delete calls find the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TestRecord entity) {
        // A null entity yields a null key rather than an exception.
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
    
    /**
     * Compiles the statement on every call. Both values are bound as text; SQLite applies _id's
     * INTEGER affinity to the argument, so recordid 5 bound as "5" still matches row 5.
     */
    public int updateSyncStateByRecordid(long recordid, String syncstate){
    	// The value returned is the number of rows changed.
    	SQLiteStatement statement = this.db.compileStatement("update TEST_RECORD set SYNCSTATE = ? where _id = ?");
    	statement.bindAllArgsAsStrings(new String[]{syncstate,String.valueOf(recordid)});
		int result = statement.executeUpdateDelete();
		// Closing releases the statement compiled just above; it is not cached between calls.
		statement.close();
		return result;
    }
    
    /**
     * 查询某条测试记录的答题数量
     * @param recordid 记录ID
     * @return 答题数量，无记录时为0
     */
    public int queryAnswerNumByRecordId(long recordid){
		// _id is the primary key, so the query returns at most one row and only the first is read.
		Cursor cursor = this.db.rawQuery("select ANSWERNUM from TEST_RECORD where _id = ?", new String[]{String.valueOf(recordid)});
		
		int result = 0;
		if (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}
    
    public int countByQuestId(int questid, String papertype){
    	
    	// The default query compares PAPERTYPE exactly and takes two arguments: questid and
    	// papertype.
    	String questFilter = "select count(QUESTID) from TEST_RECORD where QUESTID = ? and PAPERTYPE = ?";
    	String[] args = new String[]{String.valueOf(questid),papertype};
    	
    	// "01" and "02" count rows of that paper type together with rows whose PAPERTYPE is NULL.
    	// Any other type counts rows of that type alone, and a null type counts the NULL rows.
    	if(papertype == null){
    		// A null papertype cannot be bound as a value, so this branch tests IS NULL and drops
    		// the second argument to match the single placeholder.
    		questFilter = "select count(QUESTID) from TEST_RECORD where QUESTID = ? and PAPERTYPE IS NULL";
    		args = new String[]{String.valueOf(questid)};
    	}
    	
    	if("02".equals(papertype)){
    		// PAPERTYPE 为空的记录也计入
    		questFilter = "select count(QUESTID) from TEST_RECORD where QUESTID = ? and (PAPERTYPE = ? or PAPERTYPE IS NULL)";
    	}
    	
    	// Both the "01" and "02" branches keep the two-argument array from above, since their
    	// queries still have two placeholders. Example: questid 7 with "01" counts rows where
    	// QUESTID = 7 and PAPERTYPE is '01' or NULL.
    	if("01".equals(papertype)){
    		questFilter = "select count(QUESTID) from TEST_RECORD where QUESTID = ? and (PAPERTYPE = ? or PAPERTYPE IS NULL)";
    	}
    	
    	// count() always yields one row, so result is that count. The fallback 0 applies only if
    	// no row comes back.
    	Cursor cursor = db.rawQuery(questFilter, args);
    	
    	int result = 0;
		if (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
    }
    
    public List queryRecordByStateAndOwnerId(String syncstate, int ownerid){
    	// loadAllAndCloseCursor builds one entity per row through readEntity at offset 0 and
    	// closes the cursor. select * works only because the table's column order matches the
    	// Property ordinals.
    	Cursor cursor = this.db.rawQuery("select * from TEST_RECORD  where SYNCSTATE = ? and ownerid = ?", new String[] {syncstate, String.valueOf(ownerid)});
		
		return loadAllAndCloseCursor(cursor);
    }
    
    public List queryRecordByStateAndOwnerIdAndPaperId(String syncstate, int ownerid, long paperid){
    	// Like the query above, with an extra PAPERID match. paperid is passed as text and
    	// compared under the column's INTEGER affinity.
    	Cursor cursor = this.db.rawQuery("select * from TEST_RECORD  where SYNCSTATE = ? and ownerid = ? and PAPERID = ?", new String[] {syncstate, String.valueOf(ownerid),String.valueOf(paperid)});
		
		return loadAllAndCloseCursor(cursor);
    }
    
    public Long queryLastInsertId() {
 		// LAST_INSERT_ROWID() reports the most recent successful insert on this database
 		// connection, whichever table it hit. It is 0 if nothing has been inserted.
 		Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID()", null);
 		long lastid = 0l;
 		if (cursor.moveToNext()){
 			lastid = cursor.getLong(0);
 		}
 		cursor.close();
 		return Long.valueOf(lastid);
 	}
    
    /**
     * 按所有者ID和班级ID查询测试记录（PAPERID 为 0 且 QUESTID 不为 0），按 _id 倒序
     * @param ownerid 所有者ID
     * @param clsid 班级ID
     * @return 测试记录
     */
    public List queryByOwneridAndClsid(int ownerid, int clsid){
    	// In SQL, NULL = 0 and NULL != 0 are never true, so rows whose PAPERID or QUESTID is NULL
    	// are left out as well.
    	Cursor cursor = db.rawQuery("select * from TEST_RECORD where OWNERID = ? and CLSID = ? and paperid = 0 and QUESTID != 0 order by _id desc", new String[]{String.valueOf(ownerid), String.valueOf(clsid)});
		return loadAllAndCloseCursor(cursor);
    }
    
    /**
     * 按所有者ID查询测试记录（PAPERID 为 0 且 QUESTID 不为 0），按 _id 倒序
     * @param ownerid 所有者ID
     * @return 测试记录
     */
    public List queryByOwnerid(int ownerid){
    	// Same filters as queryByOwneridAndClsid without the class condition. Rows with NULL
    	// PAPERID or QUESTID are likewise excluded.
    	Cursor cursor = db.rawQuery("select * from TEST_RECORD where OWNERID = ? and paperid = 0 and QUESTID != 0 order by _id desc", new String[]{String.valueOf(ownerid)});
		return loadAllAndCloseCursor(cursor);
    }
    
    
	public int deleteByPaperId(long paperid){
    	// Deletes with raw SQL rather than the base DAO's delete methods. It returns the number of
    	// rows removed, 0 when no row has that paper id.
    	SQLiteStatement statement = db.compileStatement("delete from TEST_RECORD where PAPERID = ?");
    	statement.bindAllArgsAsStrings(new String[]{String.valueOf(paperid)});
		int result = statement.executeUpdateDelete();
		statement.close();
		return result;
	}
	
	/**
	 * 按 PAPERID 查询测试记录
	 * @param paperid 试卷ID
	 * @return 测试记录
	 */
	public List<TestRecord> queryByPaperId(long paperid){
		// Returns the records with this paper id in whatever order SQLite yields them; unlike the
		// owner queries, there is no ORDER BY.
		Cursor cursor = db.rawQuery("select * from TEST_RECORD  where PAPERID = ?", new String[]{String.valueOf(paperid)});
		return loadAllAndCloseCursor(cursor);
	}
	
}
