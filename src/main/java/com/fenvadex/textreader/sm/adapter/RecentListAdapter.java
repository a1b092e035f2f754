/*
 * Shows a list of plain strings, one row each. Tapping a row opens NewFileActivity, and tapping
 * the row's check circle removes that string and clears the "fileName" preference entry. The list
 * passed to the constructor is the one that gets edited, and getItemCount reads its current size.
 * Each new holder applies the saved night mode again, as the other adapters do.
 */
package com.fenvadex.textreader.sm.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvadex.textreader.sm.R;
import com.fenvadex.textreader.sm.activity.NewFileActivity;
import com.fenvadex.textreader.sm.model.RecentViewModel;

import java.util.ArrayList;

public class RecentListAdapter extends RecyclerView.Adapter<RecentListAdapter.ViewHolder> {
    Context context;
    AlertDialog.Builder builder;
    ArrayList<String> filetxt;
    private ArrayList<String> recentViewModels;
    private ArrayList<RecentViewModel> recentViewModelArrayList;

    public RecentListAdapter(Context context, ArrayList<String> data) {

        this.context = context;
        // Held by reference, so a removal here also changes the caller's list.
        this.recentViewModels = data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView fileNameInListView;
        public RelativeLayout relativeLayout;

        CheckBox chk_circle;

        public ViewHolder(View itemView) {
            super(itemView);

            fileNameInListView = itemView.findViewById(R.id.file_name);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);

            chk_circle = itemView.findViewById(R.id.chk_circle);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        // 1 gives light mode and any other value gives dark; this runs for every new holder.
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
    public void onBindViewHolder(final @NonNull ViewHolder holder, final int position) {

        holder.fileNameInListView.setText(recentViewModels.get(position));
        // Logs every bound name at error level.
        Log.e("filename:",""+ recentViewModels.get(position));


        holder.relativeLayout.setOnClickListener(v -> {


            // The intent carries no extras, so the opened screen gets nothing that identifies the
            // tapped row.
            Intent intent = new Intent(context, NewFileActivity.class);
            context.startActivity(intent);

        });

        holder.chk_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removes the entry at the position captured when this row was bound.
                recentViewModels.remove(position);
                // Removes the single "fileName" key from the preferences file named "Mypref",
                // whichever row was tapped.
                SharedPreferences sharedPreferences = context.getSharedPreferences("Mypref", Context.MODE_PRIVATE);
                sharedPreferences.edit().remove("fileName").apply();

                // Notify any registered observers that the item at position has been removed.
                notifyItemRemoved(position);
                // Notify item range changed to update the remaining items.
                notifyItemRangeChanged(position, recentViewModels.size());

            }
        });

    }

    private void dialogBox() {
    }

    @Override
    public int getItemCount() {
        return  recentViewModels.size();
    }
}
