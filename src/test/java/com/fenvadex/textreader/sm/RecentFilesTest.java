/*
 * Covers the recent files screen as the home screen opens it, and the adapter behind its list.
 * openRecent saves a last file name through the settings service and clicks the home screen's
 * recent button. It then starts the recent screen with the intent that click produced, so each
 * call takes the path a user would. rows runs the main looper so the RecyclerView lays out its
 * rows before their file names are read. confirm presses the positive button of the latest dialog
 * and runs the looper again.
 */
package com.fenvadex.textreader.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvadex.textreader.sm.activity.MainActivity;
import com.fenvadex.textreader.sm.activity.NewFileActivity;
import com.fenvadex.textreader.sm.activity.RecentOpenFilesActivity;
import com.fenvadex.textreader.sm.adapter.RecentListAdapter;
import com.fenvadex.textreader.sm.database.DBHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The recent files screen as the home screen opens it, and the recent list adapter. */
@RunWith(RobolectricTestRunner.class)
public class RecentFilesTest {
    @Rule
    public final Screens screens = new Screens();
    private final Application app = RuntimeEnvironment.getApplication();

    private RecentOpenFilesActivity openRecent(String lastFile) {
        ServiceLocator.getInstance().getSettingsService(app).setLastFilename(lastFile, app);
        MainActivity main = screens.start(MainActivity.class);
        main.findViewById(R.id.recentFileActivity).performClick();
        // The intent is taken from home's queue, so the recent screen gets whatever extras home
        // put on it.
        return screens.start(RecentOpenFilesActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static List<String> rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        // Only rows laid out as children of the RecyclerView are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recentListsLastFileOnceAndOpensIt() {
        openRecent("content://docs/a.txt");
        // Opening with the same last file twice must leave one row in the database, not two.
        RecentOpenFilesActivity recent = openRecent("content://docs/a.txt");
        assertEquals(1, new DBHelper(app).getRecentAlldata().size());
        RecyclerView list = recent.findViewById(R.id.simple_recyclerview);
        assertEquals(Arrays.asList("content://docs/a.txt"), rows(list));

        // Tapping a row opens the editor with comeFrom set to RecentActivity and the row's path
        // under getPath.
        list.getChildAt(0).findViewById(R.id.relativeLayout).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(NewFileActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("RecentActivity", editor.getStringExtra("comeFrom"));
        assertEquals("content://docs/a.txt", editor.getStringExtra("getPath"));
    }

    @Test
    public void recentDeletesTickedRowsThenAll() {
        openRecent("content://docs/a.txt");
        openRecent("content://docs/b.txt");
        RecentOpenFilesActivity recent = openRecent("content://docs/c.txt");
        RecyclerView list = recent.findViewById(R.id.simple_recyclerview);
        assertEquals(3, rows(list).size());
        View deleteImage = recent.findViewById(R.id.deleteImage);
        assertEquals(View.GONE, deleteImage.getVisibility());

        // Ticks row 0 (a) and row 1 (b), then unticks row 0, so only b stays ticked. The delete
        // icon appears while a row is ticked.
        list.getChildAt(0).findViewById(R.id.chk_circle).performClick();
        list.getChildAt(1).findViewById(R.id.chk_circle).performClick();
        list.getChildAt(0).findViewById(R.id.chk_circle).performClick();
        assertEquals(View.VISIBLE, deleteImage.getVisibility());
        deleteImage.performClick();
        confirm();
        // Deleting the ticked rows removes b and keeps a and c in order. The delete icon then
        // hides again.
        assertEquals(Arrays.asList("content://docs/a.txt", "content://docs/c.txt"), rows(list));
        assertEquals(View.GONE, deleteImage.getVisibility());

        // The delete-all button also asks first, then clears both the list and the database table.
        recent.findViewById(R.id.btnDelete).performClick();
        confirm();
        assertTrue(rows(list).isEmpty());
        assertTrue(new DBHelper(app).getRecentAlldata().isEmpty());
    }

    @Test
    public void recentListAdapterShowsOpensAndRemovesRows() {
        // A bare Activity hosts the adapter on its own, without the recent screen around it.
        Activity activity = screens.start(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ArrayList<String> names = new ArrayList<>(Arrays.asList("one.txt", "two.txt"));
        list.setAdapter(new RecentListAdapter(activity, names));
        activity.setContentView(list);
        assertEquals(Arrays.asList("one.txt", "two.txt"), rows(list));

        list.getChildAt(1).findViewById(R.id.relativeLayout).performClick();
        assertEquals(NewFileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // In the bare adapter the check circle removes its row rather than ticking it, so one.txt
        // goes and two.txt stays.
        list.getChildAt(0).findViewById(R.id.chk_circle).performClick();
        assertEquals(Arrays.asList("two.txt"), rows(list));
    }
}
