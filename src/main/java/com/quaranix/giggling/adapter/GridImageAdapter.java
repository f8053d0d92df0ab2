/*
 * Shows a RecyclerView of picked media cells, followed by one add cell while there is room. The
 * item count and the view type both come from comparing the list size with selectMax, and
 * onBindViewHolder binds either the add-cell branch or the picture branch. The delete and tap
 * handlers read the holder's current adapter position when clicked, not the position it was bound
 * at. The list is shared with the caller, so removals here change the caller's list. displayPath
 * chooses which file of a LocalMedia Glide loads.
 */
package com.quaranix.giggling.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.quaranix.giggling.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of picked images on the upload forms. Each picked image shows with a delete mark; while
 * fewer than selectMax are picked, an "add" cell follows them, and tapping it calls the
 * onAddPicClickListener.
 *
 * setList keeps the caller's list (not a copy): a delete removes the item from that list, updates
 * the grid, and then reports the index it had to the onItemDeleteListener, so callers' lists and
 * the positions given to the item-click listener stay in step.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    /**
     * View type returned only for the trailing add cell; every media cell gets TYPE_PICTURE.
     */
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_PICTURE = 2;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface onItemDeleteListener {
        void onItemDelete(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final onAddPicClickListener addPicClickListener;
    private onItemDeleteListener itemDeleteListener;
    private OnItemClickListener itemClickListener;
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Cap on picked items; once list.size() reaches it the add cell is gone. setSelectMax rebinds
     * the whole grid because both the count and the last cell's type may change.
     */
    private int selectMax = 9;

    public GridImageAdapter(Context context, onAddPicClickListener addPicClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.addPicClickListener = addPicClickListener;
    }

    public int getSelectMax() {
        return selectMax;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
        notifyDataSetChanged();
    }

    /** Shows the given list, kept by reference; null shows an empty grid. */
    public void setList(List<LocalMedia> list) {
        this.list = list != null ? list : new ArrayList<LocalMedia>();
    }

    public List<LocalMedia> getData() {
        return list;
    }

    public void setOnItemDeleteListener(onItemDeleteListener listener) {
        this.itemDeleteListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra cell for the add cell while below the cap: 3 picked with selectMax 9 gives 4
        // cells, 9 picked gives 9.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isAddCell(position) ? TYPE_CAMERA : TYPE_PICTURE;
    }

    private boolean isAddCell(int position) {
        // Only the position just past the last media item is the add cell, and only while below
        // the cap; with nothing picked and selectMax 9, position 0 is the add cell.
        return position == list.size() && list.size() < selectMax;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.gv_filter_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            // The holder may be recycled from a picture cell; clearing cancels its pending Glide
            // load, so a late image cannot replace the add icon.
            Glide.with(context).clear(holder.image);
            holder.image.setImageResource(R.drawable.grid_image_add);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // INVISIBLE rather than GONE keeps the mark's space in the cell's layout.
            holder.delete.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addPicClickListener != null) addPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        // Every non-add position is below list.size(), so this get stays in range.
        LocalMedia media = list.get(position);
        holder.delete.setVisibility(View.VISIBLE);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context)
                .load(displayPath(media))
                .centerCrop()
                .placeholder(R.drawable.grid_image_placeholder)
                .error(R.drawable.grid_image_placeholder)
                .into(holder.image);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Earlier deletes shift cells, so the position is read at tap time. NO_POSITION
                // arrives while the holder is being removed or the adapter is mid-update.
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION || index >= list.size()) return;
                // Must be read before the removal: with selectMax 9 and 9 items there was no add
                // cell, and after removing index 4 the 8 items leave room for one at position 8.
                boolean hadAddCell = list.size() < selectMax;
                list.remove(index);
                notifyItemRemoved(index);
                if (!hadAddCell) {
                    // The grid was full: the add cell comes back at the end.
                    notifyItemInserted(list.size());
                }
                // Rebinds every cell from the removed index to the end, e.g. index 4 with 9 cells
                // now left rebinds positions 4 to 8.
                notifyItemRangeChanged(index, getItemCount() - index);
                // The list has already changed when the listener hears the index, so
                // list.get(index) there is the next item or out of range.
                if (itemDeleteListener != null) itemDeleteListener.onItemDelete(index);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION || index >= list.size()) return;
                // Skips the add cell and stale taps, so listeners only receive indexes of existing
                // media.
                if (itemClickListener != null) itemClickListener.onItemClick(index, v);
            }
        });
    }

    /** The file to show: the compressed copy, else the cropped one, else the original path. */
    static String displayPath(LocalMedia media) {
        // Each path is used only when its flag is set and the string is non-empty; if none
        // qualifies, getRealPath() is returned as it is.
        if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {
            return media.getCompressPath();
        }
        if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {
            return media.getCutPath();
        }
        if (!TextUtils.isEmpty(media.getPath())) {
            return media.getPath();
        }
        return media.getRealPath();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView delete;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.fiv);
            delete = view.findViewById(R.id.iv_del);
        }
    }
}
