package sound.pipeline.capture.mixer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.stream2.CircularByteBuffer;

/**
 * Mixes the audio of the added sources into recorded 16-bit little-endian PCM.
 */
public class ChannelMixer {

    private final List<CircularByteBuffer> sources = new CopyOnWriteArrayList<>();

    public void addSource(CircularByteBuffer source) {
        if (source != null && !sources.contains(source)) {
            sources.add(source);
        }
    }

    public void removeSource(CircularByteBuffer source) {
        sources.remove(source);
    }

    public void releaseAll() {
        sources.clear();
    }

    /**
     * Adds to data the next data.length bytes of every source that holds that many, clipping each
     * sample to the 16-bit range; sources holding fewer bytes keep them for a later call. The array
     * is changed in place and returned.
     */
    public byte[] mixInto(byte[] data) {
        byte[] src = null;
        for (CircularByteBuffer source : sources) {
            if (source.available2() < data.length) {
                continue;
            }
            if (src == null) {
                src = new byte[data.length];
            }
            try {
                int read = 0;
                while (read < src.length) {
                    int n = source.getInputStream().read(src, read, src.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                for (int i = 0; i + 1 < read; i += 2) {
                    int a = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
                    int b = (short) ((src[i] & 0xff) | (src[i + 1] << 8));
                    int sum = a + b;
                    if (sum > Short.MAX_VALUE) {
                        sum = Short.MAX_VALUE;
                    } else if (sum < Short.MIN_VALUE) {
                        sum = Short.MIN_VALUE;
                    }
                    data[i] = (byte) sum;
                    data[i + 1] = (byte) (sum >> 8);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
