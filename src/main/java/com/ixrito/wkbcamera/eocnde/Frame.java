/*
 * Holds one unit of encoder output: a window into a byte array (offset and size), a payload kind
 * taken from the constants below, and whether it is a key frame.
 */
package com.ixrito.wkbcamera.eocnde;

public class Frame {
    public     byte[] data;
    public  boolean isKeyFrame;
    public  short payload;
    public   int offset;
    public   int size;
    public final static short COMMAND = 101 ; // 命令
    public final static short DATA = 97;    // 图像数据帧
    public final static short KEYDATA = 95; // 关键帧(IDR)
    /**
     * Payload of the header frame built in H264Encoder: width, height, then the length-prefixed
     * SPS and PPS.
     */
    public final static short SPS = 1;   // pps sps
    public final static short HEARTBEAT = 100;//心跳

    public Frame(byte[] data, int offset, int size, short payload, boolean isKeyFrame) {
        this.data = data;
        this.offset = offset;
        this.size = size;
        this.payload = payload;
        this.isKeyFrame = isKeyFrame; //true 关键帧（IDR）或者 false 非关键帧
    }
}
