/*
 * Wraps one TestRecordDao behind a lazily created shared instance, giving callers the
 * THDaoHelperInterface operations plus pass-throughs to the DAO's custom queries. Each method
 * checks the DAO reference first. If it is null, list methods return null, counts return 0, and
 * the update and delete-by-paper methods return -1.
 */
package com.lordanor.wkb.db.dao;

import com.lordanor.wkb.db.THDaoHelperInterface;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.db.bean.TestRecord;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class TestRecordDaoHelper implements THDaoHelperInterface{

	/**
	 * Created by getInstance on first use and cleared by refresh, which forces the next
	 * getInstance to build a new helper.
	 */
	private static TestRecordDaoHelper instance;
	private TestRecordDao testRecordDao;
	
	private TestRecordDaoHelper(){
		// If fetching the DAO throws, the loader is initialised and the fetch tried once more. A
		// second failure propagates out of getInstance.
		try {
			testRecordDao = THDatabaseLoader.getDaoSession().getTestRecordDao();
		} catch (Exception e) {
			THDatabaseLoader.init();
			testRecordDao = THDatabaseLoader.getDaoSession().getTestRecordDao();
			e.printStackTrace();
		}
	}
	
	public static TestRecordDaoHelper getInstance() {
		if (instance == null) {
			instance = new TestRecordDaoHelper();
		}
		return instance;
	}
	
	/**
	 * Only drops the shared reference; helpers already handed out keep their old DAO. The next
	 * getInstance fetches the DAO from the loader's session again.
	 */
	public void refresh(){
		instance = null;
	}
	
	@Override
	public <T> void addData(T t) {
		if (testRecordDao == null) {
			return ;
		}
		if (t == null) {
			return ;
		}
		TestRecord testRecord = (TestRecord) t;
		this.testRecordDao.insertOrReplace(testRecord);
	}

	@Override
	public void deleteAll() {
		if(this.testRecordDao == null){
			return;
		}
		this.testRecordDao.deleteAll();
	}

	@Override
	public void deleteData(long id) {
		if(this.testRecordDao == null){
			return;
		}
		this.testRecordDao.deleteByKey(id);
	}

	@Override
	public List getAllData() {
		if (this.testRecordDao != null) {
			return testRecordDao.loadAll();
		}
		return null;
	}

	@Override
	public long getTotalCount() {
		if(this.testRecordDao == null){
			return 0l;
		}
		return this.testRecordDao.queryBuilder().buildCount().count();
	}

	@Override
	public <T> void update(T t) {
		if (this.testRecordDao == null) {
			return;
		}
		TestRecord testRecord = (TestRecord) t;
		this.testRecordDao.update(testRecord);
	}

	public int updateSyncStateByRecordid(long recordid, String syncstate){
		if (this.testRecordDao == null) {
			return -1;
		}
		// Returns the rows changed, so 0 means no record has that id, while -1 means the DAO was
		// absent.
		return this.testRecordDao.updateSyncStateByRecordid(recordid, syncstate);
	}

	@Override
	public boolean hasKey(long key) {
		if(this.testRecordDao == null){
			return false;
		}
		QueryBuilder qb = this.testRecordDao.queryBuilder();
		qb.where(TestRecordDao.Properties.Id.eq(Long.valueOf(key)));
		// Counts rows whose _id equals the key. Any count above zero means the key exists.
		return qb.buildCount().count() > 0L;
	}
	
	public int queryAnswerNumByRecordId(long recordid){
		if (this.testRecordDao == null) {
			return 0;
		}
		return this.testRecordDao.queryAnswerNumByRecordId(recordid);
	}
	
	public Long queryLastInsertId() {
		if (this.testRecordDao != null) {
			return testRecordDao.queryLastInsertId();
		}
		return null;
	}
	
	public List queryRecordByStateAndOwnerId(int ownerid, String syncstate){
		if (testRecordDao != null){
			// The helper takes ownerid first, but the DAO method takes syncstate first, so the
			// arguments are swapped here on purpose.
			return testRecordDao.queryRecordByStateAndOwnerId(syncstate, ownerid);
		}
		return null;
	}
	
	public int countByQuestIdAndPaperType(int questid, String papertype){
		if (testRecordDao != null){
			return testRecordDao.countByQuestId(questid, papertype);
		}
		return 0;
	}
	
	public List queryByOwneridAndClsid(int ownerid, int clsid){
		if (testRecordDao != null){
			return testRecordDao.queryByOwneridAndClsid(ownerid, clsid);
		}
		return null;
	}
	
	public List queryByOwnerid(int ownerid){
		if (testRecordDao != null){
			return testRecordDao.queryByOwnerid(ownerid);
		}
		return null;
	}
	
	public List queryRecordByStateAndOwnerIdAndPaperId(int ownerid,String syncstate, long paperid){
		if (testRecordDao != null){
			return testRecordDao.queryRecordByStateAndOwnerIdAndPaperId(syncstate, ownerid, paperid);
		}
		return null;
	}
	
	public int deleteByPaperId(long paperid){
		if (testRecordDao != null){
			return testRecordDao.deleteByPaperId(paperid);
		}
		// -1 separates an absent DAO from 0, which means no rows had that paper id.
		return -1;
	}

	@Override
	public TestRecord getDataById(long id) {
		if (this.testRecordDao != null) {
			return this.testRecordDao.load(id);
		}
		return null;
	}

	public List queryByPaperId(long paperid) {
		if (this.testRecordDao != null) {
			return this.testRecordDao.queryByPaperId(paperid);
		}
		return null;
	}
	
}
