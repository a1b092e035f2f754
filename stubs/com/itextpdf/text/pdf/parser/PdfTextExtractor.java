// Small replacement for iText's PdfTextExtractor: the served iText is AGPL, which this project does
// not take, so this hands on to OpenPDF's extractor. Pages are numbered from 1.
package com.itextpdf.text.pdf.parser;

import com.itextpdf.text.pdf.PdfReader;

import java.io.IOException;

public final class PdfTextExtractor {

    private PdfTextExtractor() {
    }

    public static String getTextFromPage(PdfReader reader, int page) throws IOException {
        return new com.lowagie.text.pdf.parser.PdfTextExtractor(reader.getOpenPdfReader()).getTextFromPage(page);
    }
}
