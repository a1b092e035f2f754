/*
 * Inflates a layout and shows it as an overlay window above other apps through WindowManager.
 * getView and getParams build their objects lazily and cache them, and create adds the cached view
 * with those params. destroy removes the view and clears the view, params and window manager, so a
 * later create starts over with a newly inflated view. getWindowManager returns null until create
 * has run.
 */
package com.fenvadex.textreader.sm.module;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class FloatingWindowModule {
    private Context context;
    private View view;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private int layoutRes;

    public FloatingWindowModule(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public void create() {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(getView(), getParams());
    }

    public WindowManager.LayoutParams getParams() {
        // WRAP_CONTENT sizes the window to the view, FLAG_NOT_FOCUSABLE leaves key input and focus
        // to the window below, and TRANSLUCENT allows transparent pixels.
        if (params == null)
            params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, //Width
                    ViewGroup.LayoutParams.WRAP_CONTENT, //Height
                    getWindowType(), //Window Type
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, //Flag
                    PixelFormat.TRANSLUCENT //Pixel
            );
        return params;
    }

    public View getView() {
        if (view == null)
            view = View.inflate(context, layoutRes, null);
        return view;
    }

    /**
     * From Android 8 (API 26), app overlays must use TYPE_APPLICATION_OVERLAY; older releases use
     * TYPE_SYSTEM_ALERT.
     */
    public int getWindowType() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    /**
     * removeViewImmediate throws IllegalArgumentException when the view is not attached. The
     * exception is caught so the finally block still resets all three fields.
     */
    public void destroy() {
        try {
            if (windowManager != null && view != null)
                windowManager.removeViewImmediate(view);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            params = null;
            view = null;
            windowManager = null;
        }
    }
}
