// Stand-in for PdfiumAndroid's PdfiumCore (com.shockwave.pdfium, pdfium-android): its native renderer
// cannot load on the JVM. It reads the page count and each page's /MediaBox from the file's own page
// objects (plain or in Flate object streams) and renders each page as a plain white page, no content.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PdfiumCore {
    private static final Pattern OBJ = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
    private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[([^\\]]*)\\]");

    private final int densityDpi;

    public PdfiumCore(Context context) {
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        String pdf = new String(readAll(new FileInputStream(fd.getFileDescriptor())), "ISO-8859-1");
        int header = pdf.indexOf("%PDF-");
        if (header < 0 || header > 1024) throw new IOException("file not in PDF format or corrupted");
        Map<Integer, String> objects = new HashMap<>();
        Matcher m = OBJ.matcher(pdf);
        while (m.find()) objects.put(Integer.valueOf(m.group(1)), m.group(2));
        for (String body : new ArrayList<>(objects.values())) {
            if (body.contains("/ObjStm")) readObjectStream(body, objects);
        }
        List<float[]> sizes = new ArrayList<>();
        for (String body : objects.values()) {
            if (PAGES.matcher(body).find() && !body.contains("/Parent")) addPages(body, null, objects, sizes, 0);
        }
        if (sizes.isEmpty()) throw new IOException("file not in PDF format or corrupted");
        return new PdfDocument(sizes.toArray(new float[0][]));
    }

    // Walks the page tree in /Kids order; a page without its own /MediaBox takes its nearest ancestor's.
    private void addPages(String node, float[] box, Map<Integer, String> objects, List<float[]> sizes, int depth) {
        Matcher mb = MEDIA_BOX.matcher(node);
        if (mb.find()) {
            String[] v = mb.group(1).trim().split("\\s+");
            if (v.length == 4) box = new float[]{Math.abs(Float.parseFloat(v[2]) - Float.parseFloat(v[0])),
                    Math.abs(Float.parseFloat(v[3]) - Float.parseFloat(v[1]))};
        }
        if (!PAGES.matcher(node).find()) {
            if (PAGE.matcher(node).find()) sizes.add(box != null ? box : new float[]{612, 792});
            return;
        }
        int kids = node.indexOf("/Kids");
        if (kids < 0 || depth > 64) return;
        Matcher ref = REF.matcher(node.substring(kids, node.indexOf(']', kids)));
        while (ref.find()) {
            String kid = objects.get(Integer.valueOf(ref.group(1)));
            if (kid != null) addPages(kid, box, objects, sizes, depth + 1);
        }
    }

    // An object stream holds /N objects after /First bytes of "number offset" pairs.
    private void readObjectStream(String body, Map<Integer, String> objects) throws IOException {
        int start = body.indexOf("stream");
        int end = body.lastIndexOf("endstream");
        Matcher n = Pattern.compile("/N\\s+(\\d+)").matcher(body);
        Matcher first = Pattern.compile("/First\\s+(\\d+)").matcher(body);
        if (start < 0 || end < start || !n.find() || !first.find()) return;
        start += body.charAt(start + 6) == '\r' ? 8 : 7;
        byte[] data = body.substring(start, end).getBytes("ISO-8859-1");
        if (body.contains("/FlateDecode")) data = inflate(data);
        String s = new String(data, "ISO-8859-1");
        int offsetOfFirst = Integer.parseInt(first.group(1));
        String[] pairs = s.substring(0, Math.min(offsetOfFirst, s.length())).trim().split("\\s+");
        int count = Math.min(Integer.parseInt(n.group(1)), pairs.length / 2);
        for (int i = 0; i < count; i++) {
            int from = offsetOfFirst + Integer.parseInt(pairs[2 * i + 1]);
            int to = i + 1 < count ? offsetOfFirst + Integer.parseInt(pairs[2 * i + 3]) : s.length();
            Integer num = Integer.valueOf(pairs[2 * i]);
            if (!objects.containsKey(num) && from <= to && to <= s.length()) objects.put(num, s.substring(from, to));
        }
    }

    private static byte[] inflate(byte[] data) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            while (!inflater.finished()) {
                int len = inflater.inflate(buf);
                if (len == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buf, 0, len);
            }
        } catch (DataFormatException e) {
            throw new IOException(e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int len; (len = in.read(buf)) > 0; ) out.write(buf, 0, len);
        return out.toByteArray();
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.length;
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        // Returns the page index as the page handle, where the library opens the page natively and
        // returns a pointer to it; the size getters here also work for pages that were never
        // opened.
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        return (int) doc.pageSizes[index][0];
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return (int) doc.pageSizes[index][1];
    }

    public int getPageWidth(PdfDocument doc, int index) {
        return (int) (doc.pageSizes[index][0] * densityDpi / 72);
    }

    public int getPageHeight(PdfDocument doc, int index) {
        return (int) (doc.pageSizes[index][1] * densityDpi / 72);
    }

    /**
     * Only fills the draw rectangle with white and ignores the page index, so no text, images or
     * drawings appear; the library renders the opened page's content into the bitmap.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        new Canvas(bitmap).drawRect(startX, startY, startX + drawSizeX, startY + drawSizeY, paint);
    }

    /**
     * Does nothing here, because nothing native is held, while the library frees the native memory
     * of the document and its opened pages.
     */
    public void closeDocument(PdfDocument doc) {
    }
}
