/*
 * Maps the TeachClazzGroup entity onto a six-column SQLite table for greenDAO. Properties gives
 * each column an ordinal, createTable and dropTable manage the schema, and bindValues, readKey and
 * readEntity convert between entity fields and statement or cursor positions. The ordinals, the
 * CREATE TABLE column order, the bind indexes and the cursor offsets all follow one order, from id
 * to clsid, so changing one means changing them all. The hand-written queries at the end select by
 * the CLSID column, using the inherited db handle and loadAllAndCloseCursor.
 */
package com.lordanor.wkb.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lordanor.wkb.db.bean.TeachClazzGroup;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "TeachClazzGroup".
*/
public class TeachClazzGroupDao extends AbstractDao<TeachClazzGroup, Long> {

    public static final String TABLENAME = "TeachClazzGroup";

    /**
     * Properties of entity TeachClazzGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. Id is the only key and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Groupid = new Property(1, Integer.class, "groupid", false, "GROUPID");
        public final static Property Groupname = new Property(2, String.class, "groupname", false, "GROUPNAME");
        public final static Property Score = new Property(3, Integer.class, "score", false, "SCORE");
        public final static Property Logo = new Property(4, String.class, "logo", false, "LOGO");
        public final static Property Clsid = new Property(5, Integer.class, "clsid", false, "CLSID");
    };


    public TeachClazzGroupDao(DaoConfig config) {
        super(config);
    }

    public TeachClazzGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement reads CREATE TABLE IF NOT EXISTS and does nothing
        // when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is an INTEGER PRIMARY KEY, so inserting it as NULL lets SQLite pick the row id.
        db.execSQL("CREATE TABLE " + constraint + "'TeachClazzGroup' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'GROUPID' INTEGER," + // 1: groupid
                "'GROUPNAME' TEXT," + // 2: groupname
                "'SCORE' INTEGER," + // 3: score
                "'LOGO' TEXT," + // 4: logo
                "'CLSID' INTEGER);"); // 5: clsid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TeachClazzGroup'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TeachClazzGroup entity) {
        // The statement is reused, so clearing first resets every parameter to NULL. A null field
        // is then stored as NULL rather than as the value bound for the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at one and equal the ordinal plus one: id binds to 1 and clsid to
            // 6.
            stmt.bindLong(1, id);
        }
 
        Integer groupid = entity.getGroupid();
        if (groupid != null) {
            stmt.bindLong(2, groupid);
        }
 
        String groupname = entity.getGroupname();
        if (groupname != null) {
            stmt.bindString(3, groupname);
        }
 
        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(4, score);
        }
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(5, logo);
        }
 
        Integer clsid = entity.getClsid();
        if (clsid != null) {
            stmt.bindLong(6, clsid);
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor (0 for a plain select *), and
        // the key is the first of those columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TeachClazzGroup readEntity(Cursor cursor, int offset) {
        // A NULL column is read as null, so an unset number comes back as null rather than 0.
        TeachClazzGroup entity = new TeachClazzGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // groupid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupname
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // score
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // logo
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // clsid
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TeachClazzGroup entity, int offset) {
        // Fills an existing entity in place, reading the columns in the same order as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setGroupname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setScore(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setLogo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setClsid(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    @Override
    protected Long updateKeyAfterInsert(TeachClazzGroup entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity, so a later update or delete
        // targets that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TeachClazzGroup entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

	public int countByClsid(int clsid) {
		// The int is passed as a text argument, and SQLite applies the column's INTEGER affinity
		// to it, so "5" matches a stored 5.
		Cursor cursor = db.rawQuery("select count(CLSID) from TeachClazzGroup where CLSID = ?", new String[] { String.valueOf(clsid) });

		try {
			// Only the first row is read, because a COUNT query yields exactly one row. The
			// finally block closes the cursor even on this early return.
			while (cursor.moveToNext()) {
				return cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}

		return 0;
	}

	public List<TeachClazzGroup> queryByClazz(int clsid) {
		// select * works with readEntity only because the table's column order matches the offsets
		// readEntity expects.
		Cursor cursor = db.rawQuery("select * from TeachClazzGroup where CLSID = ?", new String[] { String.valueOf(clsid) });
		// A list the caller may change: the group screen refills this list after a sync.
		return new ArrayList<>(loadAllAndCloseCursor(cursor));
	}

	public void deleteByClazz(int clsid) {
		// Removes every group of the given class in one statement.
		db.execSQL("delete from TeachClazzGroup where CLSID = ?", new String[] { String.valueOf(clsid) });
	}

	public TeachClazzGroup queryByClazzAndGroupId(int clsid, int groupId) {
		Cursor cursor = db.rawQuery("select * from TeachClazzGroup where CLSID = ? and GROUPID = ?", new String[] { String.valueOf(clsid), String.valueOf(groupId) });
		List<TeachClazzGroup> result = loadAllAndCloseCursor(cursor);
		// Returns null both when no row matches and when more than one group shares the same class
		// and group id.
		if (result.size() == 1) {
			return result.get(0);
		}
		return null;

	}

}
