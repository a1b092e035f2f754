/*
 * Lists recent files from Table2_Model entries and lets the user mark rows, storing each mark on
 * the model's selected flag. The list sits in a static field that each constructor replaces, so
 * every instance shares it. Toggling a row's check box flips its model's flag. It shows
 * RecentOpenFilesActivity's static deleteImage when a row becomes marked and hides it when the
 * last marked row is cleared. Tapping an unmarked row opens NewFileActivity, passing the row's
 * getKey1 value as "getPath" and "RecentActivity" as "comeFrom".
 */
package com.fenvadex.textreader.sm.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvadex.textreader.sm.R;
import com.fenvadex.textreader.sm.activity.NewFileActivity;
import com.fenvadex.textreader.sm.activity.RecentOpenFilesActivity;
import com.fenvadex.textreader.sm.model.Table2_Model;

import java.util.ArrayList;

public class RecentOpenFileAdapter extends RecyclerView.Adapter<RecentOpenFileAdapter.ViewHolder> {

    Context context;
    /**
     * Holds the flag computed by the most recent check box change. The listener's parameter has
     * the same name, so the listener reaches this field through RecentOpenFileAdapter.this.
     */
    private boolean isChecked ;
    /**
     * The String.valueOf of the model most recently marked; here it is only written to the log.
     */
    private String path;
    /**
     * Static, so it is shared by every instance and replaced each time an adapter is constructed.
     */
    public static ArrayList<Table2_Model> recentViewModels;

    public RecentOpenFileAdapter(ArrayList<Table2_Model> recentViewModels, Context context) {

        this.context= context;
        RecentOpenFileAdapter.recentViewModels = recentViewModels;


    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView file_name;
        public RelativeLayout relativeLayout;
        public CheckBox chk_circle;



        public ViewHolder(View itemView) {
            super(itemView);

            file_name = itemView.findViewById(R.id.file_name);
            chk_circle = itemView.findViewById(R.id.chk_circle);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);


        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        int nightMode = sharedPreferences.getInt("checkclick", 0);

        if (nightMode == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        View itemView = inflater.inflate(R.layout.item_layout, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final @NonNull RecentOpenFileAdapter.ViewHolder holder, final int position) {

        holder.file_name.setText(recentViewModels.get(position).getKey1());

        // Set the tag to the position for handling multiple CheckBox states
        holder.chk_circle.setTag(position);
        // Remove previous listener if it exists
        holder.chk_circle.setOnCheckedChangeListener(null);
        // Set the checked state based on the model
        holder.chk_circle.setChecked(recentViewModels.get(position).isSelected());

        // Set the listener for this CheckBox
        holder.chk_circle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The row index comes from the tag set during binding.
                int pos = (int) holder.chk_circle.getTag();

                // The new flag is the model's current flag inverted, not the isChecked argument:
                // an unmarked model becomes true and a marked one becomes false.
                RecentOpenFileAdapter.this.isChecked = false;
                if (!recentViewModels.get(pos).isSelected()) {
                    RecentOpenFileAdapter.this.isChecked = true;
                    path = String.valueOf(recentViewModels.get(pos));
                    // The delete icon shows while any row is marked.
                    RecentOpenFilesActivity.deleteImage.setVisibility(View.VISIBLE);

                } else {
                    // This row is still marked in the model, so 1 means no other row is.
                    int marked = 0;
                    // For example, if rows 1 and 3 are marked and row 3 is tapped, marked is 2 and
                    // the icon stays. Tapping row 1 next gives 1, and the icon is hidden.
                    for (Table2_Model model : recentViewModels) if (model.isSelected()) marked++;
                    if (marked == 1) RecentOpenFilesActivity.deleteImage.setVisibility(View.GONE);

                }
                Log.d("response ", pos + " " + RecentOpenFileAdapter.this.isChecked);

                // The model is updated only after the count, which is why the count above still
                // includes this row.
                recentViewModels.get(pos).setSelected(RecentOpenFileAdapter.this.isChecked);

                Log.d("current ", "" + path);
            }
        });

        // Set the click listener for the item root
        holder.relativeLayout.setTag(position);
        holder.relativeLayout.setOnClickListener(v -> {
            // The index comes from the tag set during binding.
            int currentPosition = (int) holder.relativeLayout.getTag();

            // Marked rows do not open a file; a tap only opens rows whose model is unmarked.
            if (!recentViewModels.get(currentPosition).isSelected()) {
                Intent intent = new Intent(context, NewFileActivity.class);
                intent.putExtra("comeFrom", "RecentActivity");
                // The path comes from the position captured when this row was bound.
                intent.putExtra("getPath", "" + recentViewModels.get(position).getKey1());
                // NEW_TASK lets the start work from a Context that is not an Activity. CLEAR_TOP
                // removes activities above an existing NewFileActivity in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                context.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return recentViewModels.size();


    }


}
