/*
 * Fans one stream of audio bytes out to up to three circular buffers, each switched on or off by
 * its own flag. Callers enable a buffer with setFlag, push bytes through writeData, and read them
 * back from the buffer that getCircularByteBuffer returns. Turning a flag off empties that buffer.
 * The live buffer receives a thinned copy with half the bytes, while the other two receive the
 * bytes unchanged.
 */
package net.calritix.common;

import app.stream2.CircularByteBuffer;

import java.util.Arrays;

public class OutputStreamGroup {

    public static final int RECORD_STREAM = 1;
    public static final int SHARESCREEN_STREAM = 2;
    public static final int LIVE_STREAM = 3;
    private boolean recordFlag = false;
    /**
     * Each buffer holds 2 << 18 = 524288 bytes.
     */
    private CircularByteBuffer recordOutputByteBuffer = new CircularByteBuffer(2 << 18);
    private boolean sharescreenFlag = false;
    private CircularByteBuffer sharescreenOutputByteBuffer = new CircularByteBuffer(2 << 18);
    private boolean liveFlag = false;
    private CircularByteBuffer liveOutputByteBuffer = new CircularByteBuffer(2 << 18);

    // Keeps the first 16-bit sample of every 4-byte frame, halving the data
    private byte[] byteMerger(byte[] data) {
        // Example: 8 input bytes give 4 output bytes, taken from positions 0, 1, 4 and 5.
        byte[] halved = new byte[data.length / 2];
        for (int i = 0; i < halved.length; i += 2) {
            halved[i] = data[2 * i];
            halved[i + 1] = data[2 * i + 1];
        }
        return halved;
    }

    public void clearOutputByteBuffer() {
        recordOutputByteBuffer.clear();
        sharescreenOutputByteBuffer.clear();
        liveOutputByteBuffer.clear();
    }

    /**
     * Returns null for any id other than the three constants.
     */
    public CircularByteBuffer getCircularByteBuffer(int stream) {
        if (stream == RECORD_STREAM) {
            return recordOutputByteBuffer;
        } else if (stream == SHARESCREEN_STREAM) {
            return sharescreenOutputByteBuffer;
        } else if (stream == LIVE_STREAM) {
            return liveOutputByteBuffer;
        }
        return null;
    }

    public void setFlag(int stream, boolean flag) {
        if (stream == RECORD_STREAM) {
            recordFlag = flag;
            // Clearing on disable drops bytes no reader has taken yet, so a later enable starts
            // with an empty buffer.
            if (!recordFlag) {
                recordOutputByteBuffer.clear();
            }
        } else if (stream == SHARESCREEN_STREAM) {
            sharescreenFlag = flag;
            if (!sharescreenFlag) {
                sharescreenOutputByteBuffer.clear();
            }
        } else if (stream == LIVE_STREAM) {
            liveFlag = flag;
            if (!liveFlag) {
                liveOutputByteBuffer.clear();
            }
        }
    }

    public void writeData(byte[] buffer, int offset, int length) {

        // Each buffer has its own try block, so a failed write to one is printed and the others
        // are still written.
        if (recordFlag) {
            try {
                recordOutputByteBuffer.getOutputStream().write(buffer, offset, length);
                recordOutputByteBuffer.getOutputStream().flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (sharescreenFlag) {
            try {
                sharescreenOutputByteBuffer.getOutputStream().write(buffer, offset, length);
                sharescreenOutputByteBuffer.getOutputStream().flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (liveFlag) {
            try {
                // Only the range from offset to offset + length is copied before halving, so the
                // live buffer gets length / 2 bytes.
                liveOutputByteBuffer.getOutputStream().write(byteMerger(Arrays.copyOfRange(buffer, offset, offset + length)));
                liveOutputByteBuffer.getOutputStream().flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
