/*
 * Wraps the TestAnswerDao from the shared DaoSession in one lazily created helper, so callers
 * reach test-answer rows through getInstance() and the THDaoHelperInterface methods. Each data
 * method checks that the DAO field is set and then delegates to it. When the field is not set, the
 * method returns 0, false, null or -1 instead of touching the database. refresh() drops the cached
 * helper, so the next getInstance() builds a new one and fetches the DAO again.
 */
package com.lordanor.wkb.db.dao;

import com.lordanor.wkb.db.THDaoHelperInterface;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.db.bean.TestAnswer;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class TestAnswerDaoHelper implements THDaoHelperInterface {
    private TestAnswerDao testAnswerDao;
    private static TestAnswerDaoHelper instance;

    /**
     * If fetching the DAO throws, the loader is initialised and the fetch is retried once. An
     * exception from the retry leaves the constructor, so no instance gets cached.
     */
    private TestAnswerDaoHelper() {
        try {
            testAnswerDao = THDatabaseLoader.getDaoSession().getTestAnswerDao();
        } catch (Exception e) {
            THDatabaseLoader.init();
            testAnswerDao = THDatabaseLoader.getDaoSession().getTestAnswerDao();
            e.printStackTrace();
        }
    }

    /**
     * Creates the helper on the first call and returns that same object afterwards, until
     * refresh() clears it.
     */
    public static TestAnswerDaoHelper getInstance() {
        if (instance == null) {
            instance = new TestAnswerDaoHelper();
        }
        return instance;
    }

    public void refresh() {
        instance = null;
    }

    @Override
    public long getTotalCount() {
        if (testAnswerDao == null) {
            return 0;
        }
        return testAnswerDao.queryBuilder().buildCount().count();
    }

    @Override
    public <T> void addData(T bean) {
        // insertOrReplace overwrites an existing row with the same key instead of adding a second
        // one. A null bean is skipped, and a bean of another type fails the cast with
        // ClassCastException.
        if (testAnswerDao != null && bean != null) {
            testAnswerDao.insertOrReplace((TestAnswer) bean);
        }
    }

    @Override
    public <T> void update(T bean) {
        if (testAnswerDao != null) {
            testAnswerDao.update((TestAnswer) bean);
        }
    }

    @Override
    public void deleteData(long id) {
        if (testAnswerDao != null) {
            testAnswerDao.deleteByKey(id);
        }
    }

    @Override
    public void deleteAll() {
        if (testAnswerDao != null) {
            testAnswerDao.deleteAll();
        }
    }

    @Override
    public List getAllData() {
        if (testAnswerDao != null) {
            return testAnswerDao.loadAll();
        }
        return null;
    }

    @Override
    public TestAnswer getDataById(long id) {
        if (testAnswerDao != null) {
            return testAnswerDao.load(id);
        }
        return null;
    }

    @Override
    public boolean hasKey(long id) {
        if (testAnswerDao == null) {
            return false;
        }
        // Counts matching rows rather than loading an entity; any count above zero means the id
        // exists.
        QueryBuilder builder = testAnswerDao.queryBuilder();
        builder.where(TestAnswerDao.Properties.Id.eq(id));
        return builder.buildCount().count() > 0;
    }

    /**
     * Returns -1 when there is no DAO, which keeps that case apart from a 0 returned by the DAO.
     */
    public int deleteByPaperId(long paperid) {
        if (testAnswerDao != null) {
            return testAnswerDao.deleteByPaperId(paperid);
        }
        return -1;
    }

    public int deleteByRecordId(long recordid) {
        if (testAnswerDao != null) {
            return testAnswerDao.deleteByRecordId(recordid);
        }
        return -1;
    }

    public List queryByRecordId(long recordid) {
        if (testAnswerDao != null) {
            return testAnswerDao.queryByRecordId(recordid);
        }
        return null;
    }

    public List queryByRecordIdAndUserId(int recordid, long userid) {
        if (testAnswerDao != null) {
            return testAnswerDao.queryByRecordIdAndUserId(recordid, userid);
        }
        return null;
    }

    public List<TestAnswer> queryByPaperIdAndUserId(int paperid, long userid) {
        if (testAnswerDao != null) {
            return testAnswerDao.queryByPaperIdAndUserId(paperid, userid);
        }
        return null;
    }

    public List<Integer> queryUserIdListByPaperId(long paperid, String testType) {
        if (testAnswerDao != null) {
            return testAnswerDao.queryUserIdListByPaperId(paperid, testType);
        }
        return null;
    }

    public List<Integer> queryUserIdListByRecordId(long recordid) {
        if (testAnswerDao != null) {
            return testAnswerDao.queryUserIdListByRecordId(recordid);
        }
        return null;
    }
}
