/*
 * Lists apps to choose from. Each cell shows the entry's name, an icon requested through the
 * AppLoader, an added marker driven by isHasAdd and a shortcut marker. Cells rebind when
 * updateStartup names their user id.
 */
package com.selnolia.cnc.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnolia.cnc.R;
import com.selnolia.cnc.bean.AppEntry;
import com.selnolia.cnc.load.AppLoader;

import org.lic.tool.recycle.BaseRecyclerAdapter;

public class AllAppsForChooseAdaper extends BaseRecyclerAdapter<AppEntry, AllAppsForChooseAdaper.AppViewHolder> {

    private AppLoader loader;
    private PackageManager packageManager;
    public AllAppsForChooseAdaper(Context context, AppLoader loader){
        this.loader = loader;
        packageManager = context.getPackageManager();
    }

    /**
     * Rebinds the cells whose user id equals either given id; every position that getItemCount
     * reports is read as an entry.
     */
    public void updateStartup(int oldUserId, int currentUserId) {
        for (int i = 0; i < getItemCount(); i++) {
            int userId = getItem(i).getUser().getId();
            if (userId == oldUserId || userId == currentUserId) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_apps_choose,
                parent, false);
        return new AppViewHolder(view);
    }

    /**
     * Ids equal positions, so they follow the position rather than the entry.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        AppEntry entry = getItem(position);
        // Icon loading goes through the loader, given the position, the entry's icon key and the
        // holder's icon view as the target.
        loader.execute(position, new AppLoader.IconReceiver(entry.getIconKey(), holder.icon), entry);
        holder.name.setText(entry.getName(packageManager));
        // The added marker shows for entries flagged by isHasAdd; GONE removes its space from the
        // layout otherwise.
        holder.hasAdd.setVisibility(entry.isHasAdd()?View.VISIBLE:View.GONE);
        // The shortcut marker shows only for entries of type TYPE_SHORTCUT.
        holder.shortcut.setVisibility(entry.getType() == AppEntry.TYPE_SHORTCUT ? View.VISIBLE : View.GONE);
    }

    /**
     * Mirrors focus into the name view's selected state.
     */
    @Override
    protected void onItemFocusChange(View itemView, AppViewHolder holder, boolean hasFocus) {
        super.onItemFocusChange(itemView, holder, hasFocus);
        holder.name.setSelected(hasFocus);
    }

    /**
     * Holds the views of item_all_apps_choose.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private View icon;
        private View hasAdd;
        private View shortcut;

        private AppViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
            hasAdd = itemView.findViewById(R.id.hasAdd);
            shortcut = itemView.findViewById(R.id.shortcut);
        }
    }
}
