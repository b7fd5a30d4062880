/*
 * Maps TeachClazzMember objects to rows of the TeachClazzMember SQLite table for greenDAO's
 * AbstractDao and adds class-scoped queries on top. The generated hooks keep one layout: field n
 * is at CREATE TABLE position n, statement parameter n + 1 and cursor column offset + n. Integer
 * fields are stored as INTEGER and written through bindLong. Every helper filters on clsid.
 * queryUserIdListByClsid and deleteByClazz build on queryByClazz, so changing its filter or order
 * changes theirs too.
 */
package com.lordanor.wkb.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lordanor.wkb.db.bean.TeachClazzMember;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "TeachClazzMember".
 */
public class TeachClazzMemberDao extends AbstractDao<TeachClazzMember, Long> {

    /**
     * Mixed-case, and must equal the name hard-coded in the create and drop SQL, which do not read
     * this constant.
     */
    public static final String TABLENAME = "TeachClazzMember";

    /**
     * Properties of entity TeachClazzMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is the primary key. Memid, Userid, Score, Clsid and Groupid are Integer, while
         * Username, Useravatar and Cardid are String.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Memid = new Property(1, Integer.class, "memid", false, "MEMID");
        public final static Property Userid = new Property(2, Integer.class, "userid", false, "USERID");
        public final static Property Username = new Property(3, String.class, "username", false, "USERNAME");
        public final static Property Useravatar = new Property(4, String.class, "useravatar", false, "USERAVATAR");
        public final static Property Score = new Property(5, Integer.class, "score", false, "SCORE");
        public final static Property Clsid = new Property(6, Integer.class, "clsid", false, "CLSID");
        public final static Property Groupid = new Property(7, Integer.class, "groupid", false, "GROUPID");
        public final static Property Cardid = new Property(8, String.class, "cardid", false, "CARDID");
    }

    public TeachClazzMemberDao(DaoConfig config) {
        super(config);
    }

    public TeachClazzMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of causing an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'TeachClazzMember' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MEMID' INTEGER," + // 1: memid
                "'USERID' INTEGER," + // 2: userid
                "'USERNAME' TEXT," + // 3: username
                "'USERAVATAR' TEXT," + // 4: useravatar
                "'SCORE' INTEGER," + // 5: score
                "'CLSID' INTEGER," + // 6: clsid
                "'GROUPID' INTEGER," + // 7: groupid
                "'CARDID' TEXT);"); // 8: cardid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TeachClazzMember'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TeachClazzMember entity) {
        // Resets all nine parameters to NULL so that null fields on this entity are stored as
        // NULL, not as values left from an earlier binding.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer memid = entity.getMemid();
        if (memid != null) {
            // The int widens to long for binding and is read back with getInt, so values written
            // from here stay within int range.
            stmt.bindLong(2, memid);
        }

        Integer userid = entity.getUserid();
        if (userid != null) {
            stmt.bindLong(3, userid);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(4, username);
        }

        String useravatar = entity.getUseravatar();
        if (useravatar != null) {
            stmt.bindString(5, useravatar);
        }

        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(6, score);
        }

        Integer clsid = entity.getClsid();
        if (clsid != null) {
            stmt.bindLong(7, clsid);
        }

        Integer groupid = entity.getGroupid();
        if (groupid != null) {
            stmt.bindLong(8, groupid);
        }

        String cardid = entity.getCardid();
        if (cardid != null) {
            stmt.bindString(9, cardid);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is the first of the entity's columns, so it is read from offset + 0; NULL gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public TeachClazzMember readEntity(Cursor cursor, int offset) {
        // Integer columns come back through getInt, and a NULL becomes a null field; with offset
        // 0, clsid is column 6 and cardid is column 8.
        TeachClazzMember entity = new TeachClazzMember( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // memid
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // userid
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // username
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // useravatar
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // score
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // clsid
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // groupid
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // cardid
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TeachClazzMember entity, int offset) {
        // Reads the same columns in the same order as the constructing overload, so both must
        // change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMemid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUserid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUsername(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUseravatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setScore(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setClsid(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setGroupid(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setCardid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TeachClazzMember entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the insert's row id is the _id value, so the entity now
        // holds its stored key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(TeachClazzMember entity) {
        // Null for a null entity and for one whose id was never set.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Lets the base class set fields on existing entities, which updateKeyAfterInsert and the
        // in-place readEntity need.
        return true;
    }

    public List<TeachClazzMember> queryByClazz(int clsid) {
        // Ascending _id gives the same order for a class on every call; a clsid with no members
        // gives an empty list.
        return queryBuilder().where(Properties.Clsid.eq(clsid)).orderAsc(Properties.Id).list();
    }

    public List<TeachClazzMember> queryByClazzAndGroup(int clsid, int groupid) {
        // Both conditions must hold, and a member whose groupid is NULL never matches any groupid
        // argument.
        return queryBuilder().where(Properties.Clsid.eq(clsid), Properties.Groupid.eq(groupid))
                .orderAsc(Properties.Id).list();
    }

    /**
     * The member of the class holding this answer card, or null.
     */
    public TeachClazzMember queryByClazzAndCard(int clsid, String cardid) {
        // limit(1) keeps unique() from failing if one card is stored for several members of the
        // class; SQLite then decides which of them comes back.
        return queryBuilder().where(Properties.Clsid.eq(clsid), Properties.Cardid.eq(cardid))
                .limit(1).unique();
    }

    public int countByClsid(int clsid) {
        // Counts in SQL without loading entities and narrows the long result to int.
        return (int) queryBuilder().where(Properties.Clsid.eq(clsid)).buildCount().count();
    }

    /**
     * The answer cards bound to members of the class; members without a card are left out.
     */
    public String[] queryCardId(int clsid) {
        // Example: members with cardids "A", NULL, "" and "B" in id order give ["A", "B"]; a class
        // with no cards gives an empty array.
        List<TeachClazzMember> list = queryBuilder().where(Properties.Clsid.eq(clsid), Properties.Cardid.isNotNull(),
                Properties.Cardid.notEq("")).orderAsc(Properties.Id).list();
        // Sized from the filtered list, so the array has no empty slots.
        String[] cardids = new String[list.size()];
        for (int i = 0; i < cardids.length; i++) {
            cardids[i] = list.get(i).getCardid();
        }
        return cardids;
    }

    public List<Integer> queryUserIdListByClsid(int clsid) {
        List<Integer> userids = new ArrayList<>();
        // Keeps queryByClazz's id order and adds one entry per member. A member without a userid
        // adds null, and two members sharing a userid add it twice.
        for (TeachClazzMember member : queryByClazz(clsid)) {
            userids.add(member.getUserid());
        }
        return userids;
    }

    public void deleteByClazz(int clsid) {
        // Loads the members first and then deletes those entities in a single transaction, so the
        // class's rows are removed together or not at all.
        deleteInTx(queryByClazz(clsid));
    }

}
