/*
 * Maps WeikeBean objects to rows of the WEIKE_BEAN SQLite table for the greenDAO framework, with
 * the id column as the Long primary key. createTable and dropTable manage the schema. bindValues
 * writes an entity into a prepared statement, and the two readEntity methods read one back. Both
 * follow the sixteen-column order that the Properties ordinals declare, so adding or moving a
 * column means changing every one of them together. After an insert, updateKeyAfterInsert puts the
 * new row id on the entity, and the query methods at the end build filtered lists on the inherited
 * queryBuilder.
 */
package com.lordanor.wkb.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lordanor.wkb.db.bean.WeikeBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "WEIKE_BEAN".
 */
public class WeikeBeanDao extends AbstractDao<WeikeBean, Long> {

    /**
     * createTable and dropTable write this name out in their SQL instead of using the constant, so
     * a rename must touch all three.
     */
    public static final String TABLENAME = "WEIKE_BEAN";

    /**
     * Properties of entity WeikeBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives an ordinal, a Java type, a field name, a primary-key flag and a
         * column name. The ordinal is the cursor offset readEntity adds, and the ordinal plus one
         * is the bind index in bindValues. Id is the only key and lives in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Guid = new Property(1, String.class, "guid", false, "GUID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property File_name = new Property(3, String.class, "file_name", false, "FILE_NAME");
        public final static Property Duration = new Property(4, String.class, "duration", false, "DURATION");
        /**
         * File_size is the only column besides id held as a Long and stored as INTEGER; every
         * other column is text, including Duration and Create_date.
         */
        public final static Property File_size = new Property(5, Long.class, "file_size", false, "FILE_SIZE");
        public final static Property Create_date = new Property(6, String.class, "create_date", false, "CREATE_DATE");
        public final static Property Thumbnail = new Property(7, String.class, "thumbnail", false, "THUMBNAIL");
        /**
         * IsUploaded holds a String, not a boolean, so queryUnreviewed matches it by exact string
         * equality.
         */
        public final static Property IsUploaded = new Property(8, String.class, "isUploaded", false, "IS_UPLOADED");
        public final static Property Resid = new Property(9, String.class, "resid", false, "RESID");
        public final static Property Tlid = new Property(10, String.class, "tlid", false, "TLID");
        public final static Property Type = new Property(11, String.class, "type", false, "TYPE");
        /**
         * State is text; queryUnreviewed selects rows whose state is "90".
         */
        public final static Property State = new Property(12, String.class, "state", false, "STATE");
        public final static Property Fee = new Property(13, String.class, "fee", false, "FEE");
        public final static Property Vipday = new Property(14, String.class, "vipday", false, "VIPDAY");
        public final static Property Explain = new Property(15, String.class, "explain", false, "EXPLAIN");
    }

    public WeikeBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the owning DaoSession to AbstractDao along with the config.
     */
    public WeikeBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this against an existing table does nothing instead of
        // failing, so it can run on every start.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // '_id' INTEGER PRIMARY KEY makes the column SQLite's rowid alias, so an insert with no id
        // bound gets a fresh row id.
        db.execSQL("CREATE TABLE " + constraint + "'WEIKE_BEAN' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'GUID' TEXT," + // 1: guid
                "'TITLE' TEXT," + // 2: title
                "'FILE_NAME' TEXT," + // 3: file_name
                "'DURATION' TEXT," + // 4: duration
                "'FILE_SIZE' INTEGER," + // 5: file_size
                "'CREATE_DATE' TEXT," + // 6: create_date
                "'THUMBNAIL' TEXT," + // 7: thumbnail
                "'IS_UPLOADED' TEXT," + // 8: isUploaded
                "'RESID' TEXT," + // 9: resid
                "'TLID' TEXT," + // 10: tlid
                "'TYPE' TEXT," + // 11: type
                "'STATE' TEXT," + // 12: state
                "'FEE' TEXT," + // 13: fee
                "'VIPDAY' TEXT," + // 14: vipday
                "'EXPLAIN' TEXT);"); // 15: explain
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws an SQLException when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WEIKE_BEAN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WeikeBean entity) {
        // The statement is reused across entities. A null field skips its bind, so without
        // clearing first that slot would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();

        // Bind indexes are 1-based and one above the Property ordinal (id is ordinal 0, bound at
        // 1). A null id leaves the slot NULL, so SQLite assigns a new row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String guid = entity.getGuid();
        if (guid != null) {
            stmt.bindString(2, guid);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String file_name = entity.getFile_name();
        if (file_name != null) {
            stmt.bindString(4, file_name);
        }

        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(5, duration);
        }

        // The null check comes before bindLong, which unboxes the Long; without it a missing size
        // would throw.
        Long file_size = entity.getFile_size();
        if (file_size != null) {
            stmt.bindLong(6, file_size);
        }

        String create_date = entity.getCreate_date();
        if (create_date != null) {
            stmt.bindString(7, create_date);
        }

        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(8, thumbnail);
        }

        // The getter is named isUploaded() but returns the String flag; it is bound as text at
        // index 9.
        String isUploaded = entity.isUploaded();
        if (isUploaded != null) {
            stmt.bindString(9, isUploaded);
        }

        String resid = entity.getResid();
        if (resid != null) {
            stmt.bindString(10, resid);
        }

        String tlid = entity.getTlid();
        if (tlid != null) {
            stmt.bindString(11, tlid);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(12, type);
        }

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(13, state);
        }

        String fee = entity.getFee();
        if (fee != null) {
            stmt.bindString(14, fee);
        }

        String vipday = entity.getVipday();
        if (vipday != null) {
            stmt.bindString(15, vipday);
        }

        String explain = entity.getExplain();
        if (explain != null) {
            // explain is the last column: ordinal 15, bind index 16.
            stmt.bindString(16, explain);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, 0 for a plain query.
        // isNull is checked first so that a NULL key comes back as null and not as a getLong
        // value.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public WeikeBean readEntity(Cursor cursor, int offset) {
        // The arguments must follow WeikeBean's all-fields constructor in column order. Each
        // isNull check keeps a SQL NULL as null in the wrapper types.
        WeikeBean entity = new WeikeBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // guid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // file_name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // duration
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // file_size
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // create_date
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // thumbnail
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // isUploaded
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // resid
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // tlid
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // type
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // state
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // fee
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // vipday
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // explain
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WeikeBean entity, int offset) {
        // Fills an existing instance in place, for example on a refresh, using the same offsets as
        // the constructing form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFile_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDuration(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // file_size is read with getLong to match its INTEGER column; every other non-key column
        // uses getString.
        entity.setFile_size(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setCreate_date(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setThumbnail(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsUploaded(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setResid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTlid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setState(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFee(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setVipday(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setExplain(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(WeikeBean entity, long rowId) {
        // rowId is what SQLite returned for the insert, and since _id aliases the rowid it equals
        // the stored id. Putting it on the entity lets a later update or delete find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(WeikeBean entity) {
        // A null entity gives a null key, and so does an entity that has not been inserted yet,
        // because its id is still null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entities of this type may be changed in place, as
        // updateKeyAfterInsert and the second readEntity do.
        return true;
    }

    /**
     * First record with this guid, or null.
     */
    public WeikeBean queryByGuid(String guid) {
        // limit(1) lets at most one row reach unique(), so several rows sharing a guid still yield
        // one result. Which of them comes back is up to the database, since no order is given;
        // with no match the result is null.
        return queryBuilder().where(Properties.Guid.eq(guid)).limit(1).unique();
    }

    /**
     * First record with this server resource id, or null.
     */
    public WeikeBean queryByResid(String resid) {
        // The same single-row rule as queryByGuid, keyed on the RESID column.
        return queryBuilder().where(Properties.Resid.eq(resid)).limit(1).unique();
    }

    /**
     * Records of one type ("10" recorded lessons, "20" test videos), newest first.
     */
    public List<WeikeBean> queryByType(String type) {
        // Sorting by Id descending puts the highest ids first, and ids assigned on insert grow, so
        // the latest-inserted rows lead. No match gives an empty list.
        return queryBuilder().where(Properties.Type.eq(type)).orderDesc(Properties.Id).list();
    }

    /**
     * Videos submitted for review (state "90") whose upload flag equals isUploaded, newest first.
     */
    public List<WeikeBean> queryUnreviewed(String isUploaded) {
        // The two conditions in one where are joined with AND, so a row must have state "90" and
        // an IS_UPLOADED equal to the argument.
        return queryBuilder().where(Properties.State.eq("90"), Properties.IsUploaded.eq(isUploaded))
                .orderDesc(Properties.Id).list();
    }

}
