/*
 * On a grid item click, plays the channel at that position, records the position in MyGridView and
 * moves the focus frame to the clicked view.
 */
package com.norletia.looltv.gridview;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener
        implements AdapterView.OnItemClickListener
{
    final ChannelListPopup popup;

    ItemClickListener(ChannelListPopup popup)
    {
        this.popup = popup;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Negative positions are ignored, since only positions 0 and up name an item.
        if (position >= 0)
        {
            ChannelListPopup.playChannelAtIndex(popup, position);
            popup.gridView.setCurrentPosition(position);
            ChannelListPopup.animateFocus(popup, view);
        }
    }
}
