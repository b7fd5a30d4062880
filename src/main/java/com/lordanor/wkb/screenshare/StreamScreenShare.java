/*
 * Shares this device's screen with a peer at a given address over a line-based text protocol on a
 * control socket. shareToClient starts a message thread that sends the device parameters and then
 * reads commands. Each of "video_port=N" and "audio_port=N" goes to connectToServer, which starts
 * the Client stream only once both ports are known. Status changes go to the caller's Handler as
 * integer message ids. The message thread, stopSharing and finish share the socket, reader,
 * writer, mSharing and mClient fields, and finish tears them all down from whichever thread calls
 * it.
 */
package com.lordanor.wkb.screenshare;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import net.ixrono.sharescreen.common.StreamException;
import net.ixrono.sharescreen.stream2.Client;
import net.ixrono.sharescreen.stream2.ConnectInfo;
import net.ixrono.sharescreen.stream2.VideoStreamParams;
import net.ixrono.utils.audioutils.AudioChannel;

import wkb.core2.export.Wkb;

public class StreamScreenShare {
    private Thread mMessageThread = null;
    private Handler mStatusHandler = null;
    private Socket mClientSocket = null;
    private BufferedReader mBufferedReader = null;
    private PrintWriter mPrintWriter = null;
    private Context mContext;
    private Client mClient;

    /**
     * TCP port on the peer that the control socket connects to.
     */
    private int mPort = 54321;
    /**
     * Default only; the constructor always overwrites mBitRate and mMaxWidth.
     */
    private int mBitRate = 2 * 1024 * 1024;
    private int mMaxWidth = 1280;

    private boolean mShareAudio = false;
    private boolean mFullScreen = false;
    private boolean mStaticFrameRate = true;
    private boolean mSharing;

    private MediaProjection mMediaProjection;

    public StreamScreenShare(Context context, Handler statusHandler, int bitRate, int maxWidth) {
        mContext = context;
        mStatusHandler = statusHandler;
        mSharing = false;
        mBitRate = bitRate;
        mMaxWidth = maxWidth;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        mMediaProjection = mediaProjection;
    }

    /**
     * mClient is assigned only after connectToServer has received both ports, so call this only
     * once streaming has started.
     */
    public AudioChannel getAudioChannel() {
        return mClient.getAudioChannel();
    }

    public void setShareAudio(boolean shareAudio) {
        mShareAudio = shareAudio;
    }

    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
    }

    public void setStaticFrameRate(boolean staticFrameRate) {
        mStaticFrameRate = staticFrameRate;
    }

    public boolean isSharing() {
        return mSharing;
    }

    /**
     * Holds the video port at index 0 and the audio port at index 1 across separate
     * connectToServer calls, with 0 meaning not yet received.
     */
    private int[] port = new int[2];

    /**
     * 连接服务器传输数据
     */
    private void connectToServer(String portstr, String ip) throws StreamException {
        // Takes the text after '=' as the port. For example, "video_port=5000" stores 5000 in
        // port[0].
        if (portstr.startsWith("video_port")) {
            port[0] = Integer.parseInt(portstr.split("=")[1]);
        }
        if (portstr.startsWith("audio_port")) {
            port[1] = Integer.parseInt(portstr.split("=")[1]);
        }
        // Returns early until both ports have arrived. A lone "video_port" line stores its value
        // and returns; the later "audio_port" line finds both set and goes on to build the client.
        if (port[0] == 0 || port[1] == 0) {
            return;
        }

        ConnectInfo connectInfo = new ConnectInfo();
        connectInfo.ip = ip;
        connectInfo.videoPort = port[0];
        connectInfo.videoByTcp = true;
        connectInfo.audioPort = port[1];
        connectInfo.audioByTcp = false;
        mClient = new Client(connectInfo);

        VideoStreamParams videoStreamParams = new VideoStreamParams();
        videoStreamParams.context = mContext;
        videoStreamParams.mediaProjection = mMediaProjection;
        // Scales the stream to at most mMaxWidth wide, rounded down to multiples of 16.
        List<Integer> resolution = caculateResolution(mMaxWidth);

        videoStreamParams.width = resolution.get(0);
        videoStreamParams.height = resolution.get(1);

        videoStreamParams.bitrate = mBitRate;
        videoStreamParams.staticFrameRate = mStaticFrameRate;
        // The first argument depends on mShareAudio. Connection success or failure is reported to
        // the status Handler asynchronously through the listener.
        mClient.startStream(mShareAudio ? 11 : 1,
                videoStreamParams,
                new Client.ClientListener() {
                    @Override
                    public void connected(boolean isSuccess) {
                        if (isSuccess) {
                            sendStatusMessage(MSG_SERVER_CONNECTED);
                        } else {
                            sendStatusMessage(MSG_SERVER_UNAVAILABLE);
                        }
                    }
                });

    }
    /**
     * Connects to ip:mPort with a 3 second timeout and sends the parameters from getParams. When
     * connected is false, the read loop is skipped, so only the parameters are sent before the
     * finally block tears everything down.
     */
    public void shareToClient(final String ip, final boolean connected) {
        mSharing = true;
        // Clears the previous session's references so that sendMessage and finish do not act on
        // stale streams before the new thread sets them.
        mClientSocket = null;
        mBufferedReader = null;
        mPrintWriter = null;

        mMessageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mClientSocket = new Socket();
                    mClientSocket.connect(new InetSocketAddress(ip, mPort), 3000);
                    mClientSocket.setKeepAlive(true);
                    mBufferedReader = new BufferedReader(
                            new InputStreamReader(mClientSocket.getInputStream()));
                    // Writes with println and autoflush, so each protocol message is one line.
                    mPrintWriter = new PrintWriter(new BufferedWriter(
                            new OutputStreamWriter(mClientSocket.getOutputStream())), true);

                    sendMessage(getParams(connected));

                    // The inner loop exits only through the return on end of stream or the break
                    // on quit. Any exception is handled in the catch blocks below.
                    while (mSharing && connected) {
                        while (true) {
                            String line = mBufferedReader.readLine();
                            // the peer closed the connection
                            if (line == null) {
                                return;
                            }

                            if (line.equals(msgQuit)) {
                                // Echoes quit back to the peer here, then tears down on another
                                // thread. That thread joins this one.
                                sendMessage(msgQuit);
                                stopSharing(false);
                                sendStatusMessage(MSG_CHILD_EXIT);
                                break;
                            }

                            if (line.equals(msgServerConnected)) {
                                sendStatusMessage(MSG_SERVER_CONNECTED);
                            }

                            if (line.equals(msgServerUnavailable)) {
                                sendStatusMessage(MSG_SERVER_UNAVAILABLE);
                            }

                            // Port lines arrive one at a time; connectToServer accumulates them in
                            // port.
                            if (line.startsWith("video_port")) {
                                connectToServer(line,ip);
                            }
                            if (line.startsWith("audio_port")) {
                                connectToServer(line,ip);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (StreamException e) {
                    AppContext.showToast(e.getMessage());
                } finally {
                    // Runs on every exit path: peer close, quit, I/O error or stream error. The
                    // caller therefore always gets MSG_THREAD_EXIT after cleanup.
                    finish();
                    sendStatusMessage(MSG_THREAD_EXIT);
                }
            }
        });
        mMessageThread.start();
    }

    /**
     * 手动终止屏幕分享
     *
     * @param notify 是否通知服务器
     */
    public void stopSharing(final boolean notify) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (notify) {
                    sendMessage(msgQuit);
                }
                finish();
            }
        }).start();
        mSharing = false;
    }

    /**
     * 结束屏幕分享
     */
    private void finish() {
        // Cleared first so the message thread's loop condition fails even if a later close step
        // throws.
        mSharing = false;
        try {
            if(mClient != null){
                // Stops the media stream before closing the control socket. Closing the socket
                // also makes a blocked readLine on the message thread fail, which lets the join
                // below return.
                mClient.stopStream();
            }
            if (mClientSocket != null) {
                if (!mClientSocket.isClosed()) {
                    mClientSocket.close();
                }
                mClientSocket = null;
            }
            if (mBufferedReader != null) {
                mBufferedReader.close();
            }
            if (mPrintWriter != null) {
                mPrintWriter.close();
            }
            if (mMessageThread != null) {
                // the message thread must not wait for itself
                if (mMessageThread != Thread.currentThread()) {
                    try {
                        mMessageThread.join();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mMessageThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息
     *
     * @param msg 消息
     */
    private void sendMessage(String msg) {
        // Silently does nothing until the message thread has created the writer.
        if (mPrintWriter != null) {
            mPrintWriter.println(msg);
            mPrintWriter.flush();
        }
    }

    private void sendStatusMessage(int messageId) {
        // Posts only the message id, with no payload, to the Handler given at construction.
        Message msg = mStatusHandler.obtainMessage(messageId);
        mStatusHandler.sendMessage(msg);
    }

    /**
     * 获取建立连接的参数
     *
     * @param connected 是否需要发送连接信息
     */
    private String getParams(boolean connected) {
        // Builds CRLF-terminated key=value lines, starting with the "android#scanned" marker. The
        // whole block is sent as the first message.
        StringBuilder sbd = new StringBuilder();
        String localIp = null;
        sbd.append("android#scanned\r\n");
        if (NetworkUtils.isWifiConnected(mContext)) {
            localIp = com.lordanor.wkb.util.NetworkUtils.getLocalIp(AppContext.context());
        }
        // Checked after Wi-Fi, so when both report connected, the mobile result replaces the Wi-Fi
        // one.
        if (NetworkUtils.isMobileConnected(mContext)) {
            localIp = com.lordanor.wkb.util.NetworkUtils.getLocalIp(mContext);
        }
        if (localIp == null)
            AppContext.showToast("无法获取IP地址");
        sbd.append(String.format("ip=%s\r\n", localIp));
        // "0" when full screen is requested, otherwise "1".
        sbd.append(String.format("keepaspect=%s\r\n", mFullScreen ? "0" : "1"));//是否控制宽高比
        sbd.append(String.format("url=rtsp://%s:9554\r\n", localIp));
        sbd.append(String.format("screen=%sx%s\r\n", Wkb.getScreenWidth(), Wkb.getScreenHeight()));
        sbd.append(String.format("os=Android %s %s %s\r\n", Build.VERSION.RELEASE,
                Build.MANUFACTURER, Build.MODEL));
        sbd.append(String.format("version=%s\r\n", AppContext.getInstance().getAppVersion(true)));
        LoginUserBean loginUserBean = AppContext.getLoginUserBean();
        // User fields are sent only for a logged-in user; the name is escaped by string2Unicode.
        if (loginUserBean.isLogin()) {
            sbd.append(String.format("userid=%s\r\n", loginUserBean.getUserid()));
            sbd.append(String.format("usertitle=%s\r\n", loginUserBean.getUsertitle()));
            String name = string2Unicode(loginUserBean.getUsername());
            sbd.append(String.format("username=%s\r\n", name));
            sbd.append(String.format("isvip=%s\r\n", LoginManager.getVipLevel()));
        }
        sbd.append(String.format("connected=%s\r\n", connected ? "1" : "0"));
        return sbd.toString();
    }

    /**
     * 转换字符串编码
     */
    private String string2Unicode(String string) {

        StringBuffer unicode = new StringBuffer();

        for (int i = 0; i < string.length(); i++) {
            // 取出每一个字符
            char c = string.charAt(i);
            // 转换为unicode
            unicode.append("\\u" + Integer.toHexString(c));
        }

        return unicode.toString();
    }

    /**
     * 计算屏幕分辨率
     */
    private ArrayList<Integer> caculateResolution(int inputWidth) {
        int width;
        int height;
        DisplayMetrics displaymetrics = mContext.getResources().getDisplayMetrics();
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;
        // Scales down only when the screen is wider than the limit. For example, a 1440x2560
        // screen with limit 1280 gives 1280 and (1280/1440)*2560 = 2275.
        if (screenWidth > inputWidth) {
            width = inputWidth;
            height = (int) (((float) inputWidth / (float) screenWidth) * screenHeight);
        } else {
            width = screenWidth;
            height = screenHeight;
        }

        ArrayList<Integer> resolution = new ArrayList<Integer>(2);
        // Rounds each side down to a multiple of 16. In the example above, 2275 becomes 2272; a
        // 1080x1920 screen under the limit becomes 1072x1920.
        if (width % 16 != 0)
            width = width - (width % 16);
        if (height % 16 != 0)
            height = height - (height % 16);
        resolution.add(width);
        resolution.add(height);
        return resolution;
    }

    private static final String TAG = "StreamScreenShare";

    /**
     * Protocol lines that the peer sends on the control socket; each is matched with equals on a
     * whole line.
     */
    private static final String msgServerConnected = "android#connected&success=1";//服务器连接成功
    private static final String msgServerUnavailable = "android#connected&success=0";//服务器连接失败
    private static final String msgQuit = "android#quit";//退出屏幕分享的消息

    /**
     * Ids posted to the status Handler. MSG_CHILD_EXIT follows a peer-requested quit, and
     * MSG_THREAD_EXIT follows every message-thread exit.
     */
    private static final int MSG_SERVER_CONNECTED = 1;
    private static final int MSG_SERVER_UNAVAILABLE = 2;
    private static final int MSG_CHILD_EXIT = 90;
    private static final int MSG_THREAD_EXIT = 9;

}
