/*
 * Plain mutable holder for one frame's buffer slice, track index, flags and time.
 */
package com.lordanor.wkb.videoedit.codec.segment;

import java.nio.ByteBuffer;

/**
 * 帧缓存，用于存放帧数据
 */
public class FrameBuffer {
    public int trackIndex;

    public ByteBuffer buffer;

    public int flags;

    public int offset;

    public int size;

    public long timeUs;

}
