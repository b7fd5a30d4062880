/*
 * Encrypts UTF-8 text into Base64 and back again, each call building a fresh Cipher from the key
 * and IV strings.
 */
package app.math;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC/PKCS5Padding with Base64 text.
 */
public class DesCipher {

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // DESKeySpec uses the first 8 key bytes and throws with fewer; the IV must be exactly 8
        // bytes for CBC, or init throws.
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))),
                new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher;
    }

    public static String desEncrypt(String key, String iv, String text) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Every failure, from a short key to bad padding or Base64, surfaces as an unchecked
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public static String desDecrypt(String key, String iv, String text) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(out, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
