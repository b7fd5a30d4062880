/*
 * Gives the app one shared access point to class-member rows. The first getInstance builds the
 * helper, which takes its DAO from the session THDatabaseLoader holds, and later calls reuse that
 * helper until refresh clears it. The THDaoHelperInterface methods cast their argument to
 * TeachClazzMember and hand it to the DAO, while the class-specific queries and deletes pass the
 * class id straight through. updateScore has its own logic: it loads the members of a class,
 * shifts each chosen member's score by one signed amount and writes the rows back one at a time.
 */
package com.lordanor.wkb.db.dao;

import com.lordanor.wkb.db.THDaoHelperInterface;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.db.bean.TeachClazzMember;

import java.util.List;

/**
 * Lazily created singleton around TeachClazzMemberDao. When the DAO is missing, methods fall back to null, 0,
 * false or doing nothing.
 */
public class TeachClazzMemberDaoHelper implements THDaoHelperInterface {

    /**
     * Shared by all callers; null until the first getInstance and again after refresh.
     */
    private static TeachClazzMemberDaoHelper instance;

    private TeachClazzMemberDao teachClazzMemberDao;

    /**
     * If reading the DAO throws, the loader is initialised and the DAO fetched again; that second
     * attempt is outside the try, so a second failure leaves the constructor, and getInstance,
     * with the exception.
     */
    private TeachClazzMemberDaoHelper() {
        try {
            teachClazzMemberDao = THDatabaseLoader.getDaoSession().getTeachClazzMember();
        } catch (Exception e) {
            THDatabaseLoader.init();
            teachClazzMemberDao = THDatabaseLoader.getDaoSession().getTeachClazzMember();
            e.printStackTrace();
        }
    }

    public static TeachClazzMemberDaoHelper getInstance() {
        if (instance == null) {
            instance = new TeachClazzMemberDaoHelper();
        }
        return instance;
    }

    @Override
    public <T> void addData(T data) {
        if (teachClazzMemberDao == null || data == null)
            return;
        // insertOrReplace overwrites the row with the same key, so adding a member twice keeps one
        // row; an object of another type fails the cast with ClassCastException.
        teachClazzMemberDao.insertOrReplace((TeachClazzMember) data);
    }

    @Override
    public void deleteAll() {
        if (teachClazzMemberDao != null) {
            teachClazzMemberDao.deleteAll();
        }
    }

    @Override
    public void deleteData(long id) {
        if (teachClazzMemberDao != null) {
            teachClazzMemberDao.deleteByKey(id);
        }
    }

    @Override
    public List getAllData() {
        if (teachClazzMemberDao == null)
            return null;
        return teachClazzMemberDao.loadAll();
    }

    @Override
    public TeachClazzMember getDataById(long id) {
        if (teachClazzMemberDao == null)
            return null;
        return teachClazzMemberDao.load(id);
    }

    @Override
    public long getTotalCount() {
        if (teachClazzMemberDao == null)
            return 0;
        // Counts with a COUNT query instead of loading every row.
        return teachClazzMemberDao.queryBuilder().buildCount().count();
    }

    @Override
    public boolean hasKey(long id) {
        if (teachClazzMemberDao == null)
            return false;
        // Counts the rows with this _id; any count above zero means the key exists.
        return teachClazzMemberDao.queryBuilder().where(TeachClazzMemberDao.Properties.Id.eq(id)).buildCount().count() > 0;
    }

    @Override
    public <T> void update(T data) {
        if (teachClazzMemberDao != null) {
            // Unlike addData, data is not checked for null before the cast and the update.
            teachClazzMemberDao.update((TeachClazzMember) data);
        }
    }

    /**
     * 清空实例
     */
    public void refresh() {
        // The next getInstance fetches the DAO from the current session again.
        instance = null;
    }

    public List<TeachClazzMember> queryByClazz(int clsid) {
        if (teachClazzMemberDao != null) {
            return teachClazzMemberDao.queryByClazz(clsid);
        }
        return null;
    }

    public List<TeachClazzMember> queryByClazzAndGroup(int clsid, int groupid) {
        if (teachClazzMemberDao != null) {
            return teachClazzMemberDao.queryByClazzAndGroup(clsid, groupid);
        }
        return null;
    }

    public TeachClazzMember queryByClazzAndCard(int clsid, String cardid) {
        if (teachClazzMemberDao != null) {
            return teachClazzMemberDao.queryByClazzAndCard(clsid, cardid);
        }
        return null;
    }

    public int countByClsid(int clsid) {
        if (teachClazzMemberDao != null) {
            return teachClazzMemberDao.countByClsid(clsid);
        }
        return 0;
    }

    public String[] queryCardId(int clsid) {
        if (teachClazzMemberDao != null) {
            return teachClazzMemberDao.queryCardId(clsid);
        }
        return null;
    }

    public List<Integer> queryUserIdListByClsid(int clsid) {
        if (teachClazzMemberDao != null) {
            return teachClazzMemberDao.queryUserIdListByClsid(clsid);
        }
        return null;
    }

    public void deleteByClazz(int clsid) {
        if (teachClazzMemberDao != null) {
            teachClazzMemberDao.deleteByClazz(clsid);
        }
    }

    /**
     * Adds score to every member of the class, or subtracts it when operation is "2", like
     * TeachClazzGroupDaoHelper.updateScore does for a group.
     */
    public void updateScore(String operation, int score, int clsid) {
        updateScore(operation, score, clsid, null);
    }

    /**
     * Adds score to the members of the class whose user ids are given (all members when userids
     * is null), or subtracts it when operation is "2".
     */
    public void updateScore(String operation, int score, int clsid, int[] userids) {
        if (teachClazzMemberDao == null)
            return;
        // Any other operation, null included, adds; for example operation "2" with score 3 gives a
        // delta of -3.
        int delta = "2".equals(operation) ? -score : score;
        for (TeachClazzMember member : teachClazzMemberDao.queryByClazz(clsid)) {
            // With userids {4, 9}, a member whose user id is 5 is skipped and keeps its score.
            if (userids != null && !contains(userids, member.getUserid())) {
                continue;
            }
            // A missing score counts as 0, so with a delta of -3 it becomes -3, while a score of
            // 10 becomes 7.
            int old = member.getScore() == null ? 0 : member.getScore();
            member.setScore(old + delta);
            // Each member is written by its own update call rather than in one transaction.
            update(member);
        }
    }

    /**
     * Linear scan over the array; a member with no user id never matches, and the comparison
     * unboxes userid to an int.
     */
    private static boolean contains(int[] userids, Integer userid) {
        if (userid == null)
            return false;
        for (int id : userids) {
            if (id == userid) {
                return true;
            }
        }
        return false;
    }
}
