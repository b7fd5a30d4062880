/*
 * Gives the rest of the app one shared access point to TestPaperDao, built lazily from
 * THDatabaseLoader's DaoSession. The generic THDaoHelperInterface calls and the paper-specific
 * queries are all forwarded to the DAO after a null check on the field. When the field is absent
 * they fall back to 0, false, null or -1. refresh() clears the cached helper, so the next
 * getInstance() fetches the DAO from the session again.
 */
package com.lordanor.wkb.db.dao;

import com.lordanor.wkb.db.THDaoHelperInterface;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.db.bean.TestPaper;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class TestPaperDaoHelper implements THDaoHelperInterface {
    private TestPaperDao testPaperDao;
    private static TestPaperDaoHelper instance;

    /**
     * On failure, the loader is initialised and the fetch retried once. A second failure
     * propagates and no helper is cached.
     */
    private TestPaperDaoHelper() {
        try {
            testPaperDao = THDatabaseLoader.getDaoSession().getTestPaperDao();
        } catch (Exception e) {
            THDatabaseLoader.init();
            testPaperDao = THDatabaseLoader.getDaoSession().getTestPaperDao();
            e.printStackTrace();
        }
    }

    public static TestPaperDaoHelper getInstance() {
        if (instance == null) {
            instance = new TestPaperDaoHelper();
        }
        return instance;
    }

    public void refresh() {
        instance = null;
    }


    @Override
    public long getTotalCount() {
        if (testPaperDao == null) {
            return 0;
        }
        return testPaperDao.queryBuilder().buildCount().count();
    }

    @Override
    public <T> void addData(T bean) {
        if (testPaperDao != null && bean != null) {
            // A bean whose id already exists replaces that row. One with a null id gets a new
            // rowid, which updateKeyAfterInsert writes back into the bean.
            testPaperDao.insertOrReplace((TestPaper) bean);
        }
    }

    @Override
    public <T> void update(T bean) {
        if (testPaperDao != null) {
            testPaperDao.update((TestPaper) bean);
        }
    }

    @Override
    public void deleteData(long id) {
        if (testPaperDao != null) {
            testPaperDao.deleteByKey(id);
        }
    }

    @Override
    public void deleteAll() {
        if (testPaperDao != null) {
            testPaperDao.deleteAll();
        }
    }

    @Override
    public List getAllData() {
        if (testPaperDao != null) {
            return testPaperDao.loadAll();
        }
        return null;
    }

    @Override
    public TestPaper getDataById(long id) {
        if (testPaperDao != null) {
            return testPaperDao.load(id);
        }
        return null;
    }

    @Override
    public boolean hasKey(long id) {
        if (testPaperDao == null) {
            return false;
        }
        // _id is TEST_PAPER's primary key, so this count is 0 or 1, and true means exactly one
        // paper has the id.
        QueryBuilder builder = testPaperDao.queryBuilder();
        builder.where(TestPaperDao.Properties.Id.eq(id));
        return builder.buildCount().count() > 0;
    }

    /**
     * -1 means there was no DAO, while 0 from the DAO means no paper had that id.
     */
    public int updateSyncStateByPaperid(long paperid, String syncstate) {
        if (testPaperDao != null) {
            return testPaperDao.updateSyncStateByPaperid(paperid, syncstate);
        }
        return -1;
    }

    public List queryPaperByStateAndOwnerId(String syncstate, int ownerid) {
        if (testPaperDao != null) {
            return testPaperDao.queryPaperByStateAndOwnerId(syncstate, ownerid);
        }
        return null;
    }

    public List queryByOwnerid(int ownerid) {
        if (testPaperDao != null) {
            return testPaperDao.queryByOwnerid(ownerid);
        }
        return null;
    }

    public List queryByOwneridAndClsid(int ownerid, int clsid) {
        if (testPaperDao != null) {
            return testPaperDao.queryByOwneridAndClsid(ownerid, clsid);
        }
        return null;
    }

    /**
     * null only when there is no DAO; the DAO itself returns 0 when there is no row.
     */
    public Long queryLastInsertId() {
        if (testPaperDao != null) {
            return testPaperDao.queryLastInsertId();
        }
        return null;
    }

    /**
     * null signals a missing DAO, while the DAO returns an empty string when no paper has this id.
     */
    public String queryPaperQuestionId(long paperid) {
        if (testPaperDao != null) {
            return testPaperDao.queryPaperQuestionId(paperid);
        }
        return null;
    }
}
