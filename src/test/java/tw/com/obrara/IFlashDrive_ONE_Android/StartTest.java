/*
 * Follows MenuActivity from its start. It first opens LogoActivity, a splash that ignores back and
 * finishes with RESULT_OK after a delay, then shows four storage rows. The drive row works only
 * after a mount broadcast and is cleared again by an unmount, and each row's info button opens a
 * dialog with free space and capacity.
 */
package tw.com.obrara.IFlashDrive_ONE_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start, the drive and the storage info. */
public class StartTest extends AppTest {

	@Test
	public void startShowsSplashThenHomeRowsAndSettings() {
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
		menu = controller.get();
		Intent logo = shadowOf(menu).getNextStartedActivity();
		assertEquals(LogoActivity.class.getName(), logo.getComponent().getClassName());

		ActivityController<LogoActivity> splash = Robolectric.buildActivity(LogoActivity.class, logo).setup();
		// Back is consumed, returning true, and does not end the splash early.
		assertTrue(splash.get().onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertFalse(splash.get().isFinishing());
		// Running the main looper 1000 ms ahead lets the splash's timed finish run, so its delay
		// is at most that.
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(splash.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(splash.get()).getResultCode());

		// The other tests' taps rely on this row order: row 1 is the drive and row 2 is local
		// storage.
		assertEquals(Arrays.asList(string(R.string.storage), string(R.string.external_storage),
				string(R.string.local_storage), string(R.string.dropbox)), rows());
		mount();
		// This is only printed; nothing here is checked.
		System.out.println("MenuActivity shows " + text(R.id.menu_Title) + ": " + rows() + ", drive "
				+ MenuActivity.EXTERNAL_PATH + " mounted, Dropbox stand-in on port " + server.getPort());
		click(R.id.btm_Left_Btn);
		assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void driveRowIsGreyUntilMountedThenOpens() throws Exception {
		write(new java.io.File(drive, "song.mp3"), "x");
		start();
		ListView listView = (ListView) menu.findViewById(R.id.menu_ListView);
		// The info button in a freshly built drive row is hidden while no drive is mounted.
		View row = listView.getAdapter().getView(1, null, listView);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.infoButton).getVisibility());
		tap(1);
		// Tapping the drive before mounting only shows a toast, and the four home rows stay.
		assertEquals(string(R.string.no_accessories_connected), ShadowToast.getTextOfLatestToast());
		assertEquals(4, rows().size());

		mount();
		assertTrue(MenuActivity.MOUNTED);
		assertEquals(drive.getPath(), MenuActivity.EXTERNAL_PATH);
		row = listView.getAdapter().getView(1, null, listView);
		assertEquals(View.VISIBLE, row.findViewById(R.id.infoButton).getVisibility());
		tap(1);
		assertEquals(Arrays.asList("song.mp3"), rows());

		// An unmount broadcast clears MOUNTED and sets EXTERNAL_PATH to the empty string.
		menu.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(drive)));
		idle();
		assertFalse(MenuActivity.MOUNTED);
		assertEquals("", MenuActivity.EXTERNAL_PATH);
	}

	@Test
	public void infoButtonShowsAvailableAndCapacity() {
		start();
		ListView listView = (ListView) menu.findViewById(R.id.menu_ListView);
		View row = listView.getAdapter().getView(2, null, listView);
		((ImageButton) row.findViewById(R.id.infoButton)).performClick();
		idle();
		String message = dialogMessage();
		// The message starts with the available label and has the capacity label on a later line.
		assertTrue(message, message.startsWith(string(R.string.available) + ":"));
		assertTrue(message, message.contains("\n" + string(R.string.capacity) + ":"));
	}
}
