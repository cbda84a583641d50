/*
 * On a long press of a grid item, removes that channel from the favourites and confirms with a
 * toast.
 */
package com.norletia.looltv.gridview;

import android.view.View;
import android.widget.AdapterView;

import com.caldeza.tools.AppTools;
import com.norletia.looltv.ChannelGroup;
import com.norletia.looltv.ChannelInfo;

final class ItemLongClickListener
        implements AdapterView.OnItemLongClickListener
{
    final ChannelListPopup popup;

    ItemLongClickListener(ChannelListPopup popup)
    {
        this.popup = popup;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id)
    {
        // position indexes the entries of the currently selected category, which is the list the
        // adapter shows.
        String title = ((ChannelInfo)((ChannelGroup)popup.typeList.get(popup.selectedTypeIndex)).entries.get(position)).name;
        // removeFavorite runs only if isFavorite is true, and the toast appears only when both
        // succeed. True is returned either way, so the long press is consumed and no click
        // follows.
        if ((popup.isFavorite(title)) && (popup.removeFavorite(title)))
            AppTools.showShortToast(popup.context, "Del " + title + " from FAV list success");
        return true;
    }
}
