/*
 * When the grid loses focus while the popup is showing, resets the selected cell to its unfocused
 * look and clears the grid's selection. As a result, no cell appears highlighted while focus is
 * elsewhere.
 */
package com.norletia.looltv.gridview;

import android.view.View;
import android.view.animation.AnimationSet;

import java.lang.reflect.Method;

final class SelectionResetFocusListener
        implements View.OnFocusChangeListener
{
    final ChannelListPopup popup;

    SelectionResetFocusListener(ChannelListPopup popup)
    {
        this.popup = popup;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus)
    {
        if ((popup.isShowing()) && (!hasFocus))
        {
            if (popup.gridView.getSelectedView() != null)
            {
                View selectedView = popup.gridView.getSelectedView();
                AnimationSet animationSet = new AnimationSet(true);
                // Zero duration with fill-after snaps the cell straight to focusNormalAnim's end
                // state instead of animating.
                popup.focusNormalAnim.setDuration(0L);
                animationSet.addAnimation(popup.focusNormalAnim);
                animationSet.setFillAfter(true);
                selectedView.startAnimation(animationSet);
                ((ViewHolder)popup.gridView.getSelectedView().getTag()).focusIcon.setVisibility(View.INVISIBLE);
            }
            // Clears the grid's selection through GridView's hidden setSelectionInt.
            try
            {
                Method[] methods = Class.forName("android.widget.GridView").getDeclaredMethods();
                for (Method method : methods)
                {
                    if ("setSelectionInt".equals(method.getName()))
                    {
                        method.setAccessible(true);
                        // The receiver is the view losing focus, so this listener must be attached
                        // to a GridView, otherwise invoke throws and the catch below prints the
                        // error. If GridView declares no method of that name, the loop does
                        // nothing.
                        method.invoke(view, -1);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
