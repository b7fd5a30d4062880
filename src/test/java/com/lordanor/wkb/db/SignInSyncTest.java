/*
 * Checks that a TeachOperationDaoHelper fetched before reInit still answers queries after the
 * database is reopened, both in the same login mode and after switching to mode 2; mode 1 is
 * restored after the test.
 */
package com.lordanor.wkb.db;

import static org.junit.Assert.assertEquals;

import com.lordanor.wkb.Steps;
import com.lordanor.wkb.db.dao.TeachOperationDaoHelper;
import com.lordanor.wkb.util.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A sync step under way on the teaching database outlives the sign-in that switches the database (reInit).
@RunWith(RobolectricTestRunner.class)
public class SignInSyncTest {

    @After
    public void back() {
        DeviceUtils.setLoginMode(1);
        THDatabaseLoader.reInit();
    }

    @Test
    public void syncStepOnTheOldSessionOutlivesTheSwitch() {
        Steps.grantStorage();
        // Fetched once and reused across both reopens, the way a sync already under way would hold
        // it.
        TeachOperationDaoHelper syncing = TeachOperationDaoHelper.getInstance();
        THDatabaseLoader.reInit();
        assertEquals(0, syncing.queryByUser(1).size());
        DeviceUtils.setLoginMode(2);
        THDatabaseLoader.reInit();
        assertEquals(0, syncing.queryByUser(1).size());
    }
}
