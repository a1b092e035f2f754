package com.fenvadex.textreader.sm;

import android.content.Context;

import com.fenvadex.textreader.sm.callback.FloatingListener;
import com.fenvadex.textreader.sm.module.FloatingWindowModule;

/**
 * A floating overlay window built from a layout, with callbacks when it is shown and removed.
 */
public class FloatingLayout {
    private final Context context;
    private final int layoutRes;
    private FloatingListener floatingListener;
    private FloatingWindowModule floatingWindowModule;

    public FloatingLayout(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public void setFloatingListener(FloatingListener floatingListener) {
        this.floatingListener = floatingListener;
    }

    public void create() {
        floatingWindowModule = new FloatingWindowModule(context, layoutRes);
        floatingWindowModule.create();
        if (floatingListener != null) {
            floatingListener.onCreateListener(floatingWindowModule.getView());
        }
    }

    public void destroy() {
        // Nothing to remove before create or after an earlier destroy
        if (floatingWindowModule == null) return;
        floatingWindowModule.destroy();
        floatingWindowModule = null;
        if (floatingListener != null) {
            floatingListener.onCloseListener();
        }
    }
}
