package com.lordanor.wkb.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.ad.ui.AdsActivity;
import com.lordanor.wkb.launch.Launch1Activity;
import com.lordanor.wkb.ui.WebDetail;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.ServerConfig;
import stubs.server.StandInServer;

// The messages screen lists the server's messages, and a message opens its page.
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        ServerConfig.setServerUrl(server.start());
        Steps.grantStorage();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void messagesLoadAndOpen() throws Exception {
        String page = ServerConfig.getCurrentBaseUrl() + "/notice/1";
        server.addAd("list", "10", "Term starts on Monday", page, new byte[0]);
        Launch1Activity menu = Robolectric.buildActivity(Launch1Activity.class).setup().get();
        Steps.click(menu.findViewById(R.id.tbar_messages));
        AdsActivity messages = Steps.follow(menu, AdsActivity.class);
        RecyclerView items = ((PullLoadMoreRecyclerView) messages.findViewById(R.id.rv)).getRecyclerView();
        Steps.await(() -> items.getAdapter().getItemCount() == 1);
        // RecyclerView makes no view holders until it is measured and laid out, so without these
        // two calls findViewHolderForAdapterPosition(0) below would return null; 600 by 800 leaves
        // room for the row.
        items.measure(0, 0);
        items.layout(0, 0, 600, 800);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Steps.withText(items, "Term starts on Monday"));
        Steps.click(items.findViewHolderForAdapterPosition(0).itemView);
        Intent opened = shadowOf(messages).getNextStartedActivity();
        assertEquals(WebDetail.class.getName(), opened.getComponent().getClassName());
        assertEquals(page, opened.getStringExtra("url"));
    }
}
