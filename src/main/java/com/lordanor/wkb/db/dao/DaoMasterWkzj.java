/*
 * Defines the "wkzj" database schema at version 20 with twelve table DAOs: the same first twelve
 * used by the vvschool schema, without the three lesson tables. createAllTables, dropAllTables and
 * the constructor's registrations must list the same DAOs, because registration fills
 * daoConfigMap, and both newSession overloads pass that map to a DaoSession tagged "wkzj".
 * OpenHelper builds every table when the database file is first created, and refresh() refreshes
 * the twelve matching helpers.
 */
package com.lordanor.wkb.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMasterWkzj extends AbstractDaoMaster {

    /**
     * Handed to both AbstractDaoMaster and SQLiteOpenHelper; it is separate from the vvschool
     * version, so each database file is versioned on its own.
     */
    public static final int SCHEMA_VERSION = 20;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true skips tables already present, which makes a repeated call harmless.
        TeachClazzGroupDao.createTable(db, ifNotExists);
        TeachClazzMemberDao.createTable(db, ifNotExists);
        TeachOperationDao.createTable(db, ifNotExists);
        TeachRuleDao.createTable(db, ifNotExists);
        TeachUserClazzDao.createTable(db, ifNotExists);
        TeachQuestionDao.createTable(db, ifNotExists);
        TeachQuestionImageDao.createTable(db, ifNotExists);
        TestAnswerDao.createTable(db, ifNotExists);
        TestRecordDao.createTable(db, ifNotExists);
        TestPaperDao.createTable(db, ifNotExists);
        ImmTestQuestionDao.createTable(db, ifNotExists);
        TrackDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // ifExists true skips missing tables instead of failing on them.
        TeachClazzGroupDao.dropTable(db, ifExists);
        TeachClazzMemberDao.dropTable(db, ifExists);
        TeachOperationDao.dropTable(db, ifExists);
        TeachRuleDao.dropTable(db, ifExists);
        TeachUserClazzDao.dropTable(db, ifExists);
        TeachQuestionDao.dropTable(db, ifExists);
        TeachQuestionImageDao.dropTable(db, ifExists);
        TestAnswerDao.dropTable(db, ifExists);
        TestRecordDao.dropTable(db, ifExists);
        TestPaperDao.dropTable(db, ifExists);
        ImmTestQuestionDao.dropTable(db, ifExists);
        TrackDao.dropTable(db, ifExists);
    }

    /**
     * Supplies onCreate only; the onUpgrade that SQLiteOpenHelper requires is left to a concrete
     * subclass.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate runs only for a new database file, so plain CREATE statements with false
            // cannot hit an existing table.
            createAllTables(db, false);
        }
    }

    public DaoMasterWkzj(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // This list must match the table lists above, because only registered DAOs get a config in
        // daoConfigMap for new sessions.
        registerDaoClass(TeachClazzGroupDao.class);
        registerDaoClass(TeachClazzMemberDao.class);
        registerDaoClass(TeachOperationDao.class);
        registerDaoClass(TeachRuleDao.class);
        registerDaoClass(TeachUserClazzDao.class);
        registerDaoClass(TeachQuestionDao.class);
        registerDaoClass(TeachQuestionImageDao.class);
        registerDaoClass(TestAnswerDao.class);
        registerDaoClass(TestRecordDao.class);
        registerDaoClass(TestPaperDao.class);
        registerDaoClass(ImmTestQuestionDao.class);
        registerDaoClass(TrackDao.class);
    }

    public DaoSession newSession() {
        // Same structure as the vvschool session but tagged "wkzj", with Session identity scope by
        // default.
        return new DaoSession("wkzj", db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession("wkzj", db, type, daoConfigMap);
    }

    public void refresh() {
        // The same helper singletons are refreshed by both schema masters; this one covers only
        // the twelve tables it registers.
        TeachClazzGroupDaoHelper.getInstance().refresh();
        TeachClazzMemberDaoHelper.getInstance().refresh();
        TeachOperationDaoHelper.getInstance().refresh();
        TeachRuleDaoHelper.getInstance().refresh();
        TeachUserClazzDaoHelper.getInstance().refresh();
        TeachQuestionDaoHelper.getInstance().refresh();
        TeachQuestionImageDaoHelper.getInstance().refresh();
        TestAnswerDaoHelper.getInstance().refresh();
        TestRecordDaoHelper.getInstance().refresh();
        TestPaperDaoHelper.getInstance().refresh();
        ImmTestQuestionDaoHelper.getInstance().refresh();
        TrackDaoHelper.getInstance().refresh();
    }

}
