/*
 * Maps TeachUserClazz objects to rows of the TeachUserClazz SQLite table through greenDAO's
 * AbstractDao, which calls bindValues when writing and readKey or readEntity when turning cursor
 * rows back into objects. Each column's place is fixed in four spots that must agree: the Property
 * ordinals, the CREATE TABLE column order, the cursor offsets and the bind indexes. The key is the
 * _id column, which is filled in from the SQLite row id after an insert. Two hand-written queries
 * and one delete run raw SQL on the DAO's database. The queries hand their cursor to
 * loadAllAndCloseCursor, which builds the entities and closes it.
 */
package com.lordanor.wkb.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lordanor.wkb.db.bean.TeachUserClazz;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/** 
 * DAO for table "TeachUserClazz".
*/
public class TeachUserClazzDao extends AbstractDao<TeachUserClazz, Long> {

    public static final String TABLENAME = "TeachUserClazz";

    /**
     * Properties of entity TeachUserClazz.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the cursor column read in readEntity and, plus one, the bind index
         * in bindValues, so Classname (3) is read at offset + 3 and bound at index 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Clsid = new Property(1, Integer.class, "clsid", false, "CLSID");
        public final static Property Classid = new Property(2, String.class, "classid", false, "CLASSID");
        public final static Property Classname = new Property(3, String.class, "classname", false, "CLASSNAME");
        public final static Property Thumbsmall = new Property(4, String.class, "thumbsmall", false, "THUMBSMALL");
        public final static Property Ownerid = new Property(5, Integer.class, "ownerid", false, "OWNERID");
        public final static Property Createflag = new Property(6, String.class, "createflag", false, "CREATEFLAG");
    };


    public TeachUserClazzDao(DaoConfig config) {
        super(config);
    }
    
    public TeachUserClazzDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true makes the statement do nothing when the table already exists, so it can run
        // on every database open; with false, an existing table makes the statement fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because '_id' is declared INTEGER PRIMARY KEY, it is an alias of SQLite's row id, so an
        // insert without an id lets SQLite pick one, which updateKeyAfterInsert then copies back.
        db.execSQL("CREATE TABLE " + constraint + "'TeachUserClazz' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CLSID' INTEGER," + // 1: clsid
                "'CLASSID' TEXT," + // 2: classid
                "'CLASSNAME' TEXT," + // 3: classname
                "'THUMBSMALL' TEXT," + // 4: thumbsmall
                "'OWNERID' INTEGER," + // 5: ownerid
                "'CREATEFLAG' TEXT);"); // 6: createflag
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TeachUserClazz'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TeachUserClazz entity) {
        // Clearing first matters because the compiled statement is reused across entities: a null
        // field is skipped below and must be stored as NULL, not as the value still bound from the
        // previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Integer fields go through bindLong, which widens them without loss into the INTEGER
        // column.
        Integer clsid = entity.getClsid();
        if (clsid != null) {
            stmt.bindLong(2, clsid);
        }
 
        String classid = entity.getClassid();
        if (classid != null) {
            stmt.bindString(3, classid);
        }
 
        String classname = entity.getClassname();
        if (classname != null) {
            stmt.bindString(4, classname);
        }
 
        String thumbsmall = entity.getThumbsmall();
        if (thumbsmall != null) {
            stmt.bindString(5, thumbsmall);
        }
 
        Integer ownerid = entity.getOwnerid();
        if (ownerid != null) {
            stmt.bindLong(6, ownerid);
        }
 
        String createflag = entity.getCreateflag();
        if (createflag != null) {
            stmt.bindString(7, createflag);
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the row's first column, offset + 0; a NULL _id gives a null key rather than a
        // number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TeachUserClazz readEntity(Cursor cursor, int offset) {
        // Each read is guarded by isNull because getInt, getLong and getString have no way to
        // report NULL as null. The offset lets the entity's columns start partway through a wider
        // row, e.g. with offset 7 classname is read from column 10.
        TeachUserClazz entity = new TeachUserClazz( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // clsid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // classid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // classname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // thumbsmall
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // ownerid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // createflag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TeachUserClazz entity, int offset) {
        // Fills an existing object from the same columns as the constructor form above,
        // overwriting every field and setting it to null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClsid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setClassid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setClassname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThumbsmall(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOwnerid(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setCreateflag(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TeachUserClazz entity, long rowId) {
        // rowId is the row id SQLite returned for the insert, which is _id itself because of
        // INTEGER PRIMARY KEY, so the entity now holds its stored key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TeachUserClazz entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /**
     * 根据用户id删除
     */
    public void deleteByUser(int ownerId){
    	// ownerId is passed as a bound string, and OWNERID's INTEGER affinity turns "5" back into
    	// 5 for the comparison, so every row owned by user 5 is removed.
    	db.execSQL("delete from " + TABLENAME + " where OWNERID = ?", 
    			new String[]{String.valueOf(ownerId)});
    }
    
    /**
     * 通过班级id查询班级
     */
    public TeachUserClazz queryByClsid(int clsid){
    	// Only the first row is kept. With no ORDER BY, which of several rows sharing a clsid
    	// comes first is not fixed by the query, and an empty result gives null.
    	List<TeachUserClazz> clazzList = loadAllAndCloseCursor(db.rawQuery("select * from " + TABLENAME + " where CLSID = ?", 
    			new String[]{String.valueOf(clsid)}));
    	if(clazzList != null && clazzList.size() > 0){
    		return clazzList.get(0);
    	}
    	return null;
    }
    
    /**
     * 根据用户id查询关联班级
     */
    public List queryByUser(int ownerId){
    	// Returns a raw List of TeachUserClazz for every row owned by ownerId; the list is empty,
    	// not null, when no row matches.
    	return loadAllAndCloseCursor(db.rawQuery("select * from " + TABLENAME + " where OWNERID = ?", 
    			new String[]{String.valueOf(ownerId)}));
    }
}
