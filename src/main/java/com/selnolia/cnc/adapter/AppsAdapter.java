/*
 * Shows apps in the item_apps layout. Each cell has a name, an icon requested through the
 * AppLoader, a startup marker and a shortcut marker. When the startup user changes, updateStartup
 * rebinds the affected cells so the startup marker moves.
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
import com.selnolia.cnc.main.AppConfig;

import org.lic.tool.recycle.BaseRecyclerAdapter;

public class AppsAdapter extends BaseRecyclerAdapter<AppEntry, AppsAdapter.AppViewHolder> {

    private AppLoader loader;
    private PackageManager packageManager;
    public AppsAdapter(Context context, AppLoader loader){
        this.loader = loader;
        packageManager = context.getPackageManager();
    }

    /**
     * Rebinds the cells whose user id matches either the old or the new startup user, so one loses
     * the marker and the other gains it; every position that getItemCount reports is read as an
     * entry.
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apps,
                parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        AppEntry entry = getItem(position);
        // Icon loading goes through the loader, given the position, the entry's icon key and the
        // holder's icon view as the target.
        loader.execute(position, new AppLoader.IconReceiver(entry.getIconKey(), holder.icon), entry);
        holder.name.setText(entry.getName(packageManager));
        // The startup marker shows only for entries whose user id equals AppConfig.sStartupUserId.
        holder.startup.setVisibility(entry.getUser().getId() == AppConfig.sStartupUserId ? View.VISIBLE : View.GONE);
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
     * Holds the views of item_apps.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private View icon;
        private View startup;
        private View shortcut;

        private AppViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
            startup = itemView.findViewById(R.id.iv_startup);
            shortcut = itemView.findViewById(R.id.shortcut);
        }
    }
}
