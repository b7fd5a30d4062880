package app.math;

/**
 * Chunk sizes for converting 16-bit PCM to 44100 Hz stereo.
 */
public class AudioBufferCalculator {

    /**
     * [0] input bytes per chunk: the decoded buffer length cut to whole frames; [1] the bytes those
     * frames take at 44100 Hz, two channels.
     */
    public static int[] computeBufferParams(int pcmLength, int sampleRate, int channelCount) {
        int inFrameBytes = 2 * channelCount;
        int inFrames = pcmLength / inFrameBytes;
        int outFrames = (int) ((long) inFrames * 44100 / sampleRate);
        return new int[]{inFrames * inFrameBytes, outFrames * 4};
    }
}
