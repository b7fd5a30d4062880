/*
 * Checks the one-time guides: the PDF import guide on a bare activity, and the share-screen guide
 * on a board opened by BoardHost. Closing a guide through its I-know button removes its view from
 * the window and stores 1 under the guide's key. A stored 1 keeps the PDF guide from showing
 * again.
 */
package com.lordanor.wkb.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.lordanor.wkb.Steps;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.importer.BoardHost;
import com.lordanor.wkb.importer.Theme6Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// A first-run guide shows until the user closes it, then never again.
@RunWith(RobolectricTestRunner.class)
public class GuideManagerTest {

    @Test
    public void guideShowsOnce() {
        // A plain Activity is enough as the host, because the guide is looked up through this
        // window's decor view.
        Activity board = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = board.getWindow().getDecorView();
        GuideManager.getInstance().init(board, null);
        GuideManager.getInstance().showPdfImportGuide();
        View gotIt = decor.findViewById(R.id.tv_iknow);
        assertNotNull(gotIt);
        Steps.click(gotIt);
        assertNull(decor.findViewById(R.id.tv_iknow));
        // The stored flag defaults to 0, so 1 here means the close was recorded.
        assertEquals(1, BaseApplication.get("pdf_import_guide", 0));
        GuideManager.getInstance().showPdfImportGuide();
        assertNull(decor.findViewById(R.id.tv_iknow));
    }

    @Test
    public void shareBoardGuideClosesAtIKnow() throws Exception {
        Theme6Main board = BoardHost.board("sharescreen");
        View decor = board.getWindow().getDecorView();
        Steps.click(decor.findViewById(R.id.tv_iknow));
        assertNull(decor.findViewById(R.id.tv_iknow));
        assertEquals(1, BaseApplication.get("Screen_Guide", 0));
        BoardHost.close();
    }
}
