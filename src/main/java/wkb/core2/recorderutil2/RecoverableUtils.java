/*
 * Static helpers that copy a ByteBuffer into a new heap buffer and a MediaCodec.BufferInfo field
 * by field.
 */
package wkb.core2.recorderutil2;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public class RecoverableUtils {

  public static ByteBuffer clone(ByteBuffer original) {
    // Copies bytes 0 up to the limit, whatever the position. Example: capacity 100, limit 60,
    // position 20 gives a clone with capacity 100 and 60 readable bytes, and leaves the original
    // at position 0.
    ByteBuffer clone = ByteBuffer.allocate(original.capacity());
    original.rewind();//copy from the beginning
    clone.put(original);
    original.rewind();
    clone.flip();
    return clone;
  }

  public static MediaCodec.BufferInfo cloneBufferInfo(MediaCodec.BufferInfo original) {
    MediaCodec.BufferInfo clone = new MediaCodec.BufferInfo();
    clone.presentationTimeUs = original.presentationTimeUs;
    clone.flags = original.flags;
    clone.offset = original.offset;
    clone.size = original.size;
    return clone;
  }
}
