/*
 * Turns classroom interaction steps (question selection, grab answer, picking people, rating,
 * timer and instant test) into tracking calls, using static state shared by all callers. Each
 * feature has a start method that sets interactionMode to that feature's code, makes a tracker of
 * that feature's type and opens its session with the class key, cursor and class UUID. The
 * feature's later methods forward to that tracker and return quietly while it is null; several
 * list-taking ones also return when the list is null. Starting a feature again replaces its
 * tracker, except for picking, which can keep it. Two helpers build Integer lists from arrays.
 */
package com.lordanor.wkb.interaction;

import com.lordanor.wkb.track.action.ExamTrack;
import com.lordanor.wkb.track.action.GroupTrack;
import com.lordanor.wkb.track.action.HomeworkTrack;
import com.lordanor.wkb.track.action.QuestionTrack;
import com.lordanor.wkb.track.action.ReportTrack;
import com.lordanor.wkb.track.action.ScoreTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * 课堂互动操作的埋点记录
 */
public class ClassroomInteraction {

    /**
     * Holds the code set by the most recently started feature (100, 110, 120, 130, 140 or 150). It
     * starts at 0, and no shown method clears it, so it keeps the last value after a feature's
     * events end.
     */
    private static int interactionMode; // 互动模式
    /**
     * Each tracker below stays null until its feature's start method runs, and is never set back
     * to null here. Events for a feature therefore keep going to its last session even after
     * another feature has started.
     */
    private static ScoreTrack pointRateController; // 点评
    private static ExamTrack pickController; // 选人

    private static QuestionTrack singleQuestionController; // 选题测

    private static HomeworkTrack grabController; // 抢答
    private static ReportTrack countdownController; // 计时
    private static GroupTrack soloPickController; // 立即测

    /**
     * Reports only the last start call: after startRate and then startTimerClick it returns 120,
     * not 110.
     */
    public static int getInteractionMode() {
        return interactionMode;
    }


    // 调试日志，当前不输出
    private static void logEvent(String event) {
    }

    /**
     * 【选题测】点击开始
     */
    public static void startQuestionSelection(String classpublickey, int cursor, String classUUID) {
        logEvent("选题测点击开始");

        // Only the mode switches here; the other features' trackers are kept as they are.
        interactionMode = 140;
        // A new tracker is made on every start, so explanations and answers recorded later belong
        // to this session only, and the previous question-selection tracker is dropped.
        singleQuestionController = new QuestionTrack();
        singleQuestionController.trackSession(classpublickey, cursor, classUUID);
    }

    /**
     * 【选题测】题目讲解
     */
    public static void lectureExplain(int questionNumber) {
        logEvent("选题测讲解");

        // If this is called before startQuestionSelection, the explanation is not recorded and
        // nothing is thrown.
        if (singleQuestionController == null) return;
        singleQuestionController.trackQuestion(questionNumber);

    }

    /**
     * 【选题测】答题结束
     */
    public static void endQuestionAnswer(List<Integer> groups, List<Integer> questions) {
        logEvent("选题测结束答题");

        // Null lists skip the record entirely, while empty lists are still forwarded.
        if (singleQuestionController == null || groups == null || questions == null) return;
        singleQuestionController.trackQuestionUsers(groups, questions);
    }


    /**
     * 【抢答】点击抢答
     */
    public static void startGrabClick(String classpublickey, int cursor, String classUUID) {
        logEvent("抢答点击抢答");

        interactionMode = 130;
        // Grab sessions are recorded on a HomeworkTrack, and the open, join and rating calls below
        // all go to this same instance.
        grabController = new HomeworkTrack();
        grabController.trackSession(classpublickey, cursor, classUUID);

    }

    /**
     * 【抢答】开始抢答
     */
    public static void startGrabAnswer() {
        logEvent("抢答开始抢答");

        // startGrabAnswer, grabJoin and grabRate are ignored until startGrabClick has run at least
        // once.
        if (grabController == null) return;
        grabController.trackHomeworkOpen();
    }

    /**
     * 【抢答】参与抢答
     */
    public static void grabJoin(int groupNumber) {
        logEvent("抢答参与抢答");

        if (grabController == null) return;
        grabController.trackUserHomework(groupNumber);
    }

    /**
     * 【抢答】抢答点评
     */
    public static void grabRate(int flowerNumber) {
        logEvent("抢答点评");

        if (grabController == null) return;
        grabController.trackScoreUser(flowerNumber);

    }

    /**
     * 【选人】点击选人
     */
    public static void startPickPeople(String classpublickey, int cursor, String classUUID, boolean reset) {
        logEvent("选人开始选人");

        interactionMode = 100;
        // Unlike the other start methods, this one reuses the existing tracker unless reset is
        // true, so with reset false repeated picks accumulate on one tracker. trackSession is
        // still called again with the new class key, cursor and UUID each time.
        if (reset || pickController == null) pickController = new ExamTrack();
        pickController.trackSession(classpublickey, cursor, classUUID);
    }

    /**
     * 【选人】选择多人
     */
    public static void pickSelectPeople(List<Integer> groupNumbers) {
        logEvent("选人选择多人");

        // A null list drops the event, and if startPickPeople never ran, nothing is recorded.
        if (pickController == null || groupNumbers == null) return;
        pickController.trackUsersAdd(groupNumbers);

    }

    /**
     * 【选人】选择多组
     */
    public static void pickSelectGroups(final List<Integer> groups) {
        logEvent("选人选择多组");

        if (pickController == null || groups == null) return;
        pickController.trackGroups(groups);
    }

    /**
     * 【选人】单人送花
     */
    public static void pickPersonFlower(int groupNumber) {
        logEvent("选人单人送花");

        // The single-person and single-group flower events, like the rating events below, go to
        // the pick tracker and not to the rating tracker.
        if (pickController == null) return;
        pickController.trackScoreUserRemove(groupNumber);
    }

    /**
     * 【选人】单组送花
     */
    public static void pickGroupFlower(int flowerNumber) {
        logEvent("选人单组送花");

        if (pickController == null) return;
        pickController.trackScoreGroupRemove(flowerNumber);
    }

    /**
     * 【选人】选人去点评
     */
    public static void pickRemoveRate(List<Integer> groupNumbers) {
        logEvent("选人去点评");

        if (pickController == null || groupNumbers == null) return;
        pickController.trackScoreUsers(groupNumbers);
    }


    /**
     * 【选人】选组去点评
     */
    public static void pickRemoveRateGroup(int groupNumber) {
        logEvent("选人选组去点评");

        if (pickController == null) return;
        pickController.trackScoreGroupAdd(groupNumber);
    }

    /**
     * 【点评】点击点评
     */
    public static void startRate(String classpublickey, int cursor, String classUUID) {
        logEvent("点评开始点评");

        interactionMode = 110;
        // Each startRate discards the previous rating tracker, so ratePeople, ratePerson and the
        // flower calls apply to the latest session.
        pointRateController = new ScoreTrack();
        pointRateController.trackSession(classpublickey, cursor, classUUID);
    }

    /**
     * 【点评】点评多人
     */
    public static void ratePeople(final List<Integer> groups) {
        logEvent("点评多人");

        if (pointRateController == null || groups == null) return;
        pointRateController.trackScoreUsers(groups);

    }

    /**
     * 【点评】单人送花
     */
    public static void ratePersonFlower(int groupNumber) {
        logEvent("点评单人送花");

        if (pointRateController == null) return;
        pointRateController.trackScoreUserEdit(groupNumber);
    }

    /**
     * 【点评】单人
     */
    public static void ratePerson(int groupNumber) {
        logEvent("点评单人");

        if (pointRateController == null) return;
        pointRateController.trackScoreUserAdd(groupNumber);
    }

    /**
     * 【点评】点评小组
     */
    public static void rateGroup(int groupNumber) {
        logEvent("点评小组");

        if (pointRateController == null) return;
        pointRateController.trackScoreGroup(groupNumber);

    }

    /**
     * 【点评】单组送花
     */
    public static void rateGroupFlower(int groupNumber) {
        logEvent("点评单组送花");

        if (pointRateController == null) return;
        pointRateController.trackScoreGroupEdit(groupNumber);

    }

    /**
     * 【计时】点击计时
     */
    public static void startTimerClick(String classpublickey, int cursor, String classUUID) {
        logEvent("计时点击计时");

        interactionMode = 120;
        // One ReportTrack holds every timer event, including the rating, random-pick and grab
        // events below.
        countdownController = new ReportTrack();
        countdownController.trackSession(classpublickey, cursor, classUUID);

    }

    /**
     * 【计时】正计时
     */
    public static void startCountdownNormal() {
        logEvent("计时开始正计时");

        // Count-up and countdown both need startTimerClick to have run first; otherwise they are
        // skipped.
        if (countdownController == null) return;
        countdownController.trackReportPreview();
    }

    /**
     * 【计时】倒计时
     */
    public static void startCountdownTimer(String classUUID) {
        logEvent("计时开始倒计时");

        if (countdownController == null) return;
        // The class UUID is passed again here, separately from the one given to trackSession at
        // start.
        countdownController.trackTimeSpan(classUUID);
    }

    /**
     * 【计时】倒计时点评多人
     */
    public static void countdownRateMultiple(List<Integer> groupNumbers) {
        logEvent("倒计时点评多人");

        if (countdownController == null) return;
        countdownController.trackScoreUsersReport(groupNumbers);

    }

    /**
     * 【计时】倒计时点评组
     */
    public static void countdownRateGroup(int groupNumber) {
        logEvent("倒计时点评组");

        if (countdownController == null) return;
        countdownController.trackScoreGroupReport(groupNumber);
    }

    /**
     * 【计时】倒计时小组送花
     */
    public static void countdownGroupFlower(int flowerNumber) {
        logEvent("倒计时小组送花");

        if (countdownController == null) return;
        countdownController.trackScoreGroupView(flowerNumber);
    }

    /**
     * 【计时】倒计时单人送花
     */
    public static void countdownSingleFlower(int groupNumber) {
        logEvent("倒计时单人送花");

        if (countdownController == null) return;
        countdownController.trackScoreUserDetail(groupNumber);
    }

    /**
     * 【计时】倒计时随机选人
     */
    public static void countdownRandomPerson(List<Integer> groupNumbers) {
        logEvent("倒计时随机选人");

        if (countdownController == null) return;
        countdownController.trackUsersReport(groupNumbers);
    }

    /**
     * 【计时】倒计时随机选组
     */
    public static void countdownRandomGroup(List<Integer> groups) {
        logEvent("倒计时随机选组");

        if (countdownController == null) return;
        countdownController.trackGroupsReport(groups);
    }

    /**
     * 【计时】倒计时抢答
     */
    public static void countdownGrabStart() {
        logEvent("倒计时抢答");

        if (countdownController == null) return;
        countdownController.trackReportOpen();
    }

    /**
     * 【计时】倒计时选人
     */
    public static void countdownPickPerson() {
        logEvent("倒计时选人");

        if (countdownController == null) return;
        countdownController.trackReportClose();
    }

    /**
     * 【计时】倒计时参与抢答
     */
    public static void countdownJoinGrab(int flowerNumber) {
        logEvent("倒计时参与抢答");

        if (countdownController == null) return;
        countdownController.trackUserReport(flowerNumber);
    }

    /**
     * 【计时】倒计时抢答点评
     */
    public static void countdownGrabRate(int flowerNumber) {
        logEvent("倒计时抢答点评");

        if (countdownController == null) return;
        countdownController.trackScoreUserView(flowerNumber);
    }

    /**
     * 【立即测】点击开始
     */
    public static void startInstantTest(String classpublickey, int cursor, String classUUID) {
        logEvent("立即测开始");

        interactionMode = 150;
        soloPickController = new GroupTrack();
        soloPickController.trackSession(classpublickey, cursor, classUUID);
    }


    /**
     * 【立即测】结束答题
     */
    public static void endInstantTest(final List<Integer> groups) {
        logEvent("立即测结束答题");

        // Null groups skip the end-of-test record.
        if (soloPickController == null || groups == null) return;
        soloPickController.trackUsers(groups);
    }

    /**
     * 把int数组转换为List Integer
     */
    public static List<Integer> toIntegerList(int[] values) {
        // A null array gives null and an empty array gives an empty list. For example, {3, 5}
        // becomes [3, 5] in the same order.
        if (values == null) return null;
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < values.length; i++) list.add(values[i]);
        return list;
    }

    /**
     * Parses each string as a decimal int in order, so {"2", "7"} becomes [2, 7], and a null array
     * gives null. Any entry that is null or not a number makes Integer.parseInt throw
     * NumberFormatException out of this method, so no partial list is returned.
     */
    public static List<Integer> parseIntegerList(String[] values) {
        if (values == null) return null;
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < values.length; i++) list.add(Integer.parseInt(values[i]));
        return list;
    }
}
