package app.math;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipUtils {

    /**
     * Unpacks every entry of the zip into the folder.
     */
    public static void extractZip(String zipPath, String destDir) {
        try {
            new ZipFile(zipPath).extractAll(destDir);
        } catch (ZipException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Packs the contents of the folder (or the single file) src into the zip dst, replacing an
     * older dst. False when packing fails.
     */
    public static boolean zipFile(String src, String dst) {
        try {
            File out = new File(dst);
            if (out.exists()) {
                out.delete();
            }
            ZipFile zip = new ZipFile(dst);
            ZipParameters params = new ZipParameters();
            params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            File source = new File(src);
            if (source.isDirectory()) {
                params.setIncludeRootFolder(false);
                zip.addFolder(source, params);
            } else {
                zip.addFile(source, params);
            }
            return true;
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        }
    }
}
