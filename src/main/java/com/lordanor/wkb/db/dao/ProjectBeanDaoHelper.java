/*
 * Wraps the greenDAO ProjectBeanDao from the public DAO session in one shared, lazily built helper
 * that implements THDaoHelperInterface. Callers use it to store, load, count and delete
 * ProjectBean rows. The constructor fetches the DAO once and every later call goes through that
 * field. refresh drops the shared instance, so the next getInstance builds a new helper and
 * fetches the DAO again.
 */
package com.lordanor.wkb.db.dao;

import android.util.Log;

import com.lordanor.wkb.db.THDaoHelperInterface;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.db.bean.ProjectBean;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class ProjectBeanDaoHelper implements THDaoHelperInterface {

	private final String TAG = "ProjectBeanDaoHelper";

	private static ProjectBeanDaoHelper instance;

	/**
	 * Builds the helper on the first call and returns that same object until refresh clears it.
	 */
	public static ProjectBeanDaoHelper getInstance() {
		if (instance == null) {
			instance = new ProjectBeanDaoHelper();
		}
		return instance;
	}

	private ProjectBeanDaoHelper() {
		// If the session cannot supply the DAO, the loader is initialised and the fetch is retried
		// once. An exception from the retry leaves the constructor and getInstance.
		try {
			projectBeanDao = THDatabaseLoader.getPublicDaoSession().getProjectBeanDao();
		} catch (Exception e) {
			THDatabaseLoader.init();
			projectBeanDao = THDatabaseLoader.getPublicDaoSession().getProjectBeanDao();
			e.printStackTrace();
		}
	}

	private ProjectBeanDao projectBeanDao;

	/**
	 * 根据guid查询
	 * 
	 * @param guid
	 * @return 返回查询的对象，不存在时返回null
	 */
	public ProjectBean queryByGuid(String guid) {
		// Filters on the Guid column and keeps only the first match, so when several rows share a
		// guid, the one the database returns first wins.
		QueryBuilder<ProjectBean> qb = projectBeanDao.queryBuilder();
		qb.where(ProjectBeanDao.Properties.Guid.eq(guid));
		List<ProjectBean> list = qb.list();
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	private boolean containsFilename(List<ProjectBean> files, String filename) {
		for (ProjectBean file : files) {
			if (file.getGuid().endsWith(filename)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public <T> void addData(T data) {
		// insertOrReplace overwrites a row with a matching id and inserts a new row otherwise.
		// data must be a ProjectBean or the cast throws ClassCastException.
		if (projectBeanDao != null && data != null) {
			projectBeanDao.insertOrReplace((ProjectBean) data);
		}
	}

	public void clearCache() {
		Log.d(TAG, "clear cache ...");
		if (projectBeanDao != null) {
			projectBeanDao.loadAll();
		}
	}

	@Override
	public void deleteAll() {
		if (projectBeanDao != null) {
			projectBeanDao.deleteAll();
		}
	}

	@Override
	public void deleteData(long key) {
		if (projectBeanDao != null) {
			projectBeanDao.deleteByKey(key);
		}
	}

	@Override
	public List getAllData() {
		if (projectBeanDao != null) {
			return projectBeanDao.loadAll();
		}
		return null;
	}

	@Override
	public ProjectBean getDataById(long key) {
		if (projectBeanDao != null) {
			return projectBeanDao.load(key);
		}
		return null;
	}

	@Override
	public long getTotalCount() {
		return projectBeanDao == null ? 0l : projectBeanDao.queryBuilder().buildCount().count();
	}

	@Override
	public boolean hasKey(long key) {
		if (projectBeanDao == null)
			return false;
		// Counts the rows whose Id equals key, so no entity has to be loaded to answer.
		QueryBuilder queryBuilder = projectBeanDao.queryBuilder();
		queryBuilder.where(ProjectBeanDao.Properties.Id.eq(key));
		return queryBuilder.buildCount().count() > 0;
	}

	public void refresh() {
		// Only clears the shared reference; a helper a caller already holds keeps its DAO.
		instance = null;
	}

	public void testQueryBy() {
		// Sample queries against the project table
		QueryBuilder<ProjectBean> queryBuilder = projectBeanDao.queryBuilder();

		queryBuilder.where(ProjectBeanDao.Properties.Title.eq("Joe"));
		queryBuilder.orderAsc(ProjectBeanDao.Properties.Create_date);
		queryBuilder.list();

		queryBuilder = projectBeanDao.queryBuilder();
		queryBuilder.where(
				queryBuilder.or(ProjectBeanDao.Properties.Id.gt(10698.85),
						queryBuilder.and(
								ProjectBeanDao.Properties.Id.eq("id"),
								ProjectBeanDao.Properties.Title.eq("xx"))));
		queryBuilder.orderAsc(ProjectBeanDao.Properties.Id);
		queryBuilder.list();
	}

	@Override
	public <T> void update(T data) {
		if (projectBeanDao != null) {
			projectBeanDao.update((ProjectBean) data);
		}
	}

	/**
	 * @param portrait
	 *            projectBean.getPortrait() 栏目logo（封面图片地址）
	 * @return 根据栏目logo（封面图片地址）来查询，无结果时返回空列表
	 */
	public List<ProjectBean> queryByPortrait(String portrait) {
		// Matches the Portrait column exactly, and the ArrayList fallback below means the method
		// never returns null.
		QueryBuilder<ProjectBean> qb = projectBeanDao.queryBuilder();
		qb.where(ProjectBeanDao.Properties.Portrait.eq(portrait));
		List<ProjectBean> result = qb.list();
		if (result != null) {
			return result;
		}
		result = new ArrayList<ProjectBean>();
		return result;
	}

}
