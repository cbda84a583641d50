/*
 * Handles key-down events on the channel grid. Each press restarts the popup's auto-hide timer,
 * DPAD_RIGHT is consumed at the end of a row, and MENU hides the list.
 */
package com.norletia.looltv.gridview;

import android.view.KeyEvent;
import android.view.View;

final class ItemKeyListener
        implements View.OnKeyListener
{
    final ChannelListPopup popup;

    ItemKeyListener(ChannelListPopup popup)
    {
        this.popup = popup;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            popup.scheduleAutoHide();
            int position = popup.gridView.getSelectedItemPosition();
            if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT)
            {
                // With 8 columns, positions 7, 15 and 23 end a row. For position 7, (7+1)%8 is 0,
                // so the key is consumed and focus does not move on to the next row.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                {
                    // swallow DPAD_RIGHT on the last item of a row
                    if ((position + 1) % 8 == 0)
                        return true;
                }
                else if (keyCode == KeyEvent.KEYCODE_MENU)
                {
                    popup.hideList();
                }
            }
        }
        // All other keys, and MENU after hiding, return false so the grid's own key handling still
        // runs.
        return false;
    }
}
