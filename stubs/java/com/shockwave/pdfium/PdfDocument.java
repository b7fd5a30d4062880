// Stand-in for PdfiumAndroid's PdfDocument (com.shockwave.pdfium, pdfium-android): its native renderer
// cannot load on the JVM. It holds the page sizes, in points, that PdfiumCore.newDocument read from the file.
package com.shockwave.pdfium;

public class PdfDocument {
    final float[][] pageSizes;

    PdfDocument(float[][] pageSizes) {
        this.pageSizes = pageSizes;
    }
}
