/*
 * Gives one shared access point to WeikeBean rows in the public DAO session, and cleans up media
 * files on disk. It uses the same lazy singleton and null-checked DAO pattern: getInstance builds
 * the helper, the constructor retries the session lookup once after init, and refresh forces a
 * rebuild. clearCache reads every stored record and deletes files in the video and image
 * directories whose base names match no record's file name. The query methods pass their argument
 * straight to the DAO's own finders.
 */
package com.lordanor.wkb.db.dao;

import android.util.Log;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.db.THDaoHelperInterface;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.util.FileUtils3;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.util.List;

public class WeikeBeanDaoHelper implements THDaoHelperInterface {

	private final String TAG = "WeikeBeanDaoHelper";
    private WeikeBeanDao weikeBeanDao;
    private static WeikeBeanDaoHelper instance;

    private WeikeBeanDaoHelper() {
        try {
            // Reads getPublicDaoSession, not the getDaoSession used by the Track helper, so these
            // records come from the public session.
            weikeBeanDao = THDatabaseLoader.getPublicDaoSession().getWeikeBeanDao();
        } catch (Exception e) {
            THDatabaseLoader.init();
            weikeBeanDao = THDatabaseLoader.getPublicDaoSession().getWeikeBeanDao();
            e.printStackTrace();
        }
    }

    public static WeikeBeanDaoHelper getInstance() {
		if (instance == null) {
			instance = new WeikeBeanDaoHelper();
		}
		return instance;
	}

    @Override
    public <T> void addData(T data) {
        if (weikeBeanDao != null && data != null) {
            // insertOrReplace overwrites an existing row with the same key instead of adding a
            // duplicate.
            weikeBeanDao.insertOrReplace((WeikeBean) data);
        }
    }

    @Override
    public void deleteData(long id) {
        if (weikeBeanDao != null) {
            weikeBeanDao.deleteByKey(id);
        }
    }

    @Override
    public <T> void update(T data) {
        if (weikeBeanDao != null) {
            weikeBeanDao.update((WeikeBean) data);
        }
    }

    @Override
    public List getAllData() {
        if (weikeBeanDao != null) {
            return weikeBeanDao.loadAll();
        }
        return null;
    }

    @Override
    public WeikeBean getDataById(long id) {
        if (weikeBeanDao != null) {
            return weikeBeanDao.load(id);
        }
        return null;
    }

    @Override
    public void deleteAll() {
        if (weikeBeanDao != null) {
            weikeBeanDao.deleteAll();
        }
    }

    @Override
    public long getTotalCount() {
        if (weikeBeanDao == null) {
            return 0;
        } else {
            QueryBuilder<WeikeBean> builder = weikeBeanDao.queryBuilder();
            return builder.buildCount().count();
        }
    }

    @Override
    public boolean hasKey(long id) {
        if (weikeBeanDao == null) {
            return false;
        } else {
            QueryBuilder<WeikeBean> builder = weikeBeanDao.queryBuilder();
            builder.where(WeikeBeanDao.Properties.Id.eq(id));
            return builder.buildCount().count() > 0;
        }
    }

    public void refresh() {
        instance = null;
    }

    /**
     * Matches by suffix only. A record named "videos/abc" matches base name "abc", and it would
     * also match "bc". An empty list gives false.
     */
    private boolean containsFilename(List<WeikeBean> result, String file_name) {
        boolean has = false;
        for (WeikeBean b : result) {
            if (b.getFile_name().endsWith(file_name)) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Loads the record list before scanning, because both passes compare each file against it.
     * With no records, every file in the video directory and every .png in the image directory is
     * deleted.
     */
    public void clearCache() {
        Log.d(TAG, "clear cache ...");
        if (weikeBeanDao != null) {
            List<WeikeBean> result = getAllData();

            // keep only videos that still belong to a record, delete everything else
            List<File> files = FileUtils3.listFilesRecursively(AppConfig.wkbDir);
            // Any file that is not .mp4 is deleted here, and so is an .mp4 with no matching
            // record. For example, "abc.mp4" stays only if some record's file name ends with
            // "abc".
            for (File f : files) {
                String fileName = f.getName();
                if (f.getName().endsWith(".mp4") && containsFilename(result, FileUtils3.getFileNameWithoutExtension(fileName))) {
                    continue;
                } else {
                    f.delete();
                }
            }

            // delete images that no longer belong to a record
            files = FileUtils3.listFilesRecursively(AppConfig.imagesDir);
            // Unlike the video pass, this one looks only at .png files, so other files in the
            // image directory are left alone.
            for (File f : files) {
                String fileName = f.getName();
                if (f.getName().endsWith(".png") && !containsFilename(result, FileUtils3.getFileNameWithoutExtension(fileName))) {
                    f.delete();
                }
            }
        }
    }

    public WeikeBean queryByResid(String Id) {
        if (weikeBeanDao != null) {
            // With no DAO the caller gets null, so callers must check the result; the same holds
            // for the other three finders.
            return weikeBeanDao.queryByResid(Id);
        } else {
            return null;
        }
    }


    public WeikeBean queryByGuid(String guid) {
        if (weikeBeanDao != null) {
            return weikeBeanDao.queryByGuid(guid);
        } else {
            return null;
        }
    }

    public List<WeikeBean> queryByType(String type) {
        if (weikeBeanDao != null) {
            return weikeBeanDao.queryByType(type);
        } else {
            return null;
        }
    }

    public List<WeikeBean> queryUnreviewed(String createId) {
        if (weikeBeanDao != null) {
            return weikeBeanDao.queryUnreviewed(createId);
        } else {
            return null;
        }
    }

    public void testQueryBy() {
        QueryBuilder<WeikeBean> q = weikeBeanDao.queryBuilder();
        q.where(WeikeBeanDao.Properties.File_size.eq("Joe"));
        q.orderAsc(WeikeBeanDao.Properties.File_size);
        q.list();

        QueryBuilder<WeikeBean> qb = weikeBeanDao.queryBuilder();
        // The condition reads as (File_size above the threshold) OR (both equality conditions).
        // The empty array adds no further conditions to the and.
        qb.where(
            qb.or(WeikeBeanDao.Properties.File_size.gt(10698.85),
            qb.and(WeikeBeanDao.Properties.File_size.eq("id"), WeikeBeanDao.Properties.File_size.eq("xx"), new WhereCondition[0])));
        qb.orderAsc(WeikeBeanDao.Properties.Id);
        qb.list();
    }

}
