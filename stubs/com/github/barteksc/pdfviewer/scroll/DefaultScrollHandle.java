// Stand-in for the PDF viewer library's scroll handle: PDFView's stand-in shows no handle.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {
    public DefaultScrollHandle(Context context) {
    }
}
