package com.fenvadex.textreader.sm;

import android.app.Activity;
import android.content.Intent;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a test as a new process would ({@link TestSupport#freshProcess()}) and destroys every screen
 * it started: AppCompatDelegate.setDefaultNightMode throws while earlier screens are alive.
 */
public class Screens extends ExternalResource {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Override
    protected void before() {
        TestSupport.freshProcess();
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : controllers) controller.pause().stop().destroy();
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    public <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }
}
