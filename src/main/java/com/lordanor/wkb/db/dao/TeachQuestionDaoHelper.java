/*
 * Gives callers one shared access point to the TeachQuestion table through the generated
 * TeachQuestionDao and forwards most calls to it unchanged. Every method checks the DAO reference
 * first and returns null, 0, false or "0" when it is missing. deleteQuestionDataByQuestId removes
 * every question row with a given id. It then deletes the image files listed for that id from disk
 * and removes their records through TeachQuestionImageDaoHelper.
 */
package com.lordanor.wkb.db.dao;

import android.text.TextUtils;

import com.lordanor.wkb.db.THDaoHelperInterface;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TeachQuestionImage;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.List;

public class TeachQuestionDaoHelper implements THDaoHelperInterface {

    /**
     * Created on first getInstance call and cleared by refresh.
     */
    private static TeachQuestionDaoHelper instance;

    private TeachQuestionDao teachQuestionDao;

    private final String TAG = "TeachQuestionDaoHelper";

    private TeachQuestionDaoHelper() {

        try {
            // On failure the loader is initialised and the lookup retried once; a second failure
            // is not caught.
            teachQuestionDao = THDatabaseLoader.getDaoSession().getTeachQuestion();
        } catch (Exception e) {
            THDatabaseLoader.init();
            teachQuestionDao = THDatabaseLoader.getDaoSession().getTeachQuestion();
            e.printStackTrace();
        }
    }

    public static TeachQuestionDaoHelper getInstance() {

        if (instance == null) {
            instance = new TeachQuestionDaoHelper();
        }
        return instance;
    }

    @Override
    public <T> void addData(T data) {

        if (teachQuestionDao == null || data == null)
            return;
        // A non-TeachQuestion argument makes this cast throw ClassCastException.
        TeachQuestion item = (TeachQuestion) data;
        teachQuestionDao.insertOrReplace(item);

    }

    public long save(TeachQuestion item) {
        if (teachQuestionDao == null || item == null)
            return 0;
        // Replaces a row with the same key; returns the row id, or 0 when nothing was saved.
        return teachQuestionDao.insertOrReplace(item);
    }

    @Override
    public void deleteAll() {

        if (teachQuestionDao == null)
            return;

        teachQuestionDao.deleteAll();
    }

    @Override
    public void deleteData(long id) {

        if (teachQuestionDao == null)
            return;

        teachQuestionDao.deleteByKey(id);
    }

    @Override
    public List getAllData() {

        if (teachQuestionDao == null)
            return null;

        return teachQuestionDao.loadAll();
    }

    @Override
    public TeachQuestion getDataById(long id) {

        if (teachQuestionDao == null)
            return null;

        return teachQuestionDao.load(id);
    }

    @Override
    public long getTotalCount() {

        if (teachQuestionDao == null)
            return 0;

        return teachQuestionDao.queryBuilder().buildCount().count();
    }

    @Override
    public boolean hasKey(long id) {

        if (teachQuestionDao == null)
            return false;

        QueryBuilder queryBuilder = teachQuestionDao.queryBuilder();
        queryBuilder.where(TeachQuestionDao.Properties.Id.eq(id));
        // Counts rows whose primary key equals id.
        long count = queryBuilder.buildCount().count();
        if (count > 0) {
            return true;
        }
        return false;
    }

    @Override
    public <T> void update(T data) {
        if (teachQuestionDao != null) {
            TeachQuestion item = (TeachQuestion) data;
            teachQuestionDao.update(item);
        }
    }

    public int deleteByQuestId(String id) {
        if (teachQuestionDao != null) {
            return teachQuestionDao.deleteByQuestId(id);
        }
        return 0;
    }

    public String queryTypeByQuestId(int questId) {
        if (teachQuestionDao != null) {
            return teachQuestionDao.queryTypeByQuestId(questId);
        }
        return null;
    }

    public String queryDeleteStateByQuestId(int questId) {
        if (teachQuestionDao != null) {
            return teachQuestionDao.queryDeleteStateByQuestId(questId);
        }
        // Same "0" the DAO itself returns when no row matches, so callers see one default either
        // way.
        return "0";
    }

    public List<TeachQuestion> queryByDeleteState(String deleteState) {
        if (teachQuestionDao != null) {
            return teachQuestionDao.queryByDeleteState(deleteState);
        }
        return null;
    }

    public int updateDeleteStateByQuestId(int questionId, String deleteState) {
        if (teachQuestionDao != null) {
            // Returns the number of rows changed, or 0 when there is no DAO.
            return teachQuestionDao.updateDeleteStateByQuestId(questionId, deleteState);
        }
        return 0;
    }

    public List<TeachQuestion> queryByUser(int userId) {
        if (teachQuestionDao != null) {
            return teachQuestionDao.queryByUser(userId);
        }
        return null;
    }

    public List<TeachQuestion> queryByUserNoAnswerQuest(int userId) {
        if (teachQuestionDao != null) {
            return teachQuestionDao.queryByUserNoAnswerQuest(userId);
        }
        return null;
    }

    public List<TeachQuestion> queryByUserAndId(int userId, String questId) {
        if (teachQuestionDao != null) {
            return teachQuestionDao.queryByUserAndId(userId, questId);
        }
        return null;
    }

    public List<TeachQuestion> queryByQuestionId(int questId) {
        if (teachQuestionDao != null) {
            return teachQuestionDao.queryByQuestionId(questId);
        }
        return null;
    }

    /**
     * 清空实例
     */
    public void refresh() {
        // The next getInstance builds a new helper and fetches the DAO again from the current
        // session.
        instance = null;
    }

    public int queryOptionnumByQuestId(int questId) {
        if (teachQuestionDao != null) {
            return teachQuestionDao.queryOptionnumByQuestId(questId);
        }
        return 0;
    }

    /**
     * 凭借题目ID删除题目
     *
     * @param questId
     */
    public void deleteQuestionDataByQuestId(int questId) {
        // 1. 课堂练习表里id是TeachQuestion的questId时，则删除该条数据
        List<TeachQuestion> questionList = queryByQuestionId(questId);
        // Every row found here has QUESTID equal to the id as text. The first deleteByQuestId call
        // removes them all, and the later calls change 0 rows.
        if (null != questionList && questionList.size() > 0) {
            for (int k = 0; k < questionList.size(); k++) {
                TeachQuestion question = questionList.get(k);
                if (question == null) {
                    continue;
                }
                // Goes through getInstance, which is this same object unless refresh ran in
                // between.
                TeachQuestionDaoHelper.getInstance().deleteByQuestId(question.getQuestid());
            }
        }
        // 删除相应的id对应的图片数据
        List<TeachQuestionImage> accessoriesList = TeachQuestionImageDaoHelper.getInstance().queryByQuestId("" + questId);
        if (null != accessoriesList && accessoriesList.size() > 0) {
            for (int k = 0; k < accessoriesList.size(); k++) {
                TeachQuestionImage accessories = accessoriesList.get(k);
                if (accessories == null) {
                    continue;
                }
                String path = accessories.getPath();
                // Rows with an empty or null path are skipped. The boolean from file.delete is not
                // checked, so a file that cannot be removed stays on disk while its record is
                // still deleted below.
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            // Runs after the loop so every path is read before the image records are removed, and
            // only when at least one record was found.
            TeachQuestionImageDaoHelper.getInstance().deleteByQuestId("" + questId);
        }
    }
}
