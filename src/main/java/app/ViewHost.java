/*
 * Keeps one shared view setup for the process. bind records an instance key and its Config.
 * attachViews stores the application context, writes the given sizes into that Config and rebuilds
 * the parent's children. setContainerSize later resizes only the container and canvas, then
 * notifies BoardController. bind must come first: attachViews throws without a key, and
 * setContainerSize reads the cached Config.
 */
package app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.calritix.mp3player.UIMP3Player;

import wkb.core2.export.Config;
import wkb.core2.view.CanvasBaseContainer;
import wkb.core2.view.ColorPicker;

import app.core.BoardController;

public enum ViewHost {
    INSTANCE;

    private String instanceKey;
    private Context appContext;
    private Config config;

    public void bind(String instanceKey) {
        this.instanceKey = instanceKey;
        this.config = Config.getInstance(instanceKey);
    }

    public void destroyConfig(String instanceKey) {
        Config.destroyInstance(instanceKey);
    }

    public void setContainerSize(int containerWidth, int containerHeight) {
        // Passes the stored screen and display sizes back in, so only container and canvas sizes
        // change; setContainerSize(800, 600) sets all six of them to 800 by 600.
        applyConfig(config.getScreenWidth(), config.getScreenHeight(), config.getDisplayWidth(), config.getDisplayHeight(),
                containerWidth, containerHeight);
        BoardController.getInstance().onContainerSizeChanged();
    }

    public Context getContext() {
        return appContext;
    }

    public Config getConfig() {
        config = Config.getInstance(instanceKey);
        return config;
    }

    public Resources getResources2() {
        Context applicationContext = getContext();
        return applicationContext.getResources();
    }

    public float dpToPx(float dp) {
        Resources r = getResources2();
        // applyDimension scales by display density, so at density 2.0 dpToPx(16) returns 32; this
        // needs the context set by attachViews.
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    public String getInstanceKey() {
        return this.instanceKey;
    }

    private void applyConfig(int screenWidth, int screenHeight, int displayWidth, int displayHeight, int containerWidth, int containerHeight) {
        config.setScreenWidth(screenWidth);
        config.setScreenHeight(screenHeight);
        config.setDisplayWidth(displayWidth);
        config.setDisplayHeight(displayHeight);
        config.setBaseContainerWidth(containerWidth);
        config.setBaseContainerHeight(containerHeight);
        config.setCanvasContainerWidth(containerWidth);
        config.setCanvasContainerHeight(containerHeight);
        config.setCanvasWidth(containerWidth);
        config.setCanvasHeight(containerHeight);
    }

    public void attachViews(Context context, ViewGroup parent, int screenWidth, int screenHeight, int displayWidth, int displayHeight, int containerWidth, int containerHeight, Handler notifyHandler) {
        if (instanceKey == null) {
            throw new RuntimeException("Unbound instance");
        }
        // Keeps the application context rather than the caller's, since this enum lives as long as
        // the process.
        appContext = context.getApplicationContext();
        applyConfig(screenWidth, screenHeight, displayWidth, displayHeight, containerWidth, containerHeight);
        // Clearing old children first keeps repeated attaches from stacking views.
        parent.removeAllViews();

        UIMP3Player mp3 = new UIMP3Player(parent.getContext());
        mp3.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mp3.setVisibility(View.GONE);
        BoardController.getInstance().setMp3Player(mp3);

        ColorPicker colorPicker = new ColorPicker(parent.getContext());
        colorPicker.setVisibility(View.GONE);
        BoardController.getInstance().setColorPicker(colorPicker);

        CanvasBaseContainer baseContainer = new CanvasBaseContainer(parent, notifyHandler);
        // Add order is drawing order: canvas container lowest, then the hidden player, then the
        // hidden color picker on top.
        parent.addView(baseContainer);
        parent.addView(mp3);
        parent.addView(colorPicker);
    }
}
