/*
 * Gives callers one shared object for rule rows: getInstance builds it once from the DAO in
 * THDatabaseLoader's session and reuses it until refresh clears it. The THDaoHelperInterface
 * methods cast their argument to TeachRule before reaching the DAO, and the class-and-owner delete
 * and the filtered query are passed straight through.
 */
package com.lordanor.wkb.db.dao;

import com.lordanor.wkb.db.THDaoHelperInterface;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.db.bean.TeachRule;

import java.util.List;

/**
 * Lazily created singleton around TeachRuleDao. When the DAO is missing, methods fall back to null, 0,
 * false or doing nothing.
 */
public class TeachRuleDaoHelper implements THDaoHelperInterface {

    /**
     * Null until the first getInstance call and again after refresh.
     */
    private static TeachRuleDaoHelper instance;

    private TeachRuleDao teachRuleDao;

    /**
     * If reading the DAO throws, the loader is initialised and the DAO read again outside the try,
     * so a second failure reaches the caller of getInstance.
     */
    private TeachRuleDaoHelper() {
        try {
            teachRuleDao = THDatabaseLoader.getDaoSession().getTeachRule();
        } catch (Exception e) {
            THDatabaseLoader.init();
            teachRuleDao = THDatabaseLoader.getDaoSession().getTeachRule();
            e.printStackTrace();
        }
    }

    public static TeachRuleDaoHelper getInstance() {
        if (instance == null) {
            instance = new TeachRuleDaoHelper();
        }
        return instance;
    }

    @Override
    public <T> void addData(T data) {
        if (teachRuleDao == null || data == null)
            return;
        // insertOrReplace keeps one row per key, so a rule saved again with the same id replaces
        // the old row.
        teachRuleDao.insertOrReplace((TeachRule) data);
    }

    @Override
    public void deleteAll() {
        if (teachRuleDao != null) {
            teachRuleDao.deleteAll();
        }
    }

    @Override
    public void deleteData(long id) {
        if (teachRuleDao != null) {
            teachRuleDao.deleteByKey(id);
        }
    }

    @Override
    public List getAllData() {
        if (teachRuleDao == null)
            return null;
        return teachRuleDao.loadAll();
    }

    @Override
    public TeachRule getDataById(long id) {
        if (teachRuleDao == null)
            return null;
        return teachRuleDao.load(id);
    }

    @Override
    public long getTotalCount() {
        if (teachRuleDao == null)
            return 0;
        // Counts with a COUNT query instead of loading the rows.
        return teachRuleDao.queryBuilder().buildCount().count();
    }

    @Override
    public boolean hasKey(long id) {
        if (teachRuleDao == null)
            return false;
        // True when at least one row has this _id.
        return teachRuleDao.queryBuilder().where(TeachRuleDao.Properties.Id.eq(id)).buildCount().count() > 0;
    }

    @Override
    public <T> void update(T data) {
        if (teachRuleDao != null) {
            // data is cast without a null check; a value of another type fails with
            // ClassCastException.
            teachRuleDao.update((TeachRule) data);
        }
    }

    /**
     * 清空实例
     */
    public void refresh() {
        // The next getInstance fetches the DAO from the current session again.
        instance = null;
    }

    public void deleteByClazzAndUser(int clsid, int ownerid) {
        if (teachRuleDao != null) {
            // Removes every rule of this class and owner in one transaction.
            teachRuleDao.deleteByClazzAndUser(clsid, ownerid);
        }
    }

    public List<TeachRule> queryByClazzAndUserAndTypeAndRuleType(int clsid, int ownerid, String type, String ruletype) {
        if (teachRuleDao != null) {
            return teachRuleDao.queryByClazzAndUserAndTypeAndRuleType(clsid, ownerid, type, ruletype);
        }
        return null;
    }
}
