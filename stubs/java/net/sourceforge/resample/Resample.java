// Stand-in for the JNI resampler net.sourceforge.resample (not on Maven Central, native code):
// converts 16-bit little-endian PCM between sample rates and channel counts by linear
// interpolation, in Java.
package net.sourceforge.resample;

public class Resample {
    private final int inRate, outRate, inChannels, outChannels;

    public Resample(int inRate, int outRate, int inChannels, int outChannels) {
        this.inRate = inRate;
        this.outRate = outRate;
        this.inChannels = inChannels;
        this.outChannels = outChannels;
    }

    /** Fills out from the first inLen bytes of in; returns the number of bytes written. */
    public int resample(byte[] in, byte[] out, int inLen) {
        int inFrames = inLen / (2 * inChannels);
        int outFrames = out.length / (2 * outChannels);
        if (inFrames == 0) return 0;
        double step = (double) inRate / outRate;
        for (int f = 0; f < outFrames; f++) {
            double pos = f * step;
            int i0 = Math.min((int) pos, inFrames - 1);
            int i1 = Math.min(i0 + 1, inFrames - 1);
            double frac = pos - (int) pos;
            for (int c = 0; c < outChannels; c++) {
                int ic = Math.min(c, inChannels - 1);
                double v = sample(in, i0, ic) * (1 - frac) + sample(in, i1, ic) * frac;
                int s = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
                int o = (f * outChannels + c) * 2;
                out[o] = (byte) s;
                out[o + 1] = (byte) (s >> 8);
            }
        }
        return outFrames * outChannels * 2;
    }

    private int sample(byte[] in, int frame, int channel) {
        int i = (frame * inChannels + channel) * 2;
        return (short) ((in[i] & 0xff) | (in[i + 1] << 8));
    }
}
