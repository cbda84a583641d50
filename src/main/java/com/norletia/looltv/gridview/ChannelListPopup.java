package com.norletia.looltv.gridview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.caldeza.tools.AppTools;
import com.caldeza.tools.TripleDes;
import com.norletia.looltv.AppConfig;
import com.norletia.looltv.ChannelGroup;
import com.norletia.looltv.ChannelInfo;
import com.norletia.looltv.FilmLinkInfo;
import com.norletia.looltv.PlayingChannel;
import com.norletia.looltv.R;
import com.norletia.looltv.database.ListDao;
import com.norletia.looltv.database.LoolTvDao;
import com.norletia.looltv.p2p.App;
import com.norletia.looltv.p2p.ChannelSwitcher;
import com.norletia.looltv.widget.ConfigParser;
import com.norletia.looltv.widget.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class ChannelListPopup {

	/** Internal popup window used by the panel. */
	private PopupWindow popupWindow = null;
	/** Backing store for favorite channels. */
	private LoolTvDao favoriteStore;
	/** Backing store for favorite channel links. */
	private ListDao listStore;
	/** Inflated view for the popup layout. */
	private View popupView;
	/** Grid view used to render channels. */
	MyGridView gridView;
	/** Adapter providing channel items. */
	GridAdapter adapter;
	/** Container holding the category buttons. */
	private LinearLayout typeMenu = null;
	/** Favorite button in the type menu. */
	private ImageView favoriteButton = null;
	/** Image view that renders the focus highlight. */
	ImageView focusImage;
	/** Text view showing the current channel name. */
	TextView nameText;
	/** Text view showing the current page number. */
	private TextView pageText;
	/** List of channel groups for all categories. */
	List typeList;
	/** Prepares links of type "6" when such a link is selected. */
	private ChannelSwitcher p2pLoader;
	/** Width of a single category button. */
	int itemWidth;
	boolean pendingRefresh;
	boolean pendingSwitch;
	/** Items handed to the grid adapter. */
	private List items;
	/**
	 * Animation that scales the focus ring down.
	 */
	ScaleAnimation focusShrinkAnim;
	/**
	 * Animation that scales the focus ring up.
	 */
	ScaleAnimation focusGrowAnim;
	/**
	 * Animation that restores the focus ring to its default size.
	 */
	ScaleAnimation focusNormalAnim;
	/**
	 * The animation currently applied to the focused view.
	 */
	AnimationSet currentAnimation;
	/** The view that currentAnimation enlarged. */
	View animatedView;
	/** Image loader used by the grid adapter. */
	ImageLoader imageLoader;
	/** Screen width in pixels for popup sizing. */
	private int screenWidth;
	/** Screen height in pixels for popup sizing. */
	private int screenHeight;
	/** Handler supplied by the activity for callbacks. */
	private Handler handler;
	/** Handler used to auto-hide the popup after inactivity. */
	private Handler dismissHandler;
	/** Index of the category currently shown. */
	int selectedTypeIndex;
	/** Index of the favorite category. */
	private int favoriteIndex;
	/** Currently focused view in the category menu. */
	View focusedView;
	/** Selected channel position in the current list. */
	private int selectedPosition;
	/** Category index of the last selected position. */
	private int lastTypeIndex;
	/** Roll title parsed from the channel list. */
	private String rollTitles;
	/** Whether the roll text scrolls left, parsed from the channel list. */
	private boolean rollLeft;
	/** Current playback state for the selected channel. */
	public PlayingChannel currentChannel;
	/** Owning context for popup views and resources. */
	Context context;
	/** Click listener for category menu items. */
	View.OnClickListener clickListener;
	/** Focus listener for category menu items. */
	View.OnFocusChangeListener focusListener;

	/**
	 * Creates a channel list popup controller.
	 *
	 * @param context activity context used for views and lookups
	 * @param handler handler used for player callbacks
	 */
	public ChannelListPopup(Context context, Handler handler) {
		// A pivot of 0.5 relative to the view itself centres the scaling on the view.
		// Shrink goes from 1.1 to 0.8, grow from 1.0 to 1.1.
		focusShrinkAnim = new ScaleAnimation(1.1f, 0.8f, 1.1f, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		focusGrowAnim = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		focusNormalAnim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		focusedView = null;
		clickListener = new TagClickListener(this);
		focusListener = new ItemFocusListener(this);
		pendingRefresh = false;
		pendingSwitch = false;
		items = new ArrayList();
		imageLoader = null;
		p2pLoader = null;
		typeMenu = null;
		favoriteButton = null;
		popupWindow = null;
		typeList = null;
		currentChannel = null;
		// -1 means not set yet. updateChannelList later falls back to category 0 when nothing is
		// restored.
		selectedTypeIndex = -1;
		favoriteIndex = -1;
		selectedPosition = -1;
		lastTypeIndex = -1;
		rollTitles = "";
		rollLeft = false;
		this.context = context;
		this.handler = handler;
		p2pLoader = new ChannelSwitcher(handler);
	}

	/** Lets the list listeners look up a category index. */
	static int typeIndexOf(ChannelListPopup popup, String name) {
		return popup.findTypeIndex(name);
	}

	/**
	 * Apply the specified channel to select.
	 *
	 * @param name
	 *            channel name
	 * @param typeIndex
	 *            channel category index
	 * @return channel index
	 */
	private synchronized int selectChannel(String name, int typeIndex) {
		// The indexes on currentChannel change only when the name is found in this category.
		int index = indexOfChannel(name, (ChannelGroup) typeList.get(typeIndex));
		if (index >= 0) {
			selectedTypeIndex = typeIndex;
			if (currentChannel != null) {
				currentChannel.listIndex = index;
				currentChannel.sortIndex = selectedTypeIndex;
			}
		}
		return index;
	}

	/**
	 * check the channel for current selected list
	 *
	 * @param name
	 *            channel name
	 * @param typeIndex
	 *            channel category index
	 * @param index
	 *            channel index
	 * @return index of the channel - (-1) if not match
	 */
	private synchronized int isChannelAt(String name, int typeIndex, int index) {
		// Only upper bounds are checked here. The caller passes a sortIndex other than -1.
		if (typeIndex >= typeList.size())
			return -1;
		ChannelGroup group = (ChannelGroup) typeList.get(typeIndex);
		if (index >= group.entries.size())
			return -1;
		if (name.equals(((ChannelInfo) (group.entries.get(index))).name)) {
			selectedTypeIndex = typeIndex;
			return index;
		}
		return -1;
	}

	/**
	 * Returns the index of the target channel in specified list - (-1) if not
	 * match.
	 */
	private synchronized int indexOfChannel(String name, ChannelGroup group) {
		for (int i = 0; i < group.entries.size(); i += 1) {
			if (name.equals(((ChannelInfo) (group.entries.get(i))).name))
				return i;
		}
		return -1;
	}

	/**
	 * Start to play the specified channel.
	 *
	 * @param info
	 *            channel info
	 * @param index
	 *            channel index
	 * @param typeIndex
	 *            channel category index
	 */
	private synchronized void playChannel(ChannelInfo info, int index, int typeIndex) {
		if (currentChannel == null) {
			currentChannel = new PlayingChannel();
			currentChannel.info = null;
			currentChannel.linkIndex = 0;
		}
		currentChannel.name = info.name;
		if (info.logo == null || info.logo.length() == 0) {
			currentChannel.logoFileName = null;
		} else
			currentChannel.logoFileName = info.logo
					.substring(info.logo.lastIndexOf("/") + 1);
		currentChannel.listIndex = index;
		currentChannel.sortIndex = typeIndex;
		// favorite is 1 only when the channel was picked from the Favorite category.
		if (typeIndex == favoriteIndex) {
			currentChannel.favorite = 1;
		} else {
			currentChannel.favorite = 0;
		}
		if (currentChannel.info == null)
			currentChannel.info = new ChannelInfo();

		currentChannel.info.name = info.name;
		currentChannel.info.type = info.type;
		currentChannel.info.mode = info.mode;
		currentChannel.info.logo = info.logo;
		// The links are copied so that later changes to the category lists do not alter the
		// playing channel's links.
		currentChannel.info.items = new ArrayList();
		copyLinks(info.items, currentChannel.info.items);
		currentChannel.linkCount = currentChannel.info.items.size();

		// Playback always starts from the first link, so the channel must have at least one link.
		currentChannel.linkIndex = 0;
		FilmLinkInfo link = (FilmLinkInfo) currentChannel.info.items
				.get(currentChannel.linkIndex);
		currentChannel.url = link.url;
		currentChannel.decoder = link.mode;
		currentChannel.type = link.type;
		// Links of type "6" are handed to p2pLoader. The callers post message 0 only for other
		// types.
		if (link.type.equals("6")) {
			p2pLoader.selectChannel(link.server, link.filmId, link.format, link.linkId);
		}
		updateSourceType();
		adapter.setSelectedChannel(info.name, typeIndex);
	}

	/**
	 * Merge the specified channel information.
	 *
	 * @param info
	 *            channel info
	 * @param name
	 *            channel name
	 */
	private void fillChannelInfo(ChannelInfo info, String name) {
		for (int i = 0; i < typeList.size(); ++i) {

			ChannelGroup group = (ChannelGroup) typeList.get(i);
			int index = indexOfChannel(name, group);
			if (index >= 0) {
				ChannelInfo source = (ChannelInfo) (group.entries.get(index));
				info.logo = source.logo;
				info.mode = source.mode;
				info.type = source.type;
				// The favorite entry takes the category's link list object itself, not a copy.
				// Only the first category containing the title is used.
				info.items = source.items;

				for (int j = 0; j < info.items.size(); j++) {

					FilmLinkInfo link = (FilmLinkInfo) info.items.get(j);
					if (info.items == null) {
						FilmLinkInfo target = (FilmLinkInfo) info.items.get(j);
						target.url = link.url;
						target.type = link.type;
						target.mode = link.mode;
						target.server = link.server;
						target.filmId = link.filmId;
						target.format = link.format;
						target.linkId = link.linkId;

					}
				}
				return;
			}
		}
	}

	/** Copy channel links to the destination list. */
	private synchronized void copyLinks(List src, List dst) {
		if (src != null) {
			int i;

			for (i = 0; i < src.size(); i += 1) {
				FilmLinkInfo source = (FilmLinkInfo) src.get(i);
				FilmLinkInfo info = new FilmLinkInfo();

				info.url = source.url;
				info.type = source.type;
				info.mode = source.mode;
				info.server = source.server;
				info.filmId = source.filmId;
				info.linkId = source.linkId;
				info.format = source.format;
				dst.add(info);
			}
		}
	}

	/**
	 * Persists a favorite channel and its links.
	 *
	 * @param chl channel to save
	 * @return {@code true} if the insert succeeded; {@code false} otherwise
	 */
	private synchronized boolean saveChannelLinks(ChannelInfo chl) {
		long key;

		key = favoriteStore.insert(chl);
		// A positive key counts as success. A failure to insert any single link is printed and
		// skipped, and the method still returns true.
		if (key > 0) {
			for (int i = 0; i < chl.items.size(); ++i) {

				try {
					listStore.insert(chl.name, (FilmLinkInfo) chl.items.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Shows channel list panel.
	 *
	 * @param parent
	 *            parent view for popup panel
	 */
	private synchronized void showPopup(View parent) {
		// with no channel list loaded there is nothing to show
		if (typeList == null)
			return;
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				popupWindow.setFocusable(true);
				popupWindow.setTouchable(true);
				popupWindow.setOutsideTouchable(true);
				// Without a background drawable, PopupWindow does not dismiss on outside touches.
				popupWindow
						.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setAnimationStyle(R.style.AnimationLeft);
				popupWindow
						.showAtLocation(parent, Gravity.CENTER, 0, 0);
				popupWindow.update();
			}
		}
		// This runs even when the popup is already showing, so the highlighted category and
		// channel follow currentChannel.
		refreshSelection();
	}

	/** Shrinks the previously focused view and zooms the given one. */
	static void animateFocus(ChannelListPopup popup, View view) {
		// A new set is built on each call. The previous set gets the shrink step appended and runs
		// once without fill-after on the view it enlarged. The grow set keeps fill-after so the
		// enlarged scale stays in place.
		AnimationSet set = new AnimationSet(true);
		if (popup.currentAnimation != null && popup.currentAnimation != set) {
			popup.focusShrinkAnim.setDuration(5L);
			popup.currentAnimation.addAnimation(popup.focusShrinkAnim);
			popup.currentAnimation.setFillAfter(false);
			popup.animatedView.startAnimation(popup.currentAnimation);
		}
		popup.focusGrowAnim.setDuration(5L);
		set.addAnimation(popup.focusGrowAnim);
		set.setFillAfter(true);
		view.startAnimation(set);
		popup.currentAnimation = set;
		popup.animatedView = view;
	}

	/**
	 * Adds the channel to favorites, creating the favorite category when it
	 * does not exist yet.
	 *
	 * @param chl channel to add
	 * @return {@code true} if the favorite was added successfully
	 */
	private synchronized boolean addFavorite(ChannelInfo chl) {
		boolean flag;

		flag = false;
		if (-1 != favoriteIndex) {
			// The limit of 40 is checked only once a Favorite group exists. A name already in the
			// store returns false without a toast.
			if (((ChannelGroup) typeList.get(favoriteIndex)).entries.size() >= 40) {
				AppTools.showShortToast(
						context,
						"Sorry!The favorite list is full,Please delete some channels from the list before you add new channels.");
				return false;
			}
		}
		String name = chl.name;
		if (!favoriteStore.existsByName(name)) {
			if (saveChannelLinks(chl)) {
				ChannelInfo info;

				List list;
				ChannelGroup group;

				// If there is no Favorite group yet, it is created and appended last, so
				// favoriteIndex is the list size before the add.
				if (-1 == favoriteIndex) {
					favoriteIndex = typeList.size();
					group = new ChannelGroup();
					group.title = "Favorite";
					group.entries = new ArrayList();
					info = new ChannelInfo();
					info.name = chl.name;
					info.type = chl.type;
					info.mode = chl.mode;
					info.logo = chl.logo;
					info.items = new ArrayList();
					copyLinks(chl.items, info.items);
					group.entries.add(info);
					typeList.add(group);
				} else {
					list = ((ChannelGroup) typeList.get(favoriteIndex)).entries;
					info = new ChannelInfo();
					info.name = chl.name;
					info.type = chl.type;
					info.mode = chl.mode;
					info.logo = chl.logo;
					info.items = new ArrayList();
					copyLinks(chl.items, info.items);
					list.add(info);
				}
				// The grid is refreshed only when the Favorite category is the one on screen.
				if (selectedTypeIndex == favoriteIndex)
					adapter.notifyDataSetChanged();
				flag = true;
			}

		}
		return flag;
	}

	/** Refresh the text view of current page */
	final void updatePageText(int position) {
		// Pages hold 32 channels, and both numbers round up. Position 40 in a 70-channel category
		// gives page 41/32 → 2 of 70/32 → 3, shown as "2/3". An empty category shows "1/0".
		int rest = (position + 1) % 32;
		int page = (position + 1) / 32;
		if (rest > 0)
			page++;
		rest = ((ChannelGroup) typeList.get(selectedTypeIndex)).entries.size() % 32;
		int pageCount = ((ChannelGroup) typeList.get(selectedTypeIndex)).entries.size() / 32;
		if (rest > 0)
			pageCount++;
		pageText.setText(new StringBuilder(String.valueOf(page)).append("/")
				.append(pageCount).toString());
	}

	/** Lets the list listeners play a channel of the shown category. */
	static void playChannelAtIndex(ChannelListPopup popup, int position) {
		popup.playChannelAt(position);
	}

	/** Check current channel */
	private synchronized boolean isSamePosition(int position) {
		// Choosing the same position in the same category again returns true and does not restart
		// playback. Any other position is recorded as the new last selection.
		if (selectedPosition == position && lastTypeIndex == selectedTypeIndex)
			return true;
		selectedPosition = position;
		lastTypeIndex = selectedTypeIndex;
		return false;
	}

	/**
	 * Returns the specified type's index in category buttons - (-1) if no type
	 * match.
	 *
	 * @param name
	 *            type name
	 */
	private synchronized int findTypeIndex(String name) {
		if (name != null) {
			for (int i = 0; i < typeList.size(); ++i) {

				if (name.equals(((ChannelGroup) typeList.get(i)).title))
					return i;
			}
		}
		return -1;
	}

	/**
	 * Start to play the specified channel.
	 *
	 * @param position
	 *            channel, you should make sure the value is valid
	 */
	private synchronized void playChannelAt(int position) {
		if (typeList == null || typeList.size() <= 0)
			return;

		if (position < 0)
			return;
		if (isSamePosition(position))
			return;
		playChannel(
				(ChannelInfo) ((ChannelGroup) typeList.get(selectedTypeIndex)).entries
						.get(position), position, selectedTypeIndex);
		if (!currentChannel.type.equals("6")) {
			// Removing a pending message 0 before posting keeps at most one queued play request.
			handler.removeMessages(0);
			handler.sendMessage(handler.obtainMessage(0));
		}

		hideList();

	}

	/**
	 * Returns the specified type's button of category view.
	 *
	 * @param name
	 *            type name
	 */
	private ImageView findTypeButton(String name) {
		int count = typeMenu.getChildCount();
		int i;
		LinearLayout ll;
		ImageView btn;
		for (i = 0; i < count; ++i) {
			ll = (LinearLayout) typeMenu.getChildAt(i);
			btn = (ImageView) ll.getChildAt(0);
			if (btn.getTag().equals(name))
				return btn;
		}
		// The favorite button is not a child of typeMenu, so it is checked after the menu buttons.
		if (name.equals("Favorite"))
			return favoriteButton;
		return null;
	}

	/**
	 * Plays first channel of the specified type, create a new current channel
	 * if current is null.
	 *
	 * @param typeIndex
	 *            type index
	 */
	private synchronized void playTypeFirst(int typeIndex) {
		if (typeList == null || typeList.size() <= 0)
			return;
		selectedPosition = 0;
		lastTypeIndex = typeIndex;
		playChannel(
				(ChannelInfo) ((ChannelGroup) typeList.get(typeIndex)).entries.get(0),
				0, typeIndex);
		if (!currentChannel.type.equals("6")) {
			handler.removeMessages(0);
			handler.sendMessage(handler.obtainMessage(0));
		}

		hideList();

	}

	/** Returns the black type resource according to the type title. */
	static int getBlackIcon(String name) {
		if (name.equals("Drama"))
			return R.drawable.drama_black;
		else if (name.equals("Kids"))
			return R.drawable.kids_black;
		else if (name.equals("Music"))
			return R.drawable.music_black;
		else if (name.equals("Sports"))
			return R.drawable.sport_black;
		else if (name.equals("Religion"))
			return R.drawable.religion_black;
		else if (name.equals("News"))
			return R.drawable.news_black;
		else if (name.equals("Others"))
			return R.drawable.others_black;
		else if (name.equals("General"))
			return R.drawable.general_black;
		else if (name.equals("Turkish"))
			return R.drawable.turkish_black;
		else if (name.equals("Favorite"))
			return R.drawable.fav_black;
		else
			return -1;
	}

	/** Returns the white type resource according to the type title. */
	static int getWhiteIcon(String name) {
		if (name.equals("Drama"))
			return R.drawable.drama_white;
		else if (name.equals("Kids"))
			return R.drawable.kids_white;
		else if (name.equals("Music"))
			return R.drawable.music_white;
		else if (name.equals("Sports"))
			return R.drawable.sport_white;
		else if (name.equals("Religion"))
			return R.drawable.religion_white;
		else if (name.equals("News"))
			return R.drawable.news_white;
		else if (name.equals("Others"))
			return R.drawable.others_white;
		else if (name.equals("General"))
			return R.drawable.general_white;
		else if (name.equals("Turkish"))
			return R.drawable.turkish_white;
		else if (name.equals("Favorite"))
			return R.drawable.fav_white;
		else
			return -1;
	}

	/** Delete the specified favorite channel and links from database. */
	private synchronized boolean deleteFavoriteFromStore(String name) {
		boolean flag;

		flag = false;
		// Links are deleted only when a channel row was actually deleted.
		if (favoriteStore.deleteByName(name) > 0) {
			listStore.deleteByName(name);
			flag = true;
		}
		return flag;

	}

	/** Resend delay message to hide popup window. */
	final synchronized void scheduleAutoHide() {
		// Removing the pending message first makes each call restart the 30000 ms (30 s) timer.
		// dismissHandler must be set before showList is called.
		dismissHandler.removeMessages(26);
		dismissHandler.sendMessageDelayed(
				dismissHandler.obtainMessage(26), 30000L);
	}

	/** load channel info from SharedPreferences */
	private synchronized void loadPrefs() {
		SharedPreferences settings = context.getSharedPreferences(
				"PrefsChannelFile", Context.MODE_PRIVATE);
		if (currentChannel == null) {
			currentChannel = new PlayingChannel();
			currentChannel.info = null;
			currentChannel.linkIndex = 0;
		}
		// Missing values default to placeholder strings and -1 indexes. A sortIndex of -1 means
		// updateChannelList skips restoring.
		currentChannel.name = settings.getString("channelname", "nochannelname");
		currentChannel.url = settings.getString("channelurl", "nochannelurl");
		currentChannel.linkIndex = settings.getInt("channelindex", 0);
		currentChannel.listIndex = settings.getInt("listindex", -1);
		currentChannel.sortIndex = settings.getInt("sortindex", -1);
		currentChannel.favorite = settings.getInt("fav", -1);

	}

	/** save channel info to SharedPreferences */
	private synchronized void savePrefs() {
		if (currentChannel == null)
			return;
		SharedPreferences settings = context.getSharedPreferences(
				"PrefsChannelFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("channelname", currentChannel.name);
		editor.putString("channelurl", currentChannel.url);
		editor.putInt("channelindex", currentChannel.linkIndex);
		editor.putInt("listindex", currentChannel.listIndex);
		editor.putInt("sortindex", currentChannel.sortIndex);
		editor.putInt("fav", currentChannel.favorite);
		// commit writes synchronously, so the state is on disk before release continues.
		editor.commit();
	}

	/** Create and init adapter to show channel list. */
	private synchronized void initAdapter() {
		imageLoader = new ImageLoader();
		adapter = new GridAdapter(context, items, imageLoader, gridView);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/** Appends internal listeners to popup components. */
	private synchronized void setListeners() {
		popupWindow.setTouchInterceptor(new ItemTouchListener(this));

		gridView.setOnItemSelectedListener(new ItemSelectListener(this));

		gridView.setOnFocusChangeListener(new SelectionResetFocusListener(this));

		gridView.setOnItemClickListener(new ItemClickListener(this));

		gridView.setOnKeyListener(new ItemKeyListener(this));

		gridView.setOnItemLongClickListener(new ItemLongClickListener(this));
	}

	/**
	 * Check if the temp file is valid : the content has keyword
	 */
	private synchronized boolean isTmpFileValid() {

		FileInputStream fin = null;
		BufferedReader in = null;
		boolean valid;
		try {

			fin = new FileInputStream("/data/data/com.norletia.looltv/channel_tmp.xml");
			in = new BufferedReader(new InputStreamReader(fin));

			StringBuffer content = new StringBuffer();
			String line = new String();
			while ((line = in.readLine()) != null) {
				content.append(line);
			}

			String testVal = content.toString();

			// All four markers must be present. A missing or unreadable file counts as invalid.
			valid = testVal.indexOf("response method=") != -1
					&& testVal.indexOf("liveType name=") != -1
					&& testVal.indexOf("channel name=") != -1
					&& testVal.indexOf("addressInfo") != -1;

		} catch (FileNotFoundException ff) {
			ff.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {

			try {

				if (fin != null)
					fin.close();

				if (in != null)
					in.close();
			} catch (IOException e1) {

				e1.printStackTrace();
			}
		}
		return valid;

	}

	/** Parses media list and updates popup components. */
	private synchronized void updateChannelList() {

		File file = new File("/data/data/com.norletia.looltv/channel.xml");
		if (!file.exists()) {
			System.out.println("---videoInfoUpdate---xmlfile--not-exists-");
			return;
		}
		boolean ok = TripleDes.decryptFile(
				"/data/data/com.norletia.looltv/channel.xml",
				"/data/data/com.norletia.looltv/channel_tmp.xml", App.validityInfo);
		if (!ok) {
			Toast.makeText(context,
					"decryptFile failed.", 1000).show();
			return;
		}

		// This runs up to 6 rounds. Each failed check clears App.validityInfo, starts
		// AppStartRunnable, and polls once a second for up to 10 s for a new value, then decrypts
		// again. In the worst case the caller blocks about 6 × 10 s = 60 s while holding this
		// object's lock.
		int round = 0;
		boolean valid = false;
		while (!valid && round < 6) {

			valid = isTmpFileValid();

			if (valid) {
				break;
			} else {
				App.validityInfo = null;
				new Thread(new AppStartRunnable(this)).start();
			}

			for (int i = 0; i < 10; i++) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Decryption is retried as soon as a new value appears. The result is checked by
				// isTmpFileValid at the top of the next round. After the sixth round it is not
				// checked again, so valid stays false.
				if (App.validityInfo != null) {
					TripleDes.decryptFile(
							"/data/data/com.norletia.looltv/channel.xml",
							"/data/data/com.norletia.looltv/channel_tmp.xml",
							App.validityInfo);
					break;
				}

			}
			round++;
		}

		if (!valid) {
			return;
		}

		File tmpfile = new File("/data/data/com.norletia.looltv/channel_tmp.xml");
		if (!tmpfile.exists()) {
			System.out
					.println("---videoInfoUpdate--tmpxmlfile--not-exists-");
			return;
		}
		// The encrypted file is deleted only after a decrypted copy has passed the marker check.
		file.delete();

		SAXParserFactory spf = SAXParserFactory.newInstance();
		FileInputStream fin = null;
		BufferedReader in = null;
		try {

			fin = new FileInputStream("/data/data/com.norletia.looltv/channel_tmp.xml");
			in = new BufferedReader(new InputStreamReader(fin));
			StringBuffer content = new StringBuffer();
			String line = new String();
			while ((line = in.readLine()) != null) {
				// readLine drops line breaks, so the parsed text is the file's lines joined
				// together.
				content.append(line);
			}
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try {
				// External entities are turned off where the parser supports it. A parser without
				// these features keeps its defaults.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// parser does not support switching these features
			}
			ConfigParser parserHandler = new ConfigParser();
			xr.setContentHandler(parserHandler);
			xr.parse(new InputSource(new StringReader(content.toString())));

			// get config info, next get all channel info
			typeList = parserHandler.liveTypes;
			rollTitles = parserHandler.rollTitles;
			rollLeft = parserHandler.rollLeft;

			syncFavorites();

			// A saved favorite is found by name in the Favorite group. Any other saved channel
			// counts only if the same title still sits at the saved category and position.
			if (currentChannel != null && currentChannel.sortIndex != -1) {
				if (currentChannel.favorite == 1 && favoriteIndex != -1) {
					selectChannel(currentChannel.name, favoriteIndex);
				} else {
					isChannelAt(currentChannel.name, currentChannel.sortIndex,
							currentChannel.listIndex);
				}
			}
			// No restored match leaves selectedTypeIndex at -1. In that case the first category is
			// shown and the restored channel is dropped, so playback starts fresh.
			if (-1 == selectedTypeIndex) {
				selectedTypeIndex = 0;
				currentChannel = null;
			}

			// The size is taken after syncFavorites, so the loop covers every group present at
			// this point.
			int sz = typeList.size();

			for (int i = 0; i < sz; ++i) {
				LinearLayout ll = (LinearLayout) LayoutInflater.from(context)
						.inflate(R.layout.menu_title, null);
				ImageView button = (ImageView) ll
						.findViewById(R.id.type_button);

				String name = ((ChannelGroup) typeList.get(i)).title;

				button.setTag(name);
				// Button ids equal category indices. setNextFocusUpId(self) keeps D-pad focus from
				// leaving the menu upward.
				button.setId(i);
				// -1 means no icon for this title, and the image is left as inflated.
				int iconId = getBlackIcon(name);
				if (iconId != -1)
					button.setImageDrawable(context.getResources()
							.getDrawable(iconId));
				button.setOnFocusChangeListener(focusListener);
				button.setOnClickListener(clickListener);
				// The first category button and the favorite button point at each other for
				// left/right D-pad navigation.
				if (i == 0) {
					button.setNextFocusLeftId(R.id.favorite);
					favoriteButton.setNextFocusRightId(button.getId());
				}
				button.setNextFocusUpId(button.getId());
				// These SDK levels use the channel_list51 layout, whose buttons are 150 px wide to
				// match itemWidth = 150 set in init.
				if ((Build.VERSION.SDK_INT >= 22 && Build.VERSION.SDK_INT < 25)
						|| Build.VERSION.SDK_INT == 30) {
					ll.setPadding(0, 10, 0, 0);
					ll.setLayoutParams(new ViewGroup.LayoutParams(150, 100));
				}

				typeMenu.addView(ll);
			}

			// This guarantees a Favorite group even when the store returns no list. addFavorite
			// and removeFavorite can then rely on favoriteIndex.
			if (-1 == favoriteIndex) {
				favoriteIndex = typeList.size();
				ChannelGroup favoriteGroup = new ChannelGroup();
				favoriteGroup.title = "Favorite";
				favoriteGroup.entries = new ArrayList();
				typeList.add(favoriteGroup);
				if (selectedTypeIndex == favoriteIndex)
					adapter.notifyDataSetChanged();
			}
			refreshChannels();

		} catch (ParserConfigurationException e) {
			try {
				e.printStackTrace();
			} finally {
				try {

					if (in != null)
						in.close();
					if (fin != null)
						fin.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (SAXException e) {
			try {
				e.printStackTrace();
			} finally {
				try {

					if (in != null)
						in.close();
					if (fin != null)
						fin.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (IOException e) {
			try {
				e.printStackTrace();
			} finally {

				try {

					if (in != null)
						in.close();
					if (fin != null)
						fin.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			try {
				if (in != null)
					in.close();

				if (fin != null)
					fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// The decrypted copy is deleted once parsing has been attempted.
		tmpfile.delete();

	}

	/** Generate favorite channels to channel list */
	private synchronized void syncFavorites() {
		// The first pass deletes stored favorites whose title no longer appears in any category.
		// The second queryAll then reads back only the survivors.
		List favoriteList = favoriteStore.queryAll();
		boolean flag;
		if (favoriteList != null) {

			for (int i = 0; i < favoriteList.size(); i += 1) {
				ChannelInfo info = (ChannelInfo) favoriteList.get(i);
				String name = info.name;
				flag = false;
				for (int j = 0; j < typeList.size() && !flag; j += 1) {
					List list = ((ChannelGroup) typeList.get(j)).entries;
					for (int k = 0; k < list.size(); k += 1) {
						if (((ChannelInfo) list.get(k)).name.equals(name)) {
							flag = true;
							break;
						}
					}
				}
				if (!flag) {
					favoriteStore
							.deleteByName(info.name);
				}
			}
		}
		List list = favoriteStore.queryAll();
		if (list != null) {
			ChannelGroup group;
			// The Favorite group is always appended last, so its index equals the size before the
			// add. A null query result sets favoriteIndex to -1.
			favoriteIndex = typeList.size();
			group = new ChannelGroup();
			group.title = "Favorite";
			group.entries = list;
			for (int k = 0; k < group.entries.size(); k += 1) {
				ChannelInfo info = (ChannelInfo) group.entries.get(k);
				// At this point typeList does not yet contain the Favorite group, so details come
				// from a regular category.
				fillChannelInfo(info, info.name);
			}
			typeList.add(group);
		} else {

			favoriteIndex = -1;
		}
		return;
	}

	/** Updates current source type of channel */
	private synchronized void updateSourceType() {
		// A link of type "3" or a channel of type "3" gives source type 2 and takes precedence over
		// the decoder. Only "hw" or "hw-only" gives 1.
		if (currentChannel.type.equals("3")
				|| currentChannel.info.type.equals("3")) {
			currentChannel.sourceType = 2;
		} else if (currentChannel.decoder != null
				&& (currentChannel.decoder.equals("hw")
						|| currentChannel.decoder.equals("hw-only"))) {
			currentChannel.sourceType = 1;
		} else {
			currentChannel.sourceType = 0;
		}
	}

	/** Refresh the directory button according to the selected information */
	private synchronized void refreshSelection() {
		if (typeList != null) {
			if (currentChannel != null && selectedTypeIndex >= 0
					&& selectedTypeIndex < typeList.size()) {
				// When the shown category is not the current channel's category, the view switches
				// to the channel's category. An out-of-range sortIndex falls back to category 0.
				if (selectedTypeIndex != currentChannel.sortIndex) {
					if (currentChannel.sortIndex >= 0
							&& currentChannel.sortIndex < typeList.size())
						selectedTypeIndex = currentChannel.sortIndex;
					else
						selectedTypeIndex = 0;
					refreshChannels();
				}
				ChannelGroup channelGroup = (ChannelGroup) typeList
						.get(selectedTypeIndex);

				if (currentChannel.listIndex < 0
						|| currentChannel.listIndex >= channelGroup.entries.size()) {
					gridView.setSelection(0);
				} else {

					gridView.setSelection(currentChannel.listIndex);
					adapter.setSelectedPosition(currentChannel.listIndex);
				}

				int idx = findTypeIndex(channelGroup.title);
				if (idx != -1) {
					// The focus highlight slides to idx * itemWidth, for example 3 × 105 = 315 px.
					// Fill-after keeps it there after the 100 ms animation.
					int fromXDelta = selectedTypeIndex * itemWidth;
					int toXDelta = idx * itemWidth;
					TranslateAnimation an = new TranslateAnimation(fromXDelta,
							toXDelta, 0, 0);
					an.setDuration(100L);
					an.setFillAfter(true);
					focusImage.startAnimation(an);

					refreshChannels();
				}

				ImageView button = findTypeButton(channelGroup.title);
				int id = getWhiteIcon(channelGroup.title);
				if (id != -1 && button != null) {
					button.setImageDrawable(context.getResources().getDrawable(id));
					button.requestFocus();
				}
				// The button focused earlier goes back to its black icon unless it belongs to the
				// shown category.
				if (focusedView != null) {
					String str = (String) focusedView.getTag();
					if (!str.equals(channelGroup.title)) {
						id = getBlackIcon(str);
						if (id != -1)
							((ImageView) focusedView).setImageDrawable(context
									.getResources().getDrawable(id));
					}

				}
			} else {
				selectedTypeIndex = 0;

				refreshChannels();
			}
			gridView.setFocusable(true);
			gridView.setFocusableInTouchMode(true);
			gridView.requestFocus();
			gridView.requestFocusFromTouch();
		}
	}

	/** Returns current playing channel. */
	public final synchronized PlayingChannel getCurrentChannel() {
		return currentChannel;
	}

	/** Switches the current channel to the link at the given index. */
	public final synchronized void switchSource(int index) {
		// The index must be within currentChannel.info.items, and a current channel must exist.
		currentChannel.linkIndex = index;
		FilmLinkInfo link = (FilmLinkInfo) currentChannel.info.items
				.get(currentChannel.linkIndex);
		currentChannel.url = link.url;
		currentChannel.decoder = link.mode;
		currentChannel.type = link.type;
		if (link.type.equals("6")) {
			p2pLoader.selectChannel(link.server, link.filmId, link.format, link.linkId);
		}
		updateSourceType();
	}

	/** Sets the screen size used to size the popup. */
	public final synchronized void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	/** Sets the handler that hides the popup after inactivity. */
	public final synchronized void setDismissHandler(Handler dismissHandler) {
		this.dismissHandler = dismissHandler;
	}

	/** Shows the channel list and schedules its auto-hide. */
	public final synchronized void showList(View parent) {
		scheduleAutoHide();
		showPopup(parent);
	}

	/**
	 * Adds the current channel to favorites or removes it from them.
	 *
	 * @param add
	 *            true to add, false to remove
	 * @return false only if adding failed
	 */
	public final synchronized boolean setCurrentFavorite(boolean add) {
		boolean result = true;
		if (currentChannel != null && currentChannel.info != null) {
			// The result of a removal is ignored, so only a failed add returns false.
			if (add)
				result = addFavorite(currentChannel.info);
			else
				removeFavorite(currentChannel.name);
		}
		return result;
	}

	/** Plays next/prev channel */
	public final synchronized void playNext(int step) {
		if (currentChannel == null) {

			playTypeFirst(0);

		} else {
			if (currentChannel.sortIndex < 0 || currentChannel.sortIndex >= typeList.size()) {

				playTypeFirst(0);

			} else {

				int num = 0;
				ChannelGroup group = (ChannelGroup) typeList
						.get(currentChannel.sortIndex);
				num = group.entries.size();
				if (num <= 0) {

					playTypeFirst(0);

				} else {
					if (currentChannel.listIndex < 0) {

						playTypeFirst(currentChannel.sortIndex);
					} else {
						// A stale listIndex beyond the category size is clamped to the last entry
						// before stepping.
						if (currentChannel.listIndex >= num) {
							currentChannel.listIndex = num - 1;

						}
						// Nothing plays when the category holds only one channel and that channel
						// is the current one.
						if (num != 1
								|| !currentChannel.name
										.equals(((ChannelInfo) group.entries
												.get(0)).name)) {
							// An index past either end jumps to the opposite end instead of
							// wrapping by the remainder. With 6 channels, step -1 from 0 gives 5,
							// and step +3 from 4 gives 0.
							int nextindex = currentChannel.listIndex + step;
							if (nextindex < 0) {
								nextindex = group.entries.size() - 1;
							}
							if (nextindex >= group.entries.size()) {
								nextindex = 0;
							}
							if (nextindex < 0) {
								System.out.println("err nextindex < 0");
							} else {

								lastTypeIndex = currentChannel.sortIndex;
								selectedPosition = nextindex;
								playChannel(
										(ChannelInfo) group.entries
												.get(nextindex),
										selectedPosition, lastTypeIndex);
								if (!currentChannel.type.equals("6")) {

									handler.removeMessages(0);
									handler.sendMessage(handler.obtainMessage(0));
								}

							}

						}

					}
				}
			}
		}
	}

	/** Delete the specified favorite channel from list and database. */
	public final synchronized boolean removeFavorite(String name) {
		boolean flag = false;
		if (deleteFavoriteFromStore(name)) {
			List list = ((ChannelGroup) typeList.get(favoriteIndex)).entries;
			for (int i = 0; i < list.size(); i += 1) {
				if (((ChannelInfo) list.get(i)).name.equals(name)) {
					// Only the first entry with this title is removed.
					list.remove(i);
					break;
				}
			}
			adapter.notifyDataSetChanged();
			// An emptied favorite list leaves the grid with nothing to focus, so focus moves to
			// the favorite button.
			if (list.size() == 0)
				favoriteButton.requestFocus();
			flag = true;
		} else {
			flag = false;

		}
		return flag;
	}

	/**
	 * Stores the current channel as locked or removes its lock.
	 *
	 * @param locked
	 *            true to lock the current channel, false to unlock it
	 */
	public final synchronized boolean setCurrentLocked(boolean locked) {
		if (currentChannel != null && currentChannel.info != null) {
			if (locked)

				favoriteStore.insertLocked(currentChannel.info);
			else
				favoriteStore.deleteLockedByName(currentChannel.name);
		}
		// Always returns true.
		return true;
	}

	/** Hides the channel list view. */
	public final synchronized void hideList() {
		if (popupWindow != null && popupWindow.isShowing()) {
			// The pending auto-hide message is cleared so it cannot fire after a manual hide.
			dismissHandler.removeMessages(26);
			popupWindow.dismiss();
		}
	}

	/** Returns true, if the channel list is shown. */
	public final synchronized boolean isShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	/**
	 * Plays current selected channel into player.
	 *
	 */
	public final synchronized void playCurrent() {
		if (currentChannel != null) {
			selectedPosition = -1; // replays the same channel after a resume
			playChannelAt(currentChannel.listIndex);
		} else {

			playTypeFirst(0);
		}
	}

	/** Saves states, hides the list and releases resources. */
	public final synchronized void release() {
		savePrefs();
		hideList();
		if (imageLoader != null)
			imageLoader.shutdown();
	}

	/** Refresh channel list to current adapter */
	public final synchronized boolean refreshChannels() {
		ChannelGroup group;
		group = (ChannelGroup) typeList.get(selectedTypeIndex);
		adapter.setItems(group.entries, selectedTypeIndex);
		// Returns true only when the shown category has channels. selectedTypeIndex must be a
		// valid index.
		return group.entries.size() > 0;

	}

	/** Returns whether the roll text scrolls left, as parsed from the channel list. */
	public final synchronized boolean isRollLeft() {
		return rollLeft;
	}

	/** Update source list from URL. */
	public final synchronized void updateFromUrl() {

		boolean needReplace;
		File file;
		File tmpFile;

		System.out.println("---videoInfoUpdatefromUrl---start---");
		file = new File("/data/data/com.norletia.looltv/channel.xml");
		if (!file.exists()) {

			System.out
					.println("error! /data/data/com.norletia.looltv/channel.xml not exist");
			return;
		}
		boolean ok = TripleDes.decryptFile(
				"/data/data/com.norletia.looltv/channel.xml",
				"/data/data/com.norletia.looltv/channel_tmp.xml", App.validityInfo);
		// A failed first decryption shows a toast and ends the app's processes, unlike
		// updateChannelList, which only shows a toast.
		if (!ok) {
			Toast.makeText(context, "Connection error\u951f\u65a4\u62f7Please try again",
					1000).show();
			AppConfig.killAppProcesses(context);
			return;
		}

		int round = 0;
		boolean valid = false;
		while (!valid && round < 6) {

			valid = isTmpFileValid();

			if (valid) {
				break;
			} else {
				App.validityInfo = null;
				new Thread(new AppRefreshRunnable(this)).start();
			}

			for (int i = 0; i < 10; i++) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (App.validityInfo != null) {
					TripleDes.decryptFile(
							"/data/data/com.norletia.looltv/channel.xml",
							"/data/data/com.norletia.looltv/channel_tmp.xml",
							App.validityInfo);
					break;
				}

			}
			round++;
		}

		if (!valid) {
			return;
		}

		tmpFile = new File("/data/data/com.norletia.looltv/channel_tmp.xml");
		if (!tmpFile.exists())
			return;
		// delete old file
		file.delete();
		// The old encrypted file is removed only after the decrypted copy passed the marker check.
		if (!file.exists())
			System.out
					.println("-@@@@@@@@@@@@@@@@@@-################-videoInfoUpdatefromUrl---delete PREFS_FILE file---");

		FileInputStream fin = null;
		BufferedReader in = null;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {

			fin = new FileInputStream("/data/data/com.norletia.looltv/channel_tmp.xml");
			in = new BufferedReader(new InputStreamReader(fin));
			StringBuffer content = new StringBuffer();
			String line = new String();
			while ((line = in.readLine()) != null) {
				content.append(line);
			}
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// parser does not support switching these features
			}
			ConfigParser parserHandler = new ConfigParser();
			xr.setContentHandler(parserHandler);
			xr.parse(new InputSource(new StringReader(content.toString())));

			List tmpList = parserHandler.liveTypes;

			needReplace = false;
			ChannelGroup old;

			if (currentChannel != null && currentChannel.sortIndex >= 0
					&& currentChannel.sortIndex < typeList.size()) {
				old = (ChannelGroup) typeList.get(currentChannel.sortIndex);
				if (currentChannel.listIndex >= 0) {
					ChannelInfo oldinfo = (ChannelInfo) old.entries
							.get(currentChannel.listIndex);

					needReplace = false;
					// The category index is matched again when it falls outside the new list, or
					// when the group at that index now has a different title.
					if (currentChannel.sortIndex < 0 || currentChannel.sortIndex >= tmpList.size()) {
						needReplace = true;
					} else {
						ChannelGroup newGroup = (ChannelGroup) tmpList
								.get(currentChannel.sortIndex);
						if (!old.title.equals(newGroup.title)) {
							needReplace = true;
						}
					}
					if (needReplace) {

						// find the category again by title
						needReplace = false;
						// Only the first group whose title matches is used. If no group matches,
						// sortIndex becomes -1 and the channel counts as no longer listed.
						for (int i = 0; i < tmpList.size(); i++) {
							ChannelGroup group = (ChannelGroup) tmpList.get(i);
							if (old.title.equals(group.title)) {

								needReplace = true;

								currentChannel.sortIndex = i;
								break;
							}
						}
						if (!needReplace) {

							currentChannel.sortIndex = -1;

						}
					}

					if (currentChannel.sortIndex >= 0) {
						ChannelGroup groupCur = (ChannelGroup) tmpList
								.get(currentChannel.sortIndex);
						needReplace = false;
						// The channel position is checked the same way: it is searched again by
						// channel title when the old index is out of range or now holds another
						// title. If the title is gone, listIndex becomes -1.
						if (currentChannel.listIndex < 0
								|| currentChannel.listIndex >= groupCur.entries.size()) {
							needReplace = true;
						} else {

							ChannelInfo infoCur = (ChannelInfo) groupCur.entries
									.get(currentChannel.listIndex);
							if (!oldinfo.name.equals(infoCur.name)) {
								needReplace = true;
							}
						}
						if (needReplace) {

							// find new index by name in the tab
							needReplace = false;
							int index = 0;
							for (index = 0; index < groupCur.entries.size(); index++) {
								ChannelInfo infoCur = (ChannelInfo) groupCur.entries
										.get(index);
								if (oldinfo.name.equals(infoCur.name)) {
									needReplace = true;
									break;
								}
							}
							if (needReplace) {
								currentChannel.listIndex = index;
							} else {
								currentChannel.listIndex = -1;
							}
						}
					} else {

						currentChannel.sortIndex = -1;
						currentChannel.listIndex = -1;
					}
					adapter.setSelectedChannel(
							currentChannel.name,
							currentChannel.sortIndex);

				}
			}

			// The new list must be assigned before syncFavorites. syncFavorites appends the
			// Favorite group and sets favoriteIndex to the list size at that moment, so it has to
			// see the new list.
			typeList = tmpList;
			syncFavorites();
			// the shown category may be gone from a shorter list; the first one is shown then
			if (selectedTypeIndex >= typeList.size())
				selectedTypeIndex = 0;
			refreshChannels();
		} catch (ParserConfigurationException e) {
			try {
				e.printStackTrace();
			} finally {
				try {

					if (in != null)
						in.close();
					if (fin != null)
						fin.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (SAXException e) {
			try {
				e.printStackTrace();
			} finally {
				try {

					if (in != null)
						in.close();
					if (fin != null)
						fin.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (IOException e) {
			try {
				e.printStackTrace();
			} finally {

				try {

					if (in != null)
						in.close();
					if (fin != null)
						fin.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			try {
				if (in != null)
					in.close();

				if (fin != null)
					fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		tmpFile.delete();
		return;

	}

	/** Check if current channel is in the locked store */
	public final synchronized boolean isCurrentLocked() {
		if (currentChannel != null)
			return favoriteStore
					.existsLocked(currentChannel.name);
		else
			return false;
	}

	/** Check if current channel is favorite */
	public final synchronized boolean isCurrentFavorite() {
		if (currentChannel != null)
			return favoriteStore
					.existsByName(currentChannel.name);
		else
			return false;
	}

	/** Reset current source */
	public final synchronized void resetCurrentSource() {
		currentChannel.sourceType = 0;
	}

	public final synchronized boolean isFavorite(String name) {
		return favoriteStore.existsByName(name);
	}

	/**
	 * Loads saved state, opens the stores, builds the popup once, then loads the channel list.
	 * setScreenSize must be called first: on 1920×1080 the popup is 1920·5/6 = 1600 by 1080·11/12
	 * = 990 px.
	 */
	public final synchronized void init() {
		// Prefs are loaded first so that updateChannelList can restore the saved category and
		// position.
		loadPrefs();
		favoriteStore = new LoolTvDao(context);
		listStore = new ListDao(context);
		if (popupWindow == null) {
			if ((Build.VERSION.SDK_INT >= 22 && Build.VERSION.SDK_INT < 25)
					|| Build.VERSION.SDK_INT == 30) {
				popupView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.channel_list51, null);
			} else {
				popupView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.channel_list2, null);
			}

			popupWindow = new PopupWindow(popupView);
			popupWindow.setWidth(screenWidth * 5 / 6);

			popupWindow.setHeight(screenHeight * 11 / 12);

			popupWindow.setFocusable(true);

			gridView = (MyGridView) popupView.findViewById(R.id.gridview);
			typeMenu = (LinearLayout) popupView.findViewById(R.id.menu);
			favoriteButton = (ImageView) popupView.findViewById(R.id.favorite);
			favoriteButton.setOnFocusChangeListener(focusListener);
			favoriteButton.setOnClickListener(clickListener);
			favoriteButton.setTag("Favorite");

			nameText = (TextView) popupView.findViewById(R.id.name_txt);
			pageText = (TextView) popupView.findViewById(R.id.page_txt);
			focusImage = (ImageView) popupView.findViewById(R.id.image_focus);

			// These SDK levels use a 160×85 focus image and 150 px category spacing. Other levels
			// use 105 px.
			if ((Build.VERSION.SDK_INT >= 22 && Build.VERSION.SDK_INT < 25)
					|| Build.VERSION.SDK_INT == 30) {
				ViewGroup.LayoutParams params = focusImage.getLayoutParams();
				params.width = 160;
				params.height = 85;
				focusImage.requestLayout();
				itemWidth = 150;
			} else {
				itemWidth = 105;
				favoriteButton.setPadding(0, 0, 20, 0);
			}

			setListeners();
			initAdapter();
		}
		updateChannelList();
		// This must run after the list is loaded because it reads the selected category; with no
		// list loaded there is no page to count.
		if (typeList != null)
			updatePageText(0);
	}
}
