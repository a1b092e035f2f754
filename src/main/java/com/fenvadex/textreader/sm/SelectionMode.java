/*
 * Integer constants for the two selection modes, create and open.
 */
package com.fenvadex.textreader.sm;

public class SelectionMode {

    public static final int MODE_CREATE = 0;
    public static final int MODE_OPEN = 1;
}
