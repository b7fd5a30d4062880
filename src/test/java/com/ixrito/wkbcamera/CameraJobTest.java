/*
 * Tests the phone-camera flow over a loopback socket. The first test checks that parsing a scanned
 * URL keeps the default for an empty value. The second drives the whole path: CameraStart asks for
 * a scan, the scanned URL makes the app connect to the socket and open CameraActivity, a frame
 * goes out with a length header, and a SHUTDOWN command sent back closes the camera screen.
 */
package com.ixrito.wkbcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ixrito.wkbcamera.eocnde.Frame;
import com.ixrito.wkbcamera.transmission.SenderHelper;
import com.ixrito.wkbcamera.utils.FormatTransfer;
import com.ixrito.wkbcamera.utils.IpUtil;
import com.ixrito.wkbcamera.utils.PreferencesUtil;
import com.lordanor.wkb.offline.SignedIn;
import com.lordanor.wkb.ui.Scan;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

// The phone as a camera for a PC (a loopback peer plays the PC)
@RunWith(RobolectricTestRunner.class)
public class CameraJobTest {

    @After
    public void release() {
        // SenderHelper is reached through getInstance, so it outlives a single test; releasing it
        // keeps one test's link out of the next.
        SenderHelper.getInstance().release();
    }

    @Test
    public void scannedCodeWithAnEmptyValueKeepsItsDefault() {
        IpUtil code = new IpUtil();
        code.init("http://wkb/camera?ip=127.0.0.1&port=5000&cameraid=0&ratio=169&beauty=");
        assertEquals("127.0.0.1", code.getIp());
        // beauty= is empty, so getBeauty stays 0 while the ip from the same query is still read.
        assertEquals(0, code.getBeauty());
    }

    @Test
    public void scannedPcGetsFramesAndCanShutTheCameraDown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Port 0 lets the system pick a free port, with a backlog of 1 and loopback only; the
        // timeout makes accept fail after 10 s instead of hanging.
        try (ServerSocket pc = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            pc.setSoTimeout(10000);
            CameraStart start = Robolectric.buildActivity(CameraStart.class).setup().get();
            // Idles the main looper 300 ms so the work CameraStart posts has run before the scan
            // request is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            ShadowActivity shadow = shadowOf(start);
            ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
            assertEquals(Scan.class.getName(), scan.intent.getComponent().getClassName());
            // The scan result points the app at this socket's port, with camera 0, ratio 169 and
            // beauty 1.
            shadow.receiveResult(scan.intent, 1027, new Intent().putExtra("result",
                    "http://wkb/camera?ip=127.0.0.1&port=" + pc.getLocalPort() + "&cameraid=0&ratio=169&beauty=1"));
            // Blocks until the app connects, or fails after 10 s.
            try (Socket link = pc.accept()) {
                link.setSoTimeout(10000);
                SignedIn.until(start::isFinishing);
                Intent next = shadow.getNextStartedActivity();
                assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
                assertEquals("0", next.getStringExtra("cameraId"));
                // ratio=169 must arrive as 16/9, about 1.778, within 0.001.
                assertEquals(16f / 9f, next.getFloatExtra("ratio", 0), 0.001f);
                assertTrue(next.getBooleanExtra("beauty", false));
                ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, next).setup();
                CameraActivity camera = screen.get();
                // A permission dialog pauses the screen; it stays open once resumed.
                screen.pause().resume();
                assertFalse(camera.isFinishing());
                // A five-byte frame is handed to the activity directly.
                camera.onFrameAvailable(new Frame(new byte[]{0, 0, 0, 1, 0x65}, 0, 5, Frame.DATA, false));
                DataInputStream in = new DataInputStream(link.getInputStream());
                byte[] head = new byte[8];
                in.readFully(head);
                // The first 8 bytes received must carry the frame length 5, as decoded by
                // lBytesToInt.
                assertEquals(5, FormatTransfer.lBytesToInt(head));
                // The PC side sends SHUTDOWN back over the same socket; the camera screen must
                // then finish and the scanned IP must be kept in preferences.
                link.getOutputStream().write(FormatTransfer.toLH(CommandHelper.SHUTDOWN));
                SignedIn.until(camera::isFinishing);
                assertEquals("127.0.0.1", PreferencesUtil.getIp());
            }
        }
    }
}
