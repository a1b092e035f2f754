package com.fenvadex.textreader.sm.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps the undo and redo history of an EditText. Every change is stored as its start and the
 * text it replaced and put in, so undo and redo only swap that part back.
 */
public class EditTextUndoRedo {
    private final EditText editText;
    private final Deque<Edit> undoStack = new ArrayDeque<>();
    private final Deque<Edit> redoStack = new ArrayDeque<>();
    // Set while undo or redo changes the text, so their own changes are not recorded
    private boolean applying = false;

    public EditTextUndoRedo(EditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(new TextWatcher() {
            private CharSequence replaced;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!applying) replaced = s.subSequence(start, start + count).toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (applying) return;
                undoStack.push(new Edit(start, replaced, s.subSequence(start, start + count).toString()));
                redoStack.clear();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void undo() {
        Edit edit = undoStack.poll();
        if (edit == null) return;
        replace(edit.start, edit.after, edit.before);
        redoStack.push(edit);
    }

    public void redo() {
        Edit edit = redoStack.poll();
        if (edit == null) return;
        replace(edit.start, edit.before, edit.after);
        undoStack.push(edit);
    }

    public void clearHistory() {
        undoStack.clear();
        redoStack.clear();
    }

    // Puts text in place of old at start and leaves the cursor after it
    private void replace(int start, CharSequence old, CharSequence text) {
        Editable editable = editText.getText();
        applying = true;
        editable.replace(start, start + old.length(), text);
        applying = false;
        editText.setSelection(start + text.length());
    }

    private static class Edit {
        final int start;
        final CharSequence before;
        final CharSequence after;

        Edit(int start, CharSequence before, CharSequence after) {
            this.start = start;
            this.before = before;
            this.after = after;
        }
    }
}
