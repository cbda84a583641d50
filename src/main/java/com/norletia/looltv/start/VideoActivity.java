/*
 * Plays a video full screen from an android.resource URI of this package, then opens Appstart and
 * finishes itself when playback completes. Prepared and completion events go to separate listener
 * classes. goStartActivity is static so VideoCompletionListener can call it.
 */
package com.norletia.looltv.start;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.VideoView;

public class VideoActivity extends Activity{
	public final String tag="VideoActivity";

	static void goStartActivity(VideoActivity activity) {
		Intent in =new Intent(activity, Appstart.class);
		activity.startActivity(in);
		activity.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri uri = Uri.parse("android.resource://"+ this.getPackageName() +"/");
    	VideoView videoView = new VideoView(this);
    	setContentView(videoView);
    	videoView.setVideoURI(uri);
    	Log.e(tag," uri is:"+uri);
    	videoView.setOnPreparedListener(new VideoPreparedListener(this));
    	videoView.setOnCompletionListener(new VideoCompletionListener(this));
    	videoView.start();
	}
}
