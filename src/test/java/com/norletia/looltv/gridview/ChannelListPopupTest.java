package com.norletia.looltv.gridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.norletia.looltv.Fixtures;
import com.norletia.looltv.LoolTVActivity;
import com.norletia.looltv.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.Host;

/** The channel list popup, from the player's keys and touches. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChannelListPopupTest.TvResources.class)
public class ChannelListPopupTest {
	/**
	 * The device is a TV box driven by its remote: as on Android TV (config_defaultInTouchMode false),
	 * views not yet in a window are not in touch mode, so the list's selection holds when it opens.
	 */
	@Implements(Resources.class)
	public static class TvResources extends ShadowResources {
		@RealObject
		Resources real;

		@Implementation
		protected boolean getBoolean(int id) {
			if (id == Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android")) {
				return false;
			}
			return Shadow.directlyOn(real, Resources.class, "getBoolean", ClassParameter.from(int.class, id));
		}
	}

	public static ChannelListPopup popupOf(LoolTVActivity activity) throws Exception {
		return (ChannelListPopup) get(activity, "channelManager");
	}

	/** A field of the player's parts that this package cannot name. */
	public static Object get(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static void key(LoolTVActivity activity, int code) {
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		Host.step();
	}

	static int iconOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static float slideX(ImageView focus) {
		Animation animation = focus.getAnimation();
		Transformation t = new Transformation();
		animation.initialize(1, 1, 1, 1);
		animation.getTransformation(animation.getStartTime() + 1000, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		return m[2];
	}

	static int xOf(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return location[0];
	}

	static ImageView tab(ChannelListPopup popup, String name) {
		return (ImageView) popup.gridView.getRootView().findViewWithTag(name);
	}

	@Test
	public void okTouchAndPanelOkOpenListOnPlayingChannel() throws Exception {
		// the last channel was S1, the first of Sports
		RuntimeEnvironment.getApplication().getSharedPreferences("PrefsChannelFile", 0).edit()
				.putString("channelname", "S1").putInt("listindex", 0).putInt("sortindex", 1).commit();
		LoolTVActivity activity = Fixtures.openPlayer(Fixtures.CHANNELS);
		ChannelListPopup popup = popupOf(activity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)); // the first play
		assertEquals("S1", popup.getCurrentChannel().name);

		// a short OK opens the list on Sports
		key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		Host.step();
		assertTrue(popup.isShowing());
		assertEquals(1, popup.selectedTypeIndex);
		assertEquals(1, popup.gridView.getCount());
		assertEquals("S1", popup.nameText.getText().toString());
		TextView page = (TextView) popup.gridView.getRootView().findViewById(R.id.page_txt);
		assertEquals("1/1", page.getText().toString());
		assertEquals(popup.itemWidth, slideX(popup.focusImage), 0.1f);
		// the tabs stand itemWidth apart, and the highlight, a tab's size, slides over the focused one
		assertEquals(popup.itemWidth, xOf(tab(popup, "Sports")) - xOf(tab(popup, "News")));
		assertEquals(xOf(tab(popup, "Sports")), xOf(popup.focusImage) + popup.itemWidth);
		assertEquals(tab(popup, "Sports").getWidth(), popup.focusImage.getWidth());
		assertTrue(popup.focusImage.getHeight() > 0);

		// the focused tab is white, the others black; focusing News shows its three channels
		tab(popup, "Sports").requestFocus();
		assertEquals(R.drawable.sport_white, iconOf(tab(popup, "Sports")));
		assertEquals(R.drawable.news_black, iconOf(tab(popup, "News")));
		assertEquals(R.drawable.fav_black, iconOf(tab(popup, "Favorite")));
		tab(popup, "News").requestFocus();
		Host.step();
		assertEquals(R.drawable.news_white, iconOf(tab(popup, "News")));
		assertEquals(R.drawable.sport_black, iconOf(tab(popup, "Sports")));
		assertEquals(3, popup.gridView.getCount());
		assertEquals(0f, slideX(popup.focusImage), 0.1f);
		tab(popup, "Favorite").performClick();
		assertEquals("1/0", page.getText().toString());

		// selecting N3 shows its name, a click plays it and hides the list
		tab(popup, "News").performClick();
		popup.gridView.requestFocus();
		popup.gridView.setSelection(2);
		Host.step();
		assertEquals("N3", popup.nameText.getText().toString());
		popup.gridView.performItemClick(popup.gridView.getSelectedView(), 2, 2);
		Host.step();
		assertFalse(popup.isShowing());
		assertEquals("http://s/n3", popup.getCurrentChannel().url);
		assertEquals("N3   1/1", ((TextView) activity.findViewById(R.id.channelname)).getText().toString());

		// the info panel's OK opens it; MENU in the grid hides it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		View panel = (View) get(get(activity, "infoPanel"), "panelView");
		panel.findViewById(R.id.ok_layout).performClick();
		Host.step();
		assertTrue(popup.isShowing());
		assertEquals(2, popup.gridView.getSelectedItemPosition());
		popup.gridView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(popup.isShowing());

		// a touch on the video opens it on N2 after channel up; it hides 30 s after the last key
		activity.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		Host.step();
		long now = SystemClock.uptimeMillis();
		activity.findViewById(R.id.tv_videview).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Host.step();
		assertTrue(popup.isShowing());
		assertEquals("N2", popup.nameText.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		popup.gridView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertTrue(popup.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(popup.isShowing());
	}

	@Test
	public void withNoChannelListThePlayerOpensAndOkShowsNoList() throws Exception {
		Host.prepare();
		new File(Fixtures.DATA, "channel.xml").delete();
		LoolTVActivity activity = (LoolTVActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), LoolTVActivity.class));
		Host.step();
		key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(popupOf(activity).isShowing());
	}
}
