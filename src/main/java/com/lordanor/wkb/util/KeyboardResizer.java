/*
 * Shrinks an activity's content view to the visible window height while the soft keyboard covers
 * part of the screen, and restores the full root height once it is gone. attach creates an
 * instance kept alive by the global layout listener it registers, so every layout pass runs
 * resizeContent, which acts only when the visible height changed.
 */
package com.lordanor.wkb.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardResizer {
    private View contentView;
    private int visibleHeight;
    private FrameLayout.LayoutParams contentParams;

    private KeyboardResizer(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Must run after setContentView, since the first child of the content frame is the
        // inflated layout.
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeContent();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * Get the currently visible area of the window (excluding the keyboard area)
     */
    private int getVisibleHeight() {
        Rect outRect = new Rect();
        contentView.getWindowVisibleDisplayFrame(outRect);
        return outRect.bottom - outRect.top;
    }

    public static void attach(Activity activity) {
        new KeyboardResizer(activity);
    }

    private void resizeContent() {
        int currentHeight = getVisibleHeight();
        if (currentHeight != visibleHeight) {
            int originalHeight = contentView.getRootView().getHeight();
            int heightDifference = originalHeight - currentHeight;
            // More than a quarter hidden counts as keyboard: root 1920 with visible 1000 gives
            // height 1000; visible 1800 hides only 120 and restores 1920.
            if (heightDifference > (originalHeight / 4)) {
                contentParams.height = originalHeight - heightDifference;
            } else {
                contentParams.height = originalHeight;
            }
            contentView.requestLayout();
            // Remembering the height stops the layout triggered by requestLayout from resizing
            // again.
            visibleHeight = currentHeight;
        }
    }
}
