/*
 * Wraps the LessonFileDao of the teaching session behind a lazily built singleton. The DAO is
 * fetched once, at construction, from THDatabaseLoader.getDaoSession(). refresh() drops the
 * instance so that the next getInstance() fetches it again from whatever session is current.
 * Generic arguments are cast to LessonFile, so passing another type throws ClassCastException.
 */
package com.lordanor.wkb.db.dao;

import com.lordanor.wkb.db.THDaoHelperInterface;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.db.bean.LessonFile;

import java.util.List;

/**
 * Lazily created singleton around LessonFileDao. When the DAO is missing, methods fall back to null, 0,
 * false or doing nothing.
 */
public class LessonFileDaoHelper implements THDaoHelperInterface {

    private static LessonFileDaoHelper instance;

    private LessonFileDao lessonFileDao;

    private LessonFileDaoHelper() {
        try {
            // This throws while the teaching session is still null. The catch then opens the
            // sessions with init() and fetches the DAO again.
            lessonFileDao = THDatabaseLoader.getDaoSession().getLessonFileDao();
        } catch (Exception e) {
            THDatabaseLoader.init();
            lessonFileDao = THDatabaseLoader.getDaoSession().getLessonFileDao();
            e.printStackTrace();
        }
    }

    public static LessonFileDaoHelper getInstance() {
        if (instance == null) {
            instance = new LessonFileDaoHelper();
        }
        return instance;
    }

    @Override
    public <T> void addData(T data) {
        // Null input is ignored. insertOrReplace inserts a bean with a null id as a new row, and
        // replaces the existing row when its id is already present.
        if (lessonFileDao == null || data == null)
            return;
        lessonFileDao.insertOrReplace((LessonFile) data);
    }

    @Override
    public void deleteAll() {
        if (lessonFileDao != null) {
            lessonFileDao.deleteAll();
        }
    }

    @Override
    public void deleteData(long id) {
        if (lessonFileDao != null) {
            lessonFileDao.deleteByKey(id);
        }
    }

    @Override
    public List getAllData() {
        if (lessonFileDao == null)
            return null;
        return lessonFileDao.loadAll();
    }

    @Override
    public LessonFile getDataById(long id) {
        if (lessonFileDao == null)
            return null;
        // load returns null when no row has this key.
        return lessonFileDao.load(id);
    }

    @Override
    public long getTotalCount() {
        if (lessonFileDao == null)
            return 0;
        // Counts the rows in SQL rather than loading them.
        return lessonFileDao.queryBuilder().buildCount().count();
    }

    @Override
    public boolean hasKey(long id) {
        if (lessonFileDao == null)
            return false;
        // Counts rows with this _id, so the result is true only for one or more matches. Because
        // _id is the primary key, there is at most one.
        return lessonFileDao.queryBuilder().where(LessonFileDao.Properties.Id.eq(id)).buildCount().count() > 0;
    }

    @Override
    public <T> void update(T data) {
        if (lessonFileDao != null) {
            lessonFileDao.update((LessonFile) data);
        }
    }

    /**
     * 清空实例
     */
    public void refresh() {
        // The next getInstance fetches the DAO from the current session again.
        instance = null;
    }

    public List<LessonFile> queryByLesson(String lessonid, String guid) {
        if (lessonFileDao != null) {
            return lessonFileDao.queryByLesson(lessonid, guid);
        }
        return null;
    }
}
