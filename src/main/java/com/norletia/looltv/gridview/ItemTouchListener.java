/*
 * Closes the channel list on a touch outside its window and restarts the auto-hide timer on
 * touches inside.
 */
package com.norletia.looltv.gridview;

import android.view.MotionEvent;
import android.view.View;

final class ItemTouchListener
        implements View.OnTouchListener
{
    final ChannelListPopup popup;

    ItemTouchListener(ChannelListPopup popup)
    {
        this.popup = popup;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        int action = event.getAction();
        boolean handled;
        // ACTION_OUTSIDE is consumed after hiding. ACTION_DOWN returns false so the touch still
        // reaches the grid.
        if (action == MotionEvent.ACTION_OUTSIDE)
        {
            popup.hideList();
            handled = true;
        }
        else
        {
            if (action == MotionEvent.ACTION_DOWN)
                popup.scheduleAutoHide();
            handled = false;
        }
        return handled;
    }
}
