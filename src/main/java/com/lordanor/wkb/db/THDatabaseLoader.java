package com.lordanor.wkb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.dao.AudioBeanDao;
import com.lordanor.wkb.db.dao.DaoMasterVVSchool;
import com.lordanor.wkb.db.dao.DaoMasterWkzj;
import com.lordanor.wkb.db.dao.DaoSession;
import com.lordanor.wkb.db.dao.PdfBeanDao;
import com.lordanor.wkb.db.dao.ProjectBeanDao;
import com.lordanor.wkb.db.dao.WeikeBeanDao;
import com.lordanor.wkb.util.DeviceUtils;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.io.File;

/**
 * Opens the two databases under AppConfig.dbDir: the public one with the media records (weike,
 * pdf, project, audio) and the teaching one of the login platform (DeviceUtils.getDatabaseName()).
 */
public class THDatabaseLoader {

    private static final String PUBLIC_DATABASE_NAME = "weike_public.db";

    private static DaoSession publicDaoSession;
    private static DaoSession daoSession;
    private static DaoMasterVVSchool vvSchoolMaster;
    private static DaoMasterWkzj wkzjMaster;

    /**
     * Opens whichever of the two sessions is not open yet.
     */
    public static synchronized void init() {
        Context context = BaseApplication.context();
        new File(AppConfig.dbDir).mkdirs();
        if (publicDaoSession == null) {
            SQLiteDatabase db = new PublicOpenHelper(context, AppConfig.dbDir + PUBLIC_DATABASE_NAME).getWritableDatabase();
            publicDaoSession = new PublicDaoMaster(db).newSession();
        }
        if (daoSession == null) {
            String name = AppConfig.dbDir + DeviceUtils.getDatabaseName();
            if (DeviceUtils.isPlatformTwo() || DeviceUtils.isPlatformThree()) {
                if (vvSchoolMaster == null) vvSchoolMaster = new DaoMasterVVSchool(new THVVOpenHelper(context, name, null).getWritableDatabase());
                daoSession = vvSchoolMaster.newSession();
            } else {
                if (wkzjMaster == null) wkzjMaster = new DaoMasterWkzj(new THWkzjOpenHelper(context, name, null).getWritableDatabase());
                daoSession = wkzjMaster.newSession();
            }
        }
    }

    /**
     * Starts a new teaching session on the database of the login platform, e.g. after a login that
     * may have changed the platform, and makes every teaching helper fetch its DAO from it. Each
     * database file, once opened, stays open: a sync started on the old session may still use it.
     */
    public static synchronized void reInit() {
        daoSession = null;
        init();
        if (vvSchoolMaster != null) {
            vvSchoolMaster.refresh();
        } else {
            wkzjMaster.refresh();
        }
    }

    public static boolean dbReady() {
        DaoSession session = daoSession;
        return session != null && session.getDatabase().isOpen();
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static DaoSession getPublicDaoSession() {
        return publicDaoSession;
    }

    private static class PublicDaoMaster extends AbstractDaoMaster {

        static final int SCHEMA_VERSION = 1;

        PublicDaoMaster(SQLiteDatabase db) {
            super(db, SCHEMA_VERSION);
            registerDaoClass(WeikeBeanDao.class);
            registerDaoClass(PdfBeanDao.class);
            registerDaoClass(ProjectBeanDao.class);
            registerDaoClass(AudioBeanDao.class);
        }

        @Override
        public DaoSession newSession() {
            return newSession(IdentityScopeType.Session);
        }

        @Override
        public DaoSession newSession(IdentityScopeType type) {
            return new DaoSession("public", db, type, daoConfigMap);
        }
    }

    private static class PublicOpenHelper extends SQLiteOpenHelper {

        PublicOpenHelper(Context context, String name) {
            super(context, name, null, PublicDaoMaster.SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            WeikeBeanDao.createTable(db, false);
            PdfBeanDao.createTable(db, false);
            ProjectBeanDao.createTable(db, false);
            AudioBeanDao.createTable(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
