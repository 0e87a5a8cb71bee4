// Stand-in for pdfium's document handle: holds the document that PDFBox opened (see PdfiumCore).
package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument {
    final PDDocument document;

    PdfDocument(PDDocument document) {
        this.document = document;
    }
}
