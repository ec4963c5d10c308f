package tw.com.obrara.IFlashDrive_ONE_Android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Plays the "URL" extra and shows its file name; starts over at the end while VIDEOREPEATMODE is
 * on.
 */
public class mp4play extends Activity implements MediaPlayer.OnCompletionListener {

	private VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp4play);
		String url = getIntent().getStringExtra("URL");
		((TextView) findViewById(R.id.file_name)).setText(url.substring(url.lastIndexOf('/') + 1));
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setOnCompletionListener(this);
		videoView.setVideoPath(url);
		videoView.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (getSharedPreferences("PREF_DATA", MODE_PRIVATE).getBoolean("VIDEOREPEATMODE", true))
			videoView.start();
	}
}
