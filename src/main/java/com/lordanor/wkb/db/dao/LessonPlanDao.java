/*
 * Maps LessonPlan beans to rows of the LessonPlan table for greenDAO through 17 properties. Their
 * ordinals fix both the cursor column offsets and the bind indexes, and createTable, bindValues
 * and the two readEntity methods all follow that order, so they must be changed together. Beyond
 * the generated mapping, it adds lookups: the first plan for a lppid, optionally narrowed by guid,
 * and all plans of one ownerid, highest id first. Resourcenum and ownerid are Integer fields and
 * ordernum is a Long, all kept in INTEGER columns.
 */
package com.lordanor.wkb.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lordanor.wkb.db.bean.LessonPlan;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "LessonPlan".
 */
public class LessonPlanDao extends AbstractDao<LessonPlan, Long> {

    public static final String TABLENAME = "LessonPlan";

    /**
     * Properties of entity LessonPlan.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, type, field name, key flag and column name. The ordinal is
         * the column's offset within this entity's cursor block and one less than its bind index,
         * so Version at ordinal 16 is bound at 17. Lppid, Guid and Ownerid back the queries below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ttid = new Property(1, String.class, "ttid", false, "TTID");
        public final static Property Grade = new Property(2, String.class, "grade", false, "GRADE");
        public final static Property Subject = new Property(3, String.class, "subject", false, "SUBJECT");
        public final static Property Zcname = new Property(4, String.class, "zcname", false, "ZCNAME");
        public final static Property Classname = new Property(5, String.class, "classname", false, "CLASSNAME");
        public final static Property Starttime = new Property(6, String.class, "starttime", false, "STARTTIME");
        public final static Property Endtime = new Property(7, String.class, "endtime", false, "ENDTIME");
        public final static Property Lppid = new Property(8, String.class, "lppid", false, "LPPID");
        public final static Property Title = new Property(9, String.class, "title", false, "TITLE");
        public final static Property Resourcenum = new Property(10, Integer.class, "resourcenum", false, "RESOURCENUM");
        public final static Property Ordernum = new Property(11, Long.class, "ordernum", false, "ORDERNUM");
        public final static Property Ownerid = new Property(12, Integer.class, "ownerid", false, "OWNERID");
        public final static Property Guid = new Property(13, String.class, "guid", false, "GUID");
        public final static Property Tiger = new Property(14, String.class, "tiger", false, "TIGER");
        public final static Property Booklet = new Property(15, String.class, "booklet", false, "BOOKLET");
        public final static Property Version = new Property(16, String.class, "version", false, "VERSION");
    }

    public LessonPlanDao(DaoConfig config) {
        super(config);
    }

    public LessonPlanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns appear in ordinal order and must stay that way. _id INTEGER PRIMARY KEY aliases
        // the rowid, so an insert with a null id gets its key from SQLite. With ifNotExists false,
        // the statement throws if the table already exists.
        db.execSQL("CREATE TABLE " + constraint + "'LessonPlan' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TTID' TEXT," + // 1: ttid
                "'GRADE' TEXT," + // 2: grade
                "'SUBJECT' TEXT," + // 3: subject
                "'ZCNAME' TEXT," + // 4: zcname
                "'CLASSNAME' TEXT," + // 5: classname
                "'STARTTIME' TEXT," + // 6: starttime
                "'ENDTIME' TEXT," + // 7: endtime
                "'LPPID' TEXT," + // 8: lppid
                "'TITLE' TEXT," + // 9: title
                "'RESOURCENUM' INTEGER," + // 10: resourcenum
                "'ORDERNUM' INTEGER," + // 11: ordernum
                "'OWNERID' INTEGER," + // 12: ownerid
                "'GUID' TEXT," + // 13: guid
                "'TIGER' TEXT," + // 14: tiger
                "'BOOKLET' TEXT," + // 15: booklet
                "'VERSION' TEXT);"); // 16: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LessonPlan'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LessonPlan entity) {
        // The compiled statement is reused, so earlier values are cleared first. A null field is
        // then simply left unbound and goes in as SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so each field binds at its ordinal + 1. A null id is not
            // bound, which leaves the key to SQLite on insert.
            stmt.bindLong(1, id);
        }

        String ttid = entity.getTtid();
        if (ttid != null) {
            stmt.bindString(2, ttid);
        }

        String grade = entity.getGrade();
        if (grade != null) {
            stmt.bindString(3, grade);
        }

        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(4, subject);
        }

        String zcname = entity.getZcname();
        if (zcname != null) {
            stmt.bindString(5, zcname);
        }

        String classname = entity.getClassname();
        if (classname != null) {
            stmt.bindString(6, classname);
        }

        String starttime = entity.getStarttime();
        if (starttime != null) {
            stmt.bindString(7, starttime);
        }

        String endtime = entity.getEndtime();
        if (endtime != null) {
            stmt.bindString(8, endtime);
        }

        String lppid = entity.getLppid();
        if (lppid != null) {
            stmt.bindString(9, lppid);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(10, title);
        }

        Integer resourcenum = entity.getResourcenum();
        if (resourcenum != null) {
            // Integer values are widened for bindLong and read back with getInt.
            stmt.bindLong(11, resourcenum);
        }

        Long ordernum = entity.getOrdernum();
        if (ordernum != null) {
            stmt.bindLong(12, ordernum);
        }

        Integer ownerid = entity.getOwnerid();
        if (ownerid != null) {
            stmt.bindLong(13, ownerid);
        }

        String guid = entity.getGuid();
        if (guid != null) {
            stmt.bindString(14, guid);
        }

        String tiger = entity.getTiger();
        if (tiger != null) {
            stmt.bindString(15, tiger);
        }

        String booklet = entity.getBooklet();
        if (booklet != null) {
            stmt.bindString(16, booklet);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(17, version);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the start of this entity's block, returning null for a NULL
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public LessonPlan readEntity(Cursor cursor, int offset) {
        // Fields come from columns offset + 0 to offset + 16 in ordinal order, so with offset 17,
        // lppid is at column 25 and version at 33. The isNull guards turn SQL NULL into Java null.
        LessonPlan entity = new LessonPlan( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ttid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // grade
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // subject
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // zcname
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // classname
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // starttime
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // endtime
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // lppid
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // title
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // resourcenum
                cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // ordernum
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // ownerid
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // guid
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // tiger
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // booklet
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // version
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LessonPlan entity, int offset) {
        // Refills an existing bean in place with the same positions as the constructor form. Every
        // field, id included, is overwritten.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTtid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGrade(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSubject(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setZcname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setClassname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStarttime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEndtime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLppid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTitle(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setResourcenum(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setOrdernum(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setOwnerid(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setGuid(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTiger(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBooklet(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setVersion(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LessonPlan entity, long rowId) {
        // Writes the rowid from the insert back into the bean, so a plan saved with a null id then
        // knows its key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(LessonPlan entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing LessonPlan rows by _id.
        return true;
    }

    /**
     * First lesson plan with this lppid, or null.
     */
    public LessonPlan queryByLppid(String lppid) {
        // limit(1) keeps the query to at most one row, so unique() returns that row, or null if
        // none matches, even when several plans share the lppid. No order is given, so which of
        // several matches is returned is not fixed.
        return queryBuilder().where(Properties.Lppid.eq(lppid)).limit(1).unique();
    }

    /**
     * First lesson plan with this lppid and guid, or null.
     */
    public LessonPlan queryByLppid(String lppid, String guid) {
        // Both lppid and guid must match. As above, limit(1) lets unique() return one row among
        // several matches.
        return queryBuilder().where(Properties.Lppid.eq(lppid), Properties.Guid.eq(guid))
                .limit(1).unique();
    }

    public List<LessonPlan> queryByUser(int ownerid) {
        // Matches ownerid as an integer and sorts by _id descending, so for rows keyed by SQLite
        // the most recently inserted usually comes first. An empty list, not null, is returned
        // when nothing matches.
        return queryBuilder().where(Properties.Ownerid.eq(ownerid)).orderDesc(Properties.Id).list();
    }

}
