package com.norletia.looltv.gridview;

import android.widget.ImageView;

/**
 * Per-item view cache stored as each grid item's tag. title is read back on selection.
 */
public final class ViewHolder
{
    public ImageView focusIcon;
    public ImageView image;
    public String title;
}
