/*
 * Updates the popup when the grid selection moves. It restarts auto-hide, shows the focus frame
 * with the item's title and page text, animates the frame and marks the position in the adapter.
 */
package com.norletia.looltv.gridview;

import android.view.View;
import android.widget.AdapterView;

final class ItemSelectListener
        implements AdapterView.OnItemSelectedListener
{
    final ChannelListPopup popup;

    ItemSelectListener(ChannelListPopup popup)
    {
        this.popup = popup;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        popup.scheduleAutoHide();
        popup.focusImage.setVisibility(View.VISIBLE);
        // The tag is the ViewHolder set in GridAdapter.getView, so its title is the channel name
        // bound to this position.
        String title = ((ViewHolder)view.getTag()).title;
        popup.nameText.setText(title);
        popup.updatePageText(position);
        ChannelListPopup.animateFocus(popup, view);
        popup.adapter.setSelectedPosition(position);
    }

    @Override
    public final void onNothingSelected(
            AdapterView parent) {}
}
