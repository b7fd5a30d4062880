/*
 * Converts int and short values to and from little-endian byte arrays, lowest byte first, so each
 * decoder reverses its matching encoder.
 */
package app.stream2;

public class ByteConverter {
    /**
     * 以小端模式将整型转成字节数组
     * @param i 整型
     * @return 字节数组
     */
    public static byte[] intToBytes(int i) {
        byte[] ps = new byte[4];
        ps[0] = (byte) (0xFF & i);
        ps[1] = (byte) ((0xFF00 & i) >> 8);
        ps[2] = (byte) ((0xFF0000 & i) >> 16);
        ps[3] = (byte) ((0xFF000000 & i) >> 24);
        return ps;
    }

    /**
     * 以小端模式将字节数组转换为整型
     * @param bytes 字节数组
     * @return 整型数
     */
    public static int bytesToInt(byte[] bytes) {
        int n = 0;
        for (int i = 0; i < 3; i++) {
            // Builds the value from the highest byte down, adding each byte as unsigned (+256 when
            // negative) and multiplying by 256; e.g. {1, 2, 0, 0} gives 2*256+1 = 513, and
            // wrapping int overflow keeps negative values intact.
            n += (bytes[3 - i] >= 0 ? (int) bytes[3 - i] : ((int) bytes[3 - i] + 256));
            n *= 256;
        }
        n += (bytes[0] >= 0 ? (int) bytes[0] : ((int) bytes[0] + 256));
        return n;
    }

    public static byte[] shortToBytes(short s) {
        byte[] ps = new byte[2];
        ps[0] = (byte) (0xFF & s);
        ps[1] = (byte) ((0xFF00 & s) >> 8);
        return ps;
    }

    public static short bytesToShort(byte[] bytes) {
        int n = 0;
        n += (bytes[1] >= 0 ? (int) bytes[1] : ((int) bytes[1] + 256));
        n *= 256;
        n += (bytes[0] >= 0 ? (int) bytes[0] : ((int) bytes[0] + 256));
        // The cast keeps only the low 16 bits, so {0xFF, 0xFF} sums to 65535 and returns -1.
        return (short) n;
    }
}
