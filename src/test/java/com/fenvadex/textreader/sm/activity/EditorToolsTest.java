/*
 * Robolectric tests of the editor's tools: importing a PDF's text, stepping through search
 * matches, reading text aloud through MyService and TextToSpeech, and opening a file passed in
 * from the recent list. Each test opens the editor through the Screens rule and idles the main
 * looper so work posted at start has run. Search results are read back from the first background
 * colour span on the editor text, and the play state from the "SavedClick" preference and the
 * button's icon.
 */
package com.fenvadex.textreader.sm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;


import com.fenvadex.textreader.sm.R;
import com.fenvadex.textreader.sm.Screens;
import com.fenvadex.textreader.sm.TestSupport;
import com.fenvadex.textreader.sm.service.MyService;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The editor's tools: PDF import, search, reading aloud and opening a recent file. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    @Rule
    public final Screens screens = new Screens();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the editor can use external storage without a permission prompt.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Idling after start lets work the editor posts while opening, such as loading text, finish
     * before the test reads it.
     */
    private NewFileActivity open(Intent intent) {
        NewFileActivity editor = screens.start(NewFileActivity.class, intent);
        ShadowLooper.idleMainLooper();
        return editor;
    }

    private NewFileActivity open() {
        return open(new Intent(app, NewFileActivity.class).putExtra("comeFrom", "Activity"));
    }

    private File file(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    @Test
    public void importPdf() throws Exception {
        File pdf = file("two.pdf");
        // Builds a real two-page PDF with the com.lowagie writer, one paragraph per page.
        Document doc = new Document();
        PdfWriter.getInstance(doc, new FileOutputStream(pdf));
        doc.open();
        doc.add(new Paragraph("First page"));
        doc.newPage();
        doc.add(new Paragraph("Second page"));
        doc.close();
        NewFileActivity editor = open();
        // A search on the old text leaves the next button shown, so the import can be checked for
        // resetting it.
        NewFileActivity.mText.setText("Second try");
        ((EditText) editor.findViewById(R.id.et_search_txt)).setText("Second");
        editor.findViewById(R.id.btn_search).performClick();
        View next = editor.findViewById(R.id.btn_next);
        assertEquals(View.VISIBLE, next.getVisibility());
        // The PDF arrives as a result under request code 2000; each page's text ends with a
        // newline.
        editor.onActivityResult(2000, Activity.RESULT_OK, new Intent().setData(TestSupport.provided(pdf)));
        assertEquals("First page\nSecond page\n", NewFileActivity.mText.getText().toString());
        // The search starts over on the new text, and Save asks for a name instead of writing the PDF
        assertEquals(View.GONE, next.getVisibility());
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.btn_search).performClick();
        // "First page\n" is 11 characters, so "Second" starts at 11.
        assertEquals(11, highlight(NewFileActivity.mText)[0]);
        editor.saveFile();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(editor).getNextStartedActivityForResult().intent.getAction());

        File txt = file("plain.txt");
        Files.write(txt.toPath(), "no pdf".getBytes(StandardCharsets.UTF_8));
        // A text file fed in as a PDF must fail with a toast.
        editor.onActivityResult(2000, Activity.RESULT_OK, new Intent().setData(TestSupport.provided(txt)));
        assertEquals("Failed to extract PDF", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns start and end of the first background span, or null when no match is highlighted.
     */
    private int[] highlight(EditText text) {
        Spanned s = text.getText();
        BackgroundColorSpan[] spans = s.getSpans(0, s.length(), BackgroundColorSpan.class);
        return spans.length == 0 ? null : new int[]{s.getSpanStart(spans[0]), s.getSpanEnd(spans[0])};
    }

    @Test
    public void search() {
        NewFileActivity editor = open();
        EditText text = NewFileActivity.mText;
        text.setText("One two\none three one");
        ShadowLooper.idleMainLooper();
        EditText query = editor.findViewById(R.id.et_search_txt);
        View search = editor.findViewById(R.id.btn_search);
        View next = editor.findViewById(R.id.btn_next);

        // A lone "(" finds nothing: no highlight and the next button stays hidden.
        query.setText("(");
        search.performClick();
        assertNull(highlight(text));
        assertEquals(View.GONE, next.getVisibility());

        query.setText("one");
        search.performClick();
        // Matching ignores case: "One" at 0, then "one" at 8 after "One two\n", then at 18 up to
        // 21.
        assertEquals(0, highlight(text)[0]);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(8, highlight(text)[0]);
        next.performClick();
        assertEquals(18, highlight(text)[0]);
        assertEquals(21, highlight(text)[1]);
        // Text cut before the last match: a new query searches from the top
        text.getText().delete(7, text.length());
        query.setText("two");
        search.performClick();
        assertEquals(4, highlight(text)[0]);
        next.performClick();
        // "One two" holds only one "two", so the next step reports not found and removes the
        // highlight.
        assertEquals("two not found", ShadowToast.getTextOfLatestToast());
        assertNull(highlight(text));
    }

    /**
     * The play state is stored as the string "true" or "false".
     */
    private String savedClick() {
        return app.getSharedPreferences("PREFS", 0).getString("SavedClick", null);
    }

    /**
     * The drawable resource the button currently shows, to tell play from pause.
     */
    private int shownIcon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void readAloud() {
        NewFileActivity editor = open();
        ImageButton play = editor.findViewById(R.id.btnPlayPause);
        play.performClick();
        assertEquals("Please enter text to play", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        StringBuilder words = new StringBuilder();
        while (words.length() <= TextToSpeech.getMaxSpeechInputLength()) words.append("read this ");
        String text = words.toString();
        NewFileActivity.mText.setText(text);
        // Rate and pitch are stored as strings; 1.5 and 0.8 reach the engine as 150 and 80,
        // hundredths of the normal value.
        app.getSharedPreferences("mypref", 0).edit()
                .putString("speechRate", "1.5").putString("speechPitch", "0.8").commit();
        play.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        assertEquals("true", savedClick());
        assertEquals(R.drawable.pause, shownIcon(play));

        // Robolectric only records a started service, so it is built and given its start command
        // here.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, started)
                .create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Speaking begins only once the engine reports a successful init.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Bundle engineParams = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, engineParams.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(80, engineParams.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        List<String> pieces = shadowOf(tts).getSpokenTextList();
        assertTrue(pieces.size() > 1);
        for (String piece : pieces) assertTrue(piece.length() <= TextToSpeech.getMaxSpeechInputLength());
        // Joined back together, the pieces equal the input, so splitting loses or adds no
        // characters.
        assertEquals(text, String.join("", pieces));

        // Running the queued completion resets the icon, the flag and the stored state, and the
        // service stops itself.
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.play, shownIcon(play));
        assertFalse(NewFileActivity.isPlaying);
        assertEquals("false", savedClick());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(shadowOf(tts).isShutdown());

        // The first click starts reading and the second stops the service, leaving the play state.
        play.performClick();
        play.performClick();
        assertEquals(MyService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("false", savedClick());
        assertEquals(R.drawable.play, shownIcon(play));
    }

    @Test
    public void openRecentFile() {
        Uri recent = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Arecent.txt");
        shadowOf(app.getContentResolver()).registerInputStream(recent,
                new ByteArrayInputStream("first line\nsecond line".getBytes(StandardCharsets.UTF_8)));
        // Text is read line by line with a newline after each, so "first line\nsecond line" gains
        // a trailing "\n".
        NewFileActivity editor = open(new Intent(app, NewFileActivity.class)
                .putExtra("comeFrom", "RecentActivity").putExtra("getPath", recent.toString()));
        assertEquals("first line\nsecond line\n", NewFileActivity.mText.getText().toString());

        NewFileActivity.mText.append("!");
        // Going back with unsaved changes shows a dialog instead of leaving; its negative button
        // lets the screen finish.
        editor.findViewById(R.id.iv_back).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.You_have_made_some_changes), shadowOf(dialog).getTitle().toString());
        assertFalse(editor.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
    }
}
