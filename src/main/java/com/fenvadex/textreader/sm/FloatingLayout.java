package com.fenvadex.textreader.sm;

import android.content.Context;
import android.view.View;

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

    /**
     * Adds the window. The listener hears of it once the window's view is attached, after the
     * caller's own set-up that follows this call.
     */
    public void create() {
        floatingWindowModule = new FloatingWindowModule(context, layoutRes);
        floatingWindowModule.create();
        View view = floatingWindowModule.getView();
        view.post(() -> {
            if (floatingListener != null) {
                floatingListener.onCreateListener(view);
            }
        });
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
