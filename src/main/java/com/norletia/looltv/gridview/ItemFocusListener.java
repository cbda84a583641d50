/*
 * Handles focus on the category tag icons of ChannelListPopup. When a tag gains focus, it restarts
 * the auto-hide timer and slides focusImage under the new category. It reloads the grid if the
 * category changed, then swaps icons so the focused tag shows its white version and the previously
 * focused tag its black version. popup.focusedView holds the last focused tag between calls and
 * decides whether the grid needs reloading.
 */
package com.norletia.looltv.gridview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.norletia.looltv.ChannelGroup;
import com.norletia.looltv.p2p.App;

final class ItemFocusListener
        implements View.OnFocusChangeListener
{
    final ChannelListPopup popup;

    ItemFocusListener(ChannelListPopup popup)
    {
        this.popup = popup;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus)
    {
        if (hasFocus)
        {
            if (view != null)
                popup.gridView.setNextFocusUpId(view.getId());
            popup.scheduleAutoHide();
            String tag = (String)view.getTag();
            // typeIndexOf returns -1 for a tag that names no category. The slide and the grid
            // reload are then skipped, but the icons are still updated.
            int index = ChannelListPopup.typeIndexOf(popup, tag);
            if (index != -1)
            {
                // App.initialized stays false while pending image loads are dropped and the grid
                // reloaded. It is set true again once the switch is done.
                popup.imageLoader.clearQueue();
                App.initialized = false;
                // Offsets are index times itemWidth. With itemWidth 120, going from category 1 to
                // 3 slides the frame from x 120 to x 360, and fill-after keeps it at 360 once the
                // 10 ms animation ends.
                int fromX = popup.selectedTypeIndex * popup.itemWidth;
                int toX = popup.itemWidth * index;
                TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0.0F, 0.0F);
                animation.setDuration(10L);
                animation.setFillAfter(true);
                popup.focusImage.startAnimation(animation);
                popup.selectedTypeIndex = index;
                // No earlier focused tag means this is the first focus, so the grid is filled
                // unconditionally and no cell is highlighted.
                if (popup.focusedView == null)
                {
                    popup.refreshChannels();
                    popup.adapter.setSelectedPosition(-1);
                }
                else if (!tag.equals((String)popup.focusedView.getTag()))
                {
                    // A category with no entries hides the grid instead of reloading it. A
                    // non-empty category makes the grid visible again if an earlier empty one hid
                    // it. Refocusing the same tag reloads nothing.
                    if (((ChannelGroup)popup.typeList.get(popup.selectedTypeIndex)).entries.size() > 0)
                    {
                        if (!popup.gridView.isShown())
                            popup.gridView.setVisibility(View.VISIBLE);
                        popup.refreshChannels();
                        popup.adapter.setSelectedPosition(-1);
                    }
                    else
                    {
                        popup.gridView.setVisibility(View.INVISIBLE);
                    }
                }
                App.initialized = true;
            }
            // The page text resets to position 0 on every focus gain, whether or not the category
            // changed.
            popup.updatePageText(0);
            int whiteIcon = ChannelListPopup.getWhiteIcon(tag);
            if (whiteIcon != -1)
            {
                Drawable whiteDrawable = popup.context.getResources().getDrawable(whiteIcon);
                ((ImageView)view).setImageDrawable(whiteDrawable);
            }
            // Only a different previous tag is blackened, so refocusing the same tag keeps its
            // white icon.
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
        else
        {
            // Losing focus returns the tag to its black icon whenever getBlackIcon finds one.
            int blackIcon = ChannelListPopup.getBlackIcon((String)view.getTag());
            if (blackIcon != -1)
            {
                Drawable blackDrawable = popup.context.getResources().getDrawable(blackIcon);
                ((ImageView)view).setImageDrawable(blackDrawable);
            }
        }
    }
}
