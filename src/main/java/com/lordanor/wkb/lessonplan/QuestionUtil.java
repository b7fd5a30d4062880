/*
 * Converts locally stored question data into the type codes and answer forms used for tests, and
 * picks the questions for a test. Local type "10" maps to "01" and "20" to "02"; convertType sends
 * every other type to "03", while transformType keeps unmatched types unchanged.
 * getVVTestQuestions reads candidates through LessonQuestionDaoHelper, expands container questions
 * into their children and caps the result.
 */
package com.lordanor.wkb.lessonplan;

import com.lordanor.wkb.db.bean.LessonQuestion;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.dao.LessonQuestionDaoHelper;

import java.util.ArrayList;
import java.util.List;

public class QuestionUtil {

    /**
     * 将本地的题型改成与服务器通用
     *
     * @param questionType
     * @return
     */
    public static String convertType(String questionType) {
        // Switching on a null string throws NullPointerException, so questionType must be
        // non-null.
        switch (questionType) {
            case "10":
                return "01";
            case "20":
                return "02";
            default:
                return "03";
        }
    }

    /**
     * vv老师发起测试时，获取10道题目，如果是同一题型则获取99道
     *
     * @param fileid
     * @param lesid
     * @return
     */
    public static List<LessonQuestion> getVVTestQuestions(String fileid, String lesid) {
        List<LessonQuestion> list = LessonQuestionDaoHelper.getInstance().queryForTest(fileid, lesid);
        if (list != null && list.size() > 0) {
            List<LessonQuestion> questionList = new ArrayList<>();
            // 需要把文本类型和复合类型的画面展开一下
            for (int i = 0; i < list.size(); i++) {
                LessonQuestion lq = list.get(i);
                // Types "60" and "70" are replaced by their children from queryByParent, so the
                // type check and cap below work on the expanded list, not the original rows.
                if (lq.getQuestiontype().equals("60") || lq.getQuestiontype().equals("70")) {// 文本类型、复合类型
                    List<LessonQuestion> temp = LessonQuestionDaoHelper.getInstance().queryByParent(fileid, lq.getTlid(), lesid);
                    if (temp != null) {
                        questionList.addAll(temp);
                    }
                } else {
                    questionList.add(lq);
                }
            }
            if (questionList.isEmpty()) {
                return null;
            }
            // 获取题目列表中是否有不同类型的题目
            boolean isSameType = true;
            String questionType = questionList.get(0).getQuestiontype();
            for (int i = 0; i < questionList.size(); i++) {
                LessonQuestion lq = questionList.get(i);
                if (!lq.getQuestiontype().equals(questionType)) {
                    isSameType = false;
                    break;
                }
            }
            List<LessonQuestion> testQuestList = new ArrayList<>();
            int maxCount = 10;
            // Example: 150 questions all of type "10" yield the first 99; 12 questions of mixed
            // types yield the first 10; 4 questions yield all 4 either way.
            if (isSameType) {
                maxCount = questionList.size() > 99 ? 99 : questionList.size();
            } else {
                maxCount = questionList.size() > 10 ? 10 : questionList.size();
            }
            for (int i = 0; i < maxCount; i++) {
                testQuestList.add(questionList.get(i));
            }
            return testQuestList;
        }
        // null is returned both when the query finds nothing and when expansion leaves an empty
        // list.
        return null;
    }

    /**
     * 判断题目是否属于同一类型
     *
     * @param questList
     * @return
     */
    public static boolean isQuestionAllTheSame(List<LessonQuestion> questList) {
        boolean result = true;
        // Reads element 0, so the list must be non-empty; sendStartMsg checks this before calling.
        String type = questList.get(0).getQuestiontype();
        for (int i = 0; i < questList.size(); i++) {
            if (!questList.get(i).getQuestiontype().equals(type)) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static TeachQuestion transform(LessonQuestion question) {
        TeachQuestion data = new TeachQuestion();
        data.setQuestid(question.getTlid() + "");
        data.setType(transformType(question.getQuestiontype()));
        data.setCorrect(transformCorrect(question));
        // choiceoptionnum must hold a decimal integer string, or parseInt throws
        // NumberFormatException.
        data.setOptionnum(Integer.parseInt(question.getChoiceoptionnum()));
        return data;
    }

    public static String transformCorrect(LessonQuestion question) {
        String questionType = question.getQuestiontype();
        String answer = question.getTorfanswer();
        // Choice types "10" and "20" return the stored choice answer; type "30" maps torfanswer
        // "10" to "T" and anything else to "F"; every other type yields "T".
        boolean isChoice = ("10".equals(questionType) || "20".equals(questionType));
        boolean isJudge = ("30".equals(questionType));
        if (isChoice) {
            return question.getChoiceanswer();
        } else if (isJudge) {
            if ("10".equals(answer)) { // 正确
                return "T";
            } else { // 错误
                return "F";
            }
        }
        return "T";
    }

    public static String transformType(String type) {
        if ("10".equals(type)) {
            return "01";
        } else if ("20".equals(type)) {
            return "02";
        } else if ("30".equals(type)) {
            return "03";
        }
        return type;
    }

}
