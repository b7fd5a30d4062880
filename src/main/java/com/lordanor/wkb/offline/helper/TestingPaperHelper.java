/*
 * Collects students' answer-card submissions for a list of questions in memory during a class
 * test. When the test ends, it writes one paper row, one record per question and one answer row
 * per class member to the local database, and for normal papers it also uploads them.
 * handleAnswerJson fills mCacheAnswers keyed by question index and then by card id, and the
 * counting methods and endTest read that cache. The class roster is loaded in the constructor; it
 * limits which cards are accepted and sets how many answer rows endTest writes. destroy clears the
 * cache and roster, so it belongs after endTest.
 */
package com.lordanor.wkb.offline.helper;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TestAnswer;
import com.lordanor.wkb.db.bean.TestPaper;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.db.dao.TeachQuestionDaoHelper;
import com.lordanor.wkb.db.dao.TestAnswerDaoHelper;
import com.lordanor.wkb.db.dao.TestPaperDaoHelper;
import com.lordanor.wkb.db.dao.TestRecordDaoHelper;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.NetworkUtils;
import com.lordanor.wkb.offline.entity.gson.TestSyncTypeAdapter;
import com.lordanor.wkb.offline.utils.TimeUtils;

import app.config.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能：处理考试有关逻辑
 *
 */
public class TestingPaperHelper {

	private static final String TAG = "TestingPaperHelper";

	/**
	 * Returned by getPaperid until endTest has stored a paper.
	 */
	public static final long INVALID_PAPER_ID = -1;

	private List<TeachClazzMember> teachClazzMembers;
	private List<TeachQuestion> teachQuestions;
	private long paperid = INVALID_PAPER_ID;

	/**
	 * Maps question index (bignum) to card id to that card's latest answer. A repeated submission
	 * from the same card for the same question overwrites the earlier one, so each card counts at
	 * most once per question.
	 */
	private Map<Integer, Map<String, AnswerBean>> mCacheAnswers = new HashMap<>();

	/**
	 * The roster is queried once here. The order of teachQuestions defines the bignum index used
	 * by every method below.
	 */
	public TestingPaperHelper(int clsid, List<TeachQuestion> teachQuestions) {
		this.teachQuestions = teachQuestions;
		this.teachClazzMembers = TeachClazzMemberDaoHelper.getInstance().queryByClazz(clsid);
	}

	/**
	 * After this call, getNumByBigNum, getAllNum and getAnswerNum return 0, while handleAnswerJson
	 * and endTest still need the cache and roster.
	 */
	public void destroy() {
		if (null != mCacheAnswers) {
			mCacheAnswers.clear();
			mCacheAnswers = null;
		}

		if (null != teachClazzMembers) {
			teachClazzMembers.clear();
			teachClazzMembers = null;
		}
	}

	/**
	 * Stores one card submission with the keys cardid, bignum, smallnum and answer, and returns
	 * true only when the answer is cached. It rejects an empty answer array, a bignum past the end
	 * of the question list, a null question and a card not on the roster. smallnum must be
	 * present, or getInt throws and the method returns false, but its value is not used.
	 */
	public boolean handleAnswerJson(String value) {
		Log.i(TAG, value);
		try {
			JSONObject jsonObject = new JSONObject(value);
			String cardid = jsonObject.getString("cardid");
			int bignum = jsonObject.getInt("bignum");
			jsonObject.getInt("smallnum");

			JSONArray jsonArray = jsonObject.getJSONArray("answer");
			String answers[] = new String[jsonArray.length()];
			if (jsonArray == null || jsonArray.length() == 0) {
				Log.i(TAG, "answer为空");
				return false;
			}

			// With 3 questions the valid indexes are 0 to 2, so bignum 3 is rejected here.
			if (bignum > teachQuestions.size() - 1) {
				Log.i(TAG, "bignum大于teachQuestions的个数");
				return false;
			}

			TeachQuestion teachQuestion = teachQuestions.get(bignum);
			if (teachQuestion == null) {
				Log.i(TAG, "teachQuestion为空");
				return false;
			}

			if (!findMemberByCardId(cardid)) {
				Log.i(TAG, "findMemberByCardId为空");
				return false;
			}

			for (int i = 0; i < jsonArray.length(); i++) {
				answers[i] = jsonArray.getString(i);
			}

			// The question's option count is passed along. A null result skips the caching block
			// and the method returns false.
			answers = Utils.filterAnswer(answers, teachQuestion.getOptionnum());

			if (answers != null) {
				if (mCacheAnswers.get(bignum) == null) {
					Map<String, AnswerBean> answer = new HashMap<>();
					mCacheAnswers.put(bignum, answer);
				}
				if (mCacheAnswers.get(bignum).get(cardid) == null) {
					AnswerBean answerBean = new AnswerBean();
					mCacheAnswers.get(bignum).put(cardid, answerBean);
				}

				AnswerBean answerBean = mCacheAnswers.get(bignum).get(cardid);
				answerBean.setAnswers(answers);
				answerBean.setCardid(cardid);
				// The correct answer is kept as one comma-separated string and split before
				// comparing, so "A,C" becomes ["A","C"].
				answerBean.setIsright(Utils.compareArray(answers, teachQuestion.getCorrect().split(",")));
				answerBean.setCreatetime(
						TimeUtils.getStringByFormat(System.currentTimeMillis(), TimeUtils.dateFormatYMDHMS));
				answerBean.setQuestid(teachQuestion.getQuestid());

				// The question's answernum becomes the number of distinct cards that answered it,
				// not the number of submissions.
				teachQuestion.setAnswernum(mCacheAnswers.get(bignum).size());
				Log.i(TAG, "处理答案成功");
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Returns the number of distinct cards cached for the question at this index, or 0 when there
	 * are none or after destroy.
	 */
	public int getNumByBigNum(int bignum) {
		if (null == mCacheAnswers)
			return 0;
		Map<String, AnswerBean> map = mCacheAnswers.get(bignum);

		return map == null ? 0 : map.size();
	}

	/**
	 * Returns the roster size, which is the number of expected answerers per question.
	 */
	public int getAllNum() {
		return teachClazzMembers == null ? 0 : teachClazzMembers.size();
	}

	/**
	 * Adds up the distinct cards per answered question. For example, 5 cards on question 0 and 3
	 * on question 1 give 8.
	 */
	public int getAnswerNum() {
		int answernum = 0;
		if (mCacheAnswers == null || mCacheAnswers.size() == 0) {
			return answernum;
		}
		Iterator<Integer> it = mCacheAnswers.keySet().iterator();
		while (it.hasNext()) {
			int key = it.next();
			answernum += getAnswerNumByIndex(key);
		}

		Log.i(TAG, "getAnswerNum=" + answernum);
		return answernum;
	}

	/**
	 * Uses paper type "02", the type that is marked for sync and uploaded.
	 */
	public long endTest(int classid, long start, long end) {
		return endTest(classid, start, end, "02");
	}

	/**
	 * Persists the test results and returns the new paper's database id, which is also kept in
	 * paperid. The cache must already hold the submissions, and destroy must not have run.
	 */
	public long endTest(int classid, long start, long end, String papertype) {
		TestPaper testPaper = new TestPaper();
		testPaper.setStarttime(TimeUtils.getStringByFormat(start, TimeUtils.dateFormatYMDHMS));
		testPaper.setEndtime(TimeUtils.getStringByFormat(end, TimeUtils.dateFormatYMDHMS));
		testPaper.setQuestions(getQuestionIds());
		testPaper.setTitle(
				String.format(BaseApplication.context().getString(R.string.testing_paper_title),
						TimeUtils.getStringByFormat(start, TimeUtils.dateFormatYMDHMSprit), teachQuestions.size()));
		// Counts every possible answer. For example, 40 members and 5 questions give 200.
		testPaper.setAllnum(teachClazzMembers.size() * teachQuestions.size());
		testPaper.setAnswernum(getAnswerNum());
		testPaper.setCorrectnum(getCorrectNum());
		testPaper.setClsid(classid);
		testPaper.setOwnerid(BaseApplication.getLoginUserBean().getUserid());
		// 只有正常的试卷才会同步
		testPaper.setSyncstate("02".endsWith(papertype) ? "0" : "1");
		// A fresh UUID identifies the paper to the server, and every record upload refers back to
		// it.
		testPaper.setUuid(UUID.randomUUID().toString());
		testPaper.setPapertype(papertype);

		TestPaperDaoHelper.getInstance().addData(testPaper);

		Log.i(TAG, "生成试卷记录成功");

		Long recordId;
		// The id is read back as the last inserted id, so the paper insert must come directly
		// before this query.
		Long paperId = TestPaperDaoHelper.getInstance().queryLastInsertId();
		List<TestRecord> testRecords = new ArrayList<>();
		// recordId=<List<answers>>
		Map<Long, List<TestAnswer>> answerList = new HashMap<>();
		// Writes one record per question in list order, so index i matches the bignum used in the
		// cache.
		for (int i = 0; i < teachQuestions.size(); i++) {
			TestRecord testRecord = new TestRecord();
			testRecord.setPaperid(paperId);
			testRecord.setAllnum(teachClazzMembers.size());
			testRecord.setAnswernum(getAnswerNumByIndex(i));
			testRecord.setClsid(classid);
			testRecord.setCorrectnum(getCorrectNumByIndex(i));
			testRecord.setQuestid(Integer.valueOf(teachQuestions.get(i).getQuestid()));
			testRecord.setStarttime(TimeUtils.getStringByFormat(start, TimeUtils.dateFormatYMDHMS));
			testRecord.setEndtime(TimeUtils.getStringByFormat(end, TimeUtils.dateFormatYMDHMS));
			testRecord.setOwnerid(BaseApplication.getLoginUserBean().getUserid());
			// 只有正常的试卷才会同步
			testRecord.setSyncstate("02".endsWith(papertype) ? "0" : "1");
			testRecord.setUuid(UUID.randomUUID().toString());
			testRecord.setPapertype(papertype);

			TestRecordDaoHelper.getInstance().addData(testRecord);
			testRecords.add(testRecord);
			// The record id read back here keys answerList, and the sync step later looks answers
			// up by it.
			recordId = TestRecordDaoHelper.getInstance().queryLastInsertId();

			Log.i(TAG, "生成" + teachQuestions.get(i).getQuestid() + "答题记录成功");
			List<TestAnswer> testAnswerList = new ArrayList<>();
			// Every roster member gets an answer row, even with no card or no answer. Status "01"
			// marks no answer and "10" marks an answer.
			for (int j = 0; j < teachClazzMembers.size(); j++) {
				TeachClazzMember teachClazzMember = teachClazzMembers.get(j);
				TestAnswer testAnswer = new TestAnswer();
				testAnswer.setRecordid(recordId);
				testAnswer.setPaperid(paperId);
				testAnswer.setUsername(teachClazzMember.getUsername());
				testAnswer.setUserid(teachClazzMember.getUserid());
				testAnswer.setQuestid(Integer.valueOf(teachQuestions.get(i).getQuestid()));
				testAnswer.setPapertype(papertype);
				// 有答题卡时查找该学生的答案
				if (!TextUtils.isEmpty(teachClazzMember.getCardid())) {
					AnswerBean answerBean = getAnswerBeanByCardIdAndBigNum(i, teachClazzMember.getCardid());
					if (answerBean == null) {
						testAnswer.setAnswer("");
						testAnswer.setCreatetime("");
						testAnswer.setStatus("01");
					} else {
						String[] answers = answerBean.getAnswers();
						StringBuilder sBuilder = new StringBuilder();
						// Joins the answers with commas. For example, ["A","C"] becomes "A,C".
						for (int k = 0; k < answers.length; k++) {
							if (k == answers.length - 1) {
								sBuilder.append(answers[k]);
							} else {
								sBuilder.append(answers[k] + ",");
							}
						}
						testAnswer.setAnswer(sBuilder.toString());
						testAnswer.setCreatetime(answerBean.getCreatetime());
						testAnswer.setStatus("10");
					}
				} else {
					testAnswer.setAnswer("");
					testAnswer.setCreatetime("");
					testAnswer.setStatus("01");
				}

				TestAnswerDaoHelper.getInstance().addData(testAnswer);
				testAnswerList.add(testAnswer);

			}

			answerList.put(recordId, testAnswerList);
			Log.i(TAG, "生成学生答题记录成功");
		}

		// paperid is set only after all rows for the paper have been written.
		paperid = paperId;

		// A paper of type "02" is uploaded here; other types such as "01" are stored with
		// syncstate "1" and not uploaded.
		if ("02".endsWith(papertype)) {
			syncSinglePaper(testPaper, testRecords, answerList);
		}

		return paperId;
	}

	/**
	 * Returns the same count as getNumByBigNum, with logging, and is used for per-record totals
	 * and for getAnswerNum.
	 */
	private int getAnswerNumByIndex(int index) {
		if (null == mCacheAnswers || mCacheAnswers.size() == 0)
			return 0;
		Map<String, AnswerBean> stringAnswerBeanMap = mCacheAnswers.get(index);
		if (null == stringAnswerBeanMap)
			return 0;
		Log.i(TAG, "getAnswerNumByIndex=" + stringAnswerBeanMap.size());
		return stringAnswerBeanMap.size();
	}

	public long getPaperid() {
		return paperid;
	}

	/**
	 * An empty or null cardid never matches, even against a member whose card id is also empty.
	 */
	private boolean findMemberByCardId(String cardid) {
		for (TeachClazzMember teachClazzMember : teachClazzMembers) {
			if (!TextUtils.isEmpty(cardid) && cardid.equals(teachClazzMember.getCardid())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Scans the keys for an equal card id, which gives the same result as a direct lookup by
	 * cardid in the inner map.
	 */
	private AnswerBean getAnswerBeanByCardIdAndBigNum(int bignum, String cardid) {
		if (null == mCacheAnswers || mCacheAnswers.size() == 0)
			return null;
		Map<String, AnswerBean> stringAnswerBeanMap = mCacheAnswers.get(bignum);
		if (null == stringAnswerBeanMap)
			return null;
		for (String cardidt : stringAnswerBeanMap.keySet()) {
			if (cardid.equals(cardidt))
				return stringAnswerBeanMap.get(cardidt);
		}

		return null;
	}

	/**
	 * Counts correct answers over all questions by comparing each cached answer again, rather than
	 * reading the stored isright flag.
	 */
	private int getCorrectNum() {
		int total = 0;
		if (null == mCacheAnswers || mCacheAnswers.size() == 0)
			return total;
		Iterator<Integer> it = mCacheAnswers.keySet().iterator();
		while (it.hasNext()) {
			int key = it.next();
			total += getCorrectNumByIndex(key);
		}
		Log.i(TAG, "getCorrectNum=" + total);
		return total;
	}

	/**
	 * Builds a comma-separated id list, for example 11, 12 and 13 become "11,12,13". The trailing
	 * comma is cut off at the last separator.
	 */
	private String getQuestionIds() {
		if (teachQuestions == null || teachQuestions.size() == 0) {
			return "";
		}

		StringBuilder stringBuilder = new StringBuilder();
		for (TeachQuestion question : teachQuestions) {
			stringBuilder.append(question.getQuestid());
			stringBuilder.append(",");
		}

		String ids = stringBuilder.substring(0, stringBuilder.lastIndexOf(","));

		Log.i(TAG, "getQuestionIds=" + ids);
		return ids;
	}

	/**
	 * Counts the cards whose cached answers equal the split correct answer of the question at this
	 * index.
	 */
	private int getCorrectNumByIndex(int index) {
		int total = 0;
		if (null == mCacheAnswers || mCacheAnswers.size() == 0)
			return total;
		Map<String, AnswerBean> stringAnswerBeanMap = mCacheAnswers.get(index);
		Log.i(TAG, mCacheAnswers.toString());
		if (null != stringAnswerBeanMap && stringAnswerBeanMap.size() > 0) {
			for (String cardid : stringAnswerBeanMap.keySet()) {
				AnswerBean answerBean = stringAnswerBeanMap.get(cardid);
				TeachQuestion teachQuestion = teachQuestions.get(index);
				if (answerBean != null && teachQuestion != null
						&& Utils.compareArray(answerBean.getAnswers(), teachQuestion.getCorrect().split(","))) {
					total++;
				}
			}
		}

		Log.i(TAG, "key=" + index + "getCorrectNum=" + total);
		return total;
	}

	/**
	 * Holds one card's latest answer to one question. isright is set when the answer is submitted,
	 * but the totals are computed again from answers.
	 */
	public class AnswerBean {
		private String[] answers;
		private String cardid;
		private String questid;
		private boolean isright;
		private String createtime;

		public String[] getAnswers() {
			return answers;
		}

		public void setAnswers(String[] answers) {
			this.answers = answers;
		}

		public String getCardid() {
			return cardid;
		}

		public void setCardid(String cardid) {
			this.cardid = cardid;
		}

		public boolean isIsright() {
			return isright;
		}

		public void setIsright(boolean isright) {
			this.isright = isright;
		}

		public String getCreatetime() {
			return createtime;
		}

		public void setCreatetime(String createtime) {
			this.createtime = createtime;
		}

		public void setQuestid(String questid) {
			this.questid = questid;
		}

		public String getQuestid() {
			return questid;
		}
	}

	/**
	 * Returns without sending when there is no network, leaving the stored rows with syncstate
	 * "0". Record uploads start only after the server accepts the paper, because each record
	 * refers to the paper's UUID. onError and the string result do nothing.
	 */
	private void syncSinglePaper(final TestPaper testPaper, final List<TestRecord> testRecords,
			final Map<Long, List<TestAnswer>> answerList) {
		if (!NetworkUtils.isNetworkConnected(BaseApplication.context())) {
			return;
		}

		// The question count sent is the number of comma-separated ids stored on the paper, or 0
		// when there are none.
		RequestSender.addTestPaper(AppContext.getToken(), testPaper.getTitle(), testPaper.getUuid(),
				testPaper.getClsid(), testPaper.getStarttime(), testPaper.getEndtime(), testPaper.getAllnum(),
				testPaper.getAnswernum(), testPaper.getCorrectnum(),
				TextUtils.isEmpty(testPaper.getQuestions()) ? 0 : testPaper.getQuestions().split(",").length, "", "",
				"", new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
					@Override
					public void onResult(String result) {

					}

					@Override
					public void onResult(JSONObject jsonObject) {
						Log.i(TAG, jsonObject.toString() + "创建试卷成功");

						if (testRecords != null && testRecords.size() > 0) {
							Log.i(TAG, "paperid=" + testPaper.getId() + "===" + testRecords.toString());

							syncAllRecordInPaper(testPaper, testRecords, answerList);
						}
					}

					@Override
					public void onError() {

					}
				}));
	}

	/**
	 * Sends one request per record. Each record's answers come from answerList by its id, and its
	 * correct answer is read again from the database by questid, falling back to "" when the
	 * question is not found.
	 */
	private void syncAllRecordInPaper(final TestPaper testPaper, final List<TestRecord> testRecords,
			Map<Long, List<TestAnswer>> answerList) {
		Log.i(TAG, "同步试卷记录START");
		for (int i = 0; i < testRecords.size(); i++) {
			final TestRecord testRecord = testRecords.get(i);
			List<TestAnswer> testAnswers = answerList.get(testRecord.getId());
			List<TeachQuestion> teachQuestions = TeachQuestionDaoHelper.getInstance()
					.queryByQuestionId(testRecord.getQuestid());
			String correct = "";
			if (teachQuestions != null && teachQuestions.size() > 0) {
				correct = teachQuestions.get(0).getCorrect();
			}
			// Registering TestSyncTypeAdapter makes Gson serialize each TestAnswer through that
			// adapter.
			Gson gson = new GsonBuilder().registerTypeAdapter(TestAnswer.class, new TestSyncTypeAdapter()).create();
			RequestSender.addTestRecord(AppContext.getToken(), testRecord.getQuestid(), testRecord.getUuid(),
					testRecord.getClsid(), testRecord.getStarttime(), testRecord.getEndtime(), testRecord.getAllnum(),
					testRecord.getAnswernum(), testRecord.getCorrectnum(), gson.toJson(testAnswers), correct,
					testPaper.getUuid(), "", "", "",
					new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
						@Override
						public void onResult(String result) {

						}

						@Override
						public void onResult(JSONObject jsonObject) {
							Log.i(TAG, jsonObject.toString() + "recordId=" + testPaper.getId() + "同步试卷记录SUCCESS");

							// Only this record is marked as synced on success; the paper's
							// syncstate is not changed here.
							TestRecordDaoHelper.getInstance().updateSyncStateByRecordid(testRecord.getId(), "1");
						}

						@Override
						public void onError() {

						}
					}));

		}
	}

}
