/*
 * Handles clicks on category tag icons. It moves the focus frame under the clicked category,
 * reloads the grid, resets the page text and swaps the tag icons, then leaves the clicked view as
 * popup.focusedView.
 */
package com.norletia.looltv.gridview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

final class TagClickListener
        implements View.OnClickListener
{
    final ChannelListPopup popup;

    TagClickListener(ChannelListPopup popup)
    {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view)
    {
        String tag = (String)view.getTag();
        int index = ChannelListPopup.typeIndexOf(popup, tag);
        // Unlike the focus path, a click reloads the grid even when the category is unchanged or
        // empty, and it never hides the grid for an empty category.
        if (index != -1)
        {
            // Example with itemWidth 120: going from category 0 to 2, the frame slides from x 0 to
            // x 240 in 10 ms and stays there.
            int fromX = popup.selectedTypeIndex * popup.itemWidth;
            int toX = popup.itemWidth * index;
            TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0.0F, 0.0F);
            animation.setDuration(10L);
            animation.setFillAfter(true);
            popup.focusImage.startAnimation(animation);
            popup.selectedTypeIndex = index;
            popup.refreshChannels();
            popup.adapter.notifyDataSetChanged();
        }
        popup.updatePageText(0);
        int whiteIcon = ChannelListPopup.getWhiteIcon(tag);
        if (whiteIcon != -1)
        {
            Drawable whiteDrawable = popup.context.getResources().getDrawable(whiteIcon);
            ((ImageView)view).setImageDrawable(whiteDrawable);
        }
        // The previous tag is blackened only when it differs from the clicked one.
        if (popup.focusedView != null)
        {
            String focusedTag = (String)popup.focusedView.getTag();
            if (!tag.equals(focusedTag))
            {
                int blackIcon = ChannelListPopup.getBlackIcon(focusedTag);
                if (blackIcon != -1)
                {
                    Drawable blackDrawable = popup.context.getResources().getDrawable(blackIcon);
                    ((ImageView)popup.focusedView).setImageDrawable(blackDrawable);
                }
            }
        }
        popup.focusedView = view;
    }
}
