/*
 * Gives shared access to Track rows through one DAO behind the common helper interface.
 * getInstance builds the helper lazily on first use. The constructor takes the DAO from the
 * database loader's session; if that lookup throws, it calls init and retries once, and a second
 * failure escapes the constructor. Every data method checks the DAO for null first, and then does
 * nothing or returns null, 0 or false. refresh drops the shared instance, so the next getInstance
 * reads the session again.
 */
package com.lordanor.wkb.db.dao;

import com.lordanor.wkb.db.THDaoHelperInterface;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.db.bean.Track;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class TrackDaoHelper implements THDaoHelperInterface {

    private TrackDao trackDao;
    private static TrackDaoHelper instance;

    private TrackDaoHelper() {
        try {
            trackDao = THDatabaseLoader.getDaoSession().getTrackDao();
        } catch (Exception e) {
            THDatabaseLoader.init();
            trackDao = THDatabaseLoader.getDaoSession().getTrackDao();
            e.printStackTrace();
        }
    }

    public static TrackDaoHelper getInstance() {
		if (instance == null) {
			instance = new TrackDaoHelper();
		}
		return instance;
	}

    @Override
    public <T> void addData(T data) {
        if (trackDao != null && data != null) {
            // insertOrReplace writes the row under its key, so adding a Track whose id already
            // exists overwrites that row instead of adding a second one.
            trackDao.insertOrReplace((Track) data);
        }
    }

    @Override
    public void deleteData(long id) {
        if (trackDao != null) {
            trackDao.deleteByKey(id);
        }
    }

    @Override
    public <T> void update(T data) {
        if (trackDao != null) {
            trackDao.update((Track) data);
        }
    }

    @Override
    public List getAllData() {
        if (trackDao != null) {
            return trackDao.loadAll();
        }
        return null;
    }

    @Override
    public Track getDataById(long id) {
        if (trackDao != null) {
            return trackDao.load(id);
        }
        return null;
    }

    @Override
    public void deleteAll() {
        if (trackDao != null) {
            trackDao.deleteAll();
        }
    }

    @Override
    public long getTotalCount() {
        if (trackDao == null) {
            return 0;
        } else {
            QueryBuilder<Track> builder = trackDao.queryBuilder();
            return builder.buildCount().count();
        }
    }

    @Override
    public boolean hasKey(long id) {
        if (trackDao == null) {
            return false;
        } else {
            QueryBuilder<Track> builder = trackDao.queryBuilder();
            // Filters on the Id column, so only matching rows are counted and none are loaded.
            builder.where(TrackDao.Properties.Id.eq(id));
            return builder.buildCount().count() > 0;
        }
    }

    /**
     * Clears only the shared reference; a caller still holding the old helper keeps using its old
     * DAO.
     */
    public void refresh() {
        instance = null;
    }

}
