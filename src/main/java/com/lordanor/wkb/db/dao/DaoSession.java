/*
 * Builds one greenDAO session over a single SQLiteDatabase and hands out the entity DAOs it
 * created. The constructor picks one of two disjoint DAO sets from the given config map. If a
 * WeikeBeanDao config is present, it builds the WeikeBean, PdfBean, ProjectBean and AudioBean
 * DAOs. Otherwise it builds the twelve Teach, Test, ImmTestQuestion and Track DAOs, plus the three
 * Lesson DAOs when a LessonPlanDao config is present. Every DAO of the set not chosen stays null,
 * so callers must know which kind of database the session was opened on before using a getter.
 * clear() follows the same split to empty the identity caches of whichever DAOs exist.
 */
package com.lordanor.wkb.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.lordanor.wkb.db.bean.AudioBean;
import com.lordanor.wkb.db.bean.ImmTestQuestion;
import com.lordanor.wkb.db.bean.LessonFile;
import com.lordanor.wkb.db.bean.LessonPlan;
import com.lordanor.wkb.db.bean.LessonQuestion;
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.db.bean.ProjectBean;
import com.lordanor.wkb.db.bean.TeachClazzGroup;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.bean.TeachOperation;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TeachQuestionImage;
import com.lordanor.wkb.db.bean.TeachRule;
import com.lordanor.wkb.db.bean.TeachUserClazz;
import com.lordanor.wkb.db.bean.TestAnswer;
import com.lordanor.wkb.db.bean.TestPaper;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.bean.Track;
import com.lordanor.wkb.db.bean.WeikeBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

/**
 * Extends greenDAO's AbstractDaoSession, whose registry, filled by registerDao, lets generic
 * session calls such as insert(entity) route each entity class to its DAO.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each entity has a config and DAO pair. The config is this session's own clone holding the
     * identity scope, and the DAO is built on it. Both stay null when the entity belongs to the
     * group the constructor did not choose.
     */
    private final DaoConfig weikeBeanDaoConfig;
    private final WeikeBeanDao weikeBeanDao;

    private final DaoConfig pdfBeanDaoConfig;
    private final PdfBeanDao pdfBeanDao;

    private final DaoConfig projectBeanDaoConfig;
    private final ProjectBeanDao projectBeanDao;

    private final DaoConfig audioBeanDaoConfig;
    private final AudioBeanDao audioBeanDao;

    private final DaoConfig teachClazzGroupDaoConfig;
    private final TeachClazzGroupDao teachClazzGroupDao;

    private final DaoConfig teachClazzMemberDaoConfig;
    private final TeachClazzMemberDao teachClazzMemberDao;

    private final DaoConfig teachOperationDaoConfig;
    private final TeachOperationDao teachOperationDao;

    private final DaoConfig teachRuleDaoConfig;
    private final TeachRuleDao teachRuleDao;

    private final DaoConfig teachUserClazzDaoConfig;
    private final TeachUserClazzDao teachUserClazzDao;

    private final DaoConfig teachQuestionDaoConfig;
    private final TeachQuestionDao teachQuestionDao;

    private final DaoConfig teachQuestionImageDaoConfig;
    private final TeachQuestionImageDao teachQuestionImageDao;

    private final DaoConfig testAnswerDaoConfig;
    private final TestAnswerDao testAnswerDao;

    private final DaoConfig testRecordDaoConfig;
    private final TestRecordDao testRecordDao;

    private final DaoConfig testPaperDaoConfig;
    private final TestPaperDao testPaperDao;

    private final DaoConfig immTestQuestionConfig;
    private final ImmTestQuestionDao immTestQuestionDao;

    private final DaoConfig trackConfig;
    private final TrackDao trackDao;

    /**
     * The lesson pairs are optional even within the second group: they are set only when the map
     * also has a LessonPlanDao config, and are otherwise null.
     */
    private final DaoConfig lessonPlanConfig;
    private final LessonPlanDao lessonPlanDao;

    private final DaoConfig lessonFileConfig;
    private final LessonFileDao lessonFileDao;

    private final DaoConfig lessonQuestionConfig;
    private final LessonQuestionDao lessonQuestionDao;

    /**
     * Stored as passed and only returned by getSessionId; nothing else in this class reads it.
     */
    private final String sessionId;

    /**
     * Precondition: daoConfigMap must hold template configs for every DAO of the chosen group.
     * Only one key is tested per choice (WeikeBeanDao for the first group, LessonPlanDao for the
     * lesson trio), and the rest are fetched and cloned directly. The second group is assumed
     * whenever WeikeBeanDao is absent.
     */
    public DaoSession(String sessionId, SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps db and the entity-to-DAO registry that the registerDao calls
        // below fill.
        super(db);
        this.sessionId = sessionId;

        // Group selection example: a map holding WeikeBeanDao builds only the four first-group
        // DAOs and leaves all fifteen second-group pairs null; a map without it builds twelve or
        // fifteen second-group DAOs and nulls the first four.
        if (daoConfigMap.containsKey(WeikeBeanDao.class)) {
            // Cloning gives this session its own config copy, so the identity scope initialised
            // next belongs to this session alone and not to the shared template in the map or to
            // other sessions built from it.
            weikeBeanDaoConfig = daoConfigMap.get(WeikeBeanDao.class).clone();
            // Creates the entity cache for the requested scope type. It runs before the DAO is
            // constructed because the DAO takes its identity scope from the config when built.
            weikeBeanDaoConfig.initIdentityScope(type);

            weikeBeanDao = new WeikeBeanDao(weikeBeanDaoConfig, this);

            // Registers the DAO under its entity class so session-level calls like
            // insert(weikeBean) or load(WeikeBean.class, key) reach it; every pair below repeats
            // this clone, init, construct, register order.
            registerDao(WeikeBean.class, weikeBeanDao);

            pdfBeanDaoConfig = daoConfigMap.get(PdfBeanDao.class).clone();
            pdfBeanDaoConfig.initIdentityScope(type);
            pdfBeanDao = new PdfBeanDao(pdfBeanDaoConfig, this);
            registerDao(PdfBean.class, pdfBeanDao);

            projectBeanDaoConfig = daoConfigMap.get(ProjectBeanDao.class)
                    .clone();
            projectBeanDaoConfig.initIdentityScope(type);
            projectBeanDao = new ProjectBeanDao(projectBeanDaoConfig, this);
            registerDao(ProjectBean.class, projectBeanDao);

            audioBeanDaoConfig = daoConfigMap.get(AudioBeanDao.class).clone();
            audioBeanDaoConfig.initIdentityScope(type);
            audioBeanDao = new AudioBeanDao(audioBeanDaoConfig, this);
            registerDao(AudioBean.class, audioBeanDao);

            // All fields are final, so Java requires this branch to assign the second-group fields
            // as well; they are set to null, which the getters then return.
            teachClazzGroupDaoConfig = null;
            teachClazzGroupDao = null;
            teachClazzMemberDaoConfig = null;
            teachClazzMemberDao = null;
            teachOperationDaoConfig = null;
            teachOperationDao = null;
            teachRuleDaoConfig = null;
            teachRuleDao = null;
            teachUserClazzDaoConfig = null;
            teachUserClazzDao = null;
            teachQuestionDaoConfig = null;
            teachQuestionDao = null;
            teachQuestionImageDaoConfig = null;
            teachQuestionImageDao = null;
            testAnswerDaoConfig = null;
            testAnswerDao = null;
            testRecordDaoConfig = null;
            testRecordDao = null;
            testPaperDaoConfig = null;
            testPaperDao = null;
            immTestQuestionConfig = null;
            immTestQuestionDao = null;
            trackConfig = null;
            trackDao = null;
            lessonPlanConfig = null;
            lessonPlanDao = null;
            lessonFileConfig = null;
            lessonFileDao = null;
            lessonQuestionConfig = null;
            lessonQuestionDao = null;
        } else {
            // Mirror of the other branch: the first-group fields are nulled to satisfy final-field
            // assignment, and clear() later uses weikeBeanDaoConfig being null to recognise this
            // branch.
            weikeBeanDaoConfig = null;
            weikeBeanDao = null;
            pdfBeanDaoConfig = null;
            pdfBeanDao = null;
            projectBeanDaoConfig = null;
            projectBeanDao = null;
            audioBeanDaoConfig = null;
            audioBeanDao = null;
            // The configs of all twelve second-group DAOs below are fetched without a containsKey
            // check, so each must be in the map.
            teachClazzGroupDaoConfig = daoConfigMap.get(
                    TeachClazzGroupDao.class).clone();
            teachClazzGroupDaoConfig.initIdentityScope(type);
            teachClazzGroupDao = new TeachClazzGroupDao(
                    teachClazzGroupDaoConfig, this);
            registerDao(TeachClazzGroup.class, teachClazzGroupDao);

            teachClazzMemberDaoConfig = daoConfigMap.get(
                    TeachClazzMemberDao.class).clone();
            teachClazzMemberDaoConfig.initIdentityScope(type);
            teachClazzMemberDao = new TeachClazzMemberDao(
                    teachClazzMemberDaoConfig, this);
            registerDao(TeachClazzMember.class, teachClazzMemberDao);

            teachOperationDaoConfig = daoConfigMap.get(
                    TeachOperationDao.class).clone();
            teachOperationDaoConfig.initIdentityScope(type);
            teachOperationDao = new TeachOperationDao(
                    teachOperationDaoConfig, this);
            registerDao(TeachOperation.class, teachOperationDao);

            teachRuleDaoConfig = daoConfigMap.get(TeachRuleDao.class).clone();
            teachRuleDaoConfig.initIdentityScope(type);
            teachRuleDao = new TeachRuleDao(teachRuleDaoConfig, this);
            registerDao(TeachRule.class, teachRuleDao);

            teachUserClazzDaoConfig = daoConfigMap.get(
                    TeachUserClazzDao.class).clone();
            teachUserClazzDaoConfig.initIdentityScope(type);
            teachUserClazzDao = new TeachUserClazzDao(
                    teachUserClazzDaoConfig, this);
            registerDao(TeachUserClazz.class, teachUserClazzDao);

            teachQuestionDaoConfig = daoConfigMap.get(
                    TeachQuestionDao.class).clone();
            teachQuestionDaoConfig.initIdentityScope(type);
            teachQuestionDao = new TeachQuestionDao(
                    teachQuestionDaoConfig, this);
            registerDao(TeachQuestion.class, teachQuestionDao);

            teachQuestionImageDaoConfig = daoConfigMap.get(
                    TeachQuestionImageDao.class).clone();
            teachQuestionImageDaoConfig.initIdentityScope(type);
            teachQuestionImageDao = new TeachQuestionImageDao(
                    teachQuestionImageDaoConfig, this);
            registerDao(TeachQuestionImage.class, teachQuestionImageDao);

            testAnswerDaoConfig = daoConfigMap.get(
                    TestAnswerDao.class).clone();
            testAnswerDaoConfig.initIdentityScope(type);
            testAnswerDao = new TestAnswerDao(
                    testAnswerDaoConfig, this);
            registerDao(TestAnswer.class, testAnswerDao);

            testRecordDaoConfig = daoConfigMap.get(
                    TestRecordDao.class).clone();
            testRecordDaoConfig.initIdentityScope(type);
            testRecordDao = new TestRecordDao(
                    testRecordDaoConfig, this);
            registerDao(TestRecord.class, testRecordDao);

            testPaperDaoConfig = daoConfigMap.get(
                    TestPaperDao.class).clone();
            testPaperDaoConfig.initIdentityScope(type);
            testPaperDao = new TestPaperDao(
                    testPaperDaoConfig, this);
            registerDao(TestPaper.class, testPaperDao);

            // ImmTestQuestionDaoHelper obtains this DAO through getImmTestQuestionDao, so it is
            // non-null only on second-group sessions.
            immTestQuestionConfig = daoConfigMap.get(ImmTestQuestionDao.class).clone();
            immTestQuestionConfig.initIdentityScope(type);
            immTestQuestionDao = new ImmTestQuestionDao(immTestQuestionConfig, this);
            registerDao(ImmTestQuestion.class, immTestQuestionDao);

            trackConfig = daoConfigMap.get(TrackDao.class).clone();
            trackConfig.initIdentityScope(type);
            trackDao = new TrackDao(trackConfig, this);
            registerDao(Track.class, trackDao);


            // Only the LessonPlanDao key is tested; the LessonFileDao and LessonQuestionDao
            // configs are then assumed to be present too.
            if (daoConfigMap.containsKey(LessonPlanDao.class)) {
                lessonPlanConfig = daoConfigMap.get(LessonPlanDao.class).clone();
                lessonPlanConfig.initIdentityScope(type);
                lessonPlanDao = new LessonPlanDao(lessonPlanConfig, this);
                registerDao(LessonPlan.class, lessonPlanDao);

                lessonFileConfig = daoConfigMap.get(LessonFileDao.class).clone();
                lessonFileConfig.initIdentityScope(type);
                lessonFileDao = new LessonFileDao(lessonFileConfig, this);
                registerDao(LessonFile.class, lessonFileDao);

                lessonQuestionConfig = daoConfigMap.get(LessonQuestionDao.class).clone();
                lessonQuestionConfig.initIdentityScope(type);
                lessonQuestionDao = new LessonQuestionDao(lessonQuestionConfig, this);
                registerDao(LessonQuestion.class, lessonQuestionDao);
            }
            else {
                // The final fields again need explicit nulls when the lesson configs are absent;
                // clear() checks lessonPlanConfig to skip these three.
                this.lessonPlanConfig = null;
                this.lessonPlanDao = null;
                this.lessonFileConfig = null;
                this.lessonFileDao = null;
                this.lessonQuestionConfig = null;
                this.lessonQuestionDao = null;
            }

        }

    }

    /**
     * Empties the identity caches, so the next load of an entity reads its row afresh instead of
     * returning a cached instance; database rows are untouched. The branch is chosen by
     * weikeBeanDaoConfig being non-null, which matches the constructor's group choice. The lesson
     * caches are cleared only when lessonPlanConfig was set.
     */
    public void clear() {
        if (weikeBeanDaoConfig!= null) {
            weikeBeanDaoConfig.getIdentityScope().clear();
            pdfBeanDaoConfig.getIdentityScope().clear();
            projectBeanDaoConfig.getIdentityScope().clear();
            audioBeanDaoConfig.getIdentityScope().clear();
        } else {
            teachClazzGroupDaoConfig.getIdentityScope().clear();
            teachClazzMemberDaoConfig.getIdentityScope().clear();
            teachOperationDaoConfig.getIdentityScope().clear();
            teachRuleDaoConfig.getIdentityScope().clear();
            teachUserClazzDaoConfig.getIdentityScope().clear();
            teachQuestionDaoConfig.getIdentityScope().clear();
            teachQuestionImageDaoConfig.getIdentityScope().clear();
            testAnswerDaoConfig.getIdentityScope().clear();
            testRecordDaoConfig.getIdentityScope().clear();
            testPaperDaoConfig.getIdentityScope().clear();
            immTestQuestionConfig.getIdentityScope().clear();
            trackConfig.getIdentityScope().clear();
            if (lessonPlanConfig != null) {
                lessonPlanConfig.getIdentityScope().clear();
                lessonFileConfig.getIdentityScope().clear();
                lessonQuestionConfig.getIdentityScope().clear();
            }
        }
    }

    /**
     * Clears only the AudioBean cache. It relies on audioBeanDaoConfig, which is set only on a
     * first-group session.
     */
    public void clearAudioBeanDaoSession() {
        audioBeanDaoConfig.getIdentityScope().clear();
    }

    /**
     * Clears the TeachQuestion and TeachQuestionImage caches together and leaves other cached
     * entities in place. Both configs exist only on second-group sessions.
     */
    public void clearQuestionDaoSession() {
        teachQuestionDaoConfig.getIdentityScope().clear();
        teachQuestionImageDaoConfig.getIdentityScope().clear();
    }

    /**
     * The getters return the fields as built. Any DAO outside the session's group is null, and the
     * Lesson ones are also null when the map lacked LessonPlanDao.
     */
    public AudioBeanDao getAudioBeanDao() {
        return audioBeanDao;
    }

    public ImmTestQuestionDao getImmTestQuestionDao() {
        return immTestQuestionDao;
    }

    public LessonFileDao getLessonFileDao() {
        return lessonFileDao;
    }

    public LessonPlanDao getLessonPlanDao() {
        return lessonPlanDao;
    }

    public LessonQuestionDao getLessonQuestionDao() {
        return lessonQuestionDao;
    }

    public PdfBeanDao getPdfBeanDao() {
        return pdfBeanDao;
    }

    public ProjectBeanDao getProjectBeanDao() {
        return projectBeanDao;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * This getter and the other Teach getters below omit the Dao suffix in their names but return
     * the DAO instance like the rest.
     */
    public TeachClazzGroupDao getTeachClazzGroup() {
        return teachClazzGroupDao;
    }

    public TeachClazzMemberDao getTeachClazzMember() {
        return teachClazzMemberDao;
    }

    public TeachOperationDao getTeachOperation() {
        return teachOperationDao;
    }

    public TeachQuestionDao getTeachQuestion() {
        return teachQuestionDao;
    }

    public TeachQuestionImageDao getTeachQuestionImageDao() {
        return teachQuestionImageDao;
    }

    public TeachRuleDao getTeachRule() {
        return teachRuleDao;
    }

    public TeachUserClazzDao getTeachUserClazz() {
        return teachUserClazzDao;
    }

    public TestAnswerDao getTestAnswerDao() {
        return testAnswerDao;
    }

    public TestPaperDao getTestPaperDao() {
        return testPaperDao;
    }

    public TestRecordDao getTestRecordDao() {
        return testRecordDao;
    }

    public TrackDao getTrackDao() {
        return trackDao;
    }

    /**
     * Non-null exactly when the constructor took the first branch; clear() tests the matching
     * config for the same reason.
     */
    public WeikeBeanDao getWeikeBeanDao() {
        return weikeBeanDao;
    }
}
