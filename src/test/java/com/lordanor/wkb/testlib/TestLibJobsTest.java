package com.lordanor.wkb.testlib;

import static com.lordanor.wkb.library.LibraryKit.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.library.LibraryKit;

import app.config.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/** Job K2: the test library's "my videos" reads the review of each submitted explanation video from the server. */
@RunWith(RobolectricTestRunner.class)
public class TestLibJobsTest {
    private final StandInServer server = new StandInServer();
    private String base;

    @Before
    public void start() throws Exception {
        base = server.start();
        ServerConfig.setServerUrl(base);
        LibraryKit.appFolders();
        WeikeBeanDaoHelper.getInstance().deleteAll();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void myVideosTakeTheirReviewFromTheServer() throws Exception {
        LibraryKit.signIn(server, "13800000061");
        String resid = LibraryKit.putResource(base, "service/testlib/upload", "question 12", "80", new byte[]{1, 2});
        WeikeBean video = LibraryKit.addLesson("question 12", 30000, new byte[]{1, 2});
        video.setTlid("12");
        video.setState("90");
        video.setIsUploaded("1");
        video.setResid(resid);
        WeikeBeanDaoHelper.getInstance().update(video);
        TestLib lib = Robolectric.buildActivity(TestLib.class, new Intent()).setup().get();
        waitUntil("review read", () -> "00".equals(WeikeBeanDaoHelper.getInstance().getDataById(video.getId()).getState()));
        assertEquals("0", WeikeBeanDaoHelper.getInstance().getDataById(video.getId()).getFee());
        lib.finish();
    }
}
