package com.lordanor.wkb.importer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.ui6.edit.FileNameUtil;
import com.lordanor.wkb.view.ImageIcon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.config.ServerConfig;
import app.core.BoardController;
import app.draw.shape.ShapeItem;
import stubs.server.StandInServer;
import wkb.core2.export.Wkb;

/** Steps the board tests share: open a board as the menu does and touch its canvas as a finger would. */
public final class BoardHost {
    /**
     * Both fields are set by open and read by close; being static, they hold one hosted board at a
     * time, and close before any open throws a NullPointerException.
     */
    public static StandInServer server;
    public static ActivityController<? extends Activity> controller;

    public static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        server = new StandInServer();
        ServerConfig.setServerUrl(server.start());
        Steps.grantStorage();
        // Every app folder is made up front, along with the database folder under external
        // storage, so the activity does not meet a missing directory.
        for (String dir : new String[]{AppConfig.dbDir, AppConfig.cacheDir, AppConfig.imagesDir, AppConfig.workspaceDir, AppConfig.resourcesDir}) {
            new File(dir).mkdirs();
        }
        new File(Environment.getExternalStorageDirectory(), "lordanor/wkb/db").mkdirs();
        FileNameUtil.enabled = false;
        // setup() takes the activity through create, start, post-create, resume and visible; the
        // 500 ms idle then runs the work those steps posted before the activity is returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controller = c;
        idle(500);
        return c.get();
    }

    public static Theme6Main board(String launchModel) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Theme6Main.class);
        intent.putExtra("launchmodel", launchModel);
        return open(Theme6Main.class, intent);
    }

    public static void close() {
        // Pending main-looper work finishes before the activity is paused, stopped and destroyed,
        // and the server is stopped only after that.
        idle(100);
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Moves the main looper's clock forward by ms and runs each task that falls due in that span.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static View canvas() {
        return BoardController.getInstance().getCanvasView();
    }

    /**
     * Takes x,y pairs; a trailing odd value is dropped by the integer division. Example: six
     * values give last = 2, so DOWN comes at t, MOVE at t+16 and t+32, and UP at t+48 on the third
     * point. At least one pair is needed, or the UP index goes negative and throws. The 300 ms
     * idle lets the board handle the stroke.
     */
    public static void stroke(float... xy) {
        long t = SystemClock.uptimeMillis();
        int last = xy.length / 2 - 1;
        for (int i = 0; i <= last; i++) {
            touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, t + i * 16, xy[2 * i], xy[2 * i + 1]);
        }
        touch(MotionEvent.ACTION_UP, t + last * 16 + 16, xy[2 * last], xy[2 * last + 1]);
        idle(300);
    }

    public static void touch(int action, long time, float x, float y) {
        // Coordinates are in the canvas view's own space; meta state 0 means no modifier keys.
        canvas().dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /**
     * Scans the current page's elements from index 0 through getActionIndex(), capped at the last
     * element, and keeps the visible ones whose type is not 600001. Example: an action index of 4
     * on a 3-element page reads indices 0 to 2, and an action index of -1 gives an empty list.
     */
    public static List<ShapeItem> shown() {
        List<ShapeItem> items = new ArrayList<>();
        List<ShapeItem> all = Wkb.pageList().get(Wkb.getPageIndex()).getElements();
        for (int i = 0; i <= Math.min(Wkb.getActionIndex(), all.size() - 1); i++) {
            if (all.get(i).getState().isVisible() && all.get(i).getType() != 600001) items.add(all.get(i));
        }
        return items;
    }

    public static void click(Activity screen, int id) {
        Steps.click(screen.findViewById(id));
    }

    public static ImageIcon icon(View root, int value) {
        // Returns the ImageIcon that Steps.find picks out of the tree under root, matched by
        // getValue() equal to value.
        return (ImageIcon) Steps.find(root, v -> v instanceof ImageIcon && ((ImageIcon) v).getValue() == value);
    }

    /**
     * Writes a catalog as object 1, a page tree as object 2, and blank pages as objects 3 upward,
     * each page inheriting the tree's 842 by 595 media box. Example: pages = 2 gives four objects,
     * kids "3 0 R 4 0 R ", and a trailer Size of 5, which counts the free entry 0.
     */
    public static File pdf(String path, int pages) throws IOException {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), kids = new StringBuilder(), xref = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(3 + i).append(" 0 R ");
        String[] objs = new String[pages + 2];
        objs[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        objs[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " /MediaBox [0 0 842 595] >>";
        for (int i = 0; i < pages; i++) objs[2 + i] = "<< /Type /Page /Parent 2 0 R >>";
        for (int i = 0; i < objs.length; i++) {
            // Each xref entry is the offset where its object begins, taken before the object is
            // appended and padded to ten digits as the cross-reference format requires.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        // startxref uses the first "xref" in the text; no object body contains that word, so the
        // match is the table itself.
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n").append(xref).append("trailer\n<< /Size ")
                .append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(pdf.indexOf("xref")).append("\n%%EOF\n");
        File f = new File(path);
        // The path must have a parent directory, or getParentFile() returns null here.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // ISO-8859-1 writes each char as one byte, so the offsets counted in chars match the
            // bytes in the file.
            out.write(pdf.toString().getBytes("ISO-8859-1"));
        }
        return f;
    }

    public static View inPopup(int id) {
        // Takes the popup Robolectric recorded last for the application and looks up id inside its
        // content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }
}
