/*
 * Wraps the session's ImmTestQuestionDao behind the THDaoHelperInterface operations, as one
 * instance created on demand. The DAO is fetched once in the constructor from THDatabaseLoader's
 * session. Every method checks it for null and then returns null, 0 or false, or does nothing. The
 * DAO is null on a session built without the second DAO group, because getImmTestQuestionDao
 * returns null there. refresh() drops the instance so the next getInstance() reads the DAO again
 * from the current session.
 */
package com.lordanor.wkb.db.dao;

import com.lordanor.wkb.db.THDaoHelperInterface;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.db.bean.ImmTestQuestion;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ImmTestQuestionDaoHelper implements THDaoHelperInterface {
    private final String TAG = "ImmTestQuestionDaoHelper";
    private static ImmTestQuestionDaoHelper instance = null;
    private ImmTestQuestionDao immTestQuestionDao = null;

    private ImmTestQuestionDaoHelper() {
        // If the first lookup throws, THDatabaseLoader.init() is called and the lookup is
        // repeated. An exception from the retry propagates out of getInstance().
        try {
            immTestQuestionDao = THDatabaseLoader.getDaoSession().getImmTestQuestionDao();
        } catch (Exception e) {
            THDatabaseLoader.init();
            immTestQuestionDao = THDatabaseLoader.getDaoSession().getImmTestQuestionDao();
            e.printStackTrace();
        }
    }

    public static ImmTestQuestionDaoHelper getInstance(){
        // Created on the first call and reused afterwards until refresh() clears the reference.
        if(instance == null){
            instance = new ImmTestQuestionDaoHelper();
        }
        return instance;
    }

    @Override
    public <T> void addData(T data) {
        if(immTestQuestionDao != null && data != null) {
            // data must be an ImmTestQuestion, or the cast throws ClassCastException.
            // insertOrReplace overwrites an existing row with the same _id instead of failing.
            ImmTestQuestion immTestQuestion = (ImmTestQuestion)data;
            immTestQuestionDao.insertOrReplace(immTestQuestion);
        }
    }

    @Override
    public void deleteAll() {
        if(immTestQuestionDao != null) {
            immTestQuestionDao.deleteAll();
        }
    }

    @Override
    public void deleteData(long id) {
        if(immTestQuestionDao != null) {
            // Deleting a key with no row changes nothing.
            immTestQuestionDao.deleteByKey(id);
        }
    }

    @Override
    public List getAllData() {
        List<ImmTestQuestion> list = null;
        if(immTestQuestionDao != null) {
            list = immTestQuestionDao.loadAll();
        }
        return list;
    }

    @Override
    public ImmTestQuestion getDataById(long id) {
        ImmTestQuestion immTestQuestion = null;
        if(immTestQuestionDao != null) {
            immTestQuestion = immTestQuestionDao.load(id);
        }
        return immTestQuestion;
    }

    public ImmTestQuestion queryByQuestionId(String question_id) {
        ImmTestQuestion question = null;
        if(immTestQuestionDao != null) {
            List<ImmTestQuestion> immTestQuestions = immTestQuestionDao.queryByQuestionId(question_id);
            // Returns null when no row matches; otherwise returns the single row for that key.
            if(immTestQuestions == null || immTestQuestions.size() == 0) return question;
            question = immTestQuestions.get(0);
        }
        return question;
    }

    public List queryByUser(int owner_id) {
        List<ImmTestQuestion> list = null;
        if(immTestQuestionDao != null) {
            list = immTestQuestionDao.queryByUser(owner_id);
        }
        return list;
    }

    @Override
    public long getTotalCount() {
        long count = 0;
        if(immTestQuestionDao == null) {
            return count;
        }
        QueryBuilder builder = immTestQuestionDao.queryBuilder();
        // Runs a COUNT query over the whole table rather than loading the rows.
        count = builder.buildCount().count();
        return count;
    }

    /**
     * 取最后插入数据的ID
     * @return
     */
    public Long queryLastInsertId() {
        Long id = null;
        if(immTestQuestionDao != null) {
            id = immTestQuestionDao.queryLastInsertId();
        }
        return id;
    }

    public String queryTypeByQuestId(int quest_id) {
        String type = null;
        if(immTestQuestionDao != null) {
            type = immTestQuestionDao.queryTypeByQuestId(quest_id);
        }
        return type;
    }

    @Override
    public boolean hasKey(long id) {
        boolean exists = false;
        if(immTestQuestionDao == null) {
            return exists;
        }
        QueryBuilder builder = immTestQuestionDao.queryBuilder();
        builder.where(ImmTestQuestionDao.Properties.Id.eq(id));
        // Counts the rows whose _id equals id; any count above 0 means the key exists.
        if(builder.buildCount().count() > 0) exists = true;
        return exists;
    }

    public void refresh() {
        // Only clears the static reference; helpers already held by callers keep their old DAO.
        instance = null;
    }

    @Override
    public <T> void update(T data) {
        if(immTestQuestionDao != null) {
            // data must be an ImmTestQuestion; update writes its fields to the row matching the
            // entity's key.
            immTestQuestionDao.update((ImmTestQuestion) data);
        }
    }
}
