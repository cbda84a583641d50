/*
 * A GridView that draws its selected child last, so the selected child is painted over its
 * neighbours.
 */
package com.norletia.looltv.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView
{
    private int position = 0;

    public MyGridView(Context context)
    {
        super(context);
    }

    /**
     * Only this constructor turns on the custom drawing order. A grid built from the context alone
     * draws in the default order.
     */
    public MyGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    // Swaps the selected child with the last one so the selected item is drawn on top.
    @Override
    protected int getChildDrawingOrder(int childCount, int drawIndex)
    {
        // Example with 10 children and child 3 selected: draw index 9 returns 3, draw index 3
        // returns 9, and every other index maps to itself. With no selection the offset is
        // negative and every index maps to itself.
        position = (getSelectedItemPosition() - getFirstVisiblePosition());
        if (position >= 0)
            if (drawIndex == childCount - 1)
            {
                if (position > drawIndex)
                    position = drawIndex;
                return position;
            }
        if (drawIndex != position)
            return drawIndex;
        return childCount - 1;
    }

    @Override
    protected void setChildrenDrawingOrderEnabled(boolean enabled)
    {
        super.setChildrenDrawingOrderEnabled(enabled);
    }

    public void setCurrentPosition(int position)
    {
        this.position = position;
    }
}
