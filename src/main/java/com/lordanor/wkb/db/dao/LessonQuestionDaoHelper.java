/*
 * Gives shared, null-guarded access to the LessonQuestionDao of THDatabaseLoader's DAO session.
 * getInstance() creates the single helper on first use, the constructor fetches the DAO, and each
 * method forwards to it. When the DAO reference is null, methods skip the work and return null,
 * false or 0. The query methods also pass on the DAO's null for an empty result, so callers cannot
 * tell the two cases apart. refresh() clears the shared instance, so the next getInstance() reads
 * the DAO again.
 */
package com.lordanor.wkb.db.dao;

import com.lordanor.wkb.db.THDaoHelperInterface;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.db.bean.LessonQuestion;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class LessonQuestionDaoHelper implements THDaoHelperInterface {
    private static LessonQuestionDaoHelper instance;
    private LessonQuestionDao lessonQuestionDao;

    /**
     * On an exception, THDatabaseLoader.init() is called and the lookup is tried once more; a
     * failure on that second try is not caught.
     */
    private LessonQuestionDaoHelper() {
        try {
            lessonQuestionDao = THDatabaseLoader.getDaoSession().getLessonQuestionDao();
        } catch (Exception e) {
            THDatabaseLoader.init();
            lessonQuestionDao = THDatabaseLoader.getDaoSession().getLessonQuestionDao();
            e.printStackTrace();
        }
    }

    public static LessonQuestionDaoHelper getInstance() {
        if (instance == null) {
            instance = new LessonQuestionDaoHelper();
        }
        return instance;
    }


    public void refresh() {
        instance = null;
    }

    @Override
    public <T> void addData(T t) {
        if (lessonQuestionDao != null && t != null) {
            // insertOrReplace overwrites any row with the same id; an argument that is not a
            // LessonQuestion fails at the cast with ClassCastException.
            lessonQuestionDao.insertOrReplace((LessonQuestion) t);
        }
    }

    @Override
    public <T> void update(T t) {
        if (lessonQuestionDao != null) {
            lessonQuestionDao.update((LessonQuestion) t);
        }
    }

    @Override
    public void deleteData(long id) {
        if (lessonQuestionDao != null) {
            lessonQuestionDao.deleteByKey(id);
        }
    }

    @Override
    public LessonQuestion getDataById(long id) {
        if (lessonQuestionDao != null) {
            return lessonQuestionDao.load(id);
        }
        return null;
    }

    @Override
    public List getAllData() {
        if (lessonQuestionDao != null) {
            return lessonQuestionDao.loadAll();
        }
        return null;
    }

    @Override
    public boolean hasKey(long id) {
        if (lessonQuestionDao == null) {
            return false;
        }
        QueryBuilder<LessonQuestion> qb = lessonQuestionDao.queryBuilder();
        qb.where(LessonQuestionDao.Properties.Id.eq(id));
        // A count query filtered on Id shows whether the row exists without loading it.
        if (qb.buildCount().count() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public long getTotalCount() {
        if (lessonQuestionDao == null) {
            return 0;
        }
        return lessonQuestionDao.queryBuilder().buildCount().count();
    }


    @Override
    public void deleteAll() {
        if (lessonQuestionDao != null) {
            lessonQuestionDao.deleteAll();
        }
    }


    public void deleteByTlid(String fileid,String guid,String tlid){
        if(lessonQuestionDao != null){
            // Arguments are passed in the DAO method's order (fileid, guid, tlid), which differs
            // from the order its SQL binds them.
            lessonQuestionDao.deleteByTlid(fileid, guid, tlid);
        }
    }


    public List<LessonQuestion> queryByFile(int fileid) {
        if (lessonQuestionDao != null) {
            return lessonQuestionDao.queryByFile(fileid);
        }
        return null;
    }

    public List<LessonQuestion> queryByFile(String fileid,String guid) {
        if (lessonQuestionDao != null) {
            return lessonQuestionDao.queryByFile(fileid, guid);
        }
        return null;
    }

    public List<LessonQuestion> queryByParent(String fileid,String tlid,String guid) {
        if (lessonQuestionDao != null) {
            return lessonQuestionDao.queryByParent(fileid, tlid, guid);
        }
        return null;
    }

    public LessonQuestion queryByTlid(String tlid) {
        if (lessonQuestionDao != null) {
            // Returns the match with the lowest ORDERNUM, because TLID alone may match several
            // rows across files and guids.
            return lessonQuestionDao.queryByTlid(tlid);
        }
        return null;
    }

    public List<LessonQuestion> queryForTest(String fileid,String guid) {
        if (lessonQuestionDao != null) {
            return lessonQuestionDao.queryForTest(fileid, guid);
        }
        return null;
    }
}
