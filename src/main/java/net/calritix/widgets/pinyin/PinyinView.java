/*
 * Shows a pinyin chart with a category menu and plays audio for a tapped syllable. initialize
 * stores the params and virtual rectangle, then posts initView and a layout pass. Touches are
 * shifted into the rectangle's coordinates, the current Pinyin model resolves them to text, and
 * onStateChangeListener plays a cached file or a remote URL. The reading flag blocks new taps
 * until endSignal clears the selection, which the download callback also triggers when it receives
 * "404". Painter draws the model's output offset to the rectangle's top-left.
 */
package net.calritix.widgets.pinyin;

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
import net.calritix.widgets.pinyin.model.Pinyin;
import net.calritix.widgets.pinyin.typesetting.Painter;
import net.calritix.widgets.pinyin.typesetting.PinyinCard;
import net.calritix.widgets.pinyin.typesetting.PinyinList;

public class PinyinView extends Widget implements MenuView.OnMenuItemSelectedListener {
    /**
     * Formatted with the syllable and appended to the web base URL; getPalySource adds
     * Math.random() after the "?", so every request URL differs.
     */
    private static final String baseUrl = "/web/sitestatic/audios/pinyin/%s.mp3?";
    private MenuView typeMenu;
    private MenuView typesettingMenu;


    private Pinyin pinyin;
    private Pinyin pinyinCard;
    private Pinyin pinyinList;

    private String currentSelected;
    private AtomicBoolean reading;

    private HttpDownloader.DownloadCallback onCompleteListener = new HttpDownloader.DownloadCallback() {
        @Override
        public void onComplete(String source) {
            // Only a "404" result ends reading here; any other result leaves the reading flag set
            // until endSignal is called elsewhere.
            if ("404".equals(source)) {
                endSignal();
            }
        }
    };

    private float pageWidth;
    /**
     * Width used at the last measure; it starts at 0, so the first layout measures once the width
     * exceeds 2.
     */
    private float lastPageWidth;
    private RectF virtualRectF;
    private Painter painter;

    public PinyinView(Context context) {
        this(context, null);
    }

    public PinyinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        setWillNotDraw(false);
        this.virtualRectF = new RectF();
        this.painter = new Painter(context);
        this.reading = new AtomicBoolean(false);
    }

    private String getPalySource(String content) {
        // The file name comes from an MD5 of the prefixed syllable, formatted through cachePath,
        // so each syllable maps to one cache file.
        String uuid = Md5Utils.md5("BAIYUTANG_PINYIN_" + content);
        String localPath = String.format(cachePath, uuid);
        File file = new File(localPath);
        if (file.exists()) {
            return localPath;
        }

        // When no cached file exists, the download starts and the remote URL is returned at once
        // so playback need not wait; a later tap on the same syllable can then use the local file.
        String url = ServerConfig.getWebBaseUrl() + String.format(baseUrl, content) + Math.random();
        HttpDownloader downloader = new HttpDownloader();
        downloader.setListener(onCompleteListener);
        downloader.downloadFile(url, localPath);
        return url;
    }

    private void initView() {
        pinyinList = new PinyinList();
        pinyinCard = new PinyinCard();
        pinyin = pinyinList;

        typeMenu = new MenuView(getContext());
        // Preselects the stored category; MenuView calls onMenuItemSelected during config if it
        // matches.
        typeMenu.select(params.articleState);
        typeMenu.setOnMenuItemSelectedListener(this);

        Map<String, String> menus = new LinkedHashMap<>();
        menus.put("声母", "0");
        menus.put("韵母", "1");
        menus.put("整体认读音节", "2");
        typeMenu.config(menus);

        int width = DisplayUtil.dip2px(getContext(), 300);
        int height = DisplayUtil.dip2px(getContext(), 24);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.topMargin = DisplayUtil.dip2px(getContext(), 12);
        // Centers the menu horizontally; initView runs from a posted runnable, so getWidth is
        // already known.
        params.leftMargin = (getWidth() - width) / 2;
        addView(typeMenu, params);
    }

    private void read(float x, float y) {
        // Taps are ignored while a syllable is playing.
        if (reading.get()) {
            return;
        }
        String content = pinyin.selectText(x, y);
        if (TextUtils.isEmpty(content) || onStateChangeListener == null) {
            return;
        }
        // Set before playback starts so that further taps are dropped until endSignal.
        reading.set(true);
        invalidate();
        currentSelected = content;
        onStateChangeListener.pause();
        String url = getPalySource(content);
        onStateChangeListener.play(url);
    }

    private void requestChildrenLayout() {
        if (pinyin == null) {
            return;
        }
        pageWidth = virtualRectF.width();
        float delta = Math.abs(lastPageWidth - pageWidth);
        // Remeasures only when the width changes by more than 2: 300 to 301.5 is skipped, while
        // 300 to 310 remeasures. A change in height alone never triggers it.
        if (delta > 2) {
            lastPageWidth = pageWidth;
            pinyin.measure(lastPageWidth, virtualRectF.height());
        }
    }

    @Override
    public void cleverLayout(WidgetParams widgetParams) {
        // The argument is ignored; posting makes the layout and redraw run on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                requestChildrenLayout();
                invalidate();
            }
        });
    }

    @Override
    public void endSignal() {
        // Uses the text saved by read to clear that syllable's selection.
        pinyin.cancelSelection(currentSelected);
        invalidate();
        reading.set(false);
    }

    @Override
    public void initialize(WidgetParams widgetParams) {
        this.params = widgetParams;
        post(new Runnable() {
            @Override
            public void run() {
                initView();
                cleverLayout(null);
            }
        });
        // On the first call the bounds are copied into this view's rectangle, which is then stored
        // in params; later calls reuse the stored rectangle, so both hold the same object and
        // translate's changes reach params.
        if (params.virtualRectF == null) {
            virtualRectF.left = params.left;
            virtualRectF.top = params.top;
            virtualRectF.right = params.right;
            virtualRectF.bottom = params.bottom;
            params.virtualRectF = virtualRectF;
        } else {
            virtualRectF = params.virtualRectF;
        }
        painter.translate(virtualRectF.left, virtualRectF.top);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pinyin == null) {
            return;
        }
        painter.draw(canvas, pinyin.getGranadas());
    }

    @Override
    public void onMenuItemSelected(String tag) {
        // Switching category always remeasures, skipping the width check, and stores the tag so a
        // later initialize preselects it.
        pinyin.setType(tag);
        pinyin.measure(virtualRectF.width(), virtualRectF.height());
        params.articleState = tag;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only ACTION_DOWN starts playback, with coordinates made relative to the virtual
        // rectangle.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            read(x - virtualRectF.left, y - virtualRectF.top);
        }
        return true;
    }

    @Override
    public void translate(Matrix matrix) {
        // mapRect transforms the rectangle in place, so the painter offset and layout pass read
        // the moved bounds.
        matrix.mapRect(virtualRectF);
        painter.translate(virtualRectF.left, virtualRectF.top);
        cleverLayout(null);
    }
}
