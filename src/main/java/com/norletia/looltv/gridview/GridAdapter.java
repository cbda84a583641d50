/*
 * Feeds a list of ChannelInfo items to MyGridView, one picture_item view per entry. getView reuses
 * recycled views through a ViewHolder tag and asks ImageLoader for each logo. It tags the image
 * view with the logo URL so that ImageLoadCallback can find the view when a late load finishes.
 * The selected position set by the selection listeners decides which cell shows the focus icon,
 * and each setter that changes it redraws through notifyDataSetChanged.
 */
package com.norletia.looltv.gridview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norletia.looltv.ChannelInfo;
import com.norletia.looltv.R;
import com.norletia.looltv.widget.ImageLoader;

import java.util.List;

final class GridAdapter extends BaseAdapter
{
    MyGridView gridView;
    private Context context;
    /**
     * -1 means no cell is highlighted, since real positions start at 0.
     */
    private int selectedPosition = -1;
    private String selectedTitle;
    private List items;
    private ImageLoader imageLoader;
    private int typeIndex;
    private int selectedTypeIndex;

    public GridAdapter(Context context, List items, ImageLoader imageLoader, MyGridView gridView)
    {
        this.items = items;
        this.context = context;
        this.imageLoader = imageLoader;
        this.gridView = gridView;
        typeIndex = -1;
        selectedTypeIndex = -1;
    }

    public final void setSelectedPosition(int position)
    {
        selectedPosition = position;
        super.notifyDataSetChanged();
    }

    public final void setSelectedChannel(String title, int typeIndex)
    {
        selectedTitle = title;
        selectedTypeIndex = typeIndex;
        notifyDataSetChanged();
    }

    /**
     * Swaps the backing list without notifying, so the caller must call notifyDataSetChanged for
     * the grid to show the new items.
     */
    public final void setItems(List items, int typeIndex)
    {
        this.items = items;
        this.typeIndex = typeIndex;
        ImageLoader.ensureCacheDir();
    }

    @Override
    public final int getCount()
    {
        return items.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A null convertView means no recycled view is available, so a new item is inflated and
        // its child views are cached in a ViewHolder stored as the tag. Later calls read the
        // holder back instead of searching the layout again.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.picture_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView)convertView.findViewById(R.id.image);
            holder.focusIcon = (ImageView)convertView.findViewById(R.id.item_focus);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        ChannelInfo info = (ChannelInfo)items.get(position);
        holder.title = info.name;
        if (info.logo != null)
        {
            String imageUrl = info.logo;
            // The URL tag lets ImageLoadCallback look this view up with findViewWithTag. Once a
            // recycled view is retagged for another URL, the old load no longer finds it.
            holder.image.setTag(imageUrl);
            Drawable drawable = imageLoader.loadDrawable(context, imageUrl, new ImageLoadCallback(this));
            // A null result means the drawable is not ready yet. The background is left unchanged
            // here and is set later by the callback.
            if (drawable != null)
                holder.image.setBackgroundDrawable(drawable);
        }
        else
        {
            holder.image.setBackgroundResource(R.drawable.tv);
        }
        // Example: after setSelectedPosition(4), only the cell at position 4 shows the focus icon
        // and is cropped to fill. Every other cell hides the icon and fits inside.
        if (selectedPosition == position)
        {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.focusIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.focusIcon.setVisibility(View.INVISIBLE);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        return convertView;
    }
}
