/*
 * Toggles the option menu's favorite flag on click, passes the new value to the playing activity
 * and swaps the icon between the faved and unfaved images to match.
 */
package com.norletia.looltv.widget;

import android.view.View;

import com.norletia.looltv.R;

final class FavoriteClickListener implements View.OnClickListener {
	final OptionMenuLayout layout;

	FavoriteClickListener(OptionMenuLayout optionMenuLayout) {
		layout = optionMenuLayout;
	}

	@Override
	public final void onClick(View view) {
		layout.mFav = !layout.mFav;
		layout.mPlayVideo.setFavorite(layout.mFav);
		if (layout.mFav) {
			layout.mFavImage.setImageResource(R.drawable.icon_faved);
		} else {
			layout.mFavImage.setImageResource(R.drawable.icon_unfav);
		}		
	}

}
