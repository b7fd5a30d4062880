/*
 * Switches the database between login modes 1 and 2 through DeviceUtils.setLoginMode and
 * THDatabaseLoader.reInit, and checks which tables follow the switch. Test records belong to the
 * mode-1 file and come back after returning to it, lesson plans are readable only in mode 2, and
 * lessons stay reachable in both modes. A second test checks how records are counted per question
 * and paper type. After each test mode 1 is restored and the loader reopened, so other tests start
 * from the same database.
 */
package com.lordanor.wkb.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.LessonPlanDaoHelper;
import com.lordanor.wkb.db.dao.TestRecordDaoHelper;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.library.LibraryKit;
import com.lordanor.wkb.util.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The database under the library and project jobs: lessons stay in the public file; a sign-in reopens the teaching file of its platform. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseJobsTest {

    @After
    public void back() {
        DeviceUtils.setLoginMode(1);
        THDatabaseLoader.reInit();
    }

    @Test
    public void signInReopensThePlatformsTeachingDatabase() throws Exception {
        LibraryKit.appFolders();
        WeikeBean lesson = LibraryKit.addLesson("angles", 5000, new byte[]{1});
        TestRecord record = new TestRecord();
        record.setQuestid(7);
        TestRecordDaoHelper.getInstance().deleteAll();
        TestRecordDaoHelper.getInstance().addData(record);
        // In mode 1 the lesson-plan table gives null rather than an empty list.
        assertNull(LessonPlanDaoHelper.getInstance().getAllData());

        DeviceUtils.setLoginMode(2);
        THDatabaseLoader.reInit();
        assertEquals(0, TestRecordDaoHelper.getInstance().getAllData().size());
        assertNotNull(LessonPlanDaoHelper.getInstance().getAllData());
        assertEquals("angles", WeikeBeanDaoHelper.getInstance().getDataById(lesson.getId()).getTitle());

        DeviceUtils.setLoginMode(1);
        THDatabaseLoader.reInit();
        assertEquals(7, (int) ((TestRecord) TestRecordDaoHelper.getInstance().getAllData().get(0)).getQuestid());
    }

    @Test
    public void countsAQuestionsRecordsOfALessonPackAndOfNoPaperType() {
        TestRecordDaoHelper records = TestRecordDaoHelper.getInstance();
        records.deleteAll();
        // Four records on question 7: two of type 04, one with no type and one of type 02.
        for (String type : new String[]{"04", "04", null, "02"}) {
            TestRecord record = new TestRecord();
            record.setQuestid(7);
            record.setPapertype(type);
            records.addData(record);
        }
        assertEquals(2, records.countByQuestIdAndPaperType(7, "04"));
        assertEquals(1, records.countByQuestIdAndPaperType(7, null));
        // As the test's name says, a 02 query also counts the record with no paper type, 1 + 1 =
        // 2, while a null query counts only that one record.
        assertEquals(2, records.countByQuestIdAndPaperType(7, "02"));
    }
}
