/*
 * Binds the rows of a swapped-in cursor to grid cells. Each cell shows a title and a thumbnail
 * loaded by Glide, sized from the column width and the aspect ratio. Clicks and long presses move
 * the cursor to the cell's row and hand both to the listeners, which must read the row before the
 * cursor moves again.
 */
package com.vallevex.soccer.player.wallpaper;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * The grid of a feed: each cell shows an item's thumbnail and title.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(Cursor cursor, int position);
    }

    public interface ItemShareListener {
        void onItemShare(Cursor cursor, int position);
    }

    private final Context context;
    private final ItemClickListener clickListener;
    private final ItemShareListener shareListener;
    /**
     * Height over width of the thumbnail, from an aspect ratio such as "16:9".
     */
    private final float thumbRatio;
    private Cursor cursor;
    private int itemWidth;
    /**
     * Set only by setItemSize; onBindViewHolder applies it as each cell's height.
     */
    private int itemHeight;

    public FeedAdapter(Context context, ItemClickListener clickListener, ItemShareListener shareListener,
                       String aspectRatio) {
        this.context = context;
        this.clickListener = clickListener;
        this.shareListener = shareListener;
        String[] sides = aspectRatio.split(":");
        // Needs the form width:height. "16:9" gives 9 / 16 = 0.5625; a text without a colon has no
        // sides[1] and throws.
        thumbRatio = Float.parseFloat(sides[1]) / Float.parseFloat(sides[0]);
    }

    public void setColumnWidth(int columnWidth) {
        itemWidth = columnWidth;
        // Rebinds every cell so the new width applies.
        notifyDataSetChanged();
    }

    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
        notifyDataSetChanged();
    }

    public void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null cursor shows an empty grid.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.feed_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The cursor is shared with the click handlers, so each bind leaves it on the bound row.
        cursor.moveToPosition(position);
        holder.itemView.getLayoutParams().height = itemHeight;
        // The thumbnail's height follows the column width: a 320 px column at 16:9 gives (int)
        // (320 * 0.5625) = 180 px.
        holder.thumb.getLayoutParams().height = (int) (itemWidth * thumbRatio);
        holder.title.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        String thumb = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
        if (thumb == null) {
            // Without a thumbnail, the media link is loaded instead; getPhotoUrl in
            // RSSPhotoContentActivity prefers the opposite order.
            thumb = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
        }
        Glide.with(context).load(thumb).into(holder.thumb);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView thumb;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.thumb);
            title = (TextView) itemView.findViewById(R.id.title);
            // Listeners are set once per holder, and the row is found at click time through
            // getAdapterPosition, so recycled holders point at their current row.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            cursor.moveToPosition(position);
            clickListener.onItemClick(cursor, position);
        }

        /**
         * A long press shares the item.
         */
        @Override
        public boolean onLongClick(View view) {
            int position = getAdapterPosition();
            cursor.moveToPosition(position);
            shareListener.onItemShare(cursor, position);
            // Returning true consumes the press, so no click follows it.
            return true;
        }
    }
}
