/*
 * Backs a grid of the apps the user has added, with one extra "add apps" tile after them. Each app
 * cell shows its name, an icon requested through the AppLoader, a startup marker and a shortcut
 * marker. In edit mode, four arrow buttons post move events on the EventBus. onItemMove reorders
 * the backing list when an item is dragged. The last position, equal to the list size, is treated
 * as the add tile and is never read from the list, and all arrow clicks share one one-second
 * throttle.
 */
package com.selnolia.cnc.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolia.cnc.R;
import com.selnolia.cnc.bean.AppEntry;
import com.selnolia.cnc.event.AnyEventType;
import com.selnolia.cnc.listener.OnItemTouchListener;
import com.selnolia.cnc.load.AppLoader;
import com.selnolia.cnc.main.AppConfig;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.lic.tool.recycle.BaseRecyclerAdapter;

public class AddAppsAdapter extends BaseRecyclerAdapter<AppEntry, AddAppsAdapter.AppViewHolder>
        implements OnItemTouchListener{

    private Context context;
    private AppLoader loader;
    private PackageManager packageManager;
    /**
     * Column count that the arrow visibility assumes: positions 0 to 5 form the first row, so
     * their up arrows hide.
     */
    private int spanCount = 6;
    public AddAppsAdapter(Context context, AppLoader loader){
        this.context = context;
        this.loader = loader;
        packageManager = context.getPackageManager();
    }

    /**
     * Rebinds the cells whose user id matches either the previous or the current startup user, so
     * the startup marker moves from one to the other. The loop stops one short of getItemCount(),
     * so it reads only list entries and never the trailing add tile.
     */
    public void updateStartup(int oldUserId, int currentUserId) {
        for (int i = 0; i < getItemCount() - 1; i++) {
            int userId = getItem(i).getUser().getId();
            if (userId == oldUserId || userId == currentUserId) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_apps,
                parent, false);
        return new AppViewHolder(view);
    }

    /**
     * Ids equal positions, so an item's id changes whenever it is moved.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    // one extra trailing item for the "add apps" entry
    @Override
    public int getItemCount() {
        return getList().size()+1;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The position equal to the list size is the add tile; with 4 apps that is position 4. It
        // hides both markers and reads no entry.
        if(getList().size()==position){
            holder.icon.setBackground(context.getResources().getDrawable(R.mipmap.icon_add_app));
            holder.name.setText(R.string.add_apps);
            holder.startup.setVisibility(View.GONE);
            holder.shortcut.setVisibility(View.GONE);
        }else{
            AppEntry entry = getItem(position);
            // Icon loading goes through the loader, given the position, the entry's icon key and
            // the holder's icon view as the target.
            loader.execute(position, new AppLoader.IconReceiver(entry.getIconKey(), holder.icon), entry);
            holder.name.setText(entry.getName(packageManager));
            // The startup marker shows only for entries whose user id equals
            // AppConfig.sStartupUserId.
            holder.startup.setVisibility(entry.getUser().getId() == AppConfig.sStartupUserId ? View.VISIBLE : View.GONE);
            holder.shortcut.setVisibility(entry.getType() == AppEntry.TYPE_SHORTCUT ? View.VISIBLE : View.GONE);
            if(entry.isEdit()){
                // Each arrow hides where a move would leave the grid: left at position 0, right on
                // the last app, up in the first row, and down when no more than spanCount apps
                // remain from this position. With 10 apps, position 4 gives 10-4=6 and hides down;
                // position 3 gives 7 and shows it, since position 9 lies below.
                holder.leftMove.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                holder.rightMove.setVisibility(position == getList().size()-1 ? View.INVISIBLE : View.VISIBLE);
                holder.upMove.setVisibility(position < spanCount ? View.INVISIBLE : View.VISIBLE);
                holder.downMove.setVisibility((getList().size()-position) <= spanCount? View.INVISIBLE : View.VISIBLE);
                // Each listener captures the position at bind time and posts it with the direction
                // name. The range notify in onItemMove rebinds the moved cells, so the captured
                // positions follow the list.
                holder.leftMove.setOnClickListener(view -> {
                    if(!isFastDoubleClick()) {
                        EventBus.getDefault().post(new AnyEventType("leftMove", position));
                    }
                });
                holder.rightMove.setOnClickListener(view -> {
                    if(!isFastDoubleClick()) {
                        EventBus.getDefault().post(new AnyEventType("rightMove", position));
                    }
                });
                holder.upMove.setOnClickListener(view -> {
                    if(!isFastDoubleClick()) {
                        EventBus.getDefault().post(new AnyEventType("upMove", position));
                    }
                });
                holder.downMove.setOnClickListener(view -> {
                    if(!isFastDoubleClick()) {
                        EventBus.getDefault().post(new AnyEventType("downMove", position));
                    }
                });
            }else{
                // Outside edit mode the arrows are INVISIBLE rather than GONE, so they keep their
                // space in the layout.
                holder.leftMove.setVisibility(View.INVISIBLE);
                holder.rightMove.setVisibility(View.INVISIBLE);
                holder.upMove.setVisibility(View.INVISIBLE);
                holder.downMove.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Each position gets its own view type, so RecyclerView only reuses a holder at the position
     * it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Mirrors focus into the item layout's selected state.
     */
    @Override
    protected void onItemFocusChange(View itemView, AppViewHolder holder, boolean hasFocus) {
        super.onItemFocusChange(itemView, holder, hasFocus);
        holder.itemLayout.setSelected(hasFocus);
    }

    /**
     * Holds the views of item_add_apps; the four arrows are visible only for entries in edit mode.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private View icon;
        private View startup;
        private View shortcut;
        private ImageView leftMove;
        private ImageView rightMove;
        private ImageView upMove;
        private ImageView downMove;
        private RelativeLayout itemLayout;

        private AppViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
            startup = itemView.findViewById(R.id.iv_startup);
            shortcut = itemView.findViewById(R.id.shortcut);
            leftMove = itemView.findViewById(R.id.leftMove);
            rightMove = itemView.findViewById(R.id.rightMove);
            upMove = itemView.findViewById(R.id.upMove);
            downMove = itemView.findViewById(R.id.downMove);
            itemLayout = itemView.findViewById(R.id.itemLayout);
        }
    }

    /**
     * Moves the item at fromPosition to toPosition by swapping neighbours one step at a time,
     * which shifts the items in between by one. From 2 to 5, the swaps are 2-3, 3-4 and 4-5: the
     * item ends at 5 and the old items 3 to 5 move to 2 to 4.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        List<AppEntry> items = getList();
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        // Stores the reordered list without a full refresh, then notifies only the touched range
        // with payload 1. From 2 to 5 that is start 2 and count 4; a backward move starts the
        // range at toPosition.
        setListWithoutRefresh(items);
        if (fromPosition < toPosition) {
            notifyItemRangeChanged(fromPosition, toPosition - fromPosition + 1, 1);
        } else {
            notifyItemRangeChanged(toPosition, fromPosition - toPosition + 1, 1);
        }
        // Posts the destination position as a chooseAddAppItem event.
        EventBus.getDefault().post(new AnyEventType("chooseAddAppItem", toPosition));
    }

    /**
     * Starts at construction time, so arrow clicks within the first second after the adapter is
     * created are ignored too. One field serves every cell and every arrow.
     */
    private long lastClickTime = System.currentTimeMillis();
    // ignores clicks within one second of the last accepted one
    private boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastClickTime;
        // A negative elapsed time, as after a clock change, counts as a slow click and resets the
        // timestamp.
        if (0 <= elapsed && elapsed <= 1000) {
            return true;
        } else {
            lastClickTime = now;
            return false;
        }
    }
}
