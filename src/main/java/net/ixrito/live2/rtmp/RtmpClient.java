package net.ixrito.live2.rtmp;

/**
 * Real-time message protocol client. Used for handling live streams.
 * 实时消息协议客户端，用于处理直播流。
 */
public class RtmpClient {

    /**
     * The long returned by open is the handle that the other calls take, including close.
     */
    public static native long open(String url, boolean isPublishMode);
    public static native int readPacket(long rtmpRef, byte[] data, int offset, int size);
    public static native int write(long rtmpRef, byte[] data, int offset, int size, int type);
    public static native int close(long rtmpRef);

    public static native String getIpAddr(long rtmpRef);

}
