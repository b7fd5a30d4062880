/*
 * Wraps TeachClazzGroupDao from THDatabaseLoader's main DAO session in one shared, lazily built
 * helper that implements THDaoHelperInterface. It adds per-class counts, queries, deletes and
 * score changes. Most calls check the DAO field for null and then forward to the DAO's generic or
 * raw-SQL methods. refresh drops the shared instance, so the next getInstance fetches the DAO
 * again.
 */
package com.lordanor.wkb.db.dao;

import com.lordanor.wkb.db.THDaoHelperInterface;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.db.bean.TeachClazzGroup;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class TeachClazzGroupDaoHelper implements THDaoHelperInterface {

	private final String TAG = "TeachClazzGroupDaoHelper";

	private static TeachClazzGroupDaoHelper instance;

	public static TeachClazzGroupDaoHelper getInstance() {
		if (instance == null) {
			instance = new TeachClazzGroupDaoHelper();
		}
		return instance;
	}

	private TeachClazzGroupDaoHelper() {
		// If the first fetch throws, the loader is initialised and the fetch is tried once more; a
		// second failure propagates.
		try {
			teachClazzGroupDao = THDatabaseLoader.getDaoSession().getTeachClazzGroup();
		} catch (Exception e) {
			THDatabaseLoader.init();
			teachClazzGroupDao = THDatabaseLoader.getDaoSession().getTeachClazzGroup();
			e.printStackTrace();
		}
	}

	private TeachClazzGroupDao teachClazzGroupDao;

	@Override
	public <T> void addData(T data) {
		if (teachClazzGroupDao != null && data != null) {
			// Replaces the row with the same id, or inserts a new row, which then gets its id
			// assigned.
			teachClazzGroupDao.insertOrReplace((TeachClazzGroup) data);
		}
	}

	@Override
	public void deleteAll() {
		if (teachClazzGroupDao != null) {
			teachClazzGroupDao.deleteAll();
		}
	}

	@Override
	public void deleteData(long key) {
		if (teachClazzGroupDao != null) {
			teachClazzGroupDao.deleteByKey(key);
		}
	}

	@Override
	public List getAllData() {
		if (teachClazzGroupDao != null) {
			return teachClazzGroupDao.loadAll();
		}
		return null;
	}

	@Override
	public TeachClazzGroup getDataById(long key) {
		if (teachClazzGroupDao != null) {
			return teachClazzGroupDao.load(key);
		}
		return null;
	}

	@Override
	public long getTotalCount() {
		return teachClazzGroupDao == null ? 0l : teachClazzGroupDao.queryBuilder().buildCount().count();
	}

	@Override
	public boolean hasKey(long key) {
		if (teachClazzGroupDao == null)
			return false;
		QueryBuilder queryBuilder = teachClazzGroupDao.queryBuilder();
		queryBuilder.where(TeachClazzGroupDao.Properties.Id.eq(key));
		return queryBuilder.buildCount().count() > 0;
	}

	public void refresh() {
		instance = null;
	}

	@Override
	public <T> void update(T data) {
		if (teachClazzGroupDao != null) {
			teachClazzGroupDao.update((TeachClazzGroup) data);
		}
	}

	public int countByClsid(int clsid) {
		if (teachClazzGroupDao != null) {
			return teachClazzGroupDao.countByClsid(clsid);
		}
		return 0;
	}

	public List<TeachClazzGroup> queryByClazz(int clsid) {
		if (teachClazzGroupDao != null) {
			// A null return means the DAO is missing; when a class has no groups, the DAO itself
			// returns an empty list.
			return teachClazzGroupDao.queryByClazz(clsid);
		}
		return null;
	}

	public void deleteByClazz(int clsid) {
		if (teachClazzGroupDao != null) {
			teachClazzGroupDao.deleteByClazz(clsid);
		}
	}

	public void updateScore(String operation, int score, int clsid, int groupId) {
		// Any operation other than "2" adds. Example: with score 3, operation "2" on a group
		// holding 10 leaves 7, while "1" leaves 13.
		int delta = score;
		// operation "2" subtracts the score
		if ("2".equals(operation)) {
			delta = -delta;
		}
		TeachClazzGroup group = teachClazzGroupDao.queryByClazzAndGroupId(clsid, groupId);
		group.setScore(group.getScore() + delta);
		// Writes back by primary key through this helper's update, so the row found by class and
		// group id is the one that changes.
		update(group);
	}

	public TeachClazzGroup queryByClazzAndGroupId(int clsid, int groupId){
		if(teachClazzGroupDao != null){
			return teachClazzGroupDao.queryByClazzAndGroupId(clsid, groupId);
		}
		return null;
	}
}
