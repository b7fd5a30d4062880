/*
 * Wraps the LessonPlanDao from THDatabaseLoader's DAO session in one lazily created shared
 * instance, so callers reach lesson-plan rows through getInstance() rather than through the
 * session. The constructor fetches the DAO once. Every method then checks that reference for null
 * and, when it is null, returns null, false or 0 without touching the database. refresh() drops
 * the shared instance, so the next getInstance() fetches the DAO again; this matters after the
 * session has been replaced.
 */
package com.lordanor.wkb.db.dao;

import com.lordanor.wkb.db.THDaoHelperInterface;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.db.bean.LessonPlan;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 微课数据库工具类
 */
public class LessonPlanDaoHelper implements THDaoHelperInterface {
    private static LessonPlanDaoHelper instance;
    private LessonPlanDao lessonPlanDao;

    /**
     * If reading the session throws, THDatabaseLoader.init() runs and the lookup is tried once
     * more; a failure on that second try is not caught and propagates out of getInstance().
     */
    private LessonPlanDaoHelper() {
        try {
            lessonPlanDao = THDatabaseLoader.getDaoSession().getLessonPlanDao();
        } catch (Exception e) {
            THDatabaseLoader.init();
            lessonPlanDao = THDatabaseLoader.getDaoSession().getLessonPlanDao();
            e.printStackTrace();
        }
    }

    public static LessonPlanDaoHelper getInstance() {
        if (instance == null) {
            instance = new LessonPlanDaoHelper();
        }
        return instance;
    }


    /**
     * Only the static reference is cleared; helpers already handed out keep their old DAO.
     */
    public void refresh() {
        instance = null;
    }

    @Override
    public <T> void addData(T t) {
        // A null entity is ignored. A non-null one must be a LessonPlan or the cast throws
        // ClassCastException, and a stored row with the same key is overwritten.
        if (lessonPlanDao != null && t != null) {
            lessonPlanDao.insertOrReplace((LessonPlan) t);
        }
    }

    @Override
    public <T> void update(T t) {
        if (lessonPlanDao != null) {
            lessonPlanDao.update((LessonPlan) t);
        }
    }

    @Override
    public void deleteData(long id) {
        if (lessonPlanDao != null) {
            lessonPlanDao.deleteByKey(id);
        }
    }

    @Override
    public LessonPlan getDataById(long id) {
        if (lessonPlanDao != null) {
            return lessonPlanDao.load(id);
        }
        return null;
    }

    @Override
    public List getAllData() {
        if (lessonPlanDao != null) {
            return lessonPlanDao.loadAll();
        }
        return null;
    }

    @Override
    public boolean hasKey(long id) {
        if (lessonPlanDao == null) {
            return false;
        }
        QueryBuilder<LessonPlan> qb = lessonPlanDao.queryBuilder();
        qb.where(LessonPlanDao.Properties.Id.eq(id));
        // A count query filtered on Id answers the question without loading the row's columns.
        if (qb.buildCount().count() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public long getTotalCount() {
        if (lessonPlanDao == null) {
            return 0;
        }
        return lessonPlanDao.queryBuilder().buildCount().count();
    }


    @Override
    public void deleteAll() {
        if (lessonPlanDao != null) {
            lessonPlanDao.deleteAll();
        }
    }

    public LessonPlan queryByLppid(String lpid){
        if(lessonPlanDao != null){
            return lessonPlanDao.queryByLppid(lpid);
        }
        return null;
    }

    public LessonPlan queryByLppid(String lpid,String author){
        if(lessonPlanDao != null){
            return lessonPlanDao.queryByLppid(lpid, author);
        }
        return null;
    }

    public List<LessonPlan> queryByUser(int userid) {
        if (lessonPlanDao != null) {
            return lessonPlanDao.queryByUser(userid);
        }
        return null;
    }
}
