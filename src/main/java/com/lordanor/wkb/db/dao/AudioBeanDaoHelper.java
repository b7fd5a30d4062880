/*
 * Wraps the generated AudioBean DAO as a lazily created, shared helper that adds, updates,
 * deletes, counts and loads audio records through the public DAO session. The DAO is fetched once
 * when the helper is built and reused until refresh() discards the shared instance. Most
 * operations quietly do nothing, or return null, 0 or false, when no DAO is available. clearCache
 * also removes ".3pm" files under the audio directory that no stored record still points to.
 */
package com.lordanor.wkb.db.dao;

import android.util.Log;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.db.THDaoHelperInterface;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.db.bean.AudioBean;
import com.lordanor.wkb.util.FileUtils3;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.List;

public class AudioBeanDaoHelper implements THDaoHelperInterface {

    private static AudioBeanDaoHelper instance;
    private AudioBeanDao audioBeanDao;
    private final String TAG = "AudioBeanDaoHelper";

    /**
     * If fetching the session throws, the loader is initialised and the fetch is tried once more;
     * a second failure is not caught and propagates out of getInstance.
     */
    private AudioBeanDaoHelper() {
        try {
            audioBeanDao = THDatabaseLoader.getPublicDaoSession().getAudioBeanDao();
        } catch (Exception e) {
            THDatabaseLoader.init();
            audioBeanDao = THDatabaseLoader.getPublicDaoSession().getAudioBeanDao();
            e.printStackTrace();
        }
    }

    /**
     * Matches by suffix rather than equality, so a guid of "dir/abc" counts as containing "abc";
     * an empty list always yields false.
     */
    private boolean containsFilename(List<AudioBean> audioBeanList, String filename) {
        for (AudioBean audioBean : audioBeanList) {
            if (audioBean.getGuid().endsWith(filename)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Built on the first call and then reused; after refresh() sets it to null, the next call
     * builds a new helper that fetches the DAO again.
     */
    public static AudioBeanDaoHelper getInstance() {
        if (instance == null) {
            instance = new AudioBeanDaoHelper();
        }
        return instance;
    }

    @Override
    public <T> void addData(T audioBean) {
        // A missing DAO or a null argument makes this a no-op; any other type passed in fails the
        // AudioBean cast with a ClassCastException.
        if (audioBeanDao == null || audioBean == null) {
            return;
        }

        // insertOrReplace overwrites any row with the same key instead of failing on a duplicate.
        audioBeanDao.insertOrReplace((AudioBean) audioBean);
    }

    /**
     * Loads every record once, then checks each file against that list, so the cost is files times
     * records.
     */
    public void clearCache() {
        Log.d(TAG, "clear cache ...");
        if (audioBeanDao != null) {
            List<AudioBean> audioBeanList = audioBeanDao.loadAll();
            for (File f : FileUtils3.listFilesRecursively(AppConfig.audioDir)) {
                String filename = f.getName();
                // For example, "abc.3pm" is kept while some guid ends in "abc" and deleted
                // otherwise; other extensions are never touched, and the result of delete is
                // ignored.
                if (f.getName().endsWith(".3pm") && !containsFilename(audioBeanList, FileUtils3.getFileNameWithoutExtension(filename))) {
                    f.delete();
                }
            }
        }
    }

    @Override
    public void deleteAll() {
        if (audioBeanDao != null) {
            audioBeanDao.deleteAll();
        }
    }

    @Override
    public void deleteData(long id) {
        if (audioBeanDao != null) {
            audioBeanDao.deleteByKey(id);
        }
    }

    @Override
    public List getAllData() {
        if (audioBeanDao != null) {
            return audioBeanDao.loadAll();
        }
        return null;
    }

    @Override
    public AudioBean getDataById(long id) {
        if (audioBeanDao != null) {
            return audioBeanDao.load(id);
        }
        return null;
    }

    @Override
    public long getTotalCount() {
        if (audioBeanDao == null)
            return 0;
        QueryBuilder<AudioBean> query = audioBeanDao.queryBuilder();
        return query.buildCount().count();
    }

    @Override
    public boolean hasKey(long key) {
        if (audioBeanDao == null)
            return false;
        QueryBuilder<AudioBean> query = audioBeanDao.queryBuilder();
        // Counts the rows whose Id equals the key; any count above zero means the key exists.
        query.where(AudioBeanDao.Properties.Id.eq(key));
        if (query.buildCount().count() > 0)
            return true;
        return false;
    }

    public List<AudioBean> queryOrdeById() {
        if (audioBeanDao != null) {
            // The session clear happens before the ordered query runs.
            THDatabaseLoader.getPublicDaoSession().clearAudioBeanDaoSession();
            return audioBeanDao.queryOrdeById();
        }
        return null;
    }

    public void refresh() {
        // Only clears the shared reference; callers that still hold the old helper keep using its
        // old DAO.
        instance = null;
    }

    public void testQueryBy() {
    }

    @Override
    public <T> void update(T audioBean) {
        // Sends an update for the given object's key with no null check on the argument; the call
        // is skipped only when the DAO is missing.
        if (audioBeanDao != null) {
            audioBeanDao.update((AudioBean) audioBean);
        }
    }
}
