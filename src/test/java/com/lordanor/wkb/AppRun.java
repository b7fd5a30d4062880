/*
 * Walks the app's screens end to end under Robolectric with native graphics, so the drawn pixels
 * are real. run() stops the backend in finally even when the walk throws. follow() prepares
 * permissions and storage, then loops: build the activity from the current intent, idle, capture,
 * record its name, and take the next started intent as the next step. shoot() saves one window as
 * a PNG.
 */
package com.lordanor.wkb;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import app.config.ServerConfig;
import stubs.server.StandInServer;

/**
 * The start: does the host's part and no more. Grants the permissions the manifest asks for, launches the
 * manifest's launcher activity, runs the main looper so its timers finish, follows each activity that is
 * started, writes a picture of each screen to target/screens/NN-Name.png and prints the chain. The backend
 * stand-in runs first, and the app's own setting points it there.
 * Run: mvn -q test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    /**
     * Caps the walk so a chain of screens that leads back to itself still ends.
     */
    private static final int MAX_SCREENS = 12;

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer();
        // The backend URL is set before any activity exists, so requests made during the walk
        // reach the local server.
        ServerConfig.setServerUrl(server.start());
        try {
            follow();
        } finally {
            server.stop();
        }
    }

    private void follow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // requestedPermissions is null when the manifest asks for none.
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        ShadowEnvironment.addExternalDir("sdcard");
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // All-files access is an app-op rather than a runtime permission, so granting the manifest
        // permissions does not cover it.
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest has no launcher activity", intent);
        File dir = new File("target/screens");
        dir.mkdirs();
        StringBuilder chain = new StringBuilder();
        for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
            // asSubclass throws ClassCastException if the target class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // Ten seconds of looper time lets delayed posts fire before the capture.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Activity activity = controller.get();
            // E.g. a third screen of class Main is saved as 03-Main.png.
            shoot(activity, new File(dir, String.format("%02d-%s.png", n, type.getSimpleName())));
            chain.append(n == 1 ? "" : " -> ").append(type.getSimpleName());
            intent = shadowOf(app).getNextStartedActivity();
            // An intent without a component, such as an implicit action, cannot be built as an
            // activity here, so its action is logged and the next intent is taken.
            while (intent != null && intent.getComponent() == null) {
                chain.append(" (outside: ").append(intent.getAction()).append(')');
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        System.out.println("screens: " + chain);
    }

    private static void shoot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window that has not been laid out has zero size, and createBitmap rejects zero
        // dimensions.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
