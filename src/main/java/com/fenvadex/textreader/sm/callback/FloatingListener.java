/*
 * Callbacks for a floating view closing and for its creation, which passes in the root view.
 */
package com.fenvadex.textreader.sm.callback;

import android.view.View;

public interface FloatingListener {
    void onCloseListener();
    void onCreateListener(View rootView);
}
