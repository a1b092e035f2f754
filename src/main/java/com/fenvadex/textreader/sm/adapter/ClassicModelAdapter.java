/*
 * Shows Table1_Model entries as rows labelled with getKey1. Tapping a row passes that row's text
 * to the dataTransfer callback's textSpeech. Each new row view applies the saved night mode again
 * before it is inflated.
 */
package com.fenvadex.textreader.sm.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvadex.textreader.sm.R;
import com.fenvadex.textreader.sm.callback.dataTransfer;
import com.fenvadex.textreader.sm.model.Table1_Model;

import java.util.ArrayList;

public class ClassicModelAdapter extends RecyclerView.Adapter<ClassicModelAdapter.ViewHolder> {
    /**
     * Kept as the list passed in; getItemCount and binding read it directly, so any change to that
     * list needs a matching notify call.
     */
    private ArrayList<Table1_Model> entries;
    dataTransfer dataTransfer;

    Context context;

    public ClassicModelAdapter(ArrayList<Table1_Model> entries, Context context, dataTransfer dataTransfer) {
         this.context = context;
        this.entries = entries;
        this.dataTransfer = dataTransfer;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView fileNameInListView;
        public RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            fileNameInListView = itemView.findViewById(R.id.file_name);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
        }
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        // 1 gives light mode and any other value gives dark. This runs every time a holder is
        // created, not once per adapter.
        int nightMode = sharedPreferences.getInt("checkclick", 0);

        if (nightMode == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        View itemView = inflater.inflate(R.layout.classic_mode_item_layout, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final @NonNull ViewHolder holder, final int position) {
        Table1_Model modelClass = entries.get(position);

        holder.fileNameInListView.setText(modelClass.getKey1());

        // Set click listener
        holder.relativeLayout.setOnClickListener(v  -> {
            // The callback gets the row's getKey1 text. The toast shows the position captured when
            // the row was bound.
            dataTransfer.textSpeech(modelClass.getKey1());
            Toast.makeText(v.getContext(), "click on item: " + position, Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }
}
