/*
 * Integer status codes from 1001 to 1015 for the streaming clients. MicPull puts one into a
 * Handler message under the key liveStatus.
 */
package net.ixrito.live2.common;

/**
 * 消息的状态码。
 */

public class Status {
    public static final int RTMP_CONNECTING = 1001;
    public static final int RTMP_CONNECTED = 1002;
    public static final int RTMP_VIDEO_STREAMING = 1003;
    public static final int RTMP_AUDIO_STREAMING = 1004;
    public static final int RTMP_STOPPED = 1005;
    public static final int RTMP_DISCONNECTED = 1006;
    public static final int RTMP_VIDEO_FPS_CHANGED = 1007;
    public static final int RTMP_VIDEO_BITRATE_CHANGED = 1008;
    public static final int RTMP_AUDIO_BITRATE_CHANGED = 1009;
    public static final int RTMP_SOCKET_EXCEPTION = 1010;
    /**
     * MicPull sends RTMP_IO_EXCEPTION when its connection attempts run out, and RTMP_CONNECT_LOST
     * when reads keep failing past the retry limit.
     */
    public static final int RTMP_IO_EXCEPTION = 1011;
    public static final int RTMP_ILLEGAL_ARGUMENT_EXCEPTION = 1012;
    public static final int RTMP_ILLEGAL_STATE_EXCEPTION = 1013;

    public static final int RTMP_MIC_PUSH_SUCCESS = 1014;
    public static final int RTMP_CONNECT_LOST = 1015;
}
