package hiss.design.shootthemoon;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import hiss.design.shootthemoon.constants.Constants;

/**
 * Plays the video file whose path comes in the "video path" extra.
 */
public class VideoPlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_video);

		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setVideoPath(getIntent().getStringExtra(Constants.EXTRA_VIDEO_PATH));
		videoView.start();
	}
}
