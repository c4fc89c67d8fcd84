/*
 * Keeps a list of apps as RecyclerView rows, each showing the icon and label cached in its
 * CachedResolveInfo. Row taps go to AppsAdapterListener with the row's current adapter position.
 * When draggable, an ACTION_DOWN on the icon goes to OnStartDragListener. onItemDismiss and
 * onItemMove change the caller's own list and then notify the RecyclerView, so the caller sees the
 * new order without a copy. setApps swaps the list without notifying, so the caller must refresh
 * the view afterwards.
 */
package xyz.dranerex.knockapplauncher.apps;

import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xyz.dranerex.knockapplauncher.R;
import xyz.dranerex.knockapplauncher.utils.CachedResolveInfo;

/**
 * Rows of apps, each its icon and label. The list is shown as it is and edited in place.
 */
public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> {

    /**
     * Receives a row tap with its position in the list that getApps returns.
     */
    public interface AppsAdapterListener {
        void onSelect(int position, AppViewHolder holder);
    }

    /**
     * Asked to start a drag for a row; used only when the adapter is draggable.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * The caller's list, shown and changed as it is; a null list shows no rows.
     */
    private List<CachedResolveInfo> mApps;
    private final AppsAdapterListener mListener;
    private final boolean mDraggable;
    private final OnStartDragListener mDragListener;

    /**
     * The labels and icons come cached with the apps, so the package manager is not asked again.
     */
    public AppsAdapter(List<CachedResolveInfo> apps, PackageManager packageManager,
                       AppsAdapterListener listener, boolean draggable,
                       OnStartDragListener dragListener) {
        // packageManager is not kept.
        mApps = apps;
        mListener = listener;
        mDraggable = draggable;
        mDragListener = dragListener;
    }

    /**
     * No notify call here, so the caller follows this with notifyDataSetChanged, as
     * SelectAppsActivity does.
     */
    public void setApps(List<CachedResolveInfo> apps) {
        mApps = apps;
    }

    public List<CachedResolveInfo> getApps() {
        return mApps;
    }

    /**
     * The list is changed before the view is told, so the RecyclerView's next layout sees the
     * shorter list; the position must be in range or remove throws.
     */
    public void onItemDismiss(int position) {
        mApps.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * toPosition counts in the list after the removal, so it is the item's final index. Example:
     * moving 0 to 2 in [A, B, C] removes A to give [B, C], then adds it at 2 to give [B, C, A].
     */
    public void onItemMove(int fromPosition, int toPosition) {
        mApps.add(toPosition, mApps.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        CachedResolveInfo app = mApps.get(position);
        holder.mIcon.setImageDrawable(app.getIcon());
        holder.mLabel.setText(app.getLabel());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return mApps == null ? 0 : mApps.size();
    }

    /**
     * Not static, so it can read the adapter's listeners and draggable flag.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener,
            View.OnTouchListener {

        private final ImageView mIcon;
        private final TextView mLabel;

        AppViewHolder(View itemView) {
            super(itemView);
            mIcon = (ImageView) itemView.findViewById(R.id.icon);
            mLabel = (TextView) itemView.findViewById(R.id.label);
            itemView.setOnClickListener(this);
            // A touch on the icon begins a drag at once; the whole row still drags on a long press.
            if (mDraggable) {
                mIcon.setOnTouchListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's position now, which follows earlier moves and
            // removals rather than the position it was bound at.
            mListener.onSelect(getAdapterPosition(), this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDragListener.onStartDrag(this);
            }
            // Returning false lets the touch go on to the icon's and row's own handling.
            return false;
        }
    }
}
