/*
 * Opens the audio player, settings, web page and video player from the Intents that the menu or
 * settings screen starts. It checks what they list and show, and which choices survive in the
 * PREF_DATA preferences once a screen is closed with pause, stop and destroy and then built again.
 */
package tw.com.obrara.IFlashDrive_ONE_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** The audio player, settings, the web page and the video player. */
public class ScreensTest extends AppTest {

	private String nowPlaying(AudioPlay player) {
		return ((TextView) player.findViewById(R.id.textView)).getText().toString();
	}

	@Test
	public void audioPlayerListsWrapsAndRemembersModes() throws Exception {
		// Robolectric's ShadowMediaPlayer needs media info for every path it is given. 185000 ms
		// is what the player shows as 03:05, since 185 s is 3 min 5 s.
		for (String name : new String[] { "c.mp3", "a.wav", "b.m4a" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(write(new File(local, name), name).getPath()),
					new ShadowMediaPlayer.MediaInfo(185000, 0));
		// A non-audio file in the same folder must be left out of the track list, which holds
		// three.
		write(new File(local, "notes.txt"), "text");
		start();
		// Row 2 is local storage in the home list, and tapping c.mp3 there starts AudioPlay.
		tap(2);
		tap("c.mp3");
		Intent started = started();
		ActivityController<AudioPlay> controller = Robolectric.buildActivity(AudioPlay.class, started).setup();
		AudioPlay player = controller.get();
		ListView tracks = (ListView) player.findViewById(R.id.listView);
		assertEquals(3, tracks.getAdapter().getCount());
		// Tracks are sorted by path, so a.wav comes first although c.mp3 was written first, and
		// each item is a full path.
		assertEquals(new File(local, "a.wav").getPath(), tracks.getAdapter().getItem(0));
		assertEquals("c.mp3", nowPlaying(player));
		// After sorting, c.mp3 is third of three, hence 3/3.
		assertEquals("3/3", ((TextView) player.findViewById(R.id.play_list)).getText().toString());
		assertEquals("03:05", ((TextView) player.findViewById(R.id.play_total)).getText().toString());

		player.findViewById(R.id.btn_next).performClick();
		// Next from the last track wraps round to the first, and previous goes back to c.mp3.
		assertEquals("a.wav", nowPlaying(player));
		player.findViewById(R.id.btn_previous).performClick();
		assertEquals("c.mp3", nowPlaying(player));
		player.findViewById(R.id.btn_play).performClick();
		// The play button toggles playback, so after one press the player is not playing.
		assertFalse(shadowOf(getPlayer(player)).isReallyPlaying());

		// Two repeat presses and one shuffle press set the modes that are saved when the screen
		// closes.
		player.findViewById(R.id.btn_repeat).performClick();
		player.findViewById(R.id.btn_repeat).performClick();
		player.findViewById(R.id.btn_shuffie).performClick();
		player.findViewById(R.id.button_ok).performClick();
		assertTrue(player.isFinishing());
		controller.pause().stop().destroy();
		// Destroying the activity releases the player, which ends in state END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(getPlayer(player)).getState());
		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("PREF_DATA", 0).getInt("PLATMODE", 0));

		// A new player built from the same Intent takes its modes from the preferences: repeat_one
		// and shuffle. A third repeat press then gives no_repeat.
		player = Robolectric.buildActivity(AudioPlay.class, started).setup().get();
		assertEquals(R.drawable.repeat_one, shadowOf(player.findViewById(R.id.btn_repeat).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.shuffle, shadowOf(player.findViewById(R.id.btn_shuffie).getBackground()).getCreatedFromResId());
		player.findViewById(R.id.btn_repeat).performClick();
		assertEquals(R.drawable.no_repeat, shadowOf(player.findViewById(R.id.btn_repeat).getBackground()).getCreatedFromResId());
	}

	/**
	 * Reads AudioPlay's private field mediaPlayer by reflection, so renaming that field breaks
	 * these checks.
	 */
	private static MediaPlayer getPlayer(AudioPlay player) throws Exception {
		java.lang.reflect.Field field = AudioPlay.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(player);
	}

	/**
	 * Opens the menu, presses its left bottom button and builds SettingActivity from the Intent
	 * that press started.
	 */
	private ActivityController<SettingActivity> settings() {
		start();
		click(R.id.btm_Left_Btn);
		return Robolectric.buildActivity(SettingActivity.class, started()).setup();
	}

	@Test
	public void settingsKeepSwitchesAndOpenPages() {
		ActivityController<SettingActivity> controller = settings();
		SettingActivity settings = controller.get();
		// The video repeat switch starts checked.
		assertTrue(((Switch) settings.findViewById(R.id.videor)).isChecked());
		for (int id : new int[] { R.id.showfiles, R.id.videor, R.id.allowr, R.id.fullfolder })
			((Switch) settings.findViewById(id)).toggle();
		settings.findViewById(R.id.okbtn).performClick();
		assertTrue(settings.isFinishing());
		controller.pause().stop().destroy();
		// This activity is built without the Intent, so the switch states can only come from what
		// OK saved.
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(((Switch) settings.findViewById(R.id.showfiles)).isChecked());
		assertFalse(((Switch) settings.findViewById(R.id.videor)).isChecked());
		assertTrue(((Switch) settings.findViewById(R.id.allowr)).isChecked());
		assertTrue(((Switch) settings.findViewById(R.id.fullfolder)).isChecked());

		settings.findViewById(R.id.btn_about).performClick();
		Intent about = shadowOf(settings).getNextStartedActivity();
		WebView webView = (WebView) Robolectric.buildActivity(webActivity.class, about).setup().get().findViewById(R.id.webView);
		// The about page loads a picture from the app's assets.
		assertEquals("file:///android_asset/intro.jpg", shadowOf(webView).getLastLoadedUrl());
		settings.findViewById(R.id.btn_faq).performClick();
		Intent faq = shadowOf(settings).getNextStartedActivity();
		assertEquals(webActivity.class.getName(), faq.getComponent().getClassName());
		// FAQ opens webActivity with its address in the URI extra, and only the http start is
		// checked.
		assertTrue(faq.getStringExtra("URI").startsWith("http"));

		settings.findViewById(R.id.reportbug).performClick();
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The bug report mail carries the app's version string in its subject.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(string(R.string.version)));
	}

	@Test
	public void videoTutorialPlaysAndRepeatsWhileTheSettingIsOn() {
		SettingActivity settings = settings().get();
		settings.findViewById(R.id.btn_video).performClick();
		Intent video = shadowOf(settings).getNextStartedActivity();
		String url = video.getStringExtra("URL");
		assertTrue(url.endsWith(".mp4"));
		mp4play player = Robolectric.buildActivity(mp4play.class, video).setup().get();
		ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.videoView));
		assertEquals(url, videoView.getVideoPath());
		// The file name shown is the part of the URL after the last slash.
		assertEquals(url.substring(url.lastIndexOf('/') + 1),
				((TextView) player.findViewById(R.id.file_name)).getText().toString());
		videoView.getOnCompletionListener().onCompletion(null);
		// With repeat on, a finished video starts again.
		assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());

		// The setting is changed after the player opened, so the player must read it at each
		// completion and not only on start. With repeat off, the paused video stays paused.
		RuntimeEnvironment.getApplication().getSharedPreferences("PREF_DATA", 0).edit()
				.putBoolean("VIDEOREPEATMODE", false).commit();
		((VideoView) player.findViewById(R.id.videoView)).pause();
		videoView.getOnCompletionListener().onCompletion(null);
		assertEquals(ShadowVideoView.PAUSE, videoView.getCurrentVideoState());
		player.findViewById(R.id.btn_exit).performClick();
		assertTrue(player.isFinishing());
	}
}
