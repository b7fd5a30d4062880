/*
 * Maps the TeachQuestion entity to an eight-column SQLite table for greenDAO and adds raw SQL
 * lookups by question id, owner and delete state. Property ordinals, the CREATE TABLE column
 * order, the bind indexes in bindValues and the cursor offsets in readEntity all follow the same
 * order, so a column change must be made in all four places. The custom queries compare the TEXT
 * column QUESTID with ints converted by String.valueOf. They return entities through
 * loadAllAndCloseCursor or read a single column and close the cursor themselves. The per-user
 * queries leave out rows whose DELETESTATE is '1' and return the newest _id first.
 */
package com.lordanor.wkb.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lordanor.wkb.db.bean.TeachQuestion;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "TeachQuestion".
 */
public class TeachQuestionDao extends AbstractDao<TeachQuestion, Long> {

    /**
     * Concatenated directly into every raw SQL string below, so it must stay a plain table name.
     */
    public static final String TABLENAME = "TeachQuestion";

    /**
     * Properties of entity TeachQuestion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position that readEntity reads at offset plus that
         * number. Only Id is the primary key, stored in the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Questid = new Property(1, String.class, "questid", false, "QUESTID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Questdesc = new Property(3, String.class, "questdesc", false, "QUESTDESC");
        public final static Property Correct = new Property(4, String.class, "correct", false, "CORRECT");
        public final static Property Optionnum = new Property(5, Integer.class, "optionnum", false, "OPTIONNUM");
        public final static Property Ownerid = new Property(6, Integer.class, "ownerid", false, "OWNERID");
        public final static Property Deletestate = new Property(7, String.class, "deletestate", false, "DELETESTATE");
    }
    

    /**
     * Used without a session; the second constructor also attaches the DaoSession.
     */
    public TeachQuestionDao(DaoConfig config) {
        super(config);
    }
    
    public TeachQuestionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, the statement does nothing on a database that already has the
        // table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TeachQuestion' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'QUESTID' TEXT," + // 1: questid
                "'TYPE' TEXT," + // 2: type
                "'QUESTDESC' TEXT," + // 3: questdesc
                "'CORRECT' TEXT," + // 4: correct
                "'OPTIONNUM' INTEGER," + // 5: optionnum
                "'OWNERID' INTEGER," + // 6: ownerid
                "'DELETESTATE' TEXT);"); // 7: deletestate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TeachQuestion'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TeachQuestion entity) {
        // The compiled statement may be reused. Clearing first means a null field is left as SQL
        // NULL rather than keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters start at 1, so each column binds at its ordinal plus one; for
            // example ownerid, ordinal 6, binds at 7.
            stmt.bindLong(1, id);
        }
 
        String questid = entity.getQuestid();
        if (questid != null) {
            stmt.bindString(2, questid);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String questdesc = entity.getQuestdesc();
        if (questdesc != null) {
            stmt.bindString(4, questdesc);
        }
 
        String correct = entity.getCorrect();
        if (correct != null) {
            stmt.bindString(5, correct);
        }
 
        Integer optionnum = entity.getOptionnum();
        if (optionnum != null) {
            stmt.bindLong(6, optionnum);
        }
 
        Integer ownerid = entity.getOwnerid();
        if (ownerid != null) {
            stmt.bindLong(7, ownerid);
        }
 
        String deletestate = entity.getDeletestate();
        if (deletestate != null) {
            stmt.bindString(8, deletestate);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, at offset plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TeachQuestion readEntity(Cursor cursor, int offset) {
        // offset lets the entity's eight columns start anywhere in the row. Each isNull check
        // keeps SQL NULL as Java null instead of 0 or an empty string.
        TeachQuestion entity = new TeachQuestion( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // questid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // questdesc
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // correct
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // optionnum
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // ownerid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // deletestate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TeachQuestion entity, int offset) {
        // Fills an existing object in place with the same offsets as the constructor-based
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQuestid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setQuestdesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCorrect(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOptionnum(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setOwnerid(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setDeletestate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TeachQuestion entity, long rowId) {
        // rowId is the value SQLite assigned to _id, so the entity now carries its generated key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TeachQuestion entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update() on this entity type.
        return true;
    }

    public List<TeachQuestion> queryByDeleteState(String deleteState) {
    	// Exact text match; a row whose DELETESTATE is NULL never equals the argument, so it is
    	// not returned.
    	Cursor cursor = db.rawQuery("select * from " + TABLENAME + " where DELETESTATE = ?",new String[]{deleteState});
    	return loadAllAndCloseCursor(cursor);
    }

    public int updateDeleteStateByQuestId(int questId, String deleteState) {
    	
    	// The int is bound as text to match the TEXT column. For example 42 becomes "42", which
    	// does not match a stored "042". ret is the number of rows changed.
    	SQLiteStatement statement = db.compileStatement("update "+TABLENAME+" set DELETESTATE = ? where QUESTID = ?");
    	statement.bindAllArgsAsStrings(new String[]{deleteState, String.valueOf(questId)});
    	// executeUpdateDelete gives the number of rows changed, and closing releases the compiled
    	// statement after this single use.
    	int ret = statement.executeUpdateDelete();
    	statement.close();
    	return ret;
    }

    public List queryByQuestionId(int questionId) {
    	// QUESTID has no unique constraint, so this can return several rows for one id.
    	Cursor cursor = db.rawQuery("select * from "+TABLENAME+" where QUESTID = ?", new String[]{String.valueOf(questionId)});
    	return loadAllAndCloseCursor(cursor);
	}

    public String queryTypeByQuestId(int questId) {
    	String type = null;
    	Cursor cursor = db.rawQuery("select TYPE from " + TABLENAME + " where QUESTID = ?",
    			new String[]{String.valueOf(questId)});
    	// Only the first matching row is read. null is returned when there is no match or when
    	// TYPE is NULL.
    	if(cursor.moveToNext()){
    		type = cursor.getString(0);
    	}
    	cursor.close();
    	return type;
    }

    public int queryOptionnumByQuestId(int questId) {
    	int optionnum = 0;
    	Cursor cursor = db.rawQuery("select OPTIONNUM from " + TABLENAME + " where QUESTID = ?",
    			new String[]{String.valueOf(questId)});
    	// Stays 0 when no row has this QUESTID.
    	if(cursor.moveToNext()){
    		optionnum = cursor.getInt(0);
    	}
    	cursor.close();
    	return optionnum;
    }

    public int deleteByQuestId(String questId){
    	// The id is already text, so it is matched exactly as given. Every row with that QUESTID
    	// is removed, and the count is returned.
    	SQLiteStatement statement = db.compileStatement("delete from " + TABLENAME + " where QUESTID = ?");
    	statement.bindAllArgsAsStrings(new String[]{questId});
    	int ret = statement.executeUpdateDelete();
    	statement.close();
    	return ret;
    	
    }

	public String queryDeleteStateByQuestId(int questId) {
		// "0" is the result when no row matches. If the row exists with DELETESTATE NULL,
		// getString gives null instead.
		String deleteState = "0";
    	Cursor cursor = db.rawQuery("select DELETESTATE from " + TABLENAME + " where QUESTID = ?",
    			new String[]{String.valueOf(questId)});
    	if(cursor.moveToNext()){
    		deleteState = cursor.getString(0);
    	}
    	cursor.close();
    	return deleteState;
	}

	public List queryByUser(int userId) {
    	// != '1' is never true for NULL in SQL, so rows with no delete state are left out along
    	// with those marked '1'.
    	Cursor cursor = db.rawQuery("select * from "+TABLENAME+" where OWNERID"
    			+" = ? and DELETESTATE != '1'"+" order by _id desc", new String[]{String.valueOf(userId)});
    	return loadAllAndCloseCursor(cursor);
	}

    // 只查询类型为 01、02 的题目
	public List queryByUserNoAnswerQuest(int userId) {
    	// Same owner and delete-state filters as queryByUser, narrowed by TYPE.
    	Cursor cursor = db.rawQuery("select * from "+TABLENAME+" where OWNERID"
    			+" = ? and DELETESTATE != '1'"+" and TYPE in ('01','02') order by _id desc", new String[]{String.valueOf(userId)});
    	return loadAllAndCloseCursor(cursor);
	}

	public List queryByUserAndId(int userId, String questId) {
		// questId is bound as given, so it must match the stored QUESTID text exactly, for example
		// "42" does not match "042".
		Cursor cursor = db.rawQuery("select * from "+TABLENAME+" where OWNERID"
    			+" = ? and QUESTID"
    			+ " = ? and DELETESTATE != '1'"+" order by _id desc", new String[]{String.valueOf(userId), questId});
    	return loadAllAndCloseCursor(cursor);
	}

}
