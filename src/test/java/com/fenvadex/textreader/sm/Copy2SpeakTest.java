/*
 * Robolectric tests that drive the clipboard services, the floating reader window, the Dismiss
 * screen and FloatingLayout. Copies go through the real ClipboardManager, floating windows are
 * found through the shadow WindowManager, and delays are run by advancing the main looper with
 * ShadowLooper. readClip sets up the reader flow that two tests share. floatingWindow fails a test
 * if more than one window holds txt1.
 */
package com.fenvadex.textreader.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.fenvadex.textreader.sm.activity.Demo;
import com.fenvadex.textreader.sm.activity.MainActivity;
import com.fenvadex.textreader.sm.activity.ReadClipboardActivityCompatibility;
import com.fenvadex.textreader.sm.callback.FloatingListener;
import com.fenvadex.textreader.sm.service.ClipboardMonitorService;
import com.fenvadex.textreader.sm.service.Copy2SpeakService;
import com.fenvadex.textreader.sm.service.MyService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Copy2Speak: the clipboard services, the floating reader window and the Dismiss screen. */
@RunWith(RobolectricTestRunner.class)
public class Copy2SpeakTest {
    private Application app;
    private ClipboardManager clipboard;

    @Rule
    public final Screens screens = new Screens();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void copy(String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", text));
    }

    /**
     * The shadow keeps every view added through the WindowManager, so overlay windows show up in
     * this list.
     */
    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * A window counts as the reader when it contains txt1. The returned null means no such window
     * is attached.
     */
    private View floatingWindow() {
        View found = null;
        for (View v : windows()) {
            if (v.findViewById(R.id.txt1) != null) {
                assertNull("one floating window", found);
                found = v;
            }
        }
        return found;
    }

    /**
     * The intents checked here are explicit, so the component's class name identifies the target
     * screen or service.
     */
    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void copy2SpeakGoesForegroundAndOpensReaderOnCopy() {
        ServiceController<Copy2SpeakService> service = Robolectric.buildService(Copy2SpeakService.class).create();
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.text), n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.ic_launcher_foreground, n.getSmallIcon().getResId());
        assertEquals("Dismiss", n.actions[0].title.toString());
        // Action 0 opens Demo, which dismissActionStopsReadingAndCloses shows stopping MyService;
        // action 1 opens MainActivity.
        assertEquals(Demo.class.getName(), component(shadowOf(n.actions[0].actionIntent).getSavedIntent()));
        assertEquals("Show floating button", n.actions[1].title.toString());
        assertEquals(MainActivity.class.getName(), component(shadowOf(n.actions[1].actionIntent).getSavedIntent()));

        copy("hello");
        // Nothing but the copy ran after create, so the service must already be listening for
        // clipboard changes once it is created.
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadClipboardActivityCompatibility.class.getName(), component(reader));
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((reader.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        service.destroy();
        copy("after");
        // After destroy the clipboard listener must be gone, so a later copy starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private ActivityController<ReadClipboardActivityCompatibility> readClip(String text) {
        copy(text);
        // As in a new process, where the reader may be the first screen
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        ActivityController<ReadClipboardActivityCompatibility> reader =
                Robolectric.buildActivity(ReadClipboardActivityCompatibility.class).setup();
        // Right after setup no floating window is attached yet; the test expects one only after
        // the looper has run.
        assertNull(floatingWindow());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue("the reader closes, not recreated", reader.get().isFinishing());
        // The second idle lets steps that run after the reader finishes complete before callers
        // look for the window.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return reader;
    }

    @Test
    public void readerShowsCopiedTextInFloatingWindowAndReadsIt() {
        ActivityController<ReadClipboardActivityCompatibility> reader = readClip("Read me aloud");
        View window = floatingWindow();
        assertEquals("Read me aloud", ((TextView) window.findViewById(R.id.txt1)).getText().toString());
        assertEquals(MyService.class.getName(), component(shadowOf(app).getNextStartedService()));
        // The reader is torn down before the speaker is built, which shows that the window
        // outlives its activity and that MyService still finds its text.
        reader.pause().stop().destroy();

        ServiceController<MyService> speaker = Robolectric.buildService(MyService.class).create();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test calls onInit itself with SUCCESS, which runs MyService's settings step and then
        // queues the window's text.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The 13-character text is far below the engine's input limit, so it is spoken as one
        // piece and is the last text spoken.
        assertEquals("Read me aloud", shadowOf(tts).getLastSpokenText());

        // The close button both removes the window and stops MyService, as the next two assertions
        // check.
        window.findViewById(R.id.btn_close).performClick();
        assertNull(floatingWindow());
        assertEquals(MyService.class.getName(), component(shadowOf(app).getNextStoppedService()));
        // Destroying the controller runs onDestroy, which stops and shuts down the engine.
        speaker.destroy();
    }

    @Test
    public void readerMarksFieldWhenClipIsEmpty() {
        ActivityController<ReadClipboardActivityCompatibility> reader = readClip("");
        TextView text = floatingWindow().findViewById(R.id.txt1);
        assertEquals("", text.getText().toString());
        // An empty clip still opens the window, and its text field carries this error instead.
        assertEquals("Plz Fill Field", text.getError().toString());
        reader.pause().stop().destroy();
    }

    @Test
    public void dismissActionStopsReadingAndCloses() {
        ServiceController<Copy2SpeakService> service = Robolectric.buildService(Copy2SpeakService.class).create();
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        Intent dismiss = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        // Demo is started with the exact intent saved in the notification action, so this tests
        // the real Dismiss path.
        ActivityController<Demo> demo = Robolectric.buildActivity(Demo.class, dismiss).create();
        assertEquals(MyService.class.getName(), component(shadowOf(app).getNextStoppedService()));
        assertTrue(demo.get().isFinishing());
        demo.destroy();
        service.destroy();
    }

    @Test
    public void clipboardMonitorShowsClipEachSecondUntilDestroyed() {
        copy("first");
        ServiceController<ClipboardMonitorService> service =
                Robolectric.buildService(ClipboardMonitorService.class).create();
        String channel = shadowOf(service.get()).getLastForegroundNotification().getChannelId();
        // The foreground notification's channel must be registered with NotificationManager for it
        // to be shown on API 26 and later.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(channel));
        // Idling without advancing time runs only the first check, which toasts the clip copied
        // before create.
        ShadowLooper.idleMainLooper();
        assertEquals("Clipboard content: first", ShadowToast.getTextOfLatestToast());
        copy("second");
        // Advancing one second reaches the next check, which picks up the new clip.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Clipboard content: second", ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();

        service.destroy();
        copy("third");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Three seconds pass after destroy with no new toast, so the repeating check must have
        // been cancelled.
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void floatingLayoutCreatesAndDestroysWindow() {
        List<String> calls = new ArrayList<>();
        FloatingListener listener = new FloatingListener() {
            @Override
            public void onCloseListener() {
                calls.add("close");
            }

            @Override
            public void onCreateListener(View rootView) {
                calls.add("create");
                assertSame(rootView, floatingWindow());
            }
        };
        FloatingLayout withListener = new FloatingLayout(app, R.layout.sample_layout);
        withListener.setFloatingListener(listener);
        // destroy before create finds no window module, so it returns without calling the
        // listener.
        withListener.destroy();
        assertTrue(calls.isEmpty());
        withListener.create();
        // create only posts the callback, so the listener has not run yet.
        assertTrue(calls.isEmpty());
        ShadowLooper.idleMainLooper();
        // Running the looper delivers onCreateListener, whose root view must be the one attached
        // window.
        assertEquals(List.of("create"), calls);
        withListener.destroy();
        // The second destroy finds the module already null, so "close" is recorded once.
        withListener.destroy();
        assertNull(floatingWindow());
        assertEquals(List.of("create", "close"), calls);

        // With no listener set, create and destroy still add and remove the window, since both
        // null-check the listener.
        FloatingLayout plain = new FloatingLayout(app, R.layout.sample_layout);
        plain.destroy();
        plain.create();
        assertNotNull(floatingWindow());
        plain.destroy();
        assertNull(floatingWindow());
    }
}
