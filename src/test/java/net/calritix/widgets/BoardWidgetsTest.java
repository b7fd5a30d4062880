/*
 * Inserts each board widget through the more-menu popup and checks that it shows and plays its
 * data. Every test gets a fresh board from open() and a widget from insert(). It then reads
 * private state with ReflectionHelpers and taps cells with synthetic touch events. Depending on
 * the widget, it checks the loaded detail page, the played audio and its cached copy, measured
 * text positions, or the article picked for each stage and grade.
 */
package net.calritix.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.importer.BoardHost;
import com.lordanor.wkb.importer.Theme6Main;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import app.ViewIds;
import app.config.ServerConfig;
import app.core.BoardController;
import app.math.Md5Utils;
import net.calritix.widgets.anthology.model.Article;
import net.calritix.widgets.periodic.model.Periodic;
import net.calritix.widgets.periodic.view.PeriodicTableView;
import net.calritix.widgets.pinyin.model.Pinyin;
import wkb.core2.export.Wkb;

/** Each board widget inserts from its popup item and shows and plays its data. */
@RunWith(RobolectricTestRunner.class)
public class BoardWidgetsTest {
    private Theme6Main board;

    @Before
    public void open() throws Exception {
        board = BoardHost.board("record");
    }

    @After
    public void close() {
        BoardHost.close();
    }

    /**
     * fromTools opens the tools submenu of the more popup first, for items listed there; the board
     * then idles 1.5 s before the action type is checked.
     */
    private Widget insert(int item, boolean fromTools) {
        BoardHost.click(board, R.id.tbar_more);
        if (fromTools) Steps.click(BoardHost.inPopup(R.id.more_tools));
        Steps.click(BoardHost.inPopup(item));
        BoardHost.idle(1500);
        assertEquals(400002, Wkb.getCurActionType());
        return (Widget) BoardController.getInstance().getBaseView().findViewById(ViewIds.tag_widget);
    }

    /**
     * Down and up land on the centre of cell 50 ms apart, so the view reads a tap at one spot; the
     * 300 ms idle lets it react before the caller checks.
     */
    private static void tap(View view, RectF cell) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cell.centerX(), cell.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, cell.centerX(), cell.centerY(), 0));
        BoardHost.idle(300);
    }

    private static String playing() {
        return ReflectionHelpers.getField(Wkb.getUIMP3Player().getMp3Player(), "sourcePath");
    }

    @Test
    public void periodicTableShowsTheTappedElementsDetail() {
        Widget widget = insert(R.id.more_periodic, true);
        WebView detail = (WebView) Steps.find(widget, v -> v instanceof WebView);
        // Before any tap the detail page already holds an element, matched here by its zwmc field.
        assertTrue(shadowOf(detail).getLastLoadedUrl().contains("\"zwmc\":\"氢\""));
        PeriodicTableView table = (PeriodicTableView) Steps.find(widget, v -> v instanceof PeriodicTableView);
        table.draw(new Canvas(Bitmap.createBitmap(table.getWidth(), table.getHeight(), Bitmap.Config.ARGB_8888)));
        List<Periodic> elements = ReflectionHelpers.getField(table, "periodicList");
        // Tapping the centre of the element at index 1 must load the He detail.
        tap(table, elements.get(1).getRectF());
        assertTrue(shadowOf(detail).getLastLoadedUrl().contains("\"symbol\":\"He\""));
    }

    @Test
    public void planetSwitchesItsMapAndLegend() {
        Widget widget = insert(R.id.more_planet, true);
        // isShown skips hidden TextViews with the same label, so the click reaches the one on
        // screen.
        Steps.click(Steps.find(widget, v -> v instanceof TextView && "卫星地图".equals(((TextView) v).getText().toString()) && v.isShown()));
        BoardHost.idle(100);
        Steps.click(Steps.withText(widget, "六大板块"));
        BoardHost.idle(200);
        View legend = Steps.find(widget, v -> v.getClass().getSimpleName().equals("LegendView"));
        assertEquals("plate.png", ReflectionHelpers.getField(legend, "tag"));
        assertTrue(Steps.find(widget, v -> v instanceof TextView && "六大板块".equals(((TextView) v).getText().toString())
                && v.getVisibility() == View.VISIBLE && v.isShown()) != null);
    }

    @Test
    public void pinyinStripListsInitialsThenFinals() {
        Widget widget = insert(R.id.more_pinyin, true);
        Pinyin strip = ReflectionHelpers.getField(widget, "pinyin");
        assertEquals(Pinyin.SHENGMU[0], strip.getGranadas().get(0).text);
        View menu = Steps.find(widget, v -> v instanceof net.calritix.widgets.pinyin.MenuView);
        // A zero-width rectangle at half the menu width that spans its height makes tap() press
        // the menu's centre: a 200 by 40 menu is pressed at (100, 20).
        tap(menu, new RectF(menu.getWidth() / 2f, 0, menu.getWidth() / 2f, menu.getHeight()));
        List<String> finals = new ArrayList<>();
        for (net.calritix.widgets.pinyin.model.Granada cell : strip.getGranadas()) finals.add(cell.text);
        assertTrue(finals.contains(Pinyin.YUNMU[6]));
    }

    @Test
    public void phoneticChartPlaysATappedSymbol() throws Exception {
        Widget widget = insert(R.id.more_phonetic, false);
        net.calritix.widgets.phonetic.model.Phonetic chart = ReflectionHelpers.getField(widget, "phoneticList");
        net.calritix.widgets.phonetic.model.Granada symbol = null;
        for (net.calritix.widgets.phonetic.model.Granada cell : chart.getGranadas()) {
            // Keeps the first readable cell whose text is only lowercase ASCII letters; if none
            // matches, symbol stays null and the next line throws NullPointerException.
            if (symbol == null && cell.readable && cell.text != null && cell.text.matches("[a-z]+")) symbol = cell;
        }
        // The cache file name is the MD5 of the fixed prefix plus the symbol text, formatted into
        // Widget.cachePath.
        File audio = new File(String.format(Widget.cachePath, Md5Utils.md5("BAIYUTANG_phonetic_" + symbol.text)));
        tap(widget, symbol.rectF);
        assertTrue(playing().startsWith(ServerConfig.getWebBaseUrl() + "/audios/english/phonetic/"));
        java.io.ByteArrayOutputStream served = new java.io.ByteArrayOutputStream();
        try (java.io.InputStream in = new java.net.URL(playing()).openStream()) {
            for (int b; (b = in.read()) >= 0; ) served.write(b);
        }
        // Polls up to 100 times at 50 ms, about 5 s, for the cache file to reach the served size;
        // the bytes are compared whether or not it did.
        for (int i = 0; i < 100 && audio.length() != served.size(); i++) Thread.sleep(50);
        assertArrayEquals(served.toByteArray(), java.nio.file.Files.readAllBytes(audio.toPath()));
    }

    /**
     * Robolectric's native graphics mode measures text with real fonts, which the centring checks
     * below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void phoneticChartCentresEachLabelAndSymbolInItsCell() {
        Widget widget = insert(R.id.more_phonetic, false);
        net.calritix.widgets.phonetic.model.Phonetic chart = ReflectionHelpers.getField(widget, "phoneticList");
        android.graphics.Paint paint = new android.graphics.Paint();
        for (net.calritix.widgets.phonetic.model.Granada cell : chart.getGranadas()) {
            if (cell.type != 2 && cell.type != 3) continue;
            paint.setTextSize(cell.textSize);
            // textX is the left edge, so adding half the text width must reach the cell centre
            // within 0.5 px: a centre of 50 and a width of 20 need textX 40.
            assertEquals(cell.text, cell.rectF.centerX(), cell.textX + paint.measureText(cell.text) / 2, 0.5f);
            // textY is the baseline; ascent is negative and descent positive, so their mean leads
            // to the text's vertical middle: ascent -18 and descent 4 give -7, so textY must sit 7
            // px below the centre.
            assertEquals(cell.text, cell.rectF.centerY(), cell.textY + (paint.ascent() + paint.descent()) / 2, 0.5f);
        }
    }

    @Test
    public void anthologyShowsTheChosenArticleAndItsTranslation() {
        Widget widget = insert(R.id.more_anthology, false);
        Steps.click(Steps.find(widget, v -> v instanceof RecyclerView).findViewWithTag("1"));
        assertEquals("1", widget.params.articleId);
        assertTrue(text(widget).contains("床前明月光"));
        Steps.click(widget.findViewWithTag("translation"));
        assertTrue(text(widget).contains("明亮的月光照在床前"));
        View menu = ReflectionHelpers.getField(widget, "menuView");
        ViewGroup stages = ReflectionHelpers.getField(menu, "stageView"), grades = ReflectionHelpers.getField(menu, "gradeView");
        // Every stage and grade is tried; the menu is reopened before each stage and before every
        // grade after the first, since each round ends by picking the first listed article.
        for (int s = 0; s < stages.getChildCount(); s++) {
            Steps.click(widget.findViewWithTag("menu"));
            Steps.click(stages.getChildAt(s));
            for (int g = 0; g < grades.getChildCount(); g++) {
                if (g > 0) Steps.click(widget.findViewWithTag("menu"));
                Steps.click(grades.getChildAt(g));
                BoardHost.idle(300);
                Steps.click(((RecyclerView) Steps.find(menu, v -> v instanceof RecyclerView)).getChildAt(0));
                assertEquals(grades.getChildAt(g).getTag(), ReflectionHelpers.<Article>getField(widget, "article").gradeid);
            }
        }
    }

    /**
     * Joins the text of every cell in the private typeSetter, in its order, so a phrase can be
     * found anywhere in the laid-out article.
     */
    private static String text(Widget anthology) {
        Object setter = ReflectionHelpers.getField(anthology, "typeSetter");
        StringBuilder all = new StringBuilder();
        for (net.calritix.widgets.anthology.model.Granada cell : ReflectionHelpers.<List<net.calritix.widgets.anthology.model.Granada>>callInstanceMethod(setter, "getGranadas")) {
            all.append(cell.text);
        }
        return all.toString();
    }
}
