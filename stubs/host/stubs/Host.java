package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the device and the Android system around the app, under Robolectric: it creates the
 * app's data folder, registers free space for /sdcard, lets any stream URL prepare, starts the CMS
 * stand-in with the saved domain set to 127.0.0.1, launches the manifest's launcher activity, ends
 * the intro video, creates the video surfaces, opens each activity the app starts, runs the main
 * looper while the background tasks work, and prints what the screen shows: each activity, dialog
 * message and toast.
 */
public final class Host {
	public static CmsServer cms;
	public static final List<Activity> activities = new ArrayList<>();
	public static final List<String> screen = new ArrayList<>();
	private static final List<Dialog> seenDialogs = new ArrayList<>();
	private static final List<SurfaceView> createdSurfaces = new ArrayList<>();
	private static int seenToasts;

	/** The device's part, and the CMS stand-in on 127.0.0.1:8090 as the saved domain. */
	public static void prepare() throws IOException {
		ShadowStatFs.registerStats("/sdcard", 100000, 50000, 50000);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100000, 0));
		Application app = RuntimeEnvironment.getApplication();
		new File("/data/data/" + app.getPackageName()).mkdirs(); // the app's data folder, made when Android installs it
		app.getSharedPreferences("user", 0).edit().putString("domain", "127.0.0.1").commit();
		if (cms == null) {
			cms = new CmsServer().start();
		}
		cms.setPaid(false);
		activities.clear();
		screen.clear();
		seenDialogs.clear();
		createdSurfaces.clear();
		seenToasts = ShadowToast.shownToastCount();
	}

	/** Starts the launcher activity that the manifest names, as Android's launcher does. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return open(intent);
	}

	/** Opens an activity of the app with the given intent and resumes it. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			activities.add(activity);
			show("activity: " + type.getSimpleName());
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the device until the condition holds or the time is up; true when it holds. */
	public static boolean runUntil(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			step();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** One round: the main looper's due work, then what the device adds to it. */
	public static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		for (Activity activity : new ArrayList<>(activities)) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(activity.getPackageName())) {
				open(next);
			} else if (next != null) {
				show("intent: " + next.getAction() + " " + next.getData());
			}
			View root = activity.getWindow().getDecorView();
			endVideos(root);
			createSurfaces(root);
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!seenDialogs.contains(dialog) && dialog.isShowing()) {
				seenDialogs.add(dialog);
				show("dialog: " + dialogText(dialog));
			}
		}
		if (seenToasts < ShadowToast.shownToastCount()) {
			seenToasts = ShadowToast.shownToastCount();
			show("toast: " + toastText(ShadowToast.getLatestToast()));
		}
	}

	/** The text of the dialog: an alert's message, else its title. */
	public static String dialogText(Dialog dialog) {
		if (dialog instanceof AlertDialog) {
			CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
			if (message != null && message.length() > 0) {
				return message.toString();
			}
			CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
			return title == null ? "" : title.toString();
		}
		CharSequence title = shadowOf(dialog).getTitle();
		return title == null ? "" : title.toString();
	}

	/** The latest toast's text, from its view when the app gave it one. */
	public static String toastText(Toast toast) {
		if (toast.getView() instanceof TextView) {
			return ((TextView) toast.getView()).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the toasts shown since prepare(). */
	public static List<String> toasts() {
		List<String> texts = new ArrayList<>();
		for (String line : screen) {
			if (line.startsWith("toast: ")) {
				texts.add(line.substring(7));
			}
		}
		return texts;
	}

	private static void show(String line) {
		screen.add(line);
		System.out.println("[screen] " + line);
	}

	// The intro video plays to its end.
	private static void endVideos(View view) {
		if (view instanceof VideoView) {
			VideoView video = (VideoView) view;
			if (shadowOf(video).getOnCompletionListener() != null && video.getTag() == null) {
				video.setTag("ended");
				shadowOf(video).getOnCompletionListener().onCompletion(null);
			}
		} else if (view instanceof SurfaceView) {
			return;
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				endVideos(group.getChildAt(i));
			}
		}
	}

	// A surface view that is laid out gets its surface, as the window system gives it.
	private static void createSurfaces(View view) {
		if (view instanceof SurfaceView && !(view instanceof VideoView)) {
			SurfaceView surfaceView = (SurfaceView) view;
			if (!createdSurfaces.contains(surfaceView) && surfaceView.isAttachedToWindow()) {
				createdSurfaces.add(surfaceView);
				SurfaceHolder holder = surfaceView.getHolder();
				for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
					callback.surfaceCreated(holder);
					callback.surfaceChanged(holder, 0, 1280, 720);
				}
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				createSurfaces(group.getChildAt(i));
			}
		}
	}

	private Host() {
	}
}
