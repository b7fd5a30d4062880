/*
 * Defines the "vvschool" database schema at version 22 by listing fifteen table DAOs three times,
 * in createAllTables, dropAllTables and the constructor's registrations, so the three lists must
 * be kept in step. The constructor registers each DAO class into daoConfigMap, which both
 * newSession overloads hand to a DaoSession tagged "vvschool". OpenHelper creates every table when
 * the database file is first made and passes the same version to Android so later version changes
 * reach its upgrade handling. refresh() asks each matching helper to refresh itself.
 */
package com.lordanor.wkb.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMasterVVSchool extends AbstractDaoMaster {

    /**
     * Passed both to AbstractDaoMaster and to SQLiteOpenHelper, so raising it makes Android call
     * onUpgrade on existing databases.
     */
    public static final int SCHEMA_VERSION = 22;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true each CREATE is skipped for a table that already exists, so the
        // call can be repeated over a partly built database.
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
        LessonPlanDao.createTable(db, ifNotExists);
        LessonFileDao.createTable(db, ifNotExists);
        LessonQuestionDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true a missing table is skipped instead of raising an SQL error.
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
        LessonPlanDao.dropTable(db, ifExists);
        LessonFileDao.dropTable(db, ifExists);
        LessonQuestionDao.dropTable(db, ifExists);
    }

    /**
     * Implements only onCreate; SQLiteOpenHelper also requires onUpgrade, so a concrete subclass
     * must supply it and decide how version 22 changes are handled.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because onCreate runs only for a brand-new database, where none of the
            // tables can exist yet.
            createAllTables(db, false);
        }
    }

    public DaoMasterVVSchool(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap; a DAO left out here gets no config in the sessions
        // built below even if its table is created.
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
        registerDaoClass(LessonPlanDao.class);
        registerDaoClass(LessonFileDao.class);
        registerDaoClass(LessonQuestionDao.class);
    }

    public DaoSession newSession() {
        // The default overload uses Session identity scope, so within one session the same key
        // tends to map to the same cached entity object.
        return new DaoSession("vvschool", db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller pick the identity scope, for example one without caching so that every
        // load reads from the database.
        return new DaoSession("vvschool", db, type, daoConfigMap);
    }

    public void refresh() {
        // refresh is an instance method, so each helper is first obtained through getInstance and
        // then refreshed, covering the same fifteen tables as the lists above.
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
        LessonPlanDaoHelper.getInstance().refresh();
        LessonFileDaoHelper.getInstance().refresh();
        LessonQuestionDaoHelper.getInstance().refresh();
    }

}
