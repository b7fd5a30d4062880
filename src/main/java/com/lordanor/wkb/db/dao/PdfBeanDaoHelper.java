/*
 * Gives shared, null-guarded access to the PdfBeanDao taken from
 * THDatabaseLoader.getPublicDaoSession() rather than getDaoSession(). getInstance() builds the
 * single helper on first use, and refresh() clears it so the next call fetches the DAO again.
 * Besides adding, updating, deleting and looking up rows, clearCache compares the .fdp files in
 * AppConfig.resourcesDir against the guids of all stored rows and deletes files that no guid
 * refers to.
 */
package com.lordanor.wkb.db.dao;

import android.util.Log;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.db.THDaoHelperInterface;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.util.FileUtils3;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.List;

/**
 * 微课数据库工具类
 */
public class PdfBeanDaoHelper implements THDaoHelperInterface {
    private final String TAG = "WeikeBeanDaoHelper";
    private static PdfBeanDaoHelper instance;
    private PdfBeanDao pdfBeanDao;

    /**
     * If the public session lookup throws, THDatabaseLoader.init() runs and the lookup is retried
     * once; a second failure propagates out of getInstance().
     */
    private PdfBeanDaoHelper() {
        try {
            pdfBeanDao = THDatabaseLoader.getPublicDaoSession().getPdfBeanDao();
        } catch (Exception e) {
            THDatabaseLoader.init();
            pdfBeanDao = THDatabaseLoader.getPublicDaoSession().getPdfBeanDao();
            e.printStackTrace();
        }
    }

    /**
     * 是否有记录的 guid 以该文件名结尾
     */
    private boolean containsFilename(List<PdfBean> list, String fileName) {
        // This is a suffix match on the guid, so a guid ending in 'lesson1' keeps a file whose
        // base name is 'lesson1'. Every bean's guid must be non-null, or endsWith throws
        // NullPointerException.
        for (PdfBean bean : list) {
            if (bean.getGuid().endsWith(fileName)) {
                return true;
            }
        }
        return false;
    }

    public static PdfBeanDaoHelper getInstance() {
        if (instance == null) {
            instance = new PdfBeanDaoHelper();
        }
        return instance;
    }


    public void refresh() {
        instance = null;
    }

    @Override
    public <T> void addData(T t) {
        if (pdfBeanDao != null && t != null) {
            // A null entity is skipped; insertOrReplace overwrites a row with the same id.
            pdfBeanDao.insertOrReplace((PdfBean) t);
        }
    }

    /**
     * 删除数据库中没有对应记录的 .fdp 缓存文件
     */
    public void clearCache() {
        Log.d(TAG, "clear cache ...");
        if (pdfBeanDao != null) {
            // All rows are loaded once before the directory walk, so each file is checked against
            // the same snapshot; an empty table means every .fdp file is deleted.
            List<PdfBean> list = pdfBeanDao.loadAll();
            for (File file : FileUtils3.listFiles(AppConfig.resourcesDir)) {
                String name = file.getName();
                // Only .fdp files are ever deleted. Such a file is kept while some stored guid
                // ends with its base name from FileUtils3.getFileNameWithoutExtension.
                if (file.getName().endsWith(".fdp") && !containsFilename(list, FileUtils3.getFileNameWithoutExtension(name))) {
                    // The boolean result of delete() is ignored, so a file that cannot be removed
                    // stays without any report.
                    file.delete();
                }
            }
        }
    }

    @Override
    public <T> void update(T t) {
        if (pdfBeanDao != null) {
            pdfBeanDao.update((PdfBean) t);
        }
    }

    @Override
    public void deleteData(long id) {
        if (pdfBeanDao != null) {
            pdfBeanDao.deleteByKey(id);
        }
    }

    @Override
    public PdfBean getDataById(long id) {
        if (pdfBeanDao != null) {
            return pdfBeanDao.load(id);
        }
        return null;
    }

    @Override
    public List getAllData() {
        if (pdfBeanDao != null) {
            return pdfBeanDao.loadAll();
        }
        return null;
    }

    @Override
    public boolean hasKey(long id) {
        if (pdfBeanDao == null) {
            return false;
        }
        QueryBuilder<PdfBean> qb = pdfBeanDao.queryBuilder();
        qb.where(PdfBeanDao.Properties.Id.eq(id));
        if (qb.buildCount().count() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public long getTotalCount() {
        if (pdfBeanDao == null) {
            return 0;
        }
        return pdfBeanDao.queryBuilder().buildCount().count();
    }


    @Override
    public void deleteAll() {
        if (pdfBeanDao != null) {
            pdfBeanDao.deleteAll();
        }
    }


    public PdfBean getDataByGuidAndType(String guid,String type){
        if(pdfBeanDao != null){
            // The DAO looks the row up by guid and type together; the result is null when the DAO
            // reference is missing.
            return pdfBeanDao.getDataByGuidAndType(guid, type);
        }
        return null;
    }


    /**
     * 分步查询
     */
    public void testQueryBy() {
        QueryBuilder<PdfBean> qb = pdfBeanDao.queryBuilder();
        qb.where(WeikeBeanDao.Properties.File_size.eq("Joe"));
        qb.orderAsc(WeikeBeanDao.Properties.File_size);
        qb.list();

        qb = pdfBeanDao.queryBuilder();
        qb.where(qb.or(WeikeBeanDao.Properties.File_size.gt(10698.85), qb.and(WeikeBeanDao.Properties.File_size.eq("id"), WeikeBeanDao.Properties.File_size.eq("xx"))));
        qb.orderAsc(PdfBeanDao.Properties.Id);
        qb.list();
    }


    public List<PdfBean> queryOrdeById(){
        if(pdfBeanDao != null)
            return pdfBeanDao.queryOrdeById();
        return null;
    }
}
