/*
 * A widget that lays out phonetic symbols or letters in a virtual rectangle and plays audio for
 * the item touched. initialize records the params and the rectangle and posts view creation and
 * layout to the UI thread; translate maps the rectangle with a matrix and lays out again. A
 * touch-down goes through read, which selects the item, pauses the state listener and gives it a
 * play source: a cached file, or a remote URL while the file downloads. The reading flag blocks
 * new taps until endSignal clears the selection and resets it.
 */
package net.calritix.widgets.phonetic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.math.HttpDownloader;
import app.math.Md5Utils;
import app.config.ServerConfig;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.calritix.common.DisplayUtil;
import net.calritix.widgets.Widget;
import net.calritix.widgets.WidgetParams;
import net.calritix.widgets.phonetic.model.Phonetic;
import net.calritix.widgets.phonetic.typesetting.Painter;
import net.calritix.widgets.phonetic.typesetting.PhoneticList;
import net.calritix.widgets.pinyin.MenuView;

public class PhoneticView extends Widget implements MenuView.OnMenuItemSelectedListener {
    private Phonetic phoneticList;
    private float pageWidth;
    private float pageHeight;
    private RectF virtualRectF;
    private float lastPageWidth;
    private MenuView typeMenu;
    private String currentSelected;
    private Painter painter;
    // 是否是播放状态
    private AtomicBoolean reading;
    /**
     * Filled with the type and then the text; the trailing ? lets the random number appended later
     * act as a query string.
     */
    private static final String baseUrl = "/audios/english/%s/%s.mp3?";

    public PhoneticView(Context context) {
        this(context, null);
    }

    public PhoneticView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        setWillNotDraw(false);
        virtualRectF = new RectF();
        painter = new Painter(context);
        reading = new AtomicBoolean(false);
    }

    /**
     * Only a result of "404" is handled, and it ends the reading state; any other result leaves
     * playback to the listener.
     */
    private HttpDownloader.DownloadCallback onCompleteListener = new HttpDownloader.DownloadCallback() {
        @Override
        public void onComplete(String path) {
            if("404".equals(path)){
                endSignal();
            }
        }
    };

    /**
     * Returns the cached audio file if present; otherwise starts caching it and returns the remote url.
     */
    private String getPalySource(String text) {
        // Type "0" maps to phonetic, and every other value, null included, maps to alphabet.
        String type = "";
        if ("0".equals(phoneticList.type)) {
            type = "phonetic";
        } else {
            type = "alphabet";
        }

        // The hash covers a prefix, the type and the text, so the same text under each type caches
        // to a separate file; the inherited cachePath format receives the hash.
        String fileName = Md5Utils.md5(String.format("BAIYUTANG_%s_", type) + text);
        String filePath = String.format(cachePath, fileName);
        if (new File(filePath).exists()) {
            return filePath;
        } else {
            // The random suffix makes each request URL different; the URL is returned to play
            // while the same file downloads into the cache path.
            String url = ServerConfig.getWebBaseUrl() + String.format(baseUrl, type, text) + Math.random();
            HttpDownloader httpDownloader = new HttpDownloader();
            httpDownloader.setListener(onCompleteListener);
            httpDownloader.downloadFile(url, filePath);
            return url;
        }
    }

    @Override
    public void endSignal() {
        phoneticList.cancelSelection(currentSelected);
        invalidate();
        reading.set(false);
    }

    private void read(float x, float y) {
        // Taps are ignored while audio is playing, until endSignal resets the flag.
        if (reading.get()) {
            return;
        }
        String currentText = phoneticList.selectText(x, y);
        if (TextUtils.isEmpty(currentText) || onStateChangeListener == null) {
            return;
        }

        reading.set(true);
        invalidate();

        currentSelected = currentText;
        onStateChangeListener.pause();
        String palySource = null;

        // Only the second space-separated token is used for audio, for example "a b" gives "b",
        // while currentSelected keeps the full text so endSignal cancels the right selection.
        if (currentText.contains(" ")) {
            currentText = currentText.split(" ")[1];
        }
        palySource = getPalySource(currentText);
        onStateChangeListener.play(palySource);
    }

    private void initView() {
        phoneticList = new PhoneticList();

        typeMenu = new MenuView(getContext());
        // Runs from a posted Runnable, so getWidth is laid out and the menu can be centered. The
        // LinkedHashMap keeps 音标 ("0") before 字母 ("1").
        typeMenu.select(params.articleState);
        typeMenu.setOnMenuItemSelectedListener(this);
        final Map<String, String> map = new LinkedHashMap<>();
        map.put("音标", "0");
        map.put("字母", "1");
        typeMenu.config(map);
        int typeMenuWidth = DisplayUtil.dip2px(getContext(), 160);
        int typeMenuHeight = DisplayUtil.dip2px(getContext(), 24);
        FrameLayout.LayoutParams typeMenuLayoutParams = new FrameLayout.LayoutParams(typeMenuWidth, typeMenuHeight);
        typeMenuLayoutParams.topMargin = DisplayUtil.dip2px(getContext(), 12);
        typeMenuLayoutParams.leftMargin = (getWidth() - typeMenuWidth)/2;
        addView(typeMenu, typeMenuLayoutParams);
    }

    private void requestChildrenLayout() {
        if(phoneticList == null)return;
        pageWidth = virtualRectF.width();
        pageHeight = virtualRectF.height();
        // Measures again only when the width changes by more than 2 px; height-only changes are
        // skipped. lastPageWidth starts at 0, so the first layout measures any width above 2.
        if (Math.abs(lastPageWidth - pageWidth) > 2) {
            this.lastPageWidth = pageWidth;
            phoneticList.measure(lastPageWidth, pageHeight);
        }
    }

    @Override
    public void initialize(final WidgetParams params) {
        this.params = params;
        post(new Runnable() {
            @Override
            public void run() {
                initView();
                cleverLayout(null);
            }
        });
        // On first use the bounds are copied into this rectangle and the same object is stored in
        // params, so later in-place changes are visible through params too.
        if (this.params.virtualRectF == null) {
            virtualRectF.left = this.params.left;
            virtualRectF.top = this.params.top;
            virtualRectF.right = this.params.right;
            virtualRectF.bottom = this.params.bottom;
            this.params.virtualRectF = virtualRectF;
        } else {
            virtualRectF = this.params.virtualRectF;
        }
        painter.translate(virtualRectF.left, virtualRectF.top);
    }

    @Override
    public void cleverLayout(WidgetParams params) {
        post(new Runnable() {
            @Override
            public void run() {
                requestChildrenLayout();
                invalidate();
            }
        });
    }

    @Override
    public void translate(Matrix matrix) {
        // mapRect changes the shared rectangle in place, so params.virtualRectF moves with it.
        matrix.mapRect(virtualRectF);
        painter.translate(virtualRectF.left, virtualRectF.top);
        cleverLayout(null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (phoneticList == null) return;
        painter.draw(canvas, phoneticList.getGranadas());
    }

    @Override
    public void onMenuItemSelected(String value) {
        // A type switch always measures again, whatever the width; useDefaultTypeface is true only
        // for "0".
        phoneticList.setType(value);
        phoneticList.measure(virtualRectF.width(), virtualRectF.height());
        painter.useDefaultTypeface(value.equals("0"));
        params.articleState = value;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only ACTION_DOWN triggers reading, with coordinates shifted into the rectangle's space;
        // returning true consumes every event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            read(x - virtualRectF.left, y - virtualRectF.top);
        }
        return true;
    }
}
