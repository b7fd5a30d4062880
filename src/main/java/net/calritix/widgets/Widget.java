/*
 * Abstract FrameLayout base for content widgets placed over a page. Subclasses implement
 * initialize, cleverLayout and endSignal, while the base positions the view from a WidgetParams
 * box and caches downloaded media. setLayout stores the params and sets size and margins;
 * translate then maps that box through a Matrix and hands the new params to cleverLayout.
 * Listeners receive play, pause, close and background changes through OnStateChangeListener.
 */
package net.calritix.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.math.HttpDownloader;
import app.math.Md5Utils;

import java.io.File;

public abstract class Widget extends FrameLayout {
    public static final String PERIODIC = "widget-periodic";
    public static final String PLANET = "widget-planet";
    public static final String ANTHOLOGY = "widget-anthology";
    public static final String PINYIN = "widget-pinyin";
    public static final String PHONETIC = "widget-phonetic";

    public static final String TAG = "WIDGET-TAG";
    /**
     * Format string whose %s is filled with a hash name, giving one .db file per cached media item
     * under external storage.
     */
    public final static String cachePath = Environment.getExternalStorageDirectory() + File.separator + "lordanor" + File.separator + "wkb" + File.separator + "cache" + File.separator + "%s.db";

    public final static String ANTHOLOGY_ORIGINAL = "0";
    public final static String ANTHOLOGY_TRANSLATION = "1";
    public OnStateChangeListener onStateChangeListener;
    public WidgetParams params;

    public Widget(Context context) {
        this(context, null);
    }

    public Widget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void initialize(final WidgetParams params);

    public abstract void cleverLayout(final WidgetParams newParams);

    public abstract void endSignal();

    public String getPalySource(String saveTo, String url, String mediaId) {
        // The cache name is Md5Utils.md5 of saveTo plus mediaId, so the same pair always maps to
        // the same file.
        String fileName = Md5Utils.md5(saveTo + mediaId);
        String file = String.format(cachePath, fileName);
        File sourceFile = new File(file);
        String result;
        if (sourceFile.exists()) {
            result = file;
        } else {
            // url is a format string that takes mediaId; on a cache miss the remote URL is
            // returned and the download goes to the cache file for next time.
            result = String.format(url, mediaId);
            HttpDownloader downloader = new HttpDownloader();
            downloader.downloadFile(result, file);
            // A random number is appended as a query value, after ? or & depending on whether the
            // URL already has a query, so ...?a=1 becomes ...?a=1&0.37 and each request URL
            // differs.
            result += (result.indexOf('?') < 0 ? "?" : "&") + Math.random();
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("######", "action move");
                break;
        }
        // Returning true claims every touch sequence, so touches never reach views beneath the
        // widget.
        return true;
    }

    protected void setLayout(final WidgetParams params) {
        this.params = params;
        // Size is the box's extent, so left 10 and right 110 give a width of 100.
        int w = (int) (params.right - params.left);
        int h = (int) (params.bottom - params.top);
        // Fullscreen takes the parent's current size, so the widget must already be attached; the
        // margins still come from left and top.
        if (params.fullscreen) {
            View v = (View) getParent();
            w = v.getWidth();
            h = v.getHeight();
        }
        LayoutParams layout = new LayoutParams(w, h);
        layout.leftMargin = (int) params.left;
        layout.topMargin = (int) params.top;
        setLayoutParams(layout);
    }

    public void setOnStateChangeListener(OnStateChangeListener l) {
        onStateChangeListener = l;
    }

    public interface OnStateChangeListener {
        public void play(String lang);

        public void pause();

        public void close(String id);

        public void setBackgroundResoure(int id);
    }

    public void translate(Matrix matrix) {
        // params must already be set, normally by setLayout; only two corners are mapped, and the
        // box is rebuilt from them.
        float[] src = new float[4];
        src[0] = params.left;
        src[1] = params.top;
        src[2] = params.right;
        src[3] = params.bottom;
        float[] dst = new float[4];
        matrix.mapPoints(dst, src);
        params.left = dst[0];
        params.top = dst[1];
        params.right = dst[2];
        params.bottom = dst[3];
        cleverLayout(params);
    }

}
