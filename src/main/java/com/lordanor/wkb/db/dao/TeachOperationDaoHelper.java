/*
 * Stores TeachOperation rows through one lazily created shared helper around the generated
 * TeachOperationDao, and sends the classroom "flower" reward request. sendFlowerOperation first
 * updates local scores, either for the given students or for a group and every member stored for
 * that group. It then builds a JSON body with ParamsUtil and hands it to RequestSender. If the
 * request reports an error, the same JSON is written back through this helper as a TeachOperation
 * row. Each data method returns a neutral value (null, 0 or false) or does nothing when the DAO
 * reference is null.
 */
package com.lordanor.wkb.db.dao;

import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.THDaoHelperInterface;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.bean.TeachOperation;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.offline.utils.ParamsUtil;

import de.greenrobot.dao.query.QueryBuilder;

import app.config.RequestSender;

import java.util.List;

import org.json.JSONObject;

public class TeachOperationDaoHelper implements THDaoHelperInterface {

    /**
     * Shared by every caller; getInstance creates it on first use and refresh sets it back to
     * null.
     */
    private static TeachOperationDaoHelper instance;

    private TeachOperationDao teachOperationDao;

    private final String TAG = "TeachOperationDaoHelper";

    private TeachOperationDaoHelper() {

        // If the session lookup throws, the loader is initialised and the lookup is tried once
        // more outside the try, so a second failure leaves the constructor with an exception.
        try {
            teachOperationDao = THDatabaseLoader.getDaoSession().getTeachOperation();
        } catch (Exception e) {
            THDatabaseLoader.init();
            teachOperationDao = THDatabaseLoader.getDaoSession().getTeachOperation();
            e.printStackTrace();
        }
    }

    public static TeachOperationDaoHelper getInstance() {

        if (instance == null) {
            instance = new TeachOperationDaoHelper();
        }
        return instance;
    }

    @Override
    public <T> void addData(T data) {

        if (teachOperationDao == null || data == null)
            return;
        // The generic signature accepts anything, but any object that is not a TeachOperation
        // makes this cast throw ClassCastException.
        TeachOperation item = (TeachOperation) data;
        teachOperationDao.insertOrReplace(item);

    }

    public long save(TeachOperation item) {
        if (teachOperationDao == null || item == null)
            return 0;
        // insertOrReplace overwrites a row that has the same key and returns the row id; 0 is
        // returned only when there is no DAO or no item.
        return teachOperationDao.insertOrReplace(item);
    }

    @Override
    public void deleteAll() {

        if (teachOperationDao == null)
            return;

        teachOperationDao.deleteAll();
    }

    @Override
    public void deleteData(long id) {

        if (teachOperationDao == null)
            return;

        teachOperationDao.deleteByKey(id);
    }

    @Override
    public List getAllData() {

        if (teachOperationDao == null)
            return null;

        return teachOperationDao.loadAll();
    }

    @Override
    public TeachOperation getDataById(long id) {

        if (teachOperationDao == null)
            return null;

        return teachOperationDao.load(id);
    }

    @Override
    public long getTotalCount() {

        if (teachOperationDao == null)
            return 0;

        // Counts every row in the table, with no filter.
        return teachOperationDao.queryBuilder().buildCount().count();
    }

    @Override
    public boolean hasKey(long id) {

        if (teachOperationDao == null)
            return false;

        // Counts rows whose primary key equals id; any count above zero means the key exists.
        QueryBuilder queryBuilder = teachOperationDao.queryBuilder();
        queryBuilder.where(TeachOperationDao.Properties.Id.eq(id));
        long count = queryBuilder.buildCount().count();
        if (count > 0) {
            return true;
        }
        return false;
    }

    @Override
    public <T> void update(T data) {
        if (teachOperationDao != null) {
            TeachOperation item = (TeachOperation) data;
            teachOperationDao.update(item);
        }
    }

    public List queryByUser(int userId) {
        if (teachOperationDao != null) {
            return teachOperationDao.queryByUser(userId);
        }
        return null;
    }

    /**
     * 清空实例
     */
    public void refresh() {
        // After this, the next getInstance builds a new helper, which fetches the DAO again from
        // whatever session THDatabaseLoader then holds.
        instance = null;
    }

    /**
     * 课堂实时数据触输送服务.
     *
     * @param members  -学生列表
     * @param clazzId  -课堂ID
     * @param beforeQuestId -小组ID，为0时表示单人
     */
    public void sendFlowerOperation(int[] members, int clazzId, int beforeQuestId) {
        // A timestamp of 0 is passed on to getRemarkJson unchanged.
        sendFlowerOperation(members, clazzId, beforeQuestId, 0);
    }

    /**
     * 课堂实时数据触输送服务.
     *
     * @param members  -学生列表
     * @param clazzId  -课堂ID
     * @param beforeQuestId -小组ID，为0时表示单人
     * @param timestamp -时间戳
     */
    public void sendFlowerOperation(final int[] members, final int clazzId, final int beforeQuestId, long timestamp) {
        try {

            // Read before the branch and kept final so the error callback can take the owner id
            // from it.
            final LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
            String json;
            int quesId = 0;
            // beforeQuestId 0 takes the single-student path and scores the given members. Any
            // other value is treated as a group id, and the members array is ignored.
            if (beforeQuestId == 0) {   // 单人
                //实时奖励送花（学生增加）
                TeachClazzMemberDaoHelper.getInstance().updateScore("1", 1, clazzId, members);
                // 4 here and 5 in the group branch are passed to getRemarkJson as text, for
                // example "4".
                quesId = 4;
                json = ParamsUtil.getRemarkJson(clazzId, 0, "" + quesId, members, beforeQuestId, timestamp);
            } else {   // 小组
                //实时奖励送花（小组和小组组员同时增加）
                TeachClazzGroupDaoHelper.getInstance().updateScore("1", 1, clazzId, beforeQuestId);
                // The group path takes user ids from the local member table for this class and
                // group. With no stored members, uids is empty and the request carries no
                // students.
                List<TeachClazzMember> mems = TeachClazzMemberDaoHelper.getInstance().queryByClazzAndGroup(clazzId, beforeQuestId);
                int[] uids = new int[mems.size()];
                for (int j = 0; j < mems.size(); j++) {
                    uids[j] = mems.get(j).getUserid();
                }
                TeachClazzMemberDaoHelper.getInstance().updateScore("1", 1, clazzId, uids);

                quesId = 5;
                json = ParamsUtil.getRemarkJson(clazzId, 0, "" + quesId, uids, beforeQuestId, timestamp);
            }

            // Both onResult handlers are empty, so a successful send leaves nothing behind
            // locally. Only onError stores the request.
            RequestSender.send(BaseApplication.context(), loginUserBean.getToken(), json, new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
                @Override
                public void onError() {
                    // 发送失败时保存操作，稍后重新提交
                    TeachOperation teachOpera = new TeachOperation();
                    teachOpera.setOwnerid(loginUserBean.getUserid());
                    teachOpera.setUrl("service/classes/remark");
                    teachOpera.setParams(json);
                    // Saved through getInstance rather than this helper, so it goes to a new
                    // helper if refresh ran after the send started.
                    TeachOperationDaoHelper.getInstance().save(teachOpera);
                }

                @Override
                public void onResult(String responseBody) {

                }

                @Override
                public void onResult(JSONObject result) {
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
