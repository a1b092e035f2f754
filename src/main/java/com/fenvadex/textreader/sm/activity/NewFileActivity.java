/*
 * Edits a single text document held in the mText view. The document comes from a content URI, a
 * plain file path, a recent-file extra or a PDF whose page text is extracted, and it is written
 * back with the configured encoding and line endings. A TextWatcher sets the unsaved flag and
 * marks the title with "*", and it also debounces a word and character count. When a "save first?"
 * dialog comes up, the open, new or exit step is stored in next_action and runs only after a save
 * succeeds. Search keeps a regex Matcher over the current Editable to highlight and scroll to each
 * match, and the play button starts and stops MyService, keeping the on/off state in the
 * "SavedClick" preference.
 */
package com.fenvadex.textreader.sm.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.fenvadex.textreader.sm.AdNetworkClass;
import com.fenvadex.textreader.sm.FileDialog;
import com.fenvadex.textreader.sm.MyInterstitialAdsManager;
import com.fenvadex.textreader.sm.R;
import com.fenvadex.textreader.sm.SelectionMode;
import com.fenvadex.textreader.sm.ServiceLocator;
import com.fenvadex.textreader.sm.SettingsService;
import com.fenvadex.textreader.sm.eu_consent_Helper;
import com.fenvadex.textreader.sm.service.MyService;
import com.fenvadex.textreader.sm.utils.EditTextUndoRedo;
import com.fenvadex.textreader.sm.utils.SharedPreferenceManager;
import com.fenvadex.textreader.sm.utils.TextConverter;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * mText and btnPlayPause are static and are reassigned on every onCreate, so they always hold the
 * views of the most recently created instance.
 */
public class NewFileActivity extends AppCompatActivity {
    // names of the keys in the persist data Storage
    public static final Pattern WORD_PATTERN = Pattern.compile("\\w+", Pattern.MULTILINE);
    /**
     * Keys under which the file name, the unsaved flag and the cursor position are kept in the
     * instance-state Bundle across recreation.
     */
    private static final String STATE_FILENAME = "filename";
    private static final String STATE_CHANGED = "changed";
    private static final String STATE_CURSOR_POSITION = "cursor-position";
    // codes for ActivityForResult requests
    private static final int REQUEST_OPEN = 1;
    private static final int REQUEST_SAVE = 2;
    private static final int REQUEST_SETTINGS = 3;
    private static final String LOG_TAG = "TextEditor";
    /**
     * Authority that share passes to FileProvider.getUriForFile when it turns a local file path
     * into a content URI.
     */
    public static final String FILE_PROVIDER = "com.fenvadex.textreader.sm.activity.EditorActivity.fileprovider";
    public static final String TEXT_PLAIN = "text/plain";
    private static final int REQUEST_CREATE_DOCUMENT = 4;
    private static final int REQUEST_OPEN_DOCUMENT = 5;
    /**
     * Values for next_action: the step to resume once a pending save completes. DO_NOTHING means
     * no step is waiting.
     */
    private static final int DO_NOTHING = 0;
    private static final int DO_OPEN = 1;
    private static final int DO_NEW = 2;
    private static final int DO_EXIT = 3;
    /**
     * Milliseconds of debounce for the word count. Each edit removes the posted count and posts it
     * again, so a burst of keystrokes less than 128 ms apart is counted only once, after typing
     * pauses.
     */
    private static final int UPDATE_DELAY = 128;
    @SuppressLint("StaticFieldLeak")
    public static ImageButton btnPlayPause;
    /**
     * Mirrors the "SavedClick" preference. initDefine and onResume reload it, and togglePlayPause
     * flips it.
     */
    public static boolean isPlaying;
    // global variables
    public String urlFilename = "";
    private final int PICKFILE_RESULT_CODE = 2000;

    @SuppressLint("StaticFieldLeak")
    public static EditText mText;
    SharedPreferences themePreferences;
    /**
     * Theme choice read from "mypref". A value of 1 selects the light theme and any other value,
     * including the default 0, selects the dark theme.
     */
    private int check;
    private MenuItem searchItem;
    SettingsService settingsService;
    EditTextUndoRedo editTextUndoRedo;
    /**
     * Set to true by the TextWatcher on the first edit and cleared by initEditor. While it is
     * true, back, New and Open ask before the text is discarded.
     */
    boolean changed = false;
    /**
     * Prevents onBackPressed from stacking a second unsaved-changes dialog while one is already
     * showing.
     */
    boolean exitDialogShown = false;
    /**
     * Holds a DO_* step that saveNamedFile or saveNamedFileLegacy runs after a successful write.
     * When Save has to go through a picker first, the step waits until that picker's save
     * finishes.
     */
    private int next_action = DO_NOTHING;
    private QueryTextListener queryTextListener;
    private TextWatcher textWatcher;
    private int size, font;
    private Runnable updateWordCount;

    // variables
    private TextView txtWordCount;
    private TextView txtCharCount;
    private ScrollView scrollView;
    String[] mimeTypes = {"text/plain"};
    ImageButton add_text_fab, add_pdf_fab;
    SharedPreferenceManager prefs;
    MyInterstitialAdsManager interstitialAdManager;
    TextView txtTitle;
    AppCompatImageView btn_next, searchButton;
    EditText et_search_txt;
    private Toolbar mToolbar;
    String comeFrom;
    /**
     * Cursor offset restored from the Bundle. onResume applies it only when it lies inside the
     * current text, and opening a file resets it to 0.
     */
    static int selectionStart;

    @SuppressLint("CutPasteId")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Load Default Theme
        themePreferences = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        check = themePreferences.getInt("checkclick", 0);
        AppCompatDelegate.setDefaultNightMode(check != 1 ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_new_file);
        mText = findViewById(R.id.editText1);
        settingsService = ServiceLocator.getInstance()
                .getSettingsService(getApplicationContext());
        prefs = SharedPreferenceManager.getInstance(this);
        comeFrom = getIntent().getStringExtra("comeFrom");

        toolBarData();
        initDefine();
        Log.d("checkvalue:", comeFrom + "");

        // The interstitial manager exists only when the caller passed "Activity". Otherwise it
        // stays null and back navigation goes straight to BackScreen.
        if ("Activity".equalsIgnoreCase(comeFrom)) {
            LoadInterstitialAd();
        }
        editTextUndoRedo = new EditTextUndoRedo(mText);
        applyPreferences();
        // A fresh start asks for storage permission. A recreation takes the saved file name,
        // unsaved flag and cursor instead.
        if (icicle != null) {
            restoreState(icicle);
        } else {
            NewFileActivity.verifyPermissions(this);
        }
        // This watcher is attached in onResume and detached in onPause. onActivityResult runs
        // before onResume, so files opened through a picker load while it is detached and are not
        // flagged as changed.
        textWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
                // avoid notifications during text init
            }

            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
                // Only the first edit after a load or save updates the title, which keeps the
                // title from being rewritten on every keystroke.
                if (!changed) {
                    changed = true;
                    updateTitle();
                }
            }

            public void afterTextChanged(Editable s) {
                if (updateWordCount != null) { // safety net
                    mText.removeCallbacks(updateWordCount);
                    mText.postDelayed(updateWordCount, UPDATE_DELAY);
                }
            }
        };
        updateTitle();
        // Any other comeFrom value, including a missing extra, means the caller passed a document
        // URI string in the "getPath" extra.
        if (!"Activity".equals(comeFrom)) {
            String getFilePath = getIntent().getStringExtra("getPath");

            // Ensure the file path is not null or empty
            if (getFilePath != null && !getFilePath.isEmpty()) {
                // takePersistableUriPermission throws SecurityException when no persistable grant
                // is on offer for the URI. In that case the toast is shown and the file is not
                // opened.
                try {
                    // Parse the file path
                    Uri fileUri = Uri.parse(getFilePath);

                    // Request persistable permissions for the URI
                    getContentResolver().takePersistableUriPermission(fileUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // Open the file after ensuring permission
                    openRecentFile(fileUri);

                } catch (SecurityException e) {
                    // Handle the permission exception
                    e.printStackTrace();
                    Toast.makeText(this, "Permission issue while accessing the file.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // Handle any other exceptions
                    e.printStackTrace();
                    Toast.makeText(this, "Error while opening the file.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "File path is invalid.", Toast.LENGTH_SHORT).show();
            }
        }
        mText.requestFocus();
        settingsService.applyLocale(getBaseContext());
    }

    /**
     * Reads the URI line by line with the platform default charset and ends every line with "\n".
     * For example, "a\r\nb" becomes "a\nb\n", so CRLF endings are normalised and a final newline
     * is always added. urlFilename is not set here, so the title stays "samples.txt" and Save asks
     * for a name.
     */
    private void openRecentFile(Uri fileUri) {
        try {
            // Open an InputStream to read the selected file
            InputStream inputStream = getContentResolver().openInputStream(fileUri);
            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder fileContent = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    fileContent.append(line).append("\n");
                }
                reader.close();

                // Display the file content in your EditText or TextView
                mText.setText(fileContent.toString());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Handle error: file not found
            Toast.makeText(this, "File not found.", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            // Handle error: reading file
            Toast.makeText(this, "Error reading the file.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The back icon goes through onBackPressed so the unsaved-changes check still applies.
     * updateTitle replaces the "New File" text later in onCreate.
     */
    private void toolBarData() {
        AppCompatImageView iv_back = findViewById(R.id.iv_back);
        AppCompatImageView iv_more = findViewById(R.id.iv_more);
        iv_more.setVisibility(View.VISIBLE);
        txtTitle = findViewById(R.id.tv_title);
        iv_back.setOnClickListener(v -> {
            onBackPressed();
        });
        iv_more.setOnClickListener(v -> {
            showPopupMenu(v);
        });
        txtTitle.setText("New File");

    }


    /**
     * mText is looked up again here. updateWordCount is bound to wordcountText before any edit can
     * post it, which is why afterTextChanged checks it for null.
     */
    private void initDefine() {
        mText = findViewById(R.id.editText1);
        txtWordCount = findViewById(R.id.txtWordCount);
        txtCharCount = findViewById(R.id.txtCharCount);
        scrollView = findViewById(R.id.vscroll);
        add_text_fab = findViewById(R.id.add_text_fab);
        add_pdf_fab = findViewById(R.id.add_pdf_fab);
        updateWordCount = this::wordcountText;
        btnPlayPause = findViewById(R.id.btnPlayPause);
        searchButton = findViewById(R.id.btn_search);
        btn_next = findViewById(R.id.btn_next);
        et_search_txt = findViewById(R.id.et_search_txt);
        // The search button creates the listener if needed and runs a full query on the typed
        // text. Next relies on that listener existing: onQueryTextChange is the only place that
        // makes btn_next visible, and initEditor hides it again when it drops the listener.
        searchButton.setOnClickListener(v -> {
            getQueryTextListener();
            queryTextListener.onQueryTextChange(et_search_txt.getText().toString());
        });

        btn_next.setOnClickListener(v -> {
            queryTextListener.onQueryTextSubmit(et_search_txt.getText().toString());
        });


        // The playback service is stopped before a picked document can replace the text it was
        // started with.
        add_text_fab.setOnClickListener(v -> {
            // Service Stop
            Intent serviceIntent = new Intent(getApplicationContext(), MyService.class);
            stopService(serviceIntent);
            pickTextFile();
        });
        add_pdf_fab.setOnClickListener(v -> {
            // Service Stop
            Intent serviceIntent = new Intent(getApplicationContext(), MyService.class);
            stopService(serviceIntent);
            pickFile();
        });


        // Restores the play or pause icon from the stored state, so the button matches the service
        // state saved by togglePlayPause.
        String savedClick = SharedPreferenceManager.getInstance(getApplicationContext()).getString("SavedClick", "false");

        isPlaying = "true".equals(savedClick);

        if (isPlaying) {
            btnPlayPause.setImageResource(R.drawable.pause);
        } else {
            btnPlayPause.setImageResource(R.drawable.play);
        }
        btnPlayPause.setOnClickListener((view) -> {
            togglePlayPause();
        });
    }

    /**
     * Menu items carry no ids and are dispatched by their title string, so a title renamed here
     * must also be renamed in the switch. An unmatched title returns false.
     */
    private void showPopupMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenu().add("Open File");
        popupMenu.getMenu().add("New File");
        popupMenu.getMenu().add("Save");
        popupMenu.getMenu().add("Save As");
        popupMenu.getMenu().add("Undo");
        popupMenu.getMenu().add("Redo");
        popupMenu.getMenu().add("Share");

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getTitle().toString()) {
                    case "Open File":
                        openFile();
                        return true;
                    case "New File":
                        newFile();
                        return true;
                    case "Save":
                        saveFile();
                        return true;
                    case "Save As":
                        saveAs();
                        return true;
                    case "Undo":
                        editUndo();
                        return true;
                    case "Redo":
                        editRedo();
                        return true;
                    case "Share":
                        share();
                        return true;

                }

                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Hides the soft keyboard only when the context is an Activity with a focused view. Otherwise
     * it does nothing.
     */
    private void closeKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (context instanceof Activity) {
            View view = ((Activity) context).getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }


    /**
     * The text is trimmed, so whitespace-only text counts as empty and cannot start playback,
     * although a running playback can still be stopped. The branch tests the old isPlaying value,
     * and the flag is flipped only after the service call, icon change and preference write.
     */
    public void togglePlayPause() {
        String text = mText.getText().toString().trim();

        // Empty text is refused only for starting; playback can still be stopped.
        if (text.isEmpty() && !isPlaying) {
            Toast.makeText(this, "Please enter text to play", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isPlaying) {
            // Handle stopping the service and toast for stopping playback
            Intent serviceIntent = new Intent(getApplicationContext(), MyService.class);
            stopService(serviceIntent);
            Toast.makeText(getApplicationContext(), "Service Stopped", Toast.LENGTH_SHORT).show();
            btnPlayPause.setImageResource(R.drawable.play);
            SharedPreferenceManager.getInstance(getApplicationContext()).saveString("SavedClick", "false");
        } else {
            // Handle starting the service
            Intent serviceIntent = new Intent(getApplicationContext(), MyService.class);
            ContextCompat.startForegroundService(getApplicationContext(), serviceIntent);
            Toast.makeText(getApplicationContext(), "Service Started", Toast.LENGTH_SHORT).show();
            btnPlayPause.setImageResource(R.drawable.pause);
            SharedPreferenceManager.getInstance(getApplicationContext()).saveString("SavedClick", "true");
        }

        // Toggle the playback state
        isPlaying = !isPlaying;
    }


    /**
     * Counts matches of WORD_PATTERN over the live Editable. The character count is
     * mText.length(), which includes spaces and newlines: "Hi there\n" gives 2 words and 9
     * characters. It runs from the debounced Runnable and from onResume.
     */
    private void wordcountText() {
        Matcher matcher = WORD_PATTERN.matcher(mText.getText());
        int wordcount = 0;
        while (matcher.find()) {
            wordcount++;
        }
        if (txtWordCount != null) {
            String charCountText = String.format(Locale.getDefault(), "%d", mText.length());
            txtWordCount.setText("Total Words\n" + (wordcount));
            txtCharCount.setText("Total Char Length\n" + (charCountText));
            Log.d("char:", ("Total Char Length:" + charCountText + "\nTotal Words:" + wordcount));

        }
    }


    /**
     * With the system picker, the result comes back as REQUEST_OPEN_DOCUMENT and is restricted to
     * text/plain through EXTRA_MIME_TYPES. With the legacy FileDialog, a path comes back under
     * REQUEST_OPEN.
     */
    private void pickTextFile() {
        if (useAndroidManager()) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent.putExtra(Intent.EXTRA_TITLE, "samples.txt");
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
            startActivityForResult(intent, REQUEST_OPEN_DOCUMENT);
        } else {
            Intent intent = new Intent(getBaseContext(), FileDialog.class);
            intent.putExtra(FileDialog.SELECTION_MODE, SelectionMode.MODE_OPEN);
            startActivityForResult(intent, REQUEST_OPEN);
        }

    }

    /**
     * Only a single PDF can be selected. Its URI returns under PICKFILE_RESULT_CODE, and
     * onActivityResult hands it to extractPDF.
     */
    private void pickFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intent.setType("application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, PICKFILE_RESULT_CODE);
    }


    /**
     * Below Android M, permissions are granted at install time, so the method returns immediately.
     * Only the write permission is checked, but when it is missing both read and write are
     * requested together with request code 1.
     */
    public static void verifyPermissions(Activity activity) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // Check if we have write permission
        int writePermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            activity.requestPermissions(
                    PERMISSIONS_STORAGE,
                    1
            );
        }
    }


    /**
     * Attaching the watcher here pairs with the removal in onPause. The saved cursor is applied
     * only if it lies inside the text: a saved offset of 50 with 20 characters of text leaves the
     * cursor where it is. A language change restarts the activity with the same intent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdMobConsent();
        CharSequence savedText = mText.getText().toString().toLowerCase(Locale.getDefault());
        mText.addTextChangedListener(textWatcher);
        if (selectionStart < savedText.length())
            mText.setSelection(selectionStart, selectionStart);
        wordcountText();
        if (SettingsService.isLanguageWasChanged()) {
            final Intent intent = getIntent();
            finish();
            startActivity(intent);
        }


        // The play state is reloaded because togglePlayPause and onDestroy both write
        // "SavedClick", and the icon must follow the latest stored value.
        String savedClick = SharedPreferenceManager.getInstance(getApplicationContext())
                .getString("SavedClick", "false");

        isPlaying = "true".equals(savedClick);

        if (isPlaying) {
            btnPlayPause.setImageResource(R.drawable.pause);
        } else {
            btnPlayPause.setImageResource(R.drawable.play);
        }
    }


    /**
     * Detaching the watcher means picker results that arrive before onResume can call setText
     * without setting the unsaved flag.
     */
    @Override
    protected void onPause() {
        mText.removeTextChangedListener(textWatcher);
        super.onPause();
    }

    /**
     * Runs in onCreate before the watcher is attached, so the restored changed flag is not
     * overwritten by the text the EditText restores.
     */
    private void restoreState(Bundle icicle) {
        // restore internal state from bundle
        urlFilename = icicle.getString(STATE_FILENAME);
        changed = icicle.getBoolean(STATE_CHANGED);
        selectionStart = icicle.getInt(STATE_CURSOR_POSITION);
    }


    /**
     * The cursor is taken live from the EditText, and restoreState reads it back into the static
     * selectionStart.
     */
    @Override
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        // save internal state to bundle
        icicle.putString(STATE_FILENAME, urlFilename);
        icicle.putBoolean(STATE_CHANGED, changed);
        icicle.putInt(STATE_CURSOR_POSITION, mText.getSelectionStart());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Resets the stored play state and stops the service, so playback and the pause icon do not
     * carry over to the next launch.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferenceManager.getInstance(getApplicationContext()).saveString("SavedClick", "false");
        Intent serviceIntent = new Intent(this, MyService.class);
        stopService(serviceIntent);
    }

    /**
     * With unsaved changes, the first back press only opens the dialog. Its "Yes" (quit) is wired
     * as the negative button and shows the interstitial, or leaves through BackScreen when there
     * is none. "No" keeps editing, and cancelling the dialog finishes the activity. Without
     * unsaved changes, the ad or BackScreen runs first and then the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (changed && !exitDialogShown) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.You_have_made_some_changes)
                    .setMessage(R.string.Are_you_sure_to_quit)
                    .setNegativeButton(R.string.Yes, ((d, which) -> {
                        // quit without saving
                        if (interstitialAdManager != null) {
                            interstitialAdManager.ShowInterstitialAd(this);
                        } else {
                            BackScreen();
                        }
                        exitDialogShown = false;
                    }))

                    .setPositiveButton(R.string.No, (d, which) -> {
                        /* keep editing */
                        exitDialogShown = false;
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            NewFileActivity.this.finish();
                        }
                    })
                    .create()
                    .show();
            exitDialogShown = true;
        } else {
            if (interstitialAdManager != null) {
                interstitialAdManager.ShowInterstitialAd(this);
            } else {
                BackScreen();
            }
            super.onBackPressed();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Fills a string resource's single format argument, for example the file name in the "opened
     * last file" and "not found" messages.
     */
    String formatString(int id, String arg) {
        return getResources().getString(id, arg);
    }

    /**
     * The system picker is never used below KitKat and is always used above Pie. In between, the
     * legacy-picker setting decides: on API 28 with that setting on, the FileDialog is used.
     */
    boolean useAndroidManager() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
            return true;
        return !settingsService.isLegacyFilePicker();
    }

    /**
     * Does nothing when no last file is stored. Otherwise the stored string is read as a URI or as
     * a path according to the current picker mode, and the toast shows the raw stored name.
     */
    void openLastFile() {
        if (settingsService.getLastFilename().equals("")) {
            return;
        }

        if (useAndroidManager()) {
            Uri uri = Uri.parse(settingsService.getLastFilename());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                openNamedFile(uri);
        } else
            openNamedFileLegacy(settingsService.getLastFilename());

        showToast(formatString(R.string.opened_last_edited_file, settingsService.getLastFilename()));
    }

    /**
     * An unnamed document shows "samples.txt". Otherwise the last path segment is used, with "*"
     * appended when unsaved: "/sdcard/docs/b.txt" with edits shows "b.txt*".
     */
    void updateTitle() {
        String title;
        if (urlFilename.equals("")) title = "samples.txt";
        else title = getFilenameByUri(Uri.parse(urlFilename));

        if (changed) title += "*";
        setTitle(title);
        txtTitle.setText(title);
    }

    /**
     * Splits the decoded path on "/" and takes the last piece. A path of "/" splits into an empty
     * array and yields "", and "/a/" yields "a" because trailing empty pieces are dropped.
     */
    String getFilenameByUri(Uri uri) {
        String path = uri.getPath();
        if (path == null) return "";
        String[] parts = path.split("/");
        if (parts.length == 0) return "";
        return parts[parts.length - 1];
    }

    /**
     * Text size defaults to 18 and is passed to setTextSize, which uses sp units. A font of 0
     * selects monospace, 1 serif and 2 sans-serif, and any other value leaves the current
     * typeface. Suggestions are turned off for the multi-line input.
     */
    void applyPreferences() {
        mText.setInputType(
                InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        SharedPreferences sharedpref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        size = sharedpref.getInt("SMALL", 18);
        font = sharedpref.getInt("changeFont", 0);
        Log.d("fontType", font + "");
        if (font == 0) {
            mText.setTypeface(Typeface.MONOSPACE);
        } else if (font == 1) {
            mText.setTypeface(Typeface.SERIF);
        } else if (font == 2) {
            mText.setTypeface(Typeface.SANS_SERIF);
        }
        Log.d("size:", "NewFile--" + size + "");
        mText.setTextSize(size);
    }

    /**
     * Created lazily. initEditor and a collapse reset it to null, so the next search captures the
     * current Editable and scroll height again; initEditor also hides Next until then. setText
     * replaces the Editable, so an older listener would search stale text.
     */
    private QueryTextListener getQueryTextListener() {
        if (queryTextListener == null) {
            queryTextListener = new QueryTextListener();
        }
        return queryTextListener;
    }

    /**
     * One listener handles both the query text and the expand and collapse events, so collapsing
     * the search can clear the highlight and drop the listener.
     */
    private void initSearch(MenuItem item) {
        SearchView searchView = (SearchView) item.getActionView();
        if (searchView != null) {
            searchView.setSubmitButtonEnabled(true);
            searchView.setIconified(false);
            searchView.setImeOptions(EditorInfo.IME_ACTION_GO);
            searchView.setOnQueryTextListener(getQueryTextListener());
            item.setOnActionExpandListener(getQueryTextListener());
        }
    }

    public void share() {
        try {
            String shareBody = mText.getText().toString();

            Uri uri = null;
            // The text is sent as EXTRA_TEXT. Unsaved text has no URI, a document from the system
            // picker keeps its content URI, and a local file goes through the FileProvider; a path
            // outside the provider's configured roots makes getUriForFile throw IllegalArgumentException.
            if (urlFilename.startsWith("content:")) {
                uri = Uri.parse(urlFilename);
            } else if (!urlFilename.equals("")) {
                File myFile = new File(urlFilename);
                uri = FileProvider.getUriForFile(NewFileActivity.this, FILE_PROVIDER, myFile);
            }
            Intent i = new Intent(Intent.ACTION_SEND);

            // With no saved file the URI is null, so only the EXTRA_TEXT body is sent. setFlags
            // replaces all flags with the read grant, which lets the receiving app open the URI.
            i.setDataAndType(uri, TEXT_PLAIN);
            i.putExtra(Intent.EXTRA_TEXT, shareBody);
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(i, "Sharing Text Content"));

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Could not share this file", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * On "Yes", DO_NEW is recorded before saving, and the text is cleared only after the write
     * succeeds. If Save has to open a picker first, the clear waits for that picker's save. "No"
     * clears the text without saving.
     */
    public void newFile() {
        if (changed) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.File_not_saved)
                    .setMessage(R.string.Save_current_file)
                    .setPositiveButton(R.string.Yes, ((d, which) -> {
                        next_action = DO_NEW;
                        saveFile();
                    }))
                    .setNegativeButton(R.string.No, ((d, which) -> {
                        clearFile();
                    }))
                    .show();
        } else {
            clearFile();
        }
    }

    /**
     * initEditor must come after setText(""): with the watcher attached, the empty text sets
     * changed, and initEditor resets it so the title shows no "*".
     */
    public void clearFile() {
        mText.setText("");
        urlFilename = "";
        initEditor();
        updateTitle();

    }

    /**
     * Clears the unsaved flag and the undo history, and drops the search listener because it holds
     * the old Editable and scroll height.
     */
    protected void initEditor() {
        changed = false;
        editTextUndoRedo.clearHistory();
        queryTextListener = null;
        // Next needs the listener's matcher, so it shows again with the next search.
        btn_next.setVisibility(View.GONE);
        searchItem = null;
    }

    protected void editRedo() {
        editTextUndoRedo.redo();
    }

    protected void editUndo() {
        editTextUndoRedo.undo();
    }

    /**
     * Either result (REQUEST_CREATE_DOCUMENT or REQUEST_SAVE) sets urlFilename in onActivityResult
     * and then goes through saveFileWithConfirmation.
     */
    protected void saveAs() {
        if (useAndroidManager()) {

            Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            i.putExtra(Intent.EXTRA_TITLE, "samples.txt");
            i.putExtra("android.content.extra.SHOW_ADVANCED", true);
            startActivityForResult(i, REQUEST_CREATE_DOCUMENT);

        } else {

            Intent intent = new Intent(getBaseContext(), FileDialog.class);
            startActivityForResult(intent, REQUEST_SAVE);
        }
    }

    /**
     * Follows the same pattern as newFile, with DO_OPEN, so the picker opens only after the
     * current text has been saved or discarded.
     */
    protected void openFile() {
        if (changed) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.File_not_saved)
                    .setMessage(R.string.Save_current_file)
                    .setPositiveButton(R.string.Yes, ((d, which) -> {
                        next_action = DO_OPEN;
                        saveFile();
                    }))
                    .setNegativeButton(R.string.No, ((d, which) -> {
                        openNewFile();
                    }))
                    .show();
        } else {
            openNewFile();
        }
    }

    /**
     * On "Yes", DO_EXIT is recorded and the text saved. The save then calls this method again, and
     * because initEditor has cleared changed, that second call exits without asking.
     */
    protected void exitApplication() {
        if (changed) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.File_not_saved)
                    .setMessage(R.string.Save_current_file)
                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int which) {
                            next_action = DO_EXIT;
                            saveFile();
                        }
                    })
                    .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int which) {
                            com.fenvadex.textreader.sm.utils.System.exitFromApp(NewFileActivity.this);
                        }
                    })
                    .show();
        } else {
            com.fenvadex.textreader.sm.utils.System.exitFromApp(this);
        }
    }

    protected void openNewFile() {
        if (useAndroidManager()) {
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("text/*");
            i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            i.putExtra(Intent.EXTRA_TITLE, "samples.txt");
            i.putExtra("android.content.extra.SHOW_ADVANCED", true);
            startActivityForResult(i, REQUEST_OPEN_DOCUMENT);

        } else {

            Intent intent = new Intent(getBaseContext(), FileDialog.class);
            intent.putExtra(FileDialog.SELECTION_MODE, SelectionMode.MODE_OPEN);
            startActivityForResult(intent, REQUEST_OPEN);
        }
    }

    /**
     * An unnamed document goes to saveAs. A named one is written at once through the URI path or
     * the legacy path, according to the picker mode.
     */
    protected void saveFile() {
        if (urlFilename.equals("")) {
            saveAs();
        } else {
            if (useAndroidManager()) {
                saveNamedFile();
            } else {
                saveNamedFileLegacy();
            }

        }
    }

    /**
     * When the target exists, "Yes" goes through saveFile, and any pending next_action runs after
     * that write. "No" cancels and leaves the text unsaved.
     */
    protected void saveFileWithConfirmation() {
        if (fileAlreadyExists()) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.File_already_exists)
                    .setMessage(R.string.Existing_file_will_be_overwritten)
                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int which) {
                            // The pending next_action, if any, follows the overwrite.
                            saveFile();
                        }
                    })
                    .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int which) {
                            /*Cancel*/
                        }
                    })
                    .show();
        } else {
            if (useAndroidManager()) {
                saveNamedFile();
            } else {
                saveNamedFileLegacy();
            }

        }
    }

    protected boolean fileAlreadyExists() {
        File sf = new File(urlFilename);
        return sf.exists();
    }

    /**
     * createNewFile runs only for a missing file, and FileOutputStream truncates an existing one.
     * After the write, initEditor runs before updateTitle so the "*" disappears, and then any
     * pending DO_* step runs. Write failures end in a toast and keep the unsaved flag.
     */
    protected void saveNamedFileLegacy() {
        try {
            File sf = new File(urlFilename);
            if (!sf.exists())  // Create a new one
                sf.createNewFile();
            FileOutputStream fos = new FileOutputStream(sf);

            String text = mText.getText().toString();
            text = applyEndings(text);

            byte[] buffer = text.getBytes(settingsService.getFileEncoding());
            fos.write(buffer);
            fos.close();
            showToast(R.string.File_Written);

            initEditor();
            updateTitle();
            if (next_action == DO_OPEN) {
                next_action = DO_NOTHING;
                openNewFile();
            }
            if (next_action == DO_NEW) {
                next_action = DO_NOTHING;
                clearFile();
            }
            if (next_action == DO_EXIT) {
                exitApplication();
            }
        } catch (FileNotFoundException e) {
            showToast(R.string.File_not_found);
        } catch (IOException e) {
            showToast(R.string.Can_not_write_file);
        }
    }

    /**
     * The descriptor is truncated to zero before writing so a shorter text leaves no tail of the
     * old contents. A null descriptor becomes an IOException that the caller turns into a toast.
     */
    protected void saveFile(Uri uri) throws IOException {

        ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w");
        if (pfd == null) throw new IOException();

        FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
        fileOutputStream.getChannel().truncate(0);
        String text = mText.getText().toString();
        text = applyEndings(text);

        // The text is converted to the configured line endings and encoded with the configured
        // charset, mirroring the decoding done when a file is opened.
        byte[] buffer = text.getBytes(settingsService.getFileEncoding());
        fileOutputStream.write(buffer);
        fileOutputStream.close();

        pfd.close();
    }

    /**
     * Performs the same post-save sequence as saveNamedFileLegacy for a content URI: clear the
     * unsaved state, refresh the title, then resume next_action.
     */
    protected void saveNamedFile() {
        try {
            saveFile(Uri.parse(urlFilename));
            showToast(R.string.File_Written);

            initEditor();
            updateTitle();
            if (next_action == DO_OPEN) {
                next_action = DO_NOTHING;
                openNewFile();
            }
            if (next_action == DO_NEW) {
                next_action = DO_NOTHING;
                clearFile();
            }
            if (next_action == DO_EXIT) {
                exitApplication();
            }
        } catch (FileNotFoundException e) {
            showToast(R.string.File_not_found);
        } catch (IOException e) {
            showToast(R.string.Can_not_write_file);
        }
    }

    /**
     * Sizes one buffer from the file length and decodes only the bytes the read returned, so an
     * empty file gives "". initEditor runs before urlFilename is set, and selectionStart is reset
     * to 0 so onResume puts the cursor at the top. The last filename is saved only when it
     * changed.
     */
    protected void openNamedFileLegacy(String filename) {
        try {
            String text = "";
            File sf = new File(filename);
            FileInputStream fis = new FileInputStream(sf);
            long fileSize = sf.length();
            DataInputStream dis = new DataInputStream(fis);
            byte[] bs = new byte[(int) fileSize];
            int nrOfBytesRead = dis.read(bs, 0, (int) fileSize);
            dis.close();
            fis.close();

            text = new String(bs, 0, nrOfBytesRead, settingsService.getFileEncoding());
            text = toUnixEndings(text);
            mText.setText(text);
            editTextUndoRedo.clearHistory();
            showToast(getBaseContext().getResources()
                    .getString(R.string.File_opened_, filename));
            initEditor();
            urlFilename = filename;
            if (!settingsService.getLastFilename().equals(filename)) {
                settingsService.setLastFilename(filename, getApplicationContext());
            }
            selectionStart = 0;
            updateTitle();
        } catch (FileNotFoundException e) {
            showToast(R.string.File_not_found);
        } catch (IOException e) {
            showToast(R.string.Can_not_read_file);
        }
    }

    protected void openNamedFile(Uri uri) {
        try {

            InputStream inputStream = getContentResolver().openInputStream(uri);
            if (inputStream == null) throw new IOException();

            // The stream is read to its end: available() may count only part of it, or nothing.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataInputStream dis = new DataInputStream(inputStream);
            byte[] bs = new byte[8192];
            int nrOfBytesRead;
            while ((nrOfBytesRead = dis.read(bs)) != -1) bytes.write(bs, 0, nrOfBytesRead);

            // Decodes with the configured encoding and normalises line endings before the text
            // reaches the editor.
            String text = new String(bytes.toByteArray(), settingsService.getFileEncoding());
            text = toUnixEndings(text);

            inputStream.close();
            dis.close();

            mText.setText(text);
            editTextUndoRedo.clearHistory();
            showToast(getBaseContext().getResources()
                    .getString(R.string.File_opened_, uri.toString()));
            // initEditor clears the unsaved flag and search state left over from the previous
            // document, and the URI string becomes the name that later saves write to.
            initEditor();
            urlFilename = uri.toString();
            if (!settingsService.getLastFilename().equals(urlFilename)) {
                settingsService.setLastFilename(urlFilename, getApplicationContext());
            }
            selectionStart = 0;
            updateTitle();
        } catch (FileNotFoundException e) {
            showToast(R.string.File_not_found);
        } catch (IOException e) {
            showToast(R.string.Can_not_read_file);
        }
    }

    /**
     * Converts the editor's text to the line endings selected in settings just before it is
     * encoded and written.
     */
    String applyEndings(String text) {
        String delimiters = settingsService.getDelimiters();
        return TextConverter.getInstance().applyEndings(text, delimiters);
    }

    /**
     * With the "default" setting the text is kept exactly as read. Otherwise it is converted to
     * "unix" endings for editing, and applyEndings converts it back to the chosen delimiters on
     * save.
     */
    String toUnixEndings(String text) {
        if ("default".equals(settingsService.getDelimiters())) {
            return text;
        } else {
            return TextConverter.getInstance().applyEndings(text, "unix");
        }
    }

    /**
     * Routes each picker result by request code. The legacy codes and REQUEST_OPEN_DOCUMENT act
     * only on RESULT_OK. A PDF result stores its URI in urlFilename, and extractPDF reads it from
     * there.
     */
    @Override
    public synchronized void onActivityResult(final int requestCode,
                                              int resultCode, final Intent intent) {
        if (requestCode == REQUEST_SAVE) {
            if (resultCode == RESULT_OK) {
                urlFilename = intent.getStringExtra(FileDialog.RESULT_PATH);
                saveFileWithConfirmation();
            } else if (resultCode == RESULT_CANCELED) {
                showToast(R.string.Operation_Canceled);
            }
        } else if (requestCode == REQUEST_OPEN) {
            if (resultCode == RESULT_OK) {
                openNamedFileLegacy(intent.getStringExtra(FileDialog.RESULT_PATH));
            } else if (resultCode == RESULT_CANCELED) {
                showToast(R.string.Operation_Canceled);
            }
        } else if (requestCode == REQUEST_SETTINGS) {
            applyPreferences();
        } else if (requestCode == REQUEST_OPEN_DOCUMENT) {

            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    Uri uri = intent.getData();
                    // Masks the returned intent flags down to the read and write grants, so only
                    // permissions the picker actually granted are persisted.
                    int takeFlags = intent.getFlags();
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        getContentResolver().takePersistableUriPermission(uri, takeFlags);
                        openNamedFile(uri);
                    }
                }
            }
        } else if (requestCode == REQUEST_CREATE_DOCUMENT) {

            if (intent != null) {
                Uri uri = intent.getData();
                urlFilename = uri.toString();
                saveFileWithConfirmation();
            }
        } else if (requestCode == PICKFILE_RESULT_CODE && resultCode == RESULT_OK) {
            urlFilename = intent.getData().toString();
            Log.d("path:", urlFilename + "");
            mText.setText(urlFilename);
            extractPDF();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    protected void showToast(int resource_id) {
        Toast.makeText(getApplicationContext(), resource_id, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }


    /**
     * Pages are numbered from 1. Each page's text is trimmed and followed by a newline, so three
     * pages give three blocks. changed is set to true so back asks before discarding the extracted
     * text and the title becomes "samples.txt*". Any failure only shows a toast.
     */
    private void extractPDF() {
        // Open the PDF file; it is closed however the extraction ends.
        try (ParcelFileDescriptor filePathParcel = getContentResolver().openFileDescriptor(Uri.parse(urlFilename), "r")) {
            // The text is a new document: Save asks for a name instead of writing into the PDF.
            urlFilename = "";
            if (null != filePathParcel) {
                PdfReader pdfReader = new PdfReader(new FileInputStream(filePathParcel.getFileDescriptor()));
                int totalPageCount = pdfReader.getNumberOfPages();
                StringBuilder stringBuilder = new StringBuilder();

                for (int i = 1; i <= totalPageCount; i++) {
                    String parsedText = PdfTextExtractor.getTextFromPage(pdfReader, i).trim();
                    stringBuilder.append(parsedText).append("\n");
                }

                pdfReader.close();
                mText.setText(stringBuilder.toString());
                // A search starts over on the new text, which is not saved yet.
                initEditor();
                changed = true;
                updateTitle();

                Toast.makeText(this, "PDF extracted successfully", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception exception) {
            Toast.makeText(this, "Failed to extract PDF", Toast.LENGTH_SHORT).show();
            exception.printStackTrace();
        }
    }


    /**
     * Runs on every onResume and only loads the banner.
     */
    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, ad_layout);
        ad_layout.setVisibility(View.VISIBLE);
    }

    /**
     * A successfully shown interstitial finishes the screen through BackScreen. A failure does
     * nothing.
     */
    private void LoadInterstitialAd() {
        interstitialAdManager = new MyInterstitialAdsManager(this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {
            }

        };
    }

    /**
     * Sets eu_consent_Helper.is_show_open_ad before finishing, and overridePendingTransition(0, 0)
     * turns off the exit animation.
     */
    private void BackScreen() {
        eu_consent_Helper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }


    /**
     * Keeps the search state for one Editable: the compiled Matcher, the current match index and
     * the scroll height captured when the listener was built.
     */
    private class QueryTextListener
            implements SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {
        /**
         * A single span instance is used, and setting it again moves it, so only the current match
         * is ever highlighted.
         */
        private final BackgroundColorSpan span = new BackgroundColorSpan(Color.YELLOW);
        /**
         * Start offset of the current match. A new query resumes from here.
         */
        private int index;
        private Matcher matcher;
        private int height;
        private Editable editable;

        /**
         * The height and Editable are captured once, which is why the listener is recreated after
         * setText or a collapse.
         */
        public QueryTextListener() {
            this.height = scrollView.getHeight();
            this.editable = mText.getEditableText();
        }

        /**
         * The query is compiled as a case-insensitive multi-line regex, so an invalid pattern such
         * as "(" is ignored and returns false. An empty query removes the highlight, resets the
         * index and hides Next.
         */
        @Override
        public boolean onQueryTextChange(String newText) {
            if (newText.length() == 0) {
                index = 0;
                editable.removeSpan(span);
                btn_next.setVisibility(View.GONE);
                return false;
            }
            try {
                matcher = Pattern.compile(newText, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE)
                        .matcher(editable);
            } catch (Exception e) {
                return false;
            }
            btn_next.setVisibility(View.VISIBLE);
            // find(index) resets the matcher and starts at the current match. Typing more
            // characters keeps the match in place instead of jumping back to the top; a match
            // cut off by deleted text starts the search from the top.
            if (index > editable.length()) index = 0;
            // In "a cat, a catalog", the query "cat" first matches at 2 and Next moves to 9.
            // Typing on to "cata" then searches from 9 and stays on that match.
            if (matcher.find(index)) {
                // Before the EditText has been laid out there are no line positions, so no scroll
                // or highlight happens.
                if (mText.getLayout() == null) {
                    return false;
                }
                doSearch();
            } else {
                index = 0;
            }
            return true;
        }

        /**
         * Continues from the last match with find(). After the last match it shows "not found",
         * resets the matcher and index and clears the highlight, so the next press starts again
         * from the top.
         */
        @Override
        public boolean onQueryTextSubmit(String text) {
            if (matcher.find()) {
                if (mText.getLayout() == null) {
                    return false;
                }
                doSearch();
            } else {
                Toast.makeText(NewFileActivity.this, formatString(R.string.s_not_found, text), Toast.LENGTH_SHORT).show();
                matcher.reset();
                index = 0;
                editable.removeSpan(span);
            }
            return true;
        }

        /**
         * Scrolls so the match line's baseline sits at mid-height. With a baseline of 900 and a
         * height of 600, the view scrolls to 600. Then the highlight span is moved to the match.
         */
        private void doSearch() {
            index = matcher.start();
            int line = mText.getLayout().getLineForOffset(index);
            int y = mText.getLayout().getLineBaseline(line);
            scrollView.smoothScrollTo(0, y - (height / 2));
            editable.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * Dropping the listener makes the next search rebuild it over the current Editable.
         */
        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            Log.d(LOG_TAG, "onClose");
            editable.removeSpan(span);
            mText.requestFocus();
            queryTextListener = null;
            return true;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            return true;
        }
    }
}
