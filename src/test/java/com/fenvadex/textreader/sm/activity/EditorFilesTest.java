/*
 * Robolectric tests that drive the text editor screen and the legacy FileDialog through their
 * views, menus, pickers and dialogs, then check the editor text, title, toasts and the bytes
 * written to disk. Each test starts activities through the Screens rule and uses either the system
 * document picker or, after legacyPicker switches the SDK level and the preference, a FileDialog
 * whose result the fileDialog helper feeds back. The menu helper finds the popup list the overflow
 * button adds as the newest window and clicks a row by its label. The SDK_INT field changed by
 * legacyPicker is static, so it is captured per instance and restored after every test.
 */
package com.fenvadex.textreader.sm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.fenvadex.textreader.sm.FileDialog;
import com.fenvadex.textreader.sm.R;
import com.fenvadex.textreader.sm.SelectionMode;
import com.fenvadex.textreader.sm.ServiceLocator;
import com.fenvadex.textreader.sm.SettingsService;
import com.fenvadex.textreader.sm.Screens;
import com.fenvadex.textreader.sm.TestSupport;
import com.fenvadex.textreader.sm.utils.EditTextUndoRedo;
import com.fenvadex.textreader.sm.utils.TextConverter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Editor jobs 1-4: typing, opening, saving and sharing text files, the legacy FileDialog. */
@RunWith(RobolectricTestRunner.class)
public class EditorFilesTest {
    @Rule
    public final Screens screens = new Screens();
    /**
     * Captured before any test body runs so tearDown can put back the level legacyPicker
     * overwrites.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    /**
     * Every file these tests write or list lives directly under this folder.
     */
    private final File root = Environment.getExternalStorageDirectory();

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * Routed through the Screens rule rather than building the activity here.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        return screens.start(type, intent);
    }

    private NewFileActivity editor() {
        return start(NewFileActivity.class, new Intent().putExtra("comeFrom", "Activity"));
    }

    /**
     * Reads any TextView by id, such as the title or the word and character counts.
     */
    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String editorText() {
        return NewFileActivity.mText.getText().toString();
    }

    /**
     * Both values go into the "settings" preferences the editor reads on open and save; commit
     * makes them visible before the next step.
     */
    private void settings(String encoding, String delimiters) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("fileEncoding", encoding).putString("delimiters", delimiters).commit();
    }

    /** An API 28 device with the legacy picker chosen: the editor then uses FileDialog. */
    private void legacyPicker() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putBoolean("legacyFilePicker", true).commit();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
    }

    /**
     * Returns each adapter item's toString in list order, which is how FileDialog rows such as
     * "sub/" or ".." are matched.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) rows.add(list.getAdapter().getItem(i).toString());
        return rows;
    }

    /**
     * Fails with the row text as message when the label is absent; the click passes no view, and
     * uses the index as both position and id, then idles the looper so posted work runs.
     */
    private static void click(ListView list, String row) {
        int i = rows(list).indexOf(row);
        assertTrue(row, i >= 0);
        list.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first ListView found, or null if the tree has none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /**
     * The overflow button opens a popup as a new window, so the last view the window manager holds
     * is taken as that popup and its list is searched for the item.
     */
    private void menu(NewFileActivity a, String item) {
        a.findViewById(R.id.iv_more).performClick();
        ShadowLooper.idleMainLooper();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        click(findList(views.get(views.size() - 1)), item);
    }

    /**
     * Acts on whichever alert dialog was shown last, then lets the main looper run what the click
     * posted.
     */
    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the FileDialog the editor started and hands its result back, as the framework does. */
    private void fileDialog(NewFileActivity a, String row, String newName) {
        // Takes the pending activity-for-result the editor started; it must be FileDialog.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(FileDialog.class.getName(), started.intent.getComponent().getClassName());
        // Started with the same intent, so extras such as the selection mode reach the dialog.
        FileDialog d = start(FileDialog.class, started.intent);
        if (row != null) click(d.findViewById(R.id.file_dialog_list), row);
        if (newName != null) {
            ((EditText) d.findViewById(R.id.file_dialog_name)).setText(newName);
            d.findViewById(R.id.file_dialog_create).performClick();
        }
        // Passing the original intent lets Robolectric match it to the request code the editor
        // used.
        shadowOf(a).receiveResult(started.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
    }

    @Test
    public void typingCountsMarksChangesUndoesAndStartsNewFile() {
        NewFileActivity a = editor();
        assertEquals("samples.txt", text(a, R.id.tv_title));
        NewFileActivity.mText.append("Hello big world");
        // Moves the main looper clock on by 128 ms so delayed work has run before the counts and
        // the title are read.
        ShadowLooper.idleMainLooper(128, TimeUnit.MILLISECONDS);
        // "Hello big world" gives 3 words and 15 characters.
        assertEquals("Total Words\n3", text(a, R.id.txtWordCount));
        assertEquals("Total Char Length\n15", text(a, R.id.txtCharCount));
        assertEquals("samples.txt*", text(a, R.id.tv_title));
        NewFileActivity.mText.append("!");
        // The "!" was added after the looper ran, so a single Undo removes only that character.
        menu(a, "Undo");
        assertEquals("Hello big world", editorText());
        menu(a, "Redo");
        assertEquals("Hello big world!", editorText());
        menu(a, "New File");
        assertEquals("Save the current file?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Declining to save still clears the text and puts back the default title without the
        // star.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", editorText());
        assertEquals("samples.txt", text(a, R.id.tv_title));
    }

    @Test
    public void openTextFileDecodesWithConfiguredEncodingAndEndings() throws Exception {
        // ISO-8859-1 bytes with unix endings: the file holds "café\r\nbar" and the editor must
        // show "café\nbar".
        settings("ISO-8859-1", "unix");
        File file = new File(root, "caf\u00e9.txt");
        Files.write(file.toPath(), "caf\u00e9\r\nbar".getBytes("ISO-8859-1"));
        NewFileActivity a = editor();
        a.findViewById(R.id.add_text_fab).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(TestSupport.provided(file)));
        assertEquals("caf\u00e9\nbar", editorText());
        assertEquals("caf\u00e9.txt", text(a, R.id.tv_title));
        // A provider stream that counts only part of itself as available is still read whole
        Uri piped = Uri.parse("content://docs/piped.txt");
        shadowOf(a.getContentResolver()).registerInputStream(piped, new SequenceInputStream(
                new ByteArrayInputStream("ab".getBytes("ISO-8859-1")), new ByteArrayInputStream("cd".getBytes("ISO-8859-1"))));
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(piped));
        assertEquals("abcd", editorText());

        // With "default" endings the same file keeps its "\r\n" when read through the legacy
        // dialog.
        settings("ISO-8859-1", "default");
        legacyPicker();
        menu(a, "Open File");
        fileDialog(a, "caf\u00e9.txt", null);
        assertEquals("caf\u00e9\r\nbar", editorText());
        assertEquals("caf\u00e9.txt", text(a, R.id.tv_title));

        // A result under request code 1 whose path names no file must only raise a toast.
        a.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra(FileDialog.RESULT_PATH, file.getPath() + "x"));
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileDialogBrowsesPicksCreatesAndCancels() throws Exception {
        File sub = new File(root, "sub");
        assertTrue(sub.mkdirs());
        Files.write(new File(sub, "b.txt").toPath(), new byte[0]);
        Files.write(new File(root, "a.txt").toPath(), new byte[0]);
        assertTrue(new File(root, "Zed").mkdir());

        FileDialog open = start(FileDialog.class, new Intent().putExtra(FileDialog.SELECTION_MODE, SelectionMode.MODE_OPEN));
        ListView list = open.findViewById(R.id.file_dialog_list);
        // Rows start with "..", then folders with a trailing slash, then files; "sub/" before
        // "Zed/" shows folders sorted ignoring case, since 'Z' comes before 's' by code.
        assertEquals(Arrays.asList("..", "sub/", "Zed/", "a.txt"), rows(list));
        // In open mode there is no create button; the default mode used below shows it.
        assertEquals(View.GONE, open.findViewById(R.id.file_dialog_create).getVisibility());
        click(list, "sub/");
        assertEquals(sub.getAbsolutePath(), text(open, R.id.file_dialog_path));
        assertEquals(Arrays.asList("..", "b.txt"), rows(list));
        click(list, "..");
        assertEquals(root.getAbsolutePath(), text(open, R.id.file_dialog_path));
        click(list, "a.txt");
        assertTrue(open.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(open).getResultCode());
        assertEquals(new File(root, "a.txt").getAbsolutePath(),
                shadowOf(open).getResultIntent().getStringExtra(FileDialog.RESULT_PATH));

        FileDialog create = start(FileDialog.class, new Intent());
        click(create.findViewById(R.id.file_dialog_list), "sub/");
        // An empty name is refused with a toast and the dialog stays open.
        create.findViewById(R.id.file_dialog_create).performClick();
        assertEquals("Enter a file name", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        ((EditText) create.findViewById(R.id.file_dialog_name)).setText(" new.txt ");
        create.findViewById(R.id.file_dialog_create).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertEquals(sub.getAbsolutePath() + "/new.txt",
                shadowOf(create).getResultIntent().getStringExtra(FileDialog.RESULT_PATH));

        FileDialog back = start(FileDialog.class, new Intent());
        // Back finishes with RESULT_CANCELED and no path.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }

    @Test
    public void saveAndSaveAsWriteConfiguredBytesAndAskBeforeOverwriting() throws Exception {
        // UTF-16LE with unix endings: "one\r\ntwo" must be written as "one\ntwo".
        settings("UTF-16LE", "unix");
        File file = new File(root, "out.txt");
        NewFileActivity a = editor();
        NewFileActivity.mText.append("one\r\ntwo");
        menu(a, "Save");
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(TestSupport.provided(file)));
        assertEquals("one\ntwo", new String(Files.readAllBytes(file.toPath()), "UTF-16LE"));
        assertEquals("out.txt", text(a, R.id.tv_title));
        NewFileActivity.mText.append("\r\nthree");
        // The second Save writes to the already chosen document, appending "\nthree" after
        // conversion.
        menu(a, "Save");
        assertEquals("one\ntwo\nthree", new String(Files.readAllBytes(file.toPath()), "UTF-16LE"));

        // Endings are converted only in the written bytes; the editor text still holds "\r\n", so
        // saving with default endings writes it back.
        settings("UTF-8", "default");
        NewFileActivity.mText.append("!");
        assertEquals("out.txt*", text(a, R.id.tv_title));
        legacyPicker();
        menu(a, "Save As");
        // Typing the name of an existing file makes the editor ask before writing.
        fileDialog(a, null, "out.txt");
        assertEquals("File already exists", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Confirming the overwrite writes UTF-8 bytes and clears the changed star.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("one\r\ntwo\r\nthree!", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertEquals("out.txt", text(a, R.id.tv_title));
    }

    /**
     * Checks the chooser wraps an ACTION_SEND of the editor text as text/plain and returns it so
     * callers can check its uri.
     */
    private Intent shared(NewFileActivity a) {
        menu(a, "Share");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(editorText(), send.getStringExtra(Intent.EXTRA_TEXT));
        return send;
    }

    @Test
    public void shareSendsTextWithPickedLocalOrNoUri() throws Exception {
        File file = new File(root, "shared.txt");
        Files.write(file.toPath(), "shared words".getBytes("UTF-8"));
        NewFileActivity a = editor();
        a.findViewById(R.id.add_text_fab).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(TestSupport.provided(file)));
        assertEquals("shared words", editorText());
        // A document opened through the system picker is shared under the uri it came with.
        assertEquals(TestSupport.provided(file), shared(a).getData());

        legacyPicker();
        menu(a, "Open File");
        fileDialog(a, "shared.txt", null);
        // A file opened by path through FileDialog is shared as a FileProvider uri under the app's
        // authority.
        Uri local = shared(a).getData();
        assertEquals(NewFileActivity.FILE_PROVIDER, local.getAuthority());
        assertEquals(TestSupport.provided(file), local);

        menu(a, "New File");
        NewFileActivity.mText.append("unsaved words");
        // Text never saved to a file is shared with no uri.
        assertNull(shared(a).getData());
    }

    @Test
    public void endingsConvertOnlyForUnix() {
        TextConverter converter = TextConverter.getInstance();
        // Unix turns both "\r\n" and a lone "\r" into "\n"; "default" leaves the text unchanged.
        assertEquals("a\nb\nc\n", converter.applyEndings("a\r\nb\rc\n", "unix"));
        assertEquals("a\r\nb\rc", converter.applyEndings("a\r\nb\rc", "default"));
    }

    @Test
    public void undoHistoryStepsBackAndForthAndNewEditDropsRedo() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        EditTextUndoRedo history = new EditTextUndoRedo(edit);
        edit.append("a");
        edit.append("b");
        // Replacing the first character of "ab" gives "Xb" and is one more history step.
        edit.getText().replace(0, 1, "X");
        history.undo();
        assertEquals("ab", edit.getText().toString());
        history.undo();
        assertEquals("a", edit.getText().toString());
        // Undoing the append of "b" leaves the cursor at 1, the end of "a".
        assertEquals(1, edit.getSelectionStart());
        history.redo();
        assertEquals("ab", edit.getText().toString());
        // A new edit after an undo drops the redo step, so the following redo changes nothing.
        edit.append("c");
        history.redo();
        assertEquals("abc", edit.getText().toString());
        history.undo();
        assertEquals("ab", edit.getText().toString());
        // With the history cleared, undo and redo leave "ab" as it is.
        history.clearHistory();
        history.undo();
        history.redo();
        assertEquals("ab", edit.getText().toString());
    }

    @Test
    public void languageChangeToldOnce() {
        // Creates the settings service first so the locale key written below counts as a change.
        ServiceLocator.getInstance().getSettingsService(RuntimeEnvironment.getApplication());
        assertFalse(SettingsService.isLanguageWasChanged());
        RuntimeEnvironment.getApplication().getSharedPreferences("mypref", 0).edit()
                .putString("Saved Locale", "fr").commit();
        // The flag is true once after "Saved Locale" changes and reading it resets it to false.
        assertTrue(SettingsService.isLanguageWasChanged());
        assertFalse(SettingsService.isLanguageWasChanged());
    }
}
