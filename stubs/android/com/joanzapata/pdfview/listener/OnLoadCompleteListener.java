// Stand-in for android-pdfview's load listener (com.joanzapata.pdfview, served by no registry):
// told the document's page count once PDFView has opened it.
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
