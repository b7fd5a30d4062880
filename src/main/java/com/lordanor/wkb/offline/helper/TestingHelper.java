/*
 * Collects the answers sent in during a live test for one class and saves them as a test record.
 * The constructor loads the class roster, and handleAnswerJson keeps the latest valid answer for
 * each card id in mCacheAnswers. endTest then writes one TestRecord plus one TestAnswer per roster
 * member and uploads them when the network is up. Answers from cards not on the roster are
 * dropped, and a card that answers twice keeps only its later answer.
 */
package com.lordanor.wkb.offline.helper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.bean.TestAnswer;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.db.dao.TestAnswerDaoHelper;
import com.lordanor.wkb.db.dao.TestRecordDaoHelper;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.NetworkUtils;
import com.lordanor.wkb.offline.entity.gson.TestSyncTypeAdapter;
import com.lordanor.wkb.offline.utils.TimeUtils;

import app.config.RequestSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestingHelper {

    private static final String TAG = "TestingHelper";

    /**
     * Holds the latest accepted answer for each card id; its size is the answered count that
     * endTest stores.
     */
    private Map<String, AnswerBean> mCacheAnswers = new HashMap<>();

    private List<TeachClazzMember> teachClazzMembers;

    /**
     * Stays -1 until endTest stores the id of the inserted record.
     */
    private long recordid = -1;

    public TestingHelper(int clsid) {
        teachClazzMembers = TeachClazzMemberDaoHelper.getInstance().queryByClazz(clsid);
    }

    /**
     * Keeps the entries whose first char minus 'A' is below optionNum, then joins them with commas
     * and splits again to build the array. Example: optionNum 4 and ["A","E","C"] give ["A","C"].
     * Returns null when nothing passes. Each entry must be non-empty, since its first char is
     * read.
     */
    private String[] checkAnswer(String[] answer, int optionNum) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < answer.length; i++) {
            String s = answer[i];
            if (s.toCharArray()[0] - 'A' < optionNum) {
                sb.append(s + ",");
            }
        }
        if (!TextUtils.isEmpty(sb)) {
            return sb.substring(0, sb.lastIndexOf(",")).toString().split(",");
        } else {
            return null;
        }
    }

    /**
     * Sorts both arrays in place, so stored answers end up in letter order and the caller's
     * corrects array is reordered too.
     */
    private boolean checkIsRightAnswer(String[] answer, String[] corrects) {
        Arrays.sort(answer);
        Arrays.sort(corrects);
        return Arrays.equals(answer, corrects);
    }

    /**
     * Returns false for an empty card id or one that no roster member holds.
     */
    private boolean findMemberByCardId(String cardid) {
        for (TeachClazzMember teachClazzMember : teachClazzMembers) {
            if (!TextUtils.isEmpty(cardid) && cardid.equals(teachClazzMember.getCardid())) {
                return true;
            }
        }
        return false;
    }

    private AnswerBean getAnswerBeanByCardId(String cardid) {
        for (String key : mCacheAnswers.keySet()) {
            if (cardid.equals(key)) {
                return mCacheAnswers.get(key);
            }
        }
        return null;
    }

    /**
     * Counts the cached answers marked right when they were received.
     */
    private Integer getCorrectNum() {
        int num = 0;
        List<AnswerBean> answerBeanList = new ArrayList<AnswerBean>(mCacheAnswers.values());

        for (int i = 0; i < answerBeanList.size(); i++) {
            AnswerBean answerBean = answerBeanList.get(i);
            if (answerBean.isIsright()) {
                num++;
            }
        }
        return num;
    }

    /**
     * Returns the first roster member holding the card, or null if there is none or the roster is
     * empty.
     */
    private TeachClazzMember getTeaClassMemberByCardid(String cardid) {
        if (teachClazzMembers == null || teachClazzMembers.size() == 0) {
            return null;
        } else {
            for (int i = 0; i < teachClazzMembers.size(); i++) {
                TeachClazzMember teachClazzMember = teachClazzMembers.get(i);

                if (cardid.equals(teachClazzMember.getCardid())) {
                    return teachClazzMember;
                }
            }
            return null;
        }
    }

    private void syncSingle(final TestRecord testRecord, List<TestAnswer> testAnswers,
                            String questiontype) {
        // When offline, nothing is sent and the record keeps sync state "0".
        if (!NetworkUtils.isNetworkConnected(BaseApplication.context())) {
            return;
        }
        // TestSyncTypeAdapter decides how each TestAnswer is written into the uploaded JSON.
        Gson gson = new GsonBuilder().registerTypeAdapter(TestAnswer.class,
                new TestSyncTypeAdapter()).create();

        RequestSender.syncTestRecord(
                AppContext.getToken(),
                testRecord.getQuestid().intValue(),
                testRecord.getUuid(),
                testRecord.getClsid(),
                testRecord.getStarttime(),
                testRecord.getEndtime(),
                testRecord.getAllnum().intValue(),
                testRecord.getAnswernum(),
                testRecord.getCorrectnum(),
                gson.toJson(testAnswers),
                questiontype,
                "", "", "", "",
                new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
                    // Only a JSON response marks the record as uploaded; a string response or an
                    // error leaves it at "0".
                    @Override
                    public void onResult(JSONObject response) {
                        // 标记上传成功
                        TestRecordDaoHelper
                                .getInstance()
                                .updateSyncStateByRecordid(testRecord.getId(), "1");
                    }

                    @Override
                    public void onResult(String response) {

                    }

                    @Override
                    public void onError() {

                    }
                }));
    }

    public long endTest(int classid, int questionid, String questiontype, long starttime, long
            endtime) {
        //测验表
        TestRecord testRecord = new TestRecord();
        // The total comes from a database count for the class, while the answer rows below come
        // from the roster loaded in the constructor.
        testRecord.setAllnum(getMemberCountByClsid(classid));
        testRecord.setAnswernum(mCacheAnswers.size());
        testRecord.setClsid(classid);
        testRecord.setCorrectnum(getCorrectNum());
        testRecord.setQuestid(questionid);
        testRecord.setStarttime(TimeUtils.getStringByFormat(starttime, TimeUtils.dateFormatYMDHMS));
        testRecord.setEndtime(TimeUtils.getStringByFormat(endtime, TimeUtils.dateFormatYMDHMS));
        testRecord.setOwnerid(BaseApplication.getLoginUserBean().getUserid());
        // "0" means not yet uploaded; syncSingle sets "1" on success.
        testRecord.setSyncstate("0");
        testRecord.setUuid(UUID.randomUUID().toString());      //唯一标识
        testRecord.setPaperid(0L);
        TestRecordDaoHelper.getInstance().addData(testRecord);
        // The new row's id is read back as the last inserted id, so no other insert may run
        // between these two calls.
        Long id = TestRecordDaoHelper.getInstance().queryLastInsertId();

        List<TestAnswer> testAnswerList = new ArrayList<>();
        // Every roster member gets a row, whether or not they answered.
        for (int i = 0; i < teachClazzMembers.size(); i++) {
            TeachClazzMember teachClazzMember = teachClazzMembers.get(i);
            TestAnswer testAnswer = new TestAnswer();
            testAnswer.setRecordid(id);
            testAnswer.setPaperid(0L);
            testAnswer.setUsername(teachClazzMember.getUsername());
            testAnswer.setUserid(teachClazzMember.getUserid());
            testAnswer.setQuestid(questionid);
            AnswerBean answerBean;
            // A member with no card, or no cached answer for that card, is stored with an empty
            // answer and status "01"; a member with an answer gets status "10".
            if (TextUtils.isEmpty(teachClazzMember.getCardid())
                    || (answerBean = getAnswerBeanByCardId(teachClazzMember.getCardid())) == null) {
                testAnswer.setAnswer("");
                testAnswer.setCreatetime("");
                testAnswer.setStatus("01");
            } else {
                String[] ansarr = answerBean.getAnswers();
                StringBuilder sb = new StringBuilder();
                // Joins the options with commas: ["A","C"] becomes "A,C".
                for (int j = 0; j < ansarr.length; j++) {
                    sb.append(j == ansarr.length - 1 ? ansarr[j] : ansarr[j] + ",");
                }
                testAnswer.setAnswer(sb.toString());
                testAnswer.setCreatetime(answerBean.getCreatetime());
                testAnswer.setStatus("10");
            }
            // 保存
            TestAnswerDaoHelper.getInstance().addData(testAnswer);
            testAnswerList.add(testAnswer);
        }

        // Set before the upload, so getRecordid works whether or not the upload succeeds.
        recordid = id;
        syncSingle(testRecord, testAnswerList, questiontype);

        return recordid;
    }

    public int getAllNum() {
        return teachClazzMembers.size();
    }

    public int getAnswerNum() {
        return mCacheAnswers.size();
    }

    public int getMemberCountByClsid(int clsid) {
        return TeachClazzMemberDaoHelper.getInstance().countByClsid(clsid);
    }

    public long getRecordid() {
        return recordid;
    }

    /**
     * Returns true only when the answer is stored. It expects JSON with a "cardid", an "id" that
     * must be present but whose value is ignored, and an "answer" array. A missing field, or an
     * answer that isn't an array, raises JSONException and returns false.
     */
    public boolean handleAnswerJson(String answerJson, String[] corrects, int optionNum) {
        String cardid;
        try {
            JSONObject jsonObject = new JSONObject(answerJson);
            cardid = jsonObject.getString("cardid");

            jsonObject.getString("id");
            JSONArray jsonArray = jsonObject.getJSONArray("answer");
            String[] answer = new String[jsonArray.length()];
            // An empty answer array is ignored.
            if (jsonArray == null || jsonArray.length() == 0) {
                return false;
            }

            //卡号一致的情况下
            if (!findMemberByCardId(cardid)) {
                return false;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                answer[i] = jsonArray.getString(i);
            }
            //确保答案不超过选项最大上限，才算答题
            String[] answers = checkAnswer(answer, optionNum);
            if (answers == null) {
                return false;
            }
            //添加或修改答案集
            if (mCacheAnswers.get(cardid) == null) {
                // A card's first answer creates its bean; later answers overwrite the options, the
                // result and the time.
                mCacheAnswers.put(cardid, new AnswerBean());
            }
            AnswerBean tempAnswerBean = mCacheAnswers.get(cardid);
            tempAnswerBean.setCardid(cardid);
            tempAnswerBean.setAnswers(answers);
            // Correctness is fixed here, against the corrects passed in with this answer.
            tempAnswerBean.setIsright(checkIsRightAnswer(answers, corrects));
            tempAnswerBean.setCreatetime(TimeUtils.getStringByFormat(System.currentTimeMillis(),
                    TimeUtils.dateFormatYMDHMS));
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Holds one card's latest valid answer, whether it was right, and the time it was received.
     */
    private class AnswerBean {
        private String[] answers;

        private String cardid;

        private String createtime;
        private boolean isright;

        public String[] getAnswers() {
            return answers;
        }

        public String getCardid() {
            return cardid;
        }

        public String getCreatetime() {
            return createtime;
        }

        public boolean isIsright() {
            return isright;
        }

        public void setAnswers(String[] answers) {
            this.answers = answers;
        }

        public void setCardid(String cardid) {
            this.cardid = cardid;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setIsright(boolean isright) {
            this.isright = isright;
        }
    }
}
