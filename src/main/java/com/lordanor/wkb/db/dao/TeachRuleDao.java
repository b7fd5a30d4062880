/*
 * Maps TeachRule objects to the nine-column TeachRule table, where each rule carries a rule id,
 * name, score, type, icon, class id, owner id and rule type. Properties fixes each field's ordinal
 * and column name, and createTable, bindValues and the two readEntity methods all rely on that
 * same order when writing and reading rows. After an insert the assigned row id becomes the
 * entity's key. Two custom methods select rules by class and owner: one deletes every such rule,
 * the other lists those that also match a type and a rule type.
 */
package com.lordanor.wkb.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lordanor.wkb.db.bean.TeachRule;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "TeachRule".
 */
public class TeachRuleDao extends AbstractDao<TeachRule, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "TeachRule";

    /**
     * Properties of entity TeachRule.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 8 give the column positions used for binding and reading; _id is the only
         * primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ruleid = new Property(1, Integer.class, "ruleid", false, "RULEID");
        public final static Property Rulename = new Property(2, String.class, "rulename", false, "RULENAME");
        public final static Property Score = new Property(3, Integer.class, "score", false, "SCORE");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property Icon = new Property(5, String.class, "icon", false, "ICON");
        public final static Property Clsid = new Property(6, Integer.class, "clsid", false, "CLSID");
        public final static Property Ownerid = new Property(7, Integer.class, "ownerid", false, "OWNERID");
        public final static Property Ruletype = new Property(8, String.class, "ruletype", false, "RULETYPE");
    }

    public TeachRuleDao(DaoConfig config) {
        super(config);
    }

    public TeachRuleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY is SQLite's row id, so a rule inserted without an id gets
        // one.
        db.execSQL("CREATE TABLE " + constraint + "'TeachRule' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'RULEID' INTEGER," + // 1: ruleid
                "'RULENAME' TEXT," + // 2: rulename
                "'SCORE' INTEGER," + // 3: score
                "'TYPE' TEXT," + // 4: type
                "'ICON' TEXT," + // 5: icon
                "'CLSID' INTEGER," + // 6: clsid
                "'OWNERID' INTEGER," + // 7: ownerid
                "'RULETYPE' TEXT);"); // 8: ruletype
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists the drop does not fail when the table is already gone.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TeachRule'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TeachRule entity) {
        // Clearing first keeps values of a previously bound entity out of this statement; null
        // fields stay NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer ruleid = entity.getRuleid();
        if (ruleid != null) {
            // Bind position is ordinal plus one because SQLite parameters start at 1; ruleid with
            // ordinal 1 binds at 2.
            stmt.bindLong(2, ruleid);
        }

        String rulename = entity.getRulename();
        if (rulename != null) {
            stmt.bindString(3, rulename);
        }

        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(4, score);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(6, icon);
        }

        Integer clsid = entity.getClsid();
        if (clsid != null) {
            stmt.bindLong(7, clsid);
        }

        Integer ownerid = entity.getOwnerid();
        if (ownerid != null) {
            stmt.bindLong(8, ownerid);
        }

        String ruletype = entity.getRuletype();
        if (ruletype != null) {
            stmt.bindString(9, ruletype);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of this entity's block in the cursor, which starts at
        // offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public TeachRule readEntity(Cursor cursor, int offset) {
        // isNull checks turn SQL NULL into Java null, so a rule without a score reads as null, not
        // 0.
        TeachRule entity = new TeachRule( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // ruleid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // rulename
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // score
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // icon
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // clsid
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // ownerid
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // ruletype
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TeachRule entity, int offset) {
        // Writes the same columns into an existing entity, at the same offsets as the constructor
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRuleid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setRulename(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setScore(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIcon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setClsid(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setOwnerid(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setRuletype(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TeachRule entity, long rowId) {
        // Copies the assigned row id into the entity; a rule stored as row 7 ends up with id 7.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(TeachRule entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true allows update on these entities.
        return true;
    }

    public void deleteByClazzAndUser(int clsid, int ownerid) {
        // The two conditions are combined with AND, so only rules for this class and this owner
        // are loaded and then deleted in one transaction; an empty match deletes nothing.
        deleteInTx(queryBuilder().where(Properties.Clsid.eq(clsid), Properties.Ownerid.eq(ownerid)).list());
    }

    public List<TeachRule> queryByClazzAndUserAndTypeAndRuleType(int clsid, int ownerid, String type, String ruletype) {
        // All four conditions must hold, and results come in ascending _id order; rows where any
        // of these columns is NULL never match.
        return queryBuilder().where(Properties.Clsid.eq(clsid), Properties.Ownerid.eq(ownerid),
                Properties.Type.eq(type), Properties.Ruletype.eq(ruletype)).orderAsc(Properties.Id).list();
    }

}
