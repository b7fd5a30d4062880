/*
 * Shows one article from the database file named by DBNAME as typeset text inside a movable widget
 * area, with overlay buttons for the menu, switching between original and translation, and an
 * audio control. initialize records or adopts the shared virtual rectangle and posts initView.
 * initView must run before onSelected, because onSelected uses the player, menu and original views
 * that initView creates. onSelected loads the article and author rows, builds a TypeSetter
 * measured to the rectangle's width, and gives the player either a cached file path or a remote
 * URL. onDraw paints the TypeSetter output through the Painter, and translate and cleverLayout
 * keep it aligned and re-measured as the area moves.
 */
package net.calritix.widgets.anthology;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.math.HttpDownloader;
import app.math.Md5Utils;
import app.config.ServerConfig;

import java.io.File;
import java.lang.reflect.Field;

import net.calritix.widgets.DbUtil;
import net.calritix.widgets.Widget;
import net.calritix.widgets.WidgetParams;
import net.calritix.widgets.anthology.menu.MenuView;
import net.calritix.widgets.anthology.model.Article;
import net.calritix.widgets.anthology.typesetting.Painter;
import net.calritix.widgets.anthology.typesetting.TypeSetter;

public class AnthologyView extends Widget implements MenuView.SelectedListener, Player.PlayerListener {
    /**
     * The article id fills %s; getPalySource prepends the web base URL and appends a random number
     * after the trailing '?', so each request URL differs.
     */
    private static final String baseUrl = "/audios/article/%s.mp3?";
    
    /**
     * Both queries open this file before each lookup and close it afterwards rather than holding
     * it open.
     */
    public static final String DBNAME = "anthology3.db";
    
    /**
     * colorOn marks whichever of original or translation is active; colorOff is used for the
     * inactive one and for the other buttons.
     */
    private int colorOff = Color.parseColor("#ccffffff");
    private int colorOn = Color.parseColor("#aa999999");
    private Article article;
    private DbUtil dbUtil;
    
    private MenuView menuView;
    /**
     * Dispatches on the tag set in initView, and ignores clicks until an article is loaded, since
     * typeSetter is null before then. The language buttons store "1" for translation or "0" for
     * original in params.articleState, swap their highlight colours and re-measure at the current
     * pageWidth before redrawing.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (typeSetter == null) return;
            switch ((String) v.getTag()) {
                case "menu":
                    showMenu();
                    break;
                case "translation":
                    params.articleState = "1";
                    original.setBackgroundColor(colorOff);
                    translation.setBackgroundColor(colorOn);
                    typeSetter.showTranslation(true);
                    typeSetter.measure(pageWidth);
                    invalidate();
                    break;
                case "original":
                    params.articleState = "0";
                    original.setBackgroundColor(colorOn);
                    translation.setBackgroundColor(colorOff);
                    typeSetter.showTranslation(false);
                    typeSetter.measure(pageWidth);
                    invalidate();
                    break;
                case "next":
                    // articleId must parse as an integer; for id "7" this loads "8", while a
                    // non-numeric id makes Integer.valueOf throw.
                    int aid = Integer.valueOf(params.articleId);
                    params.articleId = String.valueOf(aid + 1);
                    onSelected(params.articleId);
                    break;
            }
        }
    };
    private TextView original;
    private HttpDownloader.OnCompleteListener onCompleteListener = new HttpDownloader.OnCompleteListener() {

        @Override
        public void onComplete(String file) {
            // The player appears only once the downloader reports a result other than "404".
            if (!"404".equals(file)) player.setVisibility(VISIBLE);
        }

    };
    /**
     * Width last read from virtualRectF by requestChildrenLayout.
     */
    private float pageWidth;
    private Painter painter;
    private Player player;
    /**
     * Width the TypeSetter was last measured with through requestChildrenLayout; it starts at 0.
     */
    private float lastPageWidth;
    private TextView translation;
    /**
     * Drawing area; after initialize it is the same object as params.virtualRectF, so changes made
     * in place are visible through params.
     */
    private RectF virtualRectF;
    private TypeSetter typeSetter;
    
    public AnthologyView(Context context) {
        this(context, null);
    }

    public AnthologyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        // ViewGroups skip onDraw by default, and the article text is painted there.
        setWillNotDraw(false);
        virtualRectF = new RectF();
        dbUtil = new DbUtil(context);
        painter = new Painter();
    }

    // Returns the cached audio file if present, otherwise the remote URL while caching it in the background.
    private String getPalySource(String aid) {
        // The same id always yields the same MD5 and so the same cache file name under cachePath.
        String md5 = Md5Utils.md5("BAIYUTANG_" + aid);
        String name = String.format(cachePath, md5);
        File file = new File(name);
        // A cached file makes the player visible at once; otherwise visibility waits for
        // onCompleteListener.
        if (file.exists()) {
            player.setVisibility(VISIBLE);
            return name;
        }
        String src = ServerConfig.getWebBaseUrl() + String.format(baseUrl, aid) + Math.random();
        HttpDownloader httpDownloader = new HttpDownloader();
        httpDownloader.setListener(onCompleteListener);
        // The download writes to the cache name, so a later selection of this article finds the
        // file.
        httpDownloader.downloadFile(src, name);
        return src;
    }

    private void hideMenu() {
        menuView.setVisibility(INVISIBLE);
    }

    /**
     * Builds the overlay controls with fixed pixel sizes and margins. It reads
     * this.params.articleState, so params must already be set; initialize ensures this by posting
     * the call after assigning params.
     */
    private void initView() {
        TextView menu = new TextView(getContext());
        menu.setText("目\n录");
        menu.setTag("menu");
        menu.setEms(1);
        menu.setTextSize(12);
        menu.setGravity(Gravity.CENTER);
        menu.setOnClickListener(onClickListener);
        menu.setBackgroundColor(colorOff);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(50, 90);
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        params.leftMargin = 40;
        params.bottomMargin = 60;
        addView(menu, params);
        
        player = new Player(getContext());
        player.setPlayerListener(this);
        FrameLayout.LayoutParams ctrlParams = new FrameLayout.LayoutParams(80, 80);
        ctrlParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        ctrlParams.leftMargin = 30;
        ctrlParams.bottomMargin = 160;
        addView(player, ctrlParams);
        
        translation = new TextView(getContext());
        translation.setText("译文");
        translation.setTag("translation");
        translation.setTextSize(12);
        translation.setGravity(Gravity.CENTER);
        translation.setOnClickListener(onClickListener);
        // this.params is needed because the local LayoutParams named params shadows the field.
        // State "0" highlights original; any other value, null included, highlights translation.
        translation.setBackgroundColor("0".equals(this.params.articleState) ? colorOff : colorOn);
        FrameLayout.LayoutParams translationParams = new FrameLayout.LayoutParams(90, 50);
        translationParams.gravity = Gravity.RIGHT | Gravity.TOP;
        translationParams.topMargin = 40;
        translationParams.rightMargin = 40;
        addView(translation, translationParams);
        
        original = new TextView(getContext());
        original.setText("原文");
        original.setTag("original");
        original.setTextSize(12);
        original.setGravity(Gravity.CENTER);
        original.setOnClickListener(onClickListener);
        original.setBackgroundColor("0".equals(this.params.articleState) ? colorOn : colorOff);
        FrameLayout.LayoutParams originalParams = new FrameLayout.LayoutParams(90, 50);
        originalParams.gravity = Gravity.RIGHT | Gravity.TOP;
        originalParams.topMargin = 40;
        originalParams.rightMargin = 130;
        addView(original, originalParams);
        
        TextView next = new TextView(getContext());
        next.setText("下一篇");
        next.setTag("next");
        next.setTextSize(12);
        next.setGravity(Gravity.CENTER);
        next.setOnClickListener(onClickListener);
        next.setBackgroundColor(colorOff);
        FrameLayout.LayoutParams nextParams = new FrameLayout.LayoutParams(80, 40);
        nextParams.gravity = Gravity.RIGHT | Gravity.TOP;
        nextParams.topMargin = 40;
        nextParams.rightMargin = 200;
        // Added hidden, so the "next" click case cannot be reached by touch while it stays
        // invisible.
        next.setVisibility(View.INVISIBLE);
        addView(next, nextParams);
        
        menuView = new MenuView(getContext());
        // The menu covers the whole widget while visible.
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // initialize shows it when no article id is stored, and onSelected hides it after a
        // successful load.
        menuView.setVisibility(INVISIBLE);
        menuView.setSelectedListener(this);
        addView(menuView, imageParams);
    }
    
    // Copies each listed column into the Article field of the same name.
    private Article queryArticle(String articleId) throws NoSuchFieldException, IllegalAccessException {
        dbUtil.open(DBNAME);
        Cursor cursor = dbUtil.query("select * from article where id = ?", new String[] { String.valueOf(articleId) });
        Article article = new Article();
        String[] fields = Article.getFields();
        // Every name from Article.getFields must be a column of the article table and a field of
        // Article that accepts a String. Otherwise getColumnIndex, getDeclaredField or set throws,
        // and onSelected reopens the menu.
        for (int i = 0; i < fields.length; i++) {
            String attr = cursor.getString(cursor.getColumnIndex(fields[i]));
            Field field = Article.class.getDeclaredField(fields[i]);
            field.setAccessible(true);
            field.set(article, attr);
        }
        cursor.close();
        dbUtil.close();
        return article;
    }
    
    private Article queryAuthor(Article article) {
        dbUtil.open(DBNAME);
        // The author row is read by position, so columns 1, 2, 4 and 5 must remain name,
        // introduction, birth and death. If no row matches, the author fields stay unchanged. The
        // same Article is returned.
        Cursor cursor = dbUtil.query("select * from author where id = ?", new String[] { String.valueOf(article.authorid) });
        if (cursor.moveToFirst()) {
            article.setAuthorName(cursor.getString(1));
            article.setAuthorIntroduce(cursor.getString(2));
            article.setAuthorBirth(cursor.getString(4));
            article.setAuthorDeath(cursor.getString(5));
        }
        cursor.close();
        dbUtil.close();
        return article;
    }

    private void requestChildrenLayout() {
        if (typeSetter == null) return;
        pageWidth = virtualRectF.width();
        // pageWidth is always updated, but re-measuring happens only when the width moves by more
        // than 2 from the last measure. With a last width of 800, 801.5 is skipped and 803
        // re-measures.
        if (Math.abs(lastPageWidth - pageWidth) > 2) {
            lastPageWidth = pageWidth;
            typeSetter.measure(lastPageWidth);
        }
    }
    
    private void showMenu() {
        menuView.setVisibility(VISIBLE);
    }
    
    @Override
    public void cleverLayout(WidgetParams params) {
        // The params argument is ignored and callers pass null. The work is posted, so it runs on
        // the view's thread after the current call returns.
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
        // Pausing the player also reaches the host listener through this view's PlayerListener
        // pause callback.
        player.pause();
    }
    
    @Override
    public void initialize(WidgetParams params) {
        this.params = params;
        // Both initView and the first selection are posted, so they run only after the rectangle
        // setup below.
        post(new Runnable() {
            @Override
            public void run() {
                initView();
                if (AnthologyView.this.params.articleId != null) {
                    onSelected(AnthologyView.this.params.articleId);
                } else {
                    showMenu();
                }
            }
        });
        // On the first initialize, the widget bounds are copied into this view's rectangle, which
        // is then stored in params. A later initialize with the same params reuses the stored
        // rectangle, keeping any translation already applied.
        if (this.params.virtualRectF == null) {
            virtualRectF.left = this.params.left;
            virtualRectF.top  = this.params.top;
            virtualRectF.right = this.params.right;
            virtualRectF.bottom = this.params.bottom;
            this.params.virtualRectF = virtualRectF;
        } else {
            virtualRectF = this.params.virtualRectF;
        }
        // The Painter draws relative to the rectangle's top-left corner.
        painter.translate(virtualRectF.left, virtualRectF.top);
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until an article has been selected.
        if (typeSetter == null) return;
        painter.draw(canvas, typeSetter.getGranadas());
    }
    
    @Override
    public void onSelected(String articleId) {
        try {
            // A null selection closes the widget only when no article has ever been loaded;
            // otherwise the current article stays.
            if (articleId == null) {
                if (params.articleId == null) {
                    onStateChangeListener.close("widget-anthology");
                }
                return;
            }
            params.articleId = articleId;
            article = queryArticle(articleId);
            queryAuthor(article);
            typeSetter = new TypeSetter(article);
            typeSetter.showTranslation("1".equals(params.articleState));
            // Measured directly here; the posted cleverLayout re-measures only if the width
            // differs from lastPageWidth by more than 2.
            typeSetter.measure(virtualRectF.width());
            cleverLayout(null);
            hideMenu();
            // article.typesetting must hold an integer string, which is passed to the listener to
            // choose the background.
            onStateChangeListener.setBackgroundResoure(Integer.valueOf(article.typesetting));
            original.performLongClick();
            // Hidden and paused before the new source is chosen. getPalySource shows the player
            // again right away for a cached file, or after the download completes.
            player.setVisibility(GONE);
            player.pause();
            String src = getPalySource(articleId);
            // show resets the player to suspended, so the user's next tap starts playback.
            player.show(src);
        } catch (Exception e) {
            e.printStackTrace();
            // Reopen the menu so another article can be chosen after a failed load.
            showMenu();
        }
    }

    /**
     * Called from Player: forwards pause to the host listener when one is set.
     */
    @Override
    public void pause() {
        if (onStateChangeListener != null) {
            onStateChangeListener.pause();
        }
    }

    /**
     * Called from Player: forwards the source to the host listener when one is set.
     */
    @Override
    public void play(String src) {
        if (onStateChangeListener != null) {
            onStateChangeListener.play(src);
        }
    }

    @Override
    public void translate(Matrix matrix) {
        // mapRect changes the shared rectangle in place, so params keeps the moved bounds. The
        // Painter offset follows the new corner, and cleverLayout re-measures if the width
        // changed.
        matrix.mapRect(virtualRectF);
        painter.translate(virtualRectF.left, virtualRectF.top);
        cleverLayout(null);
    }

}
