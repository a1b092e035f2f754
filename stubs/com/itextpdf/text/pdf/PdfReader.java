// Small replacement for iText's PdfReader: the served iText is AGPL, which this project does not
// take, so this hands on to OpenPDF (com.github.librepdf:openpdf).
package com.itextpdf.text.pdf;

import java.io.IOException;
import java.io.InputStream;

public class PdfReader {

    private final com.lowagie.text.pdf.PdfReader reader;

    public PdfReader(InputStream is) throws IOException {
        reader = new com.lowagie.text.pdf.PdfReader(is);
    }

    // For PdfTextExtractor, which works on the OpenPDF reader.
    public com.lowagie.text.pdf.PdfReader getOpenPdfReader() {
        return reader;
    }

    public int getNumberOfPages() {
        return reader.getNumberOfPages();
    }

    public void close() {
        reader.close();
    }
}
