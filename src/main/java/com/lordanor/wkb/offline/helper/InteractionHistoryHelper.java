/*
 * Builds one history list from an owner's practice records and test papers, optionally limited to
 * one class, and merges the two by start time. Each record or paper becomes a HistoryBean with
 * counts, a start time and a formatted duration.
 */
package com.lordanor.wkb.offline.helper;

import android.text.TextUtils;

import com.lordanor.wkb.db.bean.TestPaper;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.TestPaperDaoHelper;
import com.lordanor.wkb.db.dao.TestRecordDaoHelper;
import com.lordanor.wkb.offline.entity.HistoryBean;
import com.lordanor.wkb.offline.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

// TODO 优化
public class InteractionHistoryHelper {

    public HistoryBean createNewHistroyBean(TestPaper testPaper) {
        HistoryBean historyBean = new HistoryBean();
        // Paper type "02" is shown as history type "03", while "01" and "04" keep their codes; any
        // other paper type leaves the history type unset.
        if ("02".equals(testPaper.getPapertype())) {
            historyBean.setType("03");
        } else if ("01".equals(testPaper.getPapertype())) {
            historyBean.setType("01");
        } else if("04".equals(testPaper.getPapertype())){
            historyBean.setType("04");
        }
        historyBean.setCorrectnum(testPaper.getCorrectnum());
        historyBean.setAllnum(testPaper.getAllnum());
        historyBean.setAnswernum(testPaper.getAnswernum());
        // The duration is end minus start in milliseconds, formatted by TimeUtils.
        String duration = TimeUtils.formatTime(TimeUtils.toDate(testPaper.getEndtime()).getTime() - TimeUtils.toDate(testPaper.getStarttime()).getTime());
        historyBean.setDuration(duration);
        historyBean.setStarttime(TimeUtils.toDate(testPaper.getStarttime()).getTime());
        historyBean.setRecordid(0L);
        // The question count is the number of comma-separated ids; for example "5,8,9" gives 3,
        // and because split drops trailing empty parts, "5,8," gives 2.
        int questCount = TextUtils.isEmpty(testPaper.getQuestions()) ? 0 : testPaper.getQuestions().split(",").length;
        historyBean.setQuestcount(questCount);
        historyBean.setPaperid(testPaper.getId());
        historyBean.setPapertype(testPaper.getPapertype());
        return historyBean;
    }

    public HistoryBean createNewHistroyBean(TestRecord testRecord) {
        HistoryBean historyBean = new HistoryBean();
        // Practice records use type "02", keep their own id as the record id, and have no paper id
        // or question count.
        historyBean.setType("02");
        historyBean.setCorrectnum(testRecord.getCorrectnum());
        historyBean.setAllnum(testRecord.getAllnum());
        historyBean.setAnswernum(testRecord.getAnswernum());
        String duration = TimeUtils.formatTime(TimeUtils.toDate(testRecord.getEndtime()).getTime() - TimeUtils.toDate(testRecord.getStarttime()).getTime());
        historyBean.setDuration(duration);
        historyBean.setStarttime(TimeUtils.toDate(testRecord.getStarttime()).getTime());
        historyBean.setRecordid(testRecord.getId());
        historyBean.setQuestcount(0);
        historyBean.setPaperid(0L);
        return historyBean;
    }

    public List<HistoryBean> queryAllTestRecord(int ownerId, int clsid) {
        // 练习记录
        List<TestRecord> recordList;
        List<HistoryBean> recordBeans = new ArrayList<>();
        TestRecordDaoHelper recordHelper = TestRecordDaoHelper.getInstance();
        // A clsid of 0 queries across all of the owner's classes.
        if (clsid == 0) {
            recordList = recordHelper.queryByOwnerid(ownerId);
        } else {
            recordList = recordHelper.queryByOwneridAndClsid(ownerId, clsid);
        }
        if (recordList != null && recordList.size() > 0) {
            for (int i = 0; i < recordList.size(); i++) {
                TestRecord record = recordList.get(i);
                HistoryBean tempBean = createNewHistroyBean(record);
                recordBeans.add(tempBean);
            }
        }
        // 考试记录
        List<TestPaper> testPapers;
        List<HistoryBean> papersBeans = new ArrayList<>();
        if (clsid == 0) {
            testPapers = TestPaperDaoHelper.getInstance().queryByOwnerid(ownerId);
        } else {
            testPapers = TestPaperDaoHelper.getInstance().queryByOwneridAndClsid(ownerId, clsid);
        }
        if (testPapers != null && testPapers.size() > 0) {
            for (int i = 0; i < testPapers.size(); i++) {
                TestPaper testPaper = testPapers.get(i);
                HistoryBean tempBean = createNewHistroyBean(testPaper);
                papersBeans.add(tempBean);
            }
        }
        // 综合排序
        List<HistoryBean> allList = new ArrayList<>();
        // When there are no practice records, the paper beans are returned as they are, after the
        // empty record list.
        if (recordBeans.size() == 0 || recordBeans.size() == 0) {
            allList.addAll(recordBeans);
            allList.addAll(papersBeans);
            return allList;
        }
        // Papers are woven into recordBeans in place. A paper starting no earlier than the record
        // at position i is removed from papersBeans and inserted at i, and at the last record
        // position an earlier paper is appended instead. Both lists change size during these
        // loops.
        for (int i = 0; i < recordBeans.size(); i++) {
            for (int j = 0; j < papersBeans.size(); j++) {
                HistoryBean paper = papersBeans.get(j);
                HistoryBean record = recordBeans.get(i);
                if (paper.getStarttime() >= record.getStarttime()) {
                    HistoryBean historyBean = papersBeans.remove(j);
                    recordBeans.add(i, historyBean);
                } else {
                    if (i == recordBeans.size() - 1) {
                        HistoryBean historyBean = papersBeans.remove(j);
                        recordBeans.add(historyBean);
                    }
                }
            }
        }
        // The returned list is recordBeans itself, now holding the woven-in papers.
        allList = recordBeans;
        return allList;
    }
}
