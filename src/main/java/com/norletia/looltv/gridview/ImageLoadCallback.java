/*
 * Receives finished logo loads for GridAdapter and applies each one to the grid image view that
 * still carries the loaded URL as its tag.
 */
package com.norletia.looltv.gridview;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.norletia.looltv.R;
import com.norletia.looltv.widget.ImageCallback;

final class ImageLoadCallback
        implements ImageCallback
{
    final GridAdapter adapter;

    ImageLoadCallback(GridAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onImageLoaded(Drawable drawable, String imageUrl)
    {
        ImageView imageView = (ImageView)adapter.gridView.findViewWithTag(imageUrl);
        // When no view has that tag, because it was recycled or scrolled away, the result is
        // dropped.
        if (imageView != null)
        {
            if (drawable != null)
            {
                imageView.setBackgroundDrawable(drawable);
                adapter.notifyDataSetChanged();
                return;
            }
            // A load that returned no drawable falls back to the default tv drawable.
            imageView.setBackgroundResource(R.drawable.tv);
        }
    }
}
