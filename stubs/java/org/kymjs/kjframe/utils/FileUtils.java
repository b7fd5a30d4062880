// Stand-in for KJFrame's FileUtils (org.kymjs.kjframe, not on Maven Central): file copy only.
package org.kymjs.kjframe.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    private FileUtils() {
    }

    /** Copies from into to, creating to's parent folders. A failure is printed and leaves no copy. */
    public static void copyFile(File from, File to) {
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        } catch (IOException e) {
            e.printStackTrace();
            to.delete();
        }
    }
}
