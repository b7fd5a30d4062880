/*
 * Wraps the TeachUserClazzDao taken from THDatabaseLoader's session in one lazily created shared
 * instance and exposes it through THDaoHelperInterface. Every method first checks that the DAO was
 * obtained. If it was not, the method does nothing or returns null, 0 or false instead of
 * throwing.
 */
package com.lordanor.wkb.db.dao;

import com.lordanor.wkb.db.THDaoHelperInterface;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.db.bean.TeachUserClazz;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class TeachUserClazzDaoHelper implements THDaoHelperInterface {

	private final String TAG = "TeachOperationDaoHelper";
	private static TeachUserClazzDaoHelper instance = null;
	private TeachUserClazzDao teachUserClazzDao = null;

	private TeachUserClazzDaoHelper() {
		super();
		// If getting the DAO throws, the loader is initialised and the lookup is tried once more.
		// An exception from that second try is not caught and escapes the constructor.
		try {
			teachUserClazzDao = THDatabaseLoader.getDaoSession()
					.getTeachUserClazz();
		} catch (Exception e) {
			THDatabaseLoader.init();
			teachUserClazzDao = THDatabaseLoader.getDaoSession()
					.getTeachUserClazz();
			e.printStackTrace();
		}
	}

	public static TeachUserClazzDaoHelper getInstance() {
		// The helper is built on the first call and the same one is returned afterwards, until
		// refresh clears it.
		if (instance == null) {
			instance = new TeachUserClazzDaoHelper();
		}
		return instance;
	}

	public void refresh() {
		// Only the static reference is dropped. Callers holding the old helper keep its DAO, while
		// the next getInstance builds a new helper with a fresh lookup.
		TeachUserClazzDaoHelper.instance = null;
	}

	@Override
	public <T> void addData(T entry) {
		if (this.teachUserClazzDao == null) {
			return;
		}
		if (entry == null) {
			return;
		}
		// insertOrReplace overwrites any row with the same _id, so adding the same entry twice
		// leaves one row. An entry that is not a TeachUserClazz fails the cast with
		// ClassCastException.
		teachUserClazzDao.insertOrReplace((TeachUserClazz) entry);
	}

	@Override
	public void deleteAll() {
		if (this.teachUserClazzDao == null) {
			return;
		}
		teachUserClazzDao.deleteAll();
	}

	public void deleteByUser(int ownerId){
		if (this.teachUserClazzDao == null) {
			return;
		}
		teachUserClazzDao.deleteByUser(ownerId);
	}
	
	@Override
	public void deleteData(long entry) {
		if (this.teachUserClazzDao != null) {
			teachUserClazzDao.deleteByKey(Long.valueOf(entry));
		}
	}

	@Override
	public List getAllData() {
		if (this.teachUserClazzDao != null) {
			return teachUserClazzDao.loadAll();
		} else {
			return null;
		}
	}

	@Override
	public TeachUserClazz getDataById(long id) {
		if (this.teachUserClazzDao != null) {
			return teachUserClazzDao.load(Long.valueOf(id));
		} else {
			return null;
		}
	}

	@Override
	public long getTotalCount() {
		if (this.teachUserClazzDao == null) {
			return 0;
		}
		return teachUserClazzDao.queryBuilder().buildCount().count();
	}

	@Override
	public boolean hasKey(long id) {
		if (this.teachUserClazzDao == null) {
			return false;
		}
		QueryBuilder bqb = this.teachUserClazzDao
				.queryBuilder();
		// Counts rows whose _id equals id, so true means that key is stored.
		bqb.where(com.lordanor.wkb.db.dao.TeachUserClazzDao.Properties.Id
				.eq(Long.valueOf(id)));
		long count = bqb.buildCount().count();
		if (count > 0) {
			return true;
		}
		return false;
	}

	@Override
	public <T> void update(T entry) {
		if (teachUserClazzDao != null) {
			teachUserClazzDao.update((TeachUserClazz) entry);
		}
	}
	
	/**
	 * 通过班级id查询班级
	 */
	public TeachUserClazz queryByClsid(int clsid){
		if(this.teachUserClazzDao != null){
			return teachUserClazzDao.queryByClsid(clsid);
		}else{
			return null;
		}
	}
	
	/**
	 * 根据用户id查询关联班级
	 */
	public List<TeachUserClazz> queryByUser(int ownerId){
		if(this.teachUserClazzDao != null){
			return teachUserClazzDao.queryByUser(ownerId);
		}else{
			return null;
		}
	}
}
