/*
 * Walks the folder tree from the external storage root and sends back an absolute path through
 * setResult. showDir fills rowFiles and the adapter's names in the same order, so the click
 * handler can map a row position to its file and then step up, descend or return that file. In
 * create mode the button instead joins the typed name to currentDir. The result stays cancelled
 * until returnPath replaces it and finishes.
 */
package com.fenvadex.textreader.sm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The legacy file picker: browses folders and returns the chosen file's absolute path as
 * "RESULT_PATH". MODE_OPEN picks an existing file; MODE_CREATE also takes a new file name.
 */
public class FileDialog extends Activity {
    public static final String SELECTION_MODE = "SELECTION_MODE";
    public static final String RESULT_PATH = "RESULT_PATH";
    private static final String PARENT = "..";

    private TextView pathView;
    private ListView listView;
    private File currentDir;
    // The files behind the list rows; null for the ".." row
    private final List<File> rowFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_dialog);
        // Back, or leaving any other way than a pick, cancels
        setResult(RESULT_CANCELED);

        pathView = findViewById(R.id.file_dialog_path);
        listView = findViewById(R.id.file_dialog_list);
        EditText nameField = findViewById(R.id.file_dialog_name);
        Button createButton = findViewById(R.id.file_dialog_create);

        // A missing extra defaults to create mode, so only an explicit MODE_OPEN hides the name
        // field and the button.
        boolean createMode = getIntent().getIntExtra(SELECTION_MODE, SelectionMode.MODE_CREATE)
                == SelectionMode.MODE_CREATE;
        if (createMode) {
            createButton.setOnClickListener(v -> {
                String name = nameField.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(this, "Enter a file name", Toast.LENGTH_SHORT).show();
                    return;
                }
                // For example, currentDir /storage/emulated/0 with the name notes.txt gives
                // /storage/emulated/0/notes.txt. The name is joined exactly as typed after
                // trimming.
                returnPath(currentDir.getAbsolutePath() + "/" + name);
            });
        } else {
            nameField.setVisibility(View.GONE);
            createButton.setVisibility(View.GONE);
        }

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes rowFiles directly because showDir adds rows to it and to the
            // adapter's names in the same order, with the ".." row first.
            File file = rowFiles.get(position);
            if (file == null) {
                // Only the ".." row holds null, and that row is added only when a parent exists,
                // so getParentFile is not null here.
                showDir(currentDir.getParentFile());
            } else if (file.isDirectory()) {
                showDir(file);
            } else {
                returnPath(file.getAbsolutePath());
            }
        });

        showDir(Environment.getExternalStorageDirectory());
    }

    // Lists the folder: ".." when it has a parent, then folders, then files, each sorted by name
    private void showDir(File dir) {
        currentDir = dir;
        pathView.setText(dir.getAbsolutePath());

        File[] files = dir.listFiles();
        // listFiles returns null when the folder can't be read, so such a folder shows only its
        // ".." row and stays browsable.
        if (files == null) files = new File[0];
        Arrays.sort(files, (a, b) -> {
            // Folders sort before files, and names compare ignoring case within each group. For
            // example, c.txt, b (a folder) and A.txt list as "b/", "A.txt", "c.txt".
            if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
            return a.getName().compareToIgnoreCase(b.getName());
        });

        rowFiles.clear();
        List<String> names = new ArrayList<>();
        if (dir.getParentFile() != null) {
            rowFiles.add(null);
            names.add(PARENT);
        }
        for (File file : files) {
            rowFiles.add(file);
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void returnPath(String path) {
        setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, path));
        finish();
    }
}
