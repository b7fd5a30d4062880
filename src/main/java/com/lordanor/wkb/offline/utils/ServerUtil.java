/*
 * Uploads offline data kept in the local database to the server and refreshes class data from the
 * server into that database. The data covers queued operation requests, test papers with their
 * answer records, answer records outside any paper, and tracking events. Each upload chain sends
 * the item at the index held in an AtomicInteger field, and the response listener advances that
 * index and calls the chain again, so items go up strictly one after another. Any JSON or string
 * response counts as success and marks or deletes the local row, an error stops the chain with
 * false, and reaching the list size reports true. The counters and the operation snapshot live on
 * the single shared instance, and the paper chain reuses the record chain for each paper's records
 * before it finishes that paper.
 */
package com.lordanor.wkb.offline.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachClazzGroup;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.bean.TeachOperation;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TeachRule;
import com.lordanor.wkb.db.bean.TeachUserClazz;
import com.lordanor.wkb.db.bean.TestAnswer;
import com.lordanor.wkb.db.bean.TestPaper;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.bean.Track;
import com.lordanor.wkb.db.dao.ImmTestQuestionDaoHelper;
import com.lordanor.wkb.db.dao.TeachClazzGroupDaoHelper;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.db.dao.TeachOperationDaoHelper;
import com.lordanor.wkb.db.dao.TeachQuestionDaoHelper;
import com.lordanor.wkb.db.dao.TeachRuleDaoHelper;
import com.lordanor.wkb.db.dao.TeachUserClazzDaoHelper;
import com.lordanor.wkb.db.dao.TestAnswerDaoHelper;
import com.lordanor.wkb.db.dao.TestPaperDaoHelper;
import com.lordanor.wkb.db.dao.TestRecordDaoHelper;
import com.lordanor.wkb.db.dao.TrackDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.GsonUtils;
import com.lordanor.wkb.offline.entity.gson.TestSyncTypeAdapter;
import com.lordanor.wkb.track.bean.ExtraData;
import com.lordanor.wkb.track.bean.PostJSONObject;

import app.config.RequestSender;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerUtil {
    private static final String TAG = "ServerUtil";
    public final static String SERVICE_CLASSES_DELETERULE = "service/classes/deleterule";
    public final static String SERVICE_CLASSES_REMARK = "service/classes/remark";
    /**
     * Snapshot of the user's pending operations, replaced on each public syncOperation call and
     * read by index in the private overload.
     */
    private List<TeachOperation> operationList;
    private AtomicInteger syncOperationCount = new AtomicInteger();
    /**
     * Index into whichever record list is being uploaded; syncTest resets it, and so does
     * syncNextPaperOperation before each paper's records.
     */
    private AtomicInteger syncTestOperationCount = new AtomicInteger();
    /**
     * Index of the paper being uploaded; syncTestOperation and syncSiglePaperComplete also read it
     * to find the current paper, so it is advanced only after that paper's records are done.
     */
    private AtomicInteger syncPaperOperationCount = new AtomicInteger();
    /**
     * Taken in the public syncOperation and released only in the private overload, when the chain
     * completes, gets onError, or throws while sending, so a call from another thread waits until
     * the running operation chain ends.
     */
    private Lock syncOperationLock=new ReentrantLock();
    /**
     * Index of the next track row to upload in syncSingleTrackLog.
     */
    private AtomicInteger syncTrackLogCount = new AtomicInteger();

    private ServerUtil() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, lazily and with class-initialisation locking,
     * on the first getInstance call.
     */
    private static class ServerUtilHolder {
        private final static ServerUtil INSTANCE = new ServerUtil();
    }

    public static final ServerUtil getInstance() {
        return ServerUtilHolder.INSTANCE;
    }


    /**
     * The start time is parsed by TimeUtils.toDate, and 86400000 is 24×60×60×1000 ms; Math.abs
     * makes a start more than a day in the future count too, e.g. a start 25 h ago gives
     * 90,000,000 > 86,400,000, so true.
     */
    private boolean isOverOneDay(TestPaper paper) {
        Date date = TimeUtils.toDate(paper.getStarttime());
        return (Math.abs(date.getTime() - System.currentTimeMillis()) > 86400000);
    }

    /**
     * Same one-day rule as the TestPaper overload, applied to a record's start time.
     */
    private boolean isOverOneDay(TestRecord record) {
        Date date = TimeUtils.toDate(record.getStarttime());
        return (Math.abs(date.getTime() - System.currentTimeMillis()) > 86400000);
    }

    /**
     * Returns null for a null or empty string or when GsonUtils yields null; otherwise only the
     * fields that are set are copied, e.g. extra data holding just userid 5 gives {"userid":5}.
     * Timespan is skipped when empty as well as when null.
     */
    private Object parseExtraData(String extraData) {

        if (TextUtils.isEmpty(extraData)) {
            return null;
        }

        ExtraData parseExtraData = GsonUtils.fromJson(extraData, ExtraData.class);

        if (parseExtraData == null) {
            return null;
        } else {
            PostJSONObject json = new PostJSONObject();
            try {
                if (parseExtraData.getScoreuserid() != null) {
                    json.put("scoreuserid", parseExtraData.getScoreuserid());
                }
                if (parseExtraData.getScoregroupid() != null) {
                    json.put("scoregroupid", parseExtraData.getScoregroupid());
                }
                if (parseExtraData.getUserid() != null) {
                    json.put("userid", parseExtraData.getUserid());
                }
                if (parseExtraData.getGroupid() != null) {
                    json.put("groupid", parseExtraData.getGroupid());
                }
                if (!TextUtils.isEmpty(parseExtraData.getTimespan())) {
                    json.put("timespan", parseExtraData.getTimespan());
                }
                if (parseExtraData.getQuestionid() != null) {
                    json.put("questionid", parseExtraData.getQuestionid());
                }
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

    }

    /**
     * Reports true only when the ping answers with a JSON object; a plain string reply, an error,
     * or a user who is not logged in (no request is sent then) all report false. A null callback
     * is allowed.
     */
    public void checkServer(final Callback callback) {

        final LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
        if (loginUserBean.isLogin()) {
            RequestSender.ping(loginUserBean.getToken(), new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
                @Override
                public void onResult(JSONObject response) {
                    if (callback != null) {
                        callback.execute(true);
                    }
                }

                @Override
                public void onResult(String responseArray) {
                    if (callback != null) {
                        callback.execute(false);
                    }
                }

                @Override
                public void onError() {
                    if (callback != null) {
                        callback.execute(false);
                    }
                }
            }));
        } else {
            if (callback != null) {
                callback.execute(false);
            }
        }

    }

    /**
     * 功能描述:同步班级信息
     */
    public void syncClazzInfo(final Callback callback) {

        // Starts from page index 0 and sid 0.
        syncClazzInfo(callback, 0, 0);

    }


    /**
     * For every class in "data", the class row is rewritten and its members, groups and rules are
     * deleted and reinserted from the response, so local rows mirror the server. A missing key
     * throws JSONException, which stops the loop, shows the message as a toast and reports false.
     * Classes already handled before that point keep their new rows.
     */
    public void syncClazzInfo(final Callback callback, int pageIndex, int sid) {

        final LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();


        RequestSender.queryClazzInfo(loginUserBean.getToken(), pageIndex, sid, new ResponseHandler(true).setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onResult(JSONObject response) {
                try {
                    /**解析出来的数据, 需要插入的数据库**/
                    TeachUserClazzDaoHelper.getInstance().deleteByUser(loginUserBean.getUserid());
                    JSONArray array = response.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        TeachUserClazz teachUserClass = new TeachUserClazz();

                        // cls_id is the key written into the member, group and rule rows below and
                        // used to delete their old rows.
                        int cls_id = jsonObject.getInt("clsid");
                        teachUserClass.setClsid(cls_id);
                        teachUserClass.setClassid(jsonObject.getString("classid"));
                        teachUserClass.setClassname(jsonObject.getString("classname"));
                        teachUserClass.setThumbsmall(jsonObject.getString("thumbsmall"));
                        teachUserClass.setOwnerid(loginUserBean.getUserid());
                        teachUserClass.setCreateflag(jsonObject.getString("createflag"));


                        TeachUserClazzDaoHelper.getInstance().addData(teachUserClass);


                        TeachClazzMemberDaoHelper.getInstance().deleteByClazz(cls_id);
                        JSONArray memberArray = jsonObject.getJSONArray("member");
                        for (int j = 0; j < memberArray.length(); j++) {
                            JSONObject memberObject = memberArray.getJSONObject(j);
                            // Each member is mapped by Gson from its JSON text, then clsid is
                            // overwritten with the parent class id.
                            TeachClazzMember teachClazzMember = GsonUtils.fromJson(memberObject.toString(), TeachClazzMember.class);
                            teachClazzMember.setClsid(cls_id);


                            TeachClazzMemberDaoHelper.getInstance().addData(teachClazzMember);
                        }

                        TeachClazzGroupDaoHelper.getInstance().deleteByClazz(cls_id);
                        JSONArray groupArray = jsonObject.getJSONArray("group");
                        for (int k = 0; k < groupArray.length(); k++) {
                            JSONObject groupObject = groupArray.getJSONObject(k);
                            TeachClazzGroup teachClazzGroup = GsonUtils.fromJson(groupObject.toString(), TeachClazzGroup.class);

                            teachClazzGroup.setClsid(cls_id);


                            TeachClazzGroupDaoHelper.getInstance().addData(teachClazzGroup);
                        }


                        TeachRuleDaoHelper.getInstance().deleteByClazzAndUser(cls_id, loginUserBean.getUserid());
                        JSONArray ruleArray = jsonObject.getJSONArray("rule");
                        for (int l = 0; l < ruleArray.length(); l++) {

                            JSONObject ruleObject = ruleArray.getJSONObject(l);
                            TeachRule teachRule = GsonUtils.fromJson(ruleObject.toString(), TeachRule.class);
                            teachRule.setClsid(cls_id);

                            // Owner is set to the login user so that the next deleteByClazzAndUser
                            // call finds these rules again.
                            teachRule.setOwnerid(loginUserBean.getUserid());
                            TeachRuleDaoHelper.getInstance().addData(teachRule);
                        }

                    }
                    if (callback != null) {
                        callback.execute(true);
                    }

                } catch (JSONException e) {
                    BaseApplication.showToast(e.getMessage());
                    if (callback != null) {
                        callback.execute(false);
                    }
                }
            }

            @Override
            public void onResult(String responseArray) {
                // A string reply is treated as failure and shown as a toast.
                BaseApplication.showToast("" + responseArray);
                if (callback != null) {
                    callback.execute(false);
                }
            }

            @Override
            public void onError() {
                BaseApplication.showToast("班级数据获取失败");
                if (callback != null) {
                    callback.execute(false);
                }
            }
        }));
    }

    /**
     * 功能描述:同步操作记录
     */
    public void syncOperation(final Context context, final Callback callback) {
        syncOperationLock.lock();
        LoginUserBean userBean = BaseApplication.getLoginUserBean();
        // Operations queued after this query wait for the next call; the counter reset makes the
        // chain start at the first item.
        operationList = TeachOperationDaoHelper.getInstance().queryByUser(userBean.getUserid());
        syncOperationCount.set(0);
        syncOperation(context, userBean.getToken(), callback);


    }

    /**
     * 功能描述:同步试卷记录
     */
    public void syncPaper(final Callback callback) {

        LoginUserBean userBean = BaseApplication.getLoginUserBean();
        // Cleanup runs before upload: papers in state "1", which syncSiglePaperComplete sets after
        // upload, that started more than a day ago are deleted with their records and answers.
        List<TestPaper> overdueList = TestPaperDaoHelper.getInstance().queryPaperByStateAndOwnerId("1", userBean.getUserid());
        if (overdueList != null && overdueList.size() > 0) {
            Log.i("######", "" + overdueList.toString());
            for (int i = 0; i < overdueList.size(); i++) {
                TestPaper testPaper = overdueList.get(i);
                Log.i("######", testPaper.getStarttime() + "===" + TimeUtils.getStringByFormat(System.currentTimeMillis(), TimeUtils.dateFormatYMDHMS));
                if (isOverOneDay(testPaper)) {
                    TestPaperDaoHelper.getInstance().deleteData(testPaper.getId());
                    TestRecordDaoHelper.getInstance().deleteByPaperId(testPaper.getId());
                    TestAnswerDaoHelper.getInstance().deleteByPaperId(testPaper.getId());

                    // For paper type "01" the comma-separated ids in questions are also removed
                    // from the ImmTestQuestion table, e.g. "12,15" deletes ids 12 and 15.
                    if ("01".equals(testPaper.getPapertype())) {
                        //删除对应练习题
                        String questions = testPaper.getQuestions();
                        if (!TextUtils.isEmpty(questions)) {
                            String[] questionids = questions.split(",");
                            if (questionids != null && questionids.length > 0) {
                                for (int j = 0; j < questionids.length; j++) {
                                    ImmTestQuestionDaoHelper.getInstance().deleteData(Long.valueOf(questionids[j]));
                                }
                            }
                        }
                    }

                }
            }
        }

        // State "0" marks papers not yet uploaded; with none, the callback gets true without any
        // request.
        final List<TestPaper> unSyncPaperList = TestPaperDaoHelper.getInstance().queryPaperByStateAndOwnerId("0", BaseApplication.getLoginUserBean().getUserid());
        if (unSyncPaperList == null || unSyncPaperList.size() <= 0) {
            if (callback != null) {
                callback.execute(true);
            }
        } else {
            final String token = BaseApplication.getLoginUserBean().getToken();
            syncPaperOperationCount.set(0);
            Log.i("######", "" + unSyncPaperList.size());
            syncPaperOperation(unSyncPaperList, callback, token);

        }


    }

    /**
     * 功能描述:同步练习题
     */
    public void syncQuestion(final Callback callback) {
        // Makes no request: questions with delete state "1" are removed locally only when no
        // record of paper type "02" still refers to them, and are otherwise kept for a later run.
        // The callback always gets true.
        List<TeachQuestion> needSyncQuestions = TeachQuestionDaoHelper.getInstance().queryByDeleteState("1");
        if (needSyncQuestions == null || needSyncQuestions.size() == 0) {
            callback.execute(true);
            return;
        }
        for (int i = 0; i < needSyncQuestions.size(); i++) {
            TeachQuestion teachQuestion = needSyncQuestions.get(i);
            Integer questid = Integer.valueOf(teachQuestion.getQuestid());
            int count = TestRecordDaoHelper.getInstance().countByQuestIdAndPaperType(questid, "02");
            if (count == 0) {
                TeachQuestionDaoHelper.getInstance().deleteByQuestId(questid + "");
                Log.i("######", questid + "被删除");

            }
        }
        callback.execute(true);


    }

    /**
     * 功能描述:同步题目记录
     */
    public void syncTest(final Callback callback) {
        // Paper id 0L selects records that belong to no paper; uploaded ("1") ones older than a
        // day are deleted together with their answers.
        List<TestRecord> overdueList = TestRecordDaoHelper.getInstance().queryRecordByStateAndOwnerIdAndPaperId(BaseApplication.getLoginUserBean().getUserid(), "1", 0L);
        if (overdueList != null && overdueList.size() > 0) {
            Log.i("######", "" + overdueList.size());
            for (int i = 0; i < overdueList.size(); i++) {
                TestRecord testPaper = overdueList.get(i);
                Log.i("######", testPaper.getStarttime() + "===" + TimeUtils.getStringByFormat(System.currentTimeMillis(), TimeUtils.dateFormatYMDHMS));
                if (isOverOneDay(testPaper)) {
                    TestRecordDaoHelper.getInstance().deleteData(testPaper.getId());
                    TestAnswerDaoHelper.getInstance().deleteByRecordId(testPaper.getId());
                }
            }
        }
        final List<TestRecord> unSyncRecordList = TestRecordDaoHelper.getInstance().queryRecordByStateAndOwnerIdAndPaperId(BaseApplication.getLoginUserBean().getUserid(), "0", 0L);
        if (unSyncRecordList == null || unSyncRecordList.size() <= 0) {
            if (callback != null) {
                callback.execute(true);
            }
        } else {
            Log.i("######", unSyncRecordList.toString());
            final String token = BaseApplication.getLoginUserBean().getToken();
            syncTestOperationCount.set(0);
            // A null paper list tells syncTestOperation to end with the callback instead of
            // finishing a paper.
            syncTestOperation(null, unSyncRecordList, callback, token);
        }

    }


    /**
     * The recursion ends when the counter reaches the snapshot size, which also covers an empty
     * list and releases the lock before reporting true. On error the current and later operations
     * stay in the database for the next call.
     */
    private void syncOperation(final Context context, final String token, final Callback callback) {
        if (syncOperationCount.get() == operationList.size()) {
            syncOperationLock.unlock();
            if (callback != null) callback.execute(true);
            return;
        }

        Log.d("######", "同步第" + (syncOperationCount.get() + 1) + "个操作记录");

        final TeachOperation operation = operationList.get(syncOperationCount.get());
        // The catch covers exceptions thrown while the request is being built or sent, so the lock
        // is released and the chain reports false.
        try {
            RequestSender.sendOperation(context, token, operation.getUrl(), operation
                    .getParams(), new ResponseHandler(true).setResultListener(new ResponseHandler.ResultListener() {

                @Override
                public void onResult(JSONObject response) {
                    syncNextOperation(operation, context, token, callback);
                }

                @Override
                public void onResult(String responseArray) {
                    syncNextOperation(operation, context, token, callback);
                }

                @Override
                public void onError() {
                    syncOperationLock.unlock();
                    if (callback != null) callback.execute(false);
                }
            }));
        } catch (Exception e) {
            syncOperationLock.unlock();
            if (callback != null) callback.execute(false);
        }
    }

    /**
     * The uploaded row is deleted, then the index advances, so the recursive call reads the next
     * item from the snapshot, not from the database.
     */
    private void syncNextOperation(final TeachOperation operation, final Context context, final String token, final Callback callback) {
        TeachOperationDaoHelper.getInstance().deleteData(operation.getId());
        syncOperationCount.incrementAndGet();
        syncOperation(context, token, callback);

    }

    /**
     * For each paper: upload it, then upload its unsynced records, then mark or delete it, then
     * move to the next paper. The question count comes from the comma list, e.g. "3,8,9" gives 3
     * and an empty string gives 0.
     */
    private void syncPaperOperation(final List<TestPaper> unSyncPaperList, final Callback callback, final String token) {
        if (syncPaperOperationCount.get() == unSyncPaperList.size()) {
            if (callback != null) callback.execute(true);
            return;
        }

        Log.d("######", "同步第" + (syncPaperOperationCount.get() + 1) + "个试卷记录");
        final TestPaper testPaper = unSyncPaperList.get(syncPaperOperationCount.get());


        RequestSender.uploadPaper(token, testPaper.getTitle(), testPaper.getUuid(), testPaper.getClsid(), testPaper.getStarttime(),
                testPaper.getEndtime(), testPaper.getAllnum(), testPaper.getAnswernum(), testPaper.getCorrectnum(),
                TextUtils.isEmpty(testPaper.getQuestions()) ? 0 : testPaper.getQuestions().split(",").length,
                testPaper.getTtid(), testPaper.getLpid(), testPaper.getLpfileid(),
                new ResponseHandler(true).setResultListener(new ResponseHandler.ResultListener() {
                    @Override
                    public void onResult(JSONObject response) {
                        Log.i("######", response.toString());
                        syncNextPaperOperation(testPaper, unSyncPaperList, callback);
                    }

                    @Override
                    public void onResult(String responseArray) {
                        syncNextPaperOperation(testPaper, unSyncPaperList, callback);
                    }

                    @Override
                    public void onError() {

                        // The chain stops here; this paper and the later ones stay in state "0"
                        // for the next syncPaper.
                        if (callback != null) callback.execute(false);
                    }
                }));
    }

    private void syncNextPaperOperation(final TestPaper testPaper, final List<TestPaper> unSyncPaperList, final Callback callback) {
        // Records are looked up by this paper's id, and the record index is reset because the
        // record chain starts over for every paper.
        List<TestRecord> unSyncRecordList = TestRecordDaoHelper.getInstance().queryRecordByStateAndOwnerIdAndPaperId(BaseApplication.getLoginUserBean().getUserid(), "0", testPaper.getId());
        final String token = BaseApplication.getLoginUserBean().getToken();
        syncTestOperationCount.set(0);
        if (unSyncRecordList == null || unSyncRecordList.size() <= 0) {
            syncSiglePaperComplete(unSyncPaperList, callback, token);
        } else {
            Log.i("######", "paperid=" + testPaper.getId() + "===" + unSyncRecordList.toString());
            syncTestOperation(unSyncPaperList, unSyncRecordList, callback, token);
        }
    }

    private void syncSiglePaperComplete(final List<TestPaper> unSyncPaperList, final Callback callback, final String token) {
        // The paper index has not been advanced yet, so this is the paper whose records just
        // finished. A paper over a day old is deleted with its records and answers instead of
        // being set to "1".
        TestPaper testPaper = unSyncPaperList.get(syncPaperOperationCount.get());
        if (isOverOneDay(testPaper)) {
            TestPaperDaoHelper.getInstance().deleteData(testPaper.getId());
            TestRecordDaoHelper.getInstance().deleteByPaperId(testPaper.getId());
            TestAnswerDaoHelper.getInstance().deleteByPaperId(testPaper.getId());
        } else {
            TestPaperDaoHelper.getInstance().updateSyncStateByPaperid(testPaper.getId(), "1");
        }
        syncPaperOperationCount.incrementAndGet();
        syncPaperOperation(unSyncPaperList, callback, token);
    }

    /**
     * Serves both paper records (the list is given) and standalone records (null list); at the end
     * it either reports true or finishes the current paper. The correct answer comes from the
     * first matching question, or "" when there is none.
     */
    private void syncTestOperation(final List<TestPaper> unSyncPaperList, final List<TestRecord> unSyncRecordList, final Callback callback, final String token) {
        if (syncTestOperationCount.get() == unSyncRecordList.size()) {
            if (unSyncPaperList == null) {
                if (callback != null) callback.execute(true);
            } else {
                syncSiglePaperComplete(unSyncPaperList, callback, token);
            }

            return;
        }

        Log.d("######", "同步第" + (syncTestOperationCount.get() + 1) + "个答题记录");

        final TestRecord testRecord = unSyncRecordList.get(syncTestOperationCount.get());
        List<TestAnswer> answerList = TestAnswerDaoHelper.getInstance().queryByRecordId(testRecord.getId());
        List<TeachQuestion> questions = TeachQuestionDaoHelper.getInstance().queryByQuestionId(testRecord.getQuestid());
        String correct = "";
        if (questions != null && questions.size() > 0) {
            correct = questions.get(0).getCorrect();
        }

        // A fresh Gson with TestSyncTypeAdapter registered, so the answers are serialized by that
        // adapter rather than by default field mapping.
        Gson gson = new GsonBuilder().registerTypeAdapter(TestAnswer.class, new TestSyncTypeAdapter()).create();

        RequestSender.uploadTestRecord(token, testRecord.getQuestid(), testRecord.getUuid(), testRecord.getClsid(), testRecord.getStarttime(),
                testRecord.getEndtime(), testRecord.getAllnum(), testRecord.getAnswernum(), testRecord.getCorrectnum(),
                gson.toJson(answerList), correct, unSyncPaperList == null ? "" : unSyncPaperList.get(syncPaperOperationCount.get()).getUuid(),
                testRecord.getTtid(), testRecord.getLpid(), testRecord.getLpfileid(),
                new ResponseHandler(true).setResultListener(new ResponseHandler.ResultListener() {
                    @Override
                    public void onResult(JSONObject response) {
                        Log.i("######", response.toString());
                        syncNextTestOperation(testRecord, unSyncPaperList, unSyncRecordList, callback, token);
                    }

                    @Override
                    public void onResult(String responseArray) {
                        syncNextTestOperation(testRecord, unSyncPaperList, unSyncRecordList, callback, token);
                    }

                    @Override
                    public void onError() {
                        if (callback != null) callback.execute(false);
                    }
                }));
    }

    /**
     * An uploaded record over a day old is deleted with its answers; otherwise its sync state
     * becomes "1" so that later queries for state "0" skip it.
     */
    private void syncNextTestOperation(final TestRecord testRecord, final List<TestPaper> unSyncPaperList, final List<TestRecord> unSyncRecordList, final Callback callback, final String token) {
        if (isOverOneDay(testRecord)) {
            TestRecordDaoHelper.getInstance().deleteData(testRecord.getId());
            TestAnswerDaoHelper.getInstance().deleteByRecordId(testRecord.getId());
        } else {
            TestRecordDaoHelper.getInstance().updateSyncStateByRecordid(testRecord.getId(), "1");
        }
        syncTestOperationCount.incrementAndGet();
        syncTestOperation(unSyncPaperList, unSyncRecordList, callback, token);

    }

    /**
     * 回调:成功true失败false
     */
    public interface Callback {
        void execute(boolean mgr);
    }

    /**
     * Uploads every stored track row; an empty or null list reports true at once.
     */
    public void syncTrackLog(final Callback callback) {
        List<Track> trackList = TrackDaoHelper.getInstance().getAllData();
        if (trackList != null && trackList.size() != 0) {
            syncTrackLogCount.set(0);
            syncSingleTrackLog(trackList, callback);
        } else {
            callback.execute(true);
        }
    }


    private void syncSingleTrackLog(final List<Track> trackList, final Callback callback) {
        if (syncTrackLogCount.get() == trackList.size()) {
            callback.execute(true);
            return;
        }

        Log.d("######", "同步第" + (syncTrackLogCount.get() + 1) + "个埋点记录");

        final Track track = trackList.get(syncTrackLogCount.get());
        // Uses AppContext's token instead of the login bean's, and sends the extra data rebuilt by
        // parseExtraData, or null when there is none.
        RequestSender.uploadTrackLog(AppContext.getToken(), track.getRecorduuid(), track.getObjuuid(), track.getClsid(), track
                .getSubjectdesc(), track.getOpetime(), track.getActionid(), parseExtraData(track.getExtradata()),
                new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {

                    @Override
                    public void onResult(JSONObject response) {
                        // The index advances and the row is deleted on either kind of response
                        // before the next track is sent.
                        syncTrackLogCount.incrementAndGet();
                        TrackDaoHelper.getInstance().deleteData(track.getId());
                        syncSingleTrackLog(trackList, callback);
                    }

                    @Override
                    public void onResult(String responseArray) {
                        syncTrackLogCount.incrementAndGet();
                        TrackDaoHelper.getInstance().deleteData(track.getId());
                        syncSingleTrackLog(trackList, callback);
                    }

                    @Override
                    public void onError() {
                        // The chain stops; this track and the rest stay stored for a later
                        // syncTrackLog.
                        if (callback != null) callback.execute(false);
                    }
                }));
    }
}
