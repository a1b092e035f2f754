/*
 * Exercises three speech screens against the text-to-speech shadow. engine fetches the last engine
 * created and reports it ready, so each test calls it right after starting its screen. For
 * completion callbacks, detach takes the screen's progress listener off the engine, and fromEngine
 * calls that listener on a separate thread, rethrowing anything it threw. Checks made before and
 * after idling the main looper show that the screens pass the resulting UI changes to the main
 * thread. type appends one character at a time so the screens' text listeners see each keystroke.
 */
package com.fenvadex.textreader.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvadex.textreader.sm.activity.ClassicModeActivity;
import com.fenvadex.textreader.sm.activity.DEMOACTIVITY;
import com.fenvadex.textreader.sm.activity.TypeSpeakActivity;
import com.fenvadex.textreader.sm.database.DBHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Type and speak, classic mode and the demo screen: what each speaks as the user types and taps. */
@RunWith(RobolectricTestRunner.class)
public class SpeechScreensTest {
    @Rule
    public final Screens screens = new Screens();

    private <T extends Activity> T start(Class<T> type) {
        return screens.start(type);
    }

    private static ShadowTextToSpeech engine() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Calls the screen's init listener with SUCCESS, as a ready engine would, before any
        // speech is checked.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /** The screen's progress listener, for the test to call as a real engine does: from a thread of its own. */
    private static UtteranceProgressListener detach(ShadowTextToSpeech tts) {
        UtteranceProgressListener listener = tts.getUtteranceProgressListener();
        // With the registration cleared, the screen gets only the completion calls the test makes
        // through the listener returned here.
        ShadowTextToSpeech.getLastTextToSpeechInstance().setOnUtteranceProgressListener(null);
        return listener;
    }

    private static void fromEngine(Runnable callback) throws Throwable {
        Throwable[] failure = new Throwable[1];
        Thread engine = new Thread(() -> {
            try {
                callback.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        engine.start();
        engine.join();
        // A failure inside the callback, assertion or exception, is rethrown on the test thread so
        // the test fails.
        if (failure[0] != null) throw failure[0];
    }

    private static int icon(Activity screen, int id) {
        // Compares the resource id that the shown drawable was created from.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void type(EditText field, String text) {
        // One append per character, so text-change handling runs after every keystroke, as in real
        // typing.
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
    }

    @Test
    public void typeSpeakSpeaksEachTypedWord() {
        TypeSpeakActivity screen = start(TypeSpeakActivity.class);
        ShadowTextToSpeech tts = engine();
        type(screen.findViewById(R.id.textInput), "Hello big world ");
        // Each word is spoken when the space after it is typed, so the trailing space is what gets
        // world spoken.
        assertEquals(Arrays.asList("Hello", "big", "world"), tts.getSpokenTextList());
    }

    @Test
    public void typeSpeakSentenceModeClearAndUndo() {
        TypeSpeakActivity screen = start(TypeSpeakActivity.class);
        ShadowTextToSpeech tts = engine();
        EditText input = screen.findViewById(R.id.textInput);
        type(input, "one ");
        // The sentence button saves 2 under speek.
        screen.findViewById(R.id.btnSentence).performClick();
        assertEquals(2, screen.getSharedPreferences("mypref", 0).getInt("speek", 0));
        screen.findViewById(R.id.clear_text).performClick();
        assertEquals("", input.getText().toString());
        type(input, "Hi there. Ready? Go!");
        // one was spoken in word mode before the switch. In sentence mode each sentence is spoken
        // as its closing mark is typed, so Go! is spoken with nothing after it.
        assertEquals(Arrays.asList("one", "Hi there.", "Ready?", "Go!"), tts.getSpokenTextList());
        screen.findViewById(R.id.clear_text).performClick();
        // Undo after clear brings back the cleared text.
        screen.findViewById(R.id.btnUndo).performClick();
        assertEquals("Hi there. Ready? Go!", input.getText().toString());
    }

    @Test
    public void typeSpeakPlaysInPiecesPausesAndRefusesEmptyText() throws Throwable {
        TypeSpeakActivity screen = start(TypeSpeakActivity.class);
        ShadowTextToSpeech tts = engine();
        UtteranceProgressListener listener = detach(tts);
        EditText input = screen.findViewById(R.id.textInput);
        View play = screen.findViewById(R.id.play_pause);
        input.setText("   ");
        // Whitespace-only text shows a toast and speaks nothing.
        play.performClick();
        assertEquals("Please enter text to play", ShadowToast.getTextOfLatestToast());
        assertTrue(tts.getSpokenTextList().isEmpty());
        String text = "abcdefghi".repeat(1000);
        input.setText(text);
        play.performClick();
        // The 9000 characters are spoken in three pieces: 0 to 4000, 4000 to 8000, and the last
        // 1000.
        assertEquals(Arrays.asList(text.substring(0, 4000), text.substring(4000, 8000), text.substring(8000)),
                tts.getSpokenTextList());
        fromEngine(() -> listener.onDone("unique_id"));
        // onDone has not changed the icon yet. Only after the main looper runs does it show play,
        // with auto-speak shown as off.
        assertEquals(R.drawable.pause, icon(screen, R.id.play_pause));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.play, icon(screen, R.id.play_pause));
        assertEquals(R.drawable.autospeak_off, icon(screen, R.id.audioImg));
        play.performClick();
        // Play again speaks the three pieces once more, six in all, and the click after that stops
        // the engine.
        assertEquals(6, tts.getSpokenTextList().size());
        play.performClick();
        assertTrue(tts.isStopped());
    }

    @Test
    public void classicModeSpeaksAndKeepsHistory() throws Throwable {
        ClassicModeActivity screen = start(ClassicModeActivity.class);
        ShadowTextToSpeech tts = engine();
        UtteranceProgressListener listener = detach(tts);
        EditText input = screen.findViewById(R.id.textInput);
        input.setText("Good morning");
        screen.findViewById(R.id.speak).performClick();
        ShadowLooper.idleMainLooper();
        // The speak button's text is spoken after the looper runs.
        assertEquals("Good morning", tts.getLastSpokenText());
        fromEngine(() -> listener.onDone("Dummy String"));
        assertEquals(R.drawable.pause, icon(screen, R.id.speak));
        ShadowLooper.idleMainLooper();
        // After onDone and the looper, the icon shows play, the text heads the history list and
        // the input is empty.
        assertEquals(R.drawable.play, icon(screen, R.id.speak));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals("Good morning", ((TextView) list.getChildAt(0).findViewById(R.id.file_name)).getText().toString());
        assertEquals("", input.getText().toString());
    }

    @Test
    public void classicModeRowTapDeleteAndEmptyText() {
        ClassicModeActivity screen = start(ClassicModeActivity.class);
        ShadowTextToSpeech tts = engine();
        EditText input = screen.findViewById(R.id.textInput);
        for (String line : new String[]{"First", "Second"}) {
            input.setText(line);
            screen.findViewById(R.id.speak).performClick();
        }
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Tapping a history row speaks its text again.
        list.getChildAt(0).performClick();
        assertEquals("First", tts.getLastSpokenText());
        int spoken = tts.getSpokenTextList().size();
        screen.findViewById(R.id.speak).performClick();
        // With the input empty, speak shows a toast and speaks nothing.
        assertEquals("Write Some Text!!", ShadowToast.getTextOfLatestToast());
        assertEquals(spoken, tts.getSpokenTextList().size());
        assertEquals(2, list.getAdapter().getItemCount());
        // Delete empties both the list and the stored rows.
        screen.findViewById(R.id.btnDelete).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(new DBHelper(screen).getAlldata().isEmpty());
    }

    @Test
    public void demoSpeaksWordByWordWithHighlight() throws Throwable {
        // Built directly instead of through Screens, so the test can destroy it itself and then
        // check that the engine was shut down.
        ActivityController<DEMOACTIVITY> demo = Robolectric.buildActivity(DEMOACTIVITY.class).setup();
        DEMOACTIVITY screen = demo.get();
        ShadowTextToSpeech tts = engine();
        UtteranceProgressListener listener = detach(tts);
        ((EditText) screen.findViewById(R.id.edit)).setText("go on go");
        screen.findViewById(R.id.speak).performClick();
        // The first go, at offset 0, is spoken and highlighted as soon as speak is clicked.
        assertEquals("0:go", highlighted(screen));
        fromEngine(() -> listener.onDone("UniqueID"));
        // onDone only queues the next word: the last spoken text stays go until the main looper
        // runs. Then on, at offset 3, is spoken and highlighted.
        assertEquals("go", tts.getLastSpokenText());
        ShadowLooper.idleMainLooper();
        assertEquals("on", tts.getLastSpokenText());
        assertEquals("3:on", highlighted(screen));
        fromEngine(() -> listener.onDone("UniqueID"));
        ShadowLooper.idleMainLooper();
        // The second go starts at offset 6, after "go " and "on ".
        assertEquals("6:go", highlighted(screen));
        demo.pause().stop().destroy();
        // Destroying the screen shuts the engine down.
        assertTrue(tts.isShutdown());
    }

    /**
     * Lists each span in the teal_200 colour as its start offset, a colon and the spanned text.
     * One highlighted on gives 3:on.
     */
    private static String highlighted(Activity screen) {
        Spanned text = ((EditText) screen.findViewById(R.id.edit)).getText();
        StringBuilder found = new StringBuilder();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            if (span.getForegroundColor() == screen.getResources().getColor(R.color.teal_200)) {
                found.append(text.getSpanStart(span)).append(':')
                        .append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
            }
        }
        return found.toString();
    }
}
