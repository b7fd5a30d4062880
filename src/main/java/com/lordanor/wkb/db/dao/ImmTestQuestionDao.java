/*
 * Maps ImmTestQuestion entities to rows of the IMM_TEST_QUESTION table for greenDAO and adds
 * raw-SQL lookups. The Properties ordinals 0 to 4 fix the column order used in three places, so
 * these must change together. createTable writes the columns in that order, bindValues fills them
 * as parameters 1 to 5, and both readEntity overloads read them at offset plus ordinal. The extra
 * queries go straight to SQL through db.rawQuery; loadAllAndCloseCursor turns the rows into
 * entities and closes the cursor.
 */
package com.lordanor.wkb.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lordanor.wkb.db.bean.ImmTestQuestion;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
* DAO for table "IMM_TEST_QUESTION".
*/
public class ImmTestQuestionDao extends AbstractDao<ImmTestQuestion, Long> {

    public static final String TABLENAME = "IMM_TEST_QUESTION";

    /**
     * Properties of entity ImmTestQuestion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the _id column. An INTEGER PRIMARY KEY in SQLite is the rowid, so an entity
         * inserted with a null id gets a generated key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Correct = new Property(2, String.class, "correct", false, "CORRECT");
        public final static Property Optionnum = new Property(3, Integer.class, "optionnum", false, "OPTIONNUM");
        public final static Property Ownerid = new Property(4, Integer.class, "ownerid", false, "OWNERID");
    }


    public ImmTestQuestionDao(DaoConfig config) {
        super(config);
    }
    
    public ImmTestQuestionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS so the call does nothing when the table already exists;
        // without it, creating an existing table raises an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'IMM_TEST_QUESTION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TYPE' TEXT," + // 1: type
                "'CORRECT' TEXT," + // 2: correct
                "'OPTIONNUM' INTEGER," + // 3: optionnum
                "'OWNERID' INTEGER);"); // 4: ownerid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'IMM_TEST_QUESTION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ImmTestQuestion entity) {
        // clearBindings resets every parameter to NULL. A null field below is therefore left
        // unbound and written as NULL, rather than keeping a value bound for the previous entity
        // on this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameter 1 is the key. When id is null it stays NULL and SQLite generates the
            // rowid, which updateKeyAfterInsert copies back into the entity.
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String correct = entity.getCorrect();
        if (correct != null) {
            stmt.bindString(3, correct);
        }
 
        Integer optionnum = entity.getOptionnum();
        if (optionnum != null) {
            stmt.bindLong(4, optionnum);
        }
 
        Integer ownerid = entity.getOwnerid();
        if (ownerid != null) {
            stmt.bindLong(5, ownerid);
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, hence offset plus 0. The offset lets
        // rows be read from a cursor where these columns start later.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ImmTestQuestion readEntity(Cursor cursor, int offset) {
        ImmTestQuestion entity = new ImmTestQuestion( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // correct
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // optionnum
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // ownerid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ImmTestQuestion entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCorrect(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOptionnum(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setOwnerid(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ImmTestQuestion entity, long rowId) {
        // Writes the generated rowId into the entity so the caller and the identity scope see the
        // new key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ImmTestQuestion entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Binds the id as text. SQLite applies the column's integer affinity, so "42" matches row 42,
     * and the list holds zero or one entity.
     */
    public List queryByQuestionId(String question_id) {
        String sql = "select * from IMM_TEST_QUESTION where _id = ?";
        return loadAllAndCloseCursor(db.rawQuery(sql, new String[]{question_id}));
    }

    public List queryByUser(int owner_id) {
        // Newest first by key: for example, ids 3, 7 and 9 belonging to one owner come back as 9,
        // 7, 3.
        String sql = "select * from IMM_TEST_QUESTION where OWNERID = ? order by _id desc";
        return loadAllAndCloseCursor(db.rawQuery(sql, new String[]{String.valueOf(owner_id)}));
    }

    /**
     * 取最后插入数据的ID
     * @return
     */
    public Long queryLastInsertId() {
        // LAST_INSERT_ROWID is tracked per database connection. It reflects the latest insert on
        // db into any table, not only this one, and is 0 when nothing has been inserted on the
        // connection.
        String sql = "select LAST_INSERT_ROWID()";
        Cursor c = db.rawQuery(sql, null);
        // The value stays 0 if the cursor has no row; the loop keeps the last row's value, and
        // this query yields a single row.
        long id = 0;
        while (c.moveToNext()) {
            id = c.getLong(0);
        }
        c.close();
        return id;
    }

    public String queryTypeByQuestId(int quest_id) {
        // Stays null when no row has that id or when its TYPE column is NULL.
        String type = null;
        String sql = "select TYPE from IMM_TEST_QUESTION where _id = ?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(quest_id)});
        while (c.moveToNext()) {
            type = c.getString(0);
        }
        c.close();
        return type;
    }

}
