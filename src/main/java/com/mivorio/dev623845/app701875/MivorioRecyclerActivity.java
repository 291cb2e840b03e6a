/*
 * A two-column grid screen built from the entry names that a subclass returns from
 * getActivityClasses. The base onCreate sets the dashboard layout first, and only then is the
 * recycler found and given its layout manager and adapter. Each entry is turned into a class name
 * in the app's package. That name is used twice: to look up the manifest label for the tile's
 * text, and as the explicit component started when the tile is tapped.
 */
package com.mivorio.dev623845.app701875;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A screen that shows one tile for each entry of getActivityClasses(); a tap starts that activity.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.dashboard_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate calls setContentLayout, so the recycler exists only after this call;
        // looking it up earlier would return null.
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        recyclerView.setAdapter(new TileAdapter(getActivityClasses()));
    }

    /**
     * The label that the manifest gives the activity, or the entry itself when it is not declared.
     */
    private CharSequence getLabel(String entry) {
        PackageManager packageManager = getPackageManager();
        try {
            // The component name is built the same way as the one the click starts, so a tile
            // shows the label of exactly the activity it opens.
            return packageManager.getActivityInfo(new ComponentName(getPackageName(), getPackageName() + "." + entry), 0)
                    .loadLabel(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            // An entry with no declared activity still gets a tile, labelled with the raw entry
            // string.
            return entry;
        }
    }

    private final class TileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String[] entries;

        TileAdapter(String[] entries) {
            this.entries = entries;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing false for attachToRoot leaves attaching to the RecyclerView, which adds and
            // removes rows itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed just
            // to hold the row view.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Made final so the click listener captures the entry bound at this position.
            final String entry = entries[position];
            ((TextView) holder.itemView).setText(getLabel(entry));
            // A new listener replaces the old one on every bind, so a recycled row opens the entry
            // it now shows, not the one it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // Taking the package from this activity means only activities inside the app
                    // can be started from a tile.
                    intent.setClassName(MivorioRecyclerActivity.this, getPackageName() + "." + entry);
                    ActivityLauncher.start(MivorioRecyclerActivity.this, intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return entries.length;
        }
    }
}
