/*
 * Shares the board screen with the test acting as the PC: loopback ServerSockets take the command
 * and video connections, and a DatagramSocket answers a UDP reachability probe. Links are passed
 * straight to ScreenShareManager.onScanQRCodeSuccess, or through ZXingView as a generated NV21
 * camera frame. The tests then check the handshake, the result code, the VIP dialog and the update
 * tip shown for old or malformed links. Command messages are framed by read() and send() as an
 * 8-byte little-endian header, whose second int is the body length, followed by UTF-8 JSON.
 * close() destroys the screen and resets the shared singletons so that no share leaks into the
 * next test.
 */
package com.lordanor.wkb.screenshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.Steps;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.importer.RecordService;
import com.lordanor.wkb.offline.SignedIn;
import com.lordanor.wkb.presenter.ConnectionTest;
import com.lordanor.wkb.presenter.UdpConnectionTest;
import com.lordanor.wkb.remote.ProjectionHolder;
import com.lordanor.wkb.remote.ScreenShareManager;
import com.lordanor.wkb.view.OpenVipDialog;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

// Share the board screen to a PC (a loopback peer plays the PC); its VIP options
@RunWith(RobolectricTestRunner.class)
public class ScreenShareJobTest {

    /**
     * Holds the screen so close() can destroy it. It stays null in the UDP test, which builds no
     * screen, hence the null check.
     */
    private ActivityController<ScreenShare> controller;

    @After
    public void close() {
        if (controller != null) controller.destroy();
        // ScreenShareManager and ProjectionHolder are getInstance singletons that outlive the
        // activity. Stopping the share and releasing the projection keeps the next test from
        // starting with a live share.
        if (ScreenShareManager.getInstance().isSharing()) ScreenShareManager.getInstance().stopShare();
        ProjectionHolder.getInstance().release();
    }

    @Test
    public void scannedPcGetsCommandChannelAndStream() throws Exception {
        // Port 0 lets the system choose a free port, with a backlog of 1 and bound to loopback
        // only. The chosen ports are then written into the scanned link.
        try (ServerSocket command = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             ServerSocket video = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Ten-second accept timeouts make a board that never connects fail the test instead of
            // hanging it.
            command.setSoTimeout(10000);
            video.setSoTimeout(10000);
            controller = Robolectric.buildActivity(ScreenShare.class).setup();
            ScreenShare share = controller.get();
            // The link carries the PC's ip, version 3, and the command and video ports as mport
            // and tport. The version 1 links and links without a query used in the other tests get
            // the update tip instead.
            ScreenShareManager.getInstance().onScanQRCodeSuccess("http://wkzj/share?ip=127.0.0.1&version=3&mport="
                    + command.getLocalPort() + "&tport=" + video.getLocalPort());
            try (Socket pc = command.accept()) {
                pc.setSoTimeout(10000);
                DataInputStream in = new DataInputStream(pc.getInputStream());
                // The board's first framed message must have action "connect". The reply "params"
                // gives the video port, audio port 0 and a 1920x1080 client size.
                assertEquals("connect", read(in).getString("action"));
                send(pc.getOutputStream(), new JSONObject().put("action", "params").put("data", new JSONObject()
                        .put("videoport", video.getLocalPort()).put("audioport", 0)
                        .put("clientwidth", 1920).put("clientheight", 1080)));
                ShadowActivity shadow = shadowOf(share);
                // The board then asks for capture consent with request code 1030, and
                // SignedIn.until waits for that request.
                SignedIn.until(() -> shadow.peekNextStartedActivityForResult() != null);
                ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
                assertEquals(1030, consent.requestCode);
                // The consent answer is built by hand: an OK result whose intent holds a Binder
                // under the projection extra key.
                Intent granted = new Intent();
                granted.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
                shadow.receiveResult(consent.intent, Activity.RESULT_OK, granted);
                Application app = RuntimeEnvironment.getApplication();
                // Robolectric only records the service the screen starts, so the test builds
                // RecordService from the captured intent and runs its start command itself.
                Intent service = shadowOf(app).getNextStartedService();
                Robolectric.buildService(RecordService.class, service).create().startCommand(0, 1);
                // A connection on the video port shows that streaming began. The screen must then
                // finish with code 1013 and a true boolean "result".
                try (Socket stream = video.accept()) {
                    SignedIn.until(share::isFinishing);
                    assertEquals(1013, shadow.getResultCode());
                    assertTrue(shadow.getResultIntent().getBooleanExtra("result", false));
                }
            }
        }
    }

    @Test
    public void nonVipCannotPickFullscreenAndOldPcIsTurnedAway() throws Exception {
        // An external storage dir and the camera permission are supplied because the scan button
        // is tapped later in this test.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(ScreenShare.class).setup();
        ScreenShare share = controller.get();
        ViewGroup sizes = share.findViewById(R.id.picturesize);
        // The child with id 1 in the picture-size group is the option the test name calls
        // fullscreen. Without VIP, tapping it must leave an OpenVipDialog as the latest dialog.
        Steps.click(sizes.findViewById(1));
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenVipDialog);
        Steps.click(share.findViewById(R.id.scanbtn));
        // With -1 as the default, reading 0 shows a value was stored, and the VIP-only choice did
        // not replace it.
        assertEquals(0, BaseApplication.get("SHARE_PICTURE_SIZE", -1));
        // A version 1 link with no ports must make the screen show the update tip once the main
        // looper has run.
        ScreenShareManager.getInstance().onScanQRCodeSuccess("http://wkzj/share?ip=127.0.0.1&version=1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(share.getString(R.string.pc_screen_share_update_tip),
                ((TextView) share.findViewById(R.id.addresserror_tips)).getText().toString());
    }

    @Test
    public void linksWithoutAQueryOrWithABareQueryWordAreTurnedAwayAsOld() throws Exception {
        controller = Robolectric.buildActivity(ScreenShare.class).setup();
        ScreenShare share = controller.get();
        TextView tips = share.findViewById(R.id.addresserror_tips);
        for (String link : new String[]{"http://wkzj/share", "http://wkzj/app?download"}) {
            // Clearing the tip before each link keeps one link's text from passing the next
            // assertion, and the link itself is the assertion message. The first link has no
            // query, and the second has a query word without "=".
            tips.setText("");
            ScreenShareManager.getInstance().onScanQRCodeSuccess(link);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(link, share.getString(R.string.pc_screen_share_update_tip), tips.getText().toString());
        }
    }

    @Test
    public void scanningWorksAgainAfterLeavingAndComingBack() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(ScreenShare.class).setup();
        ScreenShare share = controller.get();
        Steps.click(share.findViewById(R.id.scanbtn));
        // A full pause, stop, restart and resume cycle stands for leaving and coming back. The
        // scanner must still decode a frame after it.
        controller.pause().stop().restart().resume();
        // The camera's preview size sets the frame's dimensions, so the generated bytes match what
        // ZXingView expects from this camera.
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        ((ZXingView) share.findViewById(R.id.zxingview)).onPreviewFrame(
                frame("http://wkzj/share?ip=127.0.0.1&version=1", size.width, size.height), camera);
        TextView tips = share.findViewById(R.id.addresserror_tips);
        SignedIn.until(() -> share.getString(R.string.pc_screen_share_update_tip).equals(tips.getText().toString()));
    }

    @Test
    public void pcWhoseFirstReplyIsLostStillTestsReachable() throws Exception {
        // The PC socket is fixed at loopback port 55401 and echoes a probe back to port 55402. The
        // assertion can only pass if UdpConnectionTest uses those two ports.
        try (DatagramSocket pc = new DatagramSocket(55401, InetAddress.getLoopbackAddress())) {
            // The five-second timeout ends the thread's blocking receive if no probe arrives. The
            // exception is swallowed, results stay empty, and the assertion then fails.
            pc.setSoTimeout(5000);
            new Thread(() -> {
                try {
                    DatagramPacket probe = new DatagramPacket(new byte[512], 512);
                    // The first probe is read and dropped, so only a second probe is answered and
                    // the tester must send again.
                    pc.receive(probe); // the reply to this one is lost on the way
                    pc.receive(probe);
                    pc.send(new DatagramPacket(probe.getData(), probe.getLength(), probe.getAddress(), 55402));
                } catch (Exception ignored) {
                }
            }).start();
            List<Integer> results = new ArrayList<>();
            // The Handler runs on the main looper and records each message's what, which lets the
            // test count every status posted.
            new UdpConnectionTest().test("127.0.0.1", new Handler(msg -> results.add(msg.what)));
            // The sleep gives the tester's network threads real time to work. idleFor then runs
            // main-looper messages, including those delayed up to two seconds, and exactly one
            // STATUS_TEST_OK must have been posted.
            Thread.sleep(1800);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(Arrays.asList(ConnectionTest.STATUS_TEST_OK), results);
        }
    }

    /** A camera preview frame (NV21) showing a QR code of this text. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 is width*height luma bytes followed by half as many interleaved chroma bytes, so
        // 640x480 needs 307200 + 153600 = 460800 bytes. Filling with 128 leaves the chroma neutral
        // grey.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        // Encoding at the frame's own width and height gives a matrix of exactly that size, so
        // each luma byte takes one matrix cell: set cells become 0 (black) and the rest 255
        // (white).
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) nv21[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
        }
        return nv21;
    }

    private static JSONObject read(DataInputStream in) throws Exception {
        // The header is two little-endian ints, and only the second, read at offset 4, is used as
        // the body length. A 20-byte body, for example, follows a header ending 14 00 00 00.
        byte[] head = new byte[8];
        in.readFully(head);
        byte[] body = new byte[ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt(4)];
        // readFully keeps reading until the whole body has arrived or the stream ends, so JSON
        // split across TCP segments is not cut short.
        in.readFully(body);
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    private static void send(OutputStream out, JSONObject json) throws Exception {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        // Writes 2 as the first header int and the body length as the second, the same layout
        // read() expects from the board.
        out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(2).putInt(body.length).array());
        out.write(body);
        out.flush();
    }
}
