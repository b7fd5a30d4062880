/*
 * Gives callers one shared object for question-image rows: getInstance builds it once from the DAO
 * in THDatabaseLoader's session and reuses it until refresh drops it. Generic THDaoHelperInterface
 * calls cast their argument to TeachQuestionImage before reaching the DAO, and the question-id
 * query and delete are passed straight through.
 */
package com.lordanor.wkb.db.dao;

import com.lordanor.wkb.db.THDaoHelperInterface;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.db.bean.TeachQuestionImage;

import java.util.List;

/**
 * Lazily created singleton around TeachQuestionImageDao. When the DAO is missing, methods fall back to null, 0,
 * false or doing nothing.
 */
public class TeachQuestionImageDaoHelper implements THDaoHelperInterface {

    /**
     * Null until the first getInstance call and again after refresh.
     */
    private static TeachQuestionImageDaoHelper instance;

    private TeachQuestionImageDao teachQuestionImageDao;

    /**
     * On failure the loader is initialised and the DAO read once more outside the try, so a second
     * failure is thrown to the caller of getInstance.
     */
    private TeachQuestionImageDaoHelper() {
        try {
            teachQuestionImageDao = THDatabaseLoader.getDaoSession().getTeachQuestionImageDao();
        } catch (Exception e) {
            THDatabaseLoader.init();
            teachQuestionImageDao = THDatabaseLoader.getDaoSession().getTeachQuestionImageDao();
            e.printStackTrace();
        }
    }

    public static TeachQuestionImageDaoHelper getInstance() {
        if (instance == null) {
            instance = new TeachQuestionImageDaoHelper();
        }
        return instance;
    }

    @Override
    public <T> void addData(T data) {
        if (teachQuestionImageDao == null || data == null)
            return;
        // insertOrReplace keeps one row per key, so adding an image with an existing id replaces
        // that row.
        teachQuestionImageDao.insertOrReplace((TeachQuestionImage) data);
    }

    @Override
    public void deleteAll() {
        if (teachQuestionImageDao != null) {
            teachQuestionImageDao.deleteAll();
        }
    }

    @Override
    public void deleteData(long id) {
        if (teachQuestionImageDao != null) {
            teachQuestionImageDao.deleteByKey(id);
        }
    }

    @Override
    public List getAllData() {
        if (teachQuestionImageDao == null)
            return null;
        return teachQuestionImageDao.loadAll();
    }

    @Override
    public TeachQuestionImage getDataById(long id) {
        if (teachQuestionImageDao == null)
            return null;
        return teachQuestionImageDao.load(id);
    }

    @Override
    public long getTotalCount() {
        if (teachQuestionImageDao == null)
            return 0;
        // Counts rows with a COUNT query rather than loading them.
        return teachQuestionImageDao.queryBuilder().buildCount().count();
    }

    @Override
    public boolean hasKey(long id) {
        if (teachQuestionImageDao == null)
            return false;
        // True when at least one row has this _id.
        return teachQuestionImageDao.queryBuilder().where(TeachQuestionImageDao.Properties.Id.eq(id)).buildCount().count() > 0;
    }

    @Override
    public <T> void update(T data) {
        if (teachQuestionImageDao != null) {
            // data is cast without a null check, so a value of another type fails with
            // ClassCastException.
            teachQuestionImageDao.update((TeachQuestionImage) data);
        }
    }

    /**
     * 清空实例
     */
    public void refresh() {
        // The next getInstance fetches the DAO from the current session again.
        instance = null;
    }

    public List<TeachQuestionImage> queryByQuestId(String questid) {
        if (teachQuestionImageDao != null) {
            return teachQuestionImageDao.queryByQuestId(questid);
        }
        return null;
    }

    public void deleteByQuestId(String questid) {
        if (teachQuestionImageDao != null) {
            // All images of the question are removed together in the DAO's transaction.
            teachQuestionImageDao.deleteByQuestId(questid);
        }
    }
}
