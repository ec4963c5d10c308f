/*
 * Exercises edit mode in local storage: selecting rows, copying through the FileOperation chooser,
 * moving with a returned path, deleting, mailing, the select-all and cancel buttons, and the
 * per-row popup. files() builds the same tree for each test, which lists folders first: dir,
 * zdest, a.txt, b.txt.
 */
package tw.com.obrara.IFlashDrive_ONE_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import tw.com.obrara.IFlashDrive_ONE_Android.tool.MenuTypeChange;

/** Edit mode, the row popup and the folder chooser. */
public class EditTest extends AppTest {

	/**
	 * Made by files(); dir holds c.txt and zdest starts empty.
	 */
	private File a, b, dir, dest;

	private void files() throws Exception {
		a = write(new File(local, "a.txt"), "alpha");
		b = write(new File(local, "b.txt"), "bravo");
		dir = new File(local, "dir");
		write(new File(dir, "c.txt"), "charlie");
		dest = new File(local, "zdest");
		dest.mkdirs();
		start();
	}

	/** Goes through FileOperation as a user would: local storage, then zdest, then define. */
	private void chooseDest(Intent started) {
		ActivityController<FileOperation> chooser = Robolectric.buildActivity(FileOperation.class, started).setup();
		ListView listView = (ListView) chooser.get().findViewById(R.id.new_menu_ListView);
		shadowOf(listView).populateItems();
		// Row 0 of the chooser enters local storage, and then the zdest row is clicked.
		shadowOf(listView).performItemClick(0);
		shadowOf(listView).populateItems();
		for (int i = 0; i < listView.getCount(); i++)
			if (((java.util.Map<?, ?>) listView.getItemAtPosition(i)).get("text").equals("zdest"))
				shadowOf(listView).performItemClick(i);
		// zdest is empty, so once it is entered the chooser lists no rows; define then returns
		// zdest as the destination.
		assertEquals(0, listView.getCount());
		chooser.get().findViewById(R.id.define).performClick();
		result(started, shadowOf(chooser.get()).getResultCode(), shadowOf(chooser.get()).getResultIntent());
	}

	@Test
	public void copySelectionThroughChooser() throws Exception {
		files();
		select(MenuTypeChange.EDIT_TYPE, "a.txt", "b.txt", "dir");
		// selectList holds row positions as strings in tap order: a.txt is row 2, b.txt row 3 and
		// dir row 0.
		assertEquals(Arrays.asList("2", "3", "0"), MenuActivity.selectList);
		assertTrue(menu.findViewById(R.id.btm_ThirdBtn).isEnabled());
		click(R.id.btm_ThirdBtn);
		Intent started = started();
		assertEquals("COPY", started.getStringExtra("TYPE"));
		chooseDest(started);
		assertEquals("alpha", read(new File(dest, "a.txt")));
		assertEquals("bravo", read(new File(dest, "b.txt")));
		// The folder is copied together with its contents.
		assertEquals("charlie", read(new File(dest, "dir/c.txt")));
		assertTrue(a.exists());
		// Copying ends edit mode.
		assertEquals(MenuTypeChange.DATA_TYPE, MenuActivity.NOW_TYPE);
	}

	@Test
	public void moveAndDeleteSelection() throws Exception {
		files();
		select(MenuTypeChange.EDIT_TYPE, "a.txt", "b.txt");
		click(R.id.btm_SecBtn);
		Intent started = started();
		assertEquals("MOVE", started.getStringExtra("TYPE"));
		// Answers the move request directly with zdest's path instead of running the chooser.
		Intent data = new Intent().putExtra("PATH", dest.getPath());
		result(started, Activity.RESULT_OK, data);
		assertFalse(a.exists());
		assertEquals("bravo", read(new File(dest, "b.txt")));
		assertEquals(Arrays.asList("dir", "zdest"), rows());

		click(R.id.top_Right_Btn);
		tap("dir");
		tap("zdest");
		// Delete removes folders with their contents: dir, and zdest, which now holds b.txt.
		click(R.id.btm_FirstBtn);
		assertFalse(dir.exists());
		assertFalse(dest.exists());
		assertEquals(0, rows().size());
	}

	@Test
	public void selectionEnablesButtonsAndCancelClears() throws Exception {
		files();
		select(MenuTypeChange.EDIT_TYPE);
		assertFalse(menu.findViewById(R.id.btm_FirstBtn).isEnabled());
		// Top-left in edit mode selects all four rows.
		click(R.id.top_Left_Btn);
		assertEquals(4, MenuActivity.selectList.size());
		assertTrue(menu.findViewById(R.id.btm_LastBtn).isEnabled());
		// Tapping each selected row again unselects it, and with nothing selected delete is
		// disabled.
		tap(0);
		tap(1);
		tap(2);
		tap(3);
		assertFalse(menu.findViewById(R.id.btm_FirstBtn).isEnabled());
		tap(0);
		// Top-right leaves edit mode and clears both the selection and each row's itemClick flag.
		click(R.id.top_Right_Btn);
		assertEquals(MenuTypeChange.DATA_TYPE, MenuActivity.NOW_TYPE);
		assertTrue(MenuActivity.selectList.isEmpty());
		assertEquals(false, MenuActivity.list.get(0).get("itemClick"));
	}

	@Test
	public void mailSendsFilesButNotFolders() throws Exception {
		files();
		select(MenuTypeChange.EDIT_TYPE, "a.txt", "b.txt");
		click(R.id.btm_LastBtn);
		Intent mail = started();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		ArrayList<Uri> uris = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The stream list holds file URIs in selection order.
		assertEquals(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)), uris);

		click(R.id.top_Right_Btn);
		tap("dir");
		click(R.id.btm_LastBtn);
		// Mailing with a folder selected shows mailerrdesc and starts nothing.
		assertEquals(string(R.string.mailerrdesc), dialogMessage());
		assertNull(started());
	}

	@Test
	public void popupMovesOneRowAndCancelChangesNothing() throws Exception {
		files();
		tap(2);
		ListView listView = (ListView) menu.findViewById(R.id.menu_ListView);
		View row = listView.getAdapter().getView(2, null, listView);
		// In row 2's popup, button1 starts a move of a.txt alone.
		row.findViewById(R.id.infoButton).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.button1).performClick();
		idle();
		assertFalse(popup.isShowing());
		Intent started = started();
		assertEquals("MOVE", started.getStringExtra("TYPE"));

		ActivityController<FileOperation> chooser = Robolectric.buildActivity(FileOperation.class, started).setup();
		chooser.get().findViewById(R.id.cancel).performClick();
		// A cancelled chooser returns no data, so nothing moves.
		result(started, shadowOf(chooser.get()).getResultCode(), null);
		assertTrue(a.exists() && b.exists());

		// The same request answered with RESULT_OK and zdest's path moves a.txt.
		result(started, Activity.RESULT_OK, new Intent().putExtra("PATH", dest.getPath()));
		assertFalse(a.exists());
		assertTrue(new File(dest, "a.txt").exists() && b.exists());

		row = listView.getAdapter().getView(0, null, listView);
		row.findViewById(R.id.infoButton).performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// On row 0, the popup's button removes dir, leaving zdest and b.txt.
		popup.getContentView().findViewById(R.id.button).performClick();
		idle();
		assertEquals(Arrays.asList("zdest", "b.txt"), rows());
		assertTrue(((Button) popup.getContentView().findViewById(R.id.button6)).getText().length() > 0);
	}
}
