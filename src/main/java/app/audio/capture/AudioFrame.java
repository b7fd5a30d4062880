/*
 * Carries one captured PCM chunk: its bytes, valid byte count, timestamp.
 */
package app.audio.capture;

import java.nio.ByteBuffer;

public class AudioFrame {
    ByteBuffer data;
    int length;
    long timestamp;
}
