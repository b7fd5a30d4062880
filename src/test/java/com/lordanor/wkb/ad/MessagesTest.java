package com.lordanor.wkb.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.ad.adapter.MessageAdapter;
import com.lordanor.wkb.ad.bean.Ad;
import com.lordanor.wkb.ad.ui.AdsActivity;
import com.lordanor.wkb.ui.WebDetail;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.ServerConfig;
import stubs.server.StandInServer;

// B9: the message list is loaded from the server, and a message opens its page (the logged-out page of an invitation).
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        ServerConfig.setServerUrl(server.start());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void messagesLoadAndOpen() throws Exception {
        AdsActivity messages = Robolectric.buildActivity(AdsActivity.class).setup().get();
        PullLoadMoreRecyclerView list = messages.findViewById(R.id.rv);
        Steps.await(() -> !list.isRefreshing());
        RecyclerView items = list.getRecyclerView();
        Ad invitation = new Ad();
        invitation.setAdid("7");
        invitation.setJumptype("10");
        invitation.setTitle("Invite a colleague");
        invitation.setJumpurl("wkb:///wkbCenter/vipShare?nologin=" + ServerConfig.getCurrentBaseUrl() + "/invite");
        ((MessageAdapter) items.getAdapter()).setAds(Collections.singletonList(invitation));
        items.measure(0, 0);
        items.layout(0, 0, 600, 800);
        shadowOf(Looper.getMainLooper()).idle();
        Steps.click(items.findViewHolderForAdapterPosition(0).itemView);
        Intent page = shadowOf(messages).getNextStartedActivity();
        assertEquals(WebDetail.class.getName(), page.getComponent().getClassName());
        assertEquals(ServerConfig.getCurrentBaseUrl() + "/invite", page.getStringExtra("url"));
        assertFalse(messages.isFinishing());
    }
}
