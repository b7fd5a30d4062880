/*
 * Maps PdfBean objects to rows of the PDF_BEAN SQLite table for greenDAO's AbstractDao, which
 * calls the hooks here whenever it saves, loads or refreshes an entity. Properties fixes each
 * field's ordinal and column name. createTable lays the columns out in that same order, bindValues
 * writes field n to statement parameter n + 1, and both readEntity overloads read field n from
 * cursor column offset + n. After an insert, updateKeyAfterInsert copies SQLite's row id back into
 * the entity. Two query helpers add a lookup by guid plus ppttype and a full listing ordered by
 * id.
 */
package com.lordanor.wkb.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lordanor.wkb.db.bean.PdfBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "PDF_BEAN".
 */
public class PdfBeanDao extends AbstractDao<PdfBean, Long> {

    /**
     * Must stay equal to the table name written into the CREATE and DROP statements below, because
     * those strings do not read this constant.
     */
    public static final String TABLENAME = "PDF_BEAN";

    /**
     * Properties of entity PdfBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal that ties this field to its CREATE TABLE position, its
         * bind parameter (ordinal + 1) and its cursor column (offset + ordinal). Only Id is the
         * primary key, stored in _id. Reordering or inserting a property means changing all of
         * these places together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Guid = new Property(1, String.class, "guid", false, "GUID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Grade = new Property(3, String.class, "grade", false, "GRADE");
        public final static Property Subject = new Property(4, String.class, "subject", false, "SUBJECT");
        public final static Property Tbedition = new Property(5, String.class, "tbedition", false, "TBEDITION");
        public final static Property Booklet = new Property(6, String.class, "booklet", false, "BOOKLET");
        public final static Property Publisher = new Property(7, String.class, "publisher", false, "PUBLISHER");
        public final static Property Publish_date = new Property(8, String.class, "publish_date", false, "PUBLISH_DATE");
        public final static Property Filename = new Property(9, String.class, "filename", false, "FILENAME");
        /**
         * Filesize, Width, Height and Totalpage are Long and stored as INTEGER; every other field
         * except Id is a String stored as TEXT.
         */
        public final static Property Filesize = new Property(10, Long.class, "filesize", false, "FILESIZE");
        public final static Property Md5 = new Property(11, String.class, "md5", false, "MD5");
        public final static Property Ppttype = new Property(12, String.class, "ppttype", false, "PPTTYPE");
        public final static Property Width = new Property(13, Long.class, "width", false, "WIDTH");
        public final static Property Height = new Property(14, Long.class, "height", false, "HEIGHT");
        public final static Property Totalpage = new Property(15, Long.class, "totalpage", false, "TOTALPAGE");
    }

    public PdfBeanDao(DaoConfig config) {
        super(config);
    }

    public PdfBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this against an existing table does nothing instead of
        // failing with a table-already-exists error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // '_id' INTEGER PRIMARY KEY makes _id an alias of SQLite's rowid, so inserting a row with
        // a NULL id lets SQLite choose the value; every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'PDF_BEAN' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'GUID' TEXT," + // 1: guid
                "'TITLE' TEXT," + // 2: title
                "'GRADE' TEXT," + // 3: grade
                "'SUBJECT' TEXT," + // 4: subject
                "'TBEDITION' TEXT," + // 5: tbedition
                "'BOOKLET' TEXT," + // 6: booklet
                "'PUBLISHER' TEXT," + // 7: publisher
                "'PUBLISH_DATE' TEXT," + // 8: publish_date
                "'FILENAME' TEXT," + // 9: filename
                "'FILESIZE' INTEGER," + // 10: filesize
                "'MD5' TEXT," + // 11: md5
                "'PPTTYPE' TEXT," + // 12: ppttype
                "'WIDTH' INTEGER," + // 13: width
                "'HEIGHT' INTEGER," + // 14: height
                "'TOTALPAGE' INTEGER);"); // 15: totalpage
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PDF_BEAN'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PdfBean entity) {
        // Clearing resets every parameter to NULL, so each null field below is written as SQL
        // NULL. Without it, a statement bound for an earlier entity would keep that entity's value
        // for any field that is null now.
        stmt.clearBindings();

        // A null id leaves parameter 1 as NULL, so SQLite assigns the row id on insert; a set id
        // is inserted as that exact value.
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

        String grade = entity.getGrade();
        if (grade != null) {
            stmt.bindString(4, grade);
        }

        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(5, subject);
        }

        String tbedition = entity.getTbedition();
        if (tbedition != null) {
            stmt.bindString(6, tbedition);
        }

        String booklet = entity.getBooklet();
        if (booklet != null) {
            stmt.bindString(7, booklet);
        }

        String publisher = entity.getPublisher();
        if (publisher != null) {
            stmt.bindString(8, publisher);
        }

        String publish_date = entity.getPublish_date();
        if (publish_date != null) {
            stmt.bindString(9, publish_date);
        }

        String filename = entity.getFilename();
        if (filename != null) {
            stmt.bindString(10, filename);
        }

        Long filesize = entity.getFilesize();
        if (filesize != null) {
            stmt.bindLong(11, filesize);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(12, md5);
        }

        String ppttype = entity.getPpttype();
        if (ppttype != null) {
            stmt.bindString(13, ppttype);
        }

        Long width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(14, width);
        }

        Long height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(15, height);
        }

        Long totalpage = entity.getTotalpage();
        if (totalpage != null) {
            stmt.bindLong(16, totalpage);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns, so for rows whose columns for this table
        // start at position offset, _id is read from offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public PdfBean readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow property ordinal order, and each column is read with the
        // getter for its declared type; a NULL column becomes a null field rather than 0 or an
        // empty string. Example: with offset 3, filesize comes from column 13 and totalpage from
        // column 18.
        PdfBean entity = new PdfBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // guid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // grade
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // subject
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // tbedition
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // booklet
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // publisher
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // publish_date
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // filename
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // filesize
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // md5
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // ppttype
                cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // width
                cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // height
                cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15) // totalpage
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PdfBean entity, int offset) {
        // Refills an existing instance from the same columns in the same order as the constructing
        // overload, so both must be edited together when a column changes.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGrade(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubject(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTbedition(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBooklet(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPublisher(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPublish_date(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFilename(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFilesize(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setMd5(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPpttype(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setWidth(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setHeight(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setTotalpage(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PdfBean entity, long rowId) {
        // For this INTEGER PRIMARY KEY table the row id returned by the insert equals the stored
        // _id, so the entity now carries the key it was saved under.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(PdfBean entity) {
        // A null entity and an entity whose id was never set both give null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that entity fields can be set after construction,
        // which the in-place readEntity and updateKeyAfterInsert rely on.
        return true;
    }

    /**
     * First record with this guid and ppttype, or null.
     */
    public PdfBean getDataByGuidAndType(String guid, String type) {
        // unique() fails when a query yields more than one row, so limit(1) keeps duplicate guid
        // and ppttype pairs from raising an error. With no ordering, SQLite decides which
        // duplicate comes back.
        return queryBuilder().where(Properties.Guid.eq(guid), Properties.Ppttype.eq(type))
                .limit(1).unique();
    }

    /**
     * All records, newest first.
     */
    public List<PdfBean> queryOrdeById() {
        // Descending _id puts later rows first only while ids come from SQLite, which normally
        // assigns one more than the current largest. Rows inserted with an explicit smaller id
        // would sort out of insertion order.
        return queryBuilder().orderDesc(Properties.Id).list();
    }

}
