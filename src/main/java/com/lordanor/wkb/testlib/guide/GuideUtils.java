/*
 * Keeps one lazily created instance that shows a guide overlay highlighting the move icon on the
 * toolbar. init must be called first to store the activity and toolbar; both are held weakly.
 * showMovableGuide returns false, and shows nothing, when init has not run or the toolbar has been
 * collected. Otherwise it builds the overlay with a MovableGuideComponent, shows it on the stored
 * activity and returns true.
 */
package com.lordanor.wkb.testlib.guide;

import android.app.Activity;
import android.view.View;

import com.blog.www.guideview.Guide;
import com.blog.www.guideview.GuideBuilder;
import com.lordanor.wkb.R;
import com.lordanor.wkb.testlib.view.TopToolbar;
import com.lordanor.wkb.view.ImageIcon;
import com.luck.picture.lib.tools.ScreenUtils;

import java.lang.ref.WeakReference;

public class GuideUtils {
    private WeakReference<Activity> mContext;
    private WeakReference<TopToolbar> mTopToolbarRef;
    private static GuideUtils instance;
    private Guide movableGuide;

    private GuideUtils() {
    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static GuideUtils getInstance() {
        if (instance == null) {
            instance = new GuideUtils();
        }
        return instance;
    }

    public void init(Activity activity, TopToolbar topToolbar) {
        // The activity is held weakly so the singleton does not keep it alive; the toolbar is held
        // weakly as well.
        mContext = new WeakReference<>(activity);
        mTopToolbarRef = new WeakReference<>(topToolbar);
    }

    public boolean showMovableGuide() {
        // The reference is null when init has never been called.
        TopToolbar toolbar = mTopToolbarRef == null ? null : mTopToolbarRef.get();
        if (toolbar == null) return false;

        GuideBuilder builder = new GuideBuilder();
        ImageIcon icon = (ImageIcon) toolbar.findViewById(R.id.tbar_move);
        builder.setTargetView(icon);
        builder.setHighTargetCorner(10);
        // The status bar height moves the highlight up and the component down by the same amount.
        builder.setHighlightOffsetY(-ScreenUtils.getStatusBarHeight(mContext.get()));
        builder.setComponentOffsetY(ScreenUtils.getStatusBarHeight(mContext.get()));
        builder.setAlpha(150);
        builder.setEnterAnimation(false);
        builder.setAutoDismiss(true);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                // movableGuide is assigned before show(), so it is set whenever this callback
                // runs.
                movableGuide.dismiss();
            }
        });

        MovableGuideComponent component = new MovableGuideComponent(mContext.get(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                movableGuide.dismiss();
            }
        }, icon.getMeasuredHeight() / 2);
        builder.addComponent(component);

        movableGuide = builder.createGuide();
        movableGuide.setShouldCheckLocInWindow(true);
        movableGuide.show(mContext.get());

        return true;
    }
}
