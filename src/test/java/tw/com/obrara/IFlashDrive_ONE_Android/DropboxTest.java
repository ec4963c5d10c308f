/*
 * Runs the Dropbox row of the home menu against the class's DropboxServer. Covers sign-in through
 * the row's info button, listing, making a folder, opening, copying both ways, deleting, the
 * capacity dialog and logout. A second test checks that calls made without sign-in, or with the
 * server unreachable, leave files and rows unchanged.
 */
package tw.com.obrara.IFlashDrive_ONE_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tw.com.obrara.IFlashDrive_ONE_Android.tool.MenuTypeChange;

/** Dropbox against the local stand-in server. */
public class DropboxTest extends AppTest {

	/**
	 * Builds the row view at that position and clicks its info button. On the Dropbox row this
	 * signs in, or shows the capacity dialog once signed in.
	 */
	private void info(int position) {
		ListView listView = (ListView) menu.findViewById(R.id.menu_ListView);
		View row = listView.getAdapter().getView(position, null, listView);
		row.findViewById(R.id.infoButton).performClick();
		idle();
	}

	private void signIn() {
		start();
		info(3);
		// Pausing and resuming the activity completes the sign-in, as the asserts after signIn
		// expect.
		controller.pause().resume();
		idle();
	}

	private void copyTo(String dest) {
		click(R.id.btm_ThirdBtn);
		// Skips the chooser by answering the copy request directly with a destination path.
		result(started(), Activity.RESULT_OK, new Intent().putExtra("PATH", dest));
	}

	@Test
	public void signInBrowseCopyDeleteAndLogOut() throws Exception {
		// The served folder is shared by every test in the class, so it is emptied before this
		// test fills it.
		delete(dropbox);
		new File(dropbox, "Sub").mkdirs();
		write(new File(dropbox, "file.txt"), "cloud");
		write(new File(local, "mine.txt"), "local");
		signIn();
		assertTrue(MenuActivity.mLoggedIn);
		// Signing in stores two entries in the iFlashDrive preferences, and logout empties them.
		assertTrue(menu.getSharedPreferences("iFlashDrive", 0).getAll().size() == 2);

		tap(3);
		assertTrue(MenuActivity.isDropbox);
		assertEquals(Arrays.asList("Sub", "file.txt"), rows());
		click(R.id.btm_Left_Btn);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.pupup_btn1).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("New");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(new File(dropbox, "New").isDirectory());

		tap("file.txt");
		Intent view = started();
		// Opening a Dropbox file downloads it to local/.temp and views that copy.
		assertEquals(new File(local, ".temp/file.txt").getPath(), view.getData().getPath());
		assertEquals("cloud", read(new File(local, ".temp/file.txt")));

		click(R.id.top_Right_Btn);
		tap("file.txt");
		copyTo(local.getPath());
		assertEquals("cloud", read(new File(local, "file.txt")));
		click(R.id.top_Right_Btn);
		tap("file.txt");
		click(R.id.btm_FirstBtn);
		assertFalse(new File(dropbox, "file.txt").exists());

		click(R.id.top_Left_Btn);
		select(MenuTypeChange.EDIT_TYPE, "mine.txt");
		// A copy from local storage to Dropbox takes a Dropbox path, here "/Sub".
		copyTo("/Sub");
		assertEquals("local", read(new File(dropbox, "Sub/mine.txt")));

		click(R.id.top_Left_Btn);
		info(3);
		String message = dialogMessage();
		assertTrue(message, message.startsWith(string(R.string.capacity) + ":"));
		assertTrue(message, message.contains(string(R.string.available) + ":"));

		click(R.id.btm_Left_Btn);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started()).setup().get();
		settings.findViewById(R.id.logout).performClick();
		assertFalse(MenuActivity.mLoggedIn);
		assertFalse(MenuActivity.mApi.getSession().isLinked());
		assertTrue(menu.getSharedPreferences("iFlashDrive", 0).getAll().isEmpty());
		assertFalse(settings.findViewById(R.id.logout).isEnabled());
	}

	@Test
	public void signedOutOrFailedCallsChangeNothing() throws Exception {
		start();
		tap(3);
		assertFalse(MenuActivity.isDropbox);
		assertEquals(4, rows().size());
		assertTrue(MenuActivity.mApi.getSession().authenticationSuccessful());
		controller.pause().resume();

		write(new File(local, "mine.txt"), "local");
		// Pointing at port 1 makes the calls fail, as the asserts show. The finally block restores
		// the property because it is JVM-wide.
		System.setProperty("dropbox.server", "127.0.0.1:1");
		try {
			select(MenuTypeChange.EDIT_TYPE, "mine.txt");
			copyTo("/");
			assertEquals(string(R.string.FileCopyErrDesc), dialogMessage());
			assertTrue(new File(local, "mine.txt").exists());
			click(R.id.top_Left_Btn);
			tap(3);
			// Entering Dropbox while the server is unreachable lists no rows and starts no
			// activity.
			assertEquals(0, rows().size());
			assertNull(started());
		} finally {
			System.setProperty("dropbox.server", "127.0.0.1:" + server.getPort());
		}
	}
}
