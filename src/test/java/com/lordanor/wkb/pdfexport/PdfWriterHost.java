/*
 * Robolectric shadow that replaces PdfDocument's page cycle for the tests that use it. startPage
 * gives the caller a real Page whose canvas draws into an in-memory bitmap, finishPage records
 * that page's size in order, and writeTo turns the recorded sizes into a small PDF text with a
 * catalog, a page tree and one page object per page. Nothing drawn on the canvas reaches the
 * output.
 */
package com.lordanor.wkb.pdfexport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The device's PDF writer: PdfDocument draws through native Skia, which Robolectric lacks; this one writes a page per finished page. */
@Implements(PdfDocument.class)
public class PdfWriterHost {
    /**
     * Holds one entry per finishPage call, in call order; a page that is started but never
     * finished is not written.
     */
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        // The bitmap is width × height ARGB_8888 pixels at 4 bytes each, so a 1000 × 1000 page
        // needs about 4 MB.
        Canvas canvas = new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888));
        // Page has no public constructor, so it is built through reflection with the canvas and
        // the page info.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add(page.getInfo());
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // Object 1 is the catalog and object 2 is the page tree, whose /Count equals the number of
        // finished pages.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Count ")
                .append(pages.size()).append(" >> endobj\n");
        for (int i = 0; i < pages.size(); i++) {
            // Page i becomes object i + 3 with a MediaBox of its size, so two pages become objects
            // 3 and 4.
            pdf.append(i + 3).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 ").append(pages.get(i).getPageWidth())
                    .append(' ').append(pages.get(i).getPageHeight()).append("] >> endobj\n");
        }
        // Every character written is plain ASCII, so US_ASCII encodes it byte for byte.
        out.write(pdf.append("%%EOF\n").toString().getBytes(StandardCharsets.US_ASCII));
    }

    @Implementation
    protected void close() {
    }
}
