/*
 * Plays the PC end of a screen share over loopback sockets, so tests can drive the board's sharing
 * and then exchange answer-card messages with it. The constructor starts daemon threads at once.
 * One thread answers the app's first command message with a params reply naming the video port,
 * then swallows the video stream and any further commands. Another thread accepts relay
 * connections, keeps the newest one's output for says, and queues each framed JSON message it
 * reads for heard. shareFrom points the board at these ports, and close stops the share and shuts
 * each socket, which ends the blocked threads.
 */
package com.lordanor.wkb.offline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.importer.RecordService;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.remote.ProjectionHolder;
import com.lordanor.wkb.remote.ScreenShareManager;
import com.lordanor.wkb.screenshare.ui.ScreenShare;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Test helper: a loopback stand-in for the classroom PC the board is shared to (screen share and answer-card relay). */
public final class ClassroomPc implements Closeable {
    /**
     * Each server binds a free loopback port, since 0 lets the system choose. The command and
     * video servers queue one pending connection, and the relay server queues up to four.
     */
    private final ServerSocket command = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    private final ServerSocket video = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    private final ServerSocket relay = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
    /**
     * Filled by the relay reader threads and emptied by heard, which drops any message that has a
     * different action.
     */
    private final BlockingQueue<JSONObject> heard = new LinkedBlockingQueue<>();
    /**
     * A copy-on-write list, because server threads add sockets while close may iterate on the test
     * thread.
     */
    private final List<Socket> links = new CopyOnWriteArrayList<>();
    /**
     * The output of the latest relay connection, null until the app connects. It is volatile
     * because the relay thread sets it and says reads it on the test thread.
     */
    private volatile OutputStream cards;

    public ClassroomPc() throws IOException {
        serve(() -> {
            Socket pc = accept(command);
            DataInputStream in = new DataInputStream(pc.getInputStream());
            // The app's opening message is read and discarded, and the params reply goes out only
            // after it arrives.
            read(in);
            write(pc.getOutputStream(), new JSONObject().put("action", "params").put("data", new JSONObject()
                    .put("videoport", video.getLocalPort()).put("audioport", 0).put("clientwidth", 1920).put("clientheight", 1080)));
            // Blocks until the app opens the video connection, then reads it to end of stream,
            // then reads what is left of the command stream.
            drain(accept(video).getInputStream());
            drain(in);
        });
        serve(() -> {
            // Closing relay makes accept throw, and serve's catch then ends this loop.
            while (!relay.isClosed()) {
                Socket app = accept(relay);
                // A later connection replaces the earlier one as the target of says.
                cards = app.getOutputStream();
                DataInputStream in = new DataInputStream(app.getInputStream());
                // One reader runs per connection and keeps reading until its socket is closed and
                // read throws.
                serve(() -> {
                    while (true) heard.add(read(in));
                });
            }
        });
    }

    public void shareFrom(Theme6Main board) throws Exception {
        Steps.click(board.findViewById(R.id.tbar_screenshare));
        ShadowActivity.IntentForResult open = shadowOf(board).getNextStartedActivityForResult();
        ActivityController<ScreenShare> controller = Robolectric.buildActivity(ScreenShare.class, open.intent).setup();
        ScreenShare share = controller.get();
        ScreenShareManager.getInstance().onScanQRCodeSuccess("http://wkzj/share?ip=127.0.0.1&version=3&mport="
                + command.getLocalPort() + "&tport=" + relay.getLocalPort());
        // Keeps polling the share screen's started activities, skipping others, until a request
        // with code 1030 appears.
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        SignedIn.until(() -> {
            ShadowActivity.IntentForResult next = shadowOf(share).getNextStartedActivityForResult();
            if (next != null && next.requestCode == 1030) asked[0] = next;
            return asked[0] != null;
        });
        ShadowActivity.IntentForResult consent = asked[0];
        // That request is granted by returning RESULT_OK with a Binder under the media projection
        // extra key.
        Intent granted = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        shadowOf(share).receiveResult(consent.intent, Activity.RESULT_OK, granted);
        Intent[] service = new Intent[1];
        // Waits up to 20 seconds for RecordService among the started services. It then creates the
        // service and runs its start command by hand, because Robolectric does not run started
        // services by itself.
        SignedIn.until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && RecordService.class.getName().equals(next.getComponent().getClassName())) service[0] = next;
            return service[0] != null;
        }, 20);
        Robolectric.buildService(RecordService.class, service[0]).create().startCommand(0, 1);
        SignedIn.until(share::isFinishing);
        controller.destroy();
        // The finished share screen's result code and intent go back to the board as the answer to
        // its first request.
        shadowOf(board).receiveResult(open.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertEquals(true, ScreenShareManager.getInstance().isSharing());
    }

    public JSONObject heard(String action) throws Exception {
        // Polls for about ten seconds, as 400 tries of 25 ms each. The main looper is idled on
        // each try so the app's main-thread work can send.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject m = heard.poll(25, TimeUnit.MILLISECONDS);
            if (m != null && action.equals(m.optString("action"))) return m;
        }
        throw new AssertionError("the PC never heard " + action);
    }

    public void says(JSONObject message) throws Exception {
        // Waits until the app has opened the relay connection.
        SignedIn.until(() -> cards != null);
        write(cards, message);
    }

    @Override
    public void close() throws IOException {
        // Stops the share and releases the projection first. Closing the servers and the accepted
        // sockets then makes each blocked accept or read throw.
        ScreenShareManager.getInstance().stopShare();
        ProjectionHolder.getInstance().release();
        command.close();
        video.close();
        relay.close();
        for (Socket link : links) link.close();
    }

    private Socket accept(ServerSocket server) throws IOException {
        Socket link = server.accept();
        links.add(link);
        return link;
    }

    /**
     * Like Runnable, but it may throw, so the thread bodies can call blocking IO and JSON methods
     * directly.
     */
    private interface Job {
        void run() throws Exception;
    }

    private static void serve(Job job) {
        // Any exception ends the thread silently, including the one raised when close shuts a
        // socket.
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception ignored) {
            }
        });
        // Daemon threads do not keep the JVM alive if a socket stays blocked.
        t.setDaemon(true);
        t.start();
    }

    private static void drain(InputStream in) throws IOException {
        // Reads and discards data until read returns -1 at end of stream.
        byte[] buf = new byte[8192];
        while (in.read(buf) >= 0) ;
    }

    /**
     * A frame is an 8-byte little-endian header whose second int is the body length, followed by
     * that many bytes of UTF-8 JSON. The first int is not checked. readFully throws if the stream
     * ends partway through a frame.
     */
    private static JSONObject read(DataInputStream in) throws Exception {
        byte[] head = new byte[8];
        in.readFully(head);
        byte[] body = new byte[ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt(4)];
        in.readFully(body);
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    /**
     * Writes the same framing with 2 as the first int, so a 10-byte body goes out after the header
     * bytes 02 00 00 00 0A 00 00 00. Because the method is static and synchronized, writes from
     * any threads or instances cannot interleave their frames.
     */
    private static synchronized void write(OutputStream out, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(2).putInt(body.length).array());
        out.write(body);
        out.flush();
    }
}
