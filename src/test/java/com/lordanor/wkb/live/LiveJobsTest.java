package com.lordanor.wkb.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.live.guide.GuideFakeDataProvider;
import com.lordanor.wkb.offline.SignedIn;
import com.lordanor.wkb.offline.utils.TimeUtils;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.ServerConfig;
import app.math.Md5Utils;
import stubs.server.StandInServer;

// Jobs I1 (live list, remaining minutes), I3 (guided tutorial)
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    private final StandInServer server = new StandInServer();

    @Before
    public void signIn() throws Exception {
        ServerConfig.setServerUrl(server.start());
        SignedIn.as(server, "13900000001", "Teacher");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void liveListShowsRemainingMinutesAndOpensTheGuide() throws Exception {
        LiveListActivity list = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        TextView duration = list.findViewById(R.id.tv_duration);
        RecyclerView rv = ((PullLoadMoreRecyclerView) list.findViewById(R.id.rv)).getRecyclerView();
        SignedIn.until(() -> duration.getText().length() > 0 && rv.getAdapter().getItemCount() == 1);
        assertEquals("剩余直播时长:" + TimeUtils.formatMinuteToHours(0), duration.getText().toString());
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        rv.getChildAt(0).findViewById(R.id.tv_enter).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(LivingGuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20", next.getStringExtra("rtctype"));

        File cached = new File(AppConfig.DOWNLOAD_PATH + Md5Utils.md5("https://cdn.example/web%2Fsitestatic%2Fapp%2Fguidance.zip") + ".fdp");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        LivingGuideActivity guide = Robolectric.buildActivity(LivingGuideActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView start = guide.findViewById(R.id.tv_start);
        assertEquals(GuideFakeDataProvider.getOnlineNum() + "/" + GuideFakeDataProvider.getAllNum(),
                ((TextView) guide.findViewById(R.id.tv_member)).getText().toString());
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        guide.getWindow().getDecorView().findViewById(R.id.tv_continue).performClick();
        assertEquals(guide.getString(R.string.stop_live), start.getText().toString());
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        guide.getWindow().getDecorView().findViewById(R.id.tv_continue).performClick();
        assertEquals(guide.getString(R.string.exit_live_room_1), start.getText().toString());
        start.performClick();
        assertTrue(guide.isFinishing());
    }
}
