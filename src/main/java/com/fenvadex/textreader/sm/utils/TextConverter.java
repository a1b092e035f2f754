package com.fenvadex.textreader.sm.utils;

/**
 * Converts line endings to the style the settings ask for.
 */
public class TextConverter {
    private static TextConverter instance;

    public static synchronized TextConverter getInstance() {
        if (instance == null) {
            instance = new TextConverter();
        }
        return instance;
    }

    /**
     * "unix" turns CRLF and lone CR into LF; "default" and anything else keep the text as it is.
     */
    public String applyEndings(String text, String delimiters) {
        if ("unix".equals(delimiters)) {
            return text.replace("\r\n", "\n").replace('\r', '\n');
        }
        return text;
    }
}
