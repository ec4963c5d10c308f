/*
 * Drives MenuActivity's add menu from local storage: the first popup button makes a folder, the
 * second starts Record and the third starts the getCameraRoll picker, whose results are handed
 * back to MenuActivity. The Microphone shadow and MediaProvider replace the recorder and the media
 * store. Recordings therefore become files the test writes itself, and the picker lists files
 * written under DCIM. Each test checks the files on disk and MenuActivity's rows after the result
 * comes back.
 */
package tw.com.obrara.IFlashDrive_ONE_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The add menu, the voice recorder and the picture / video picker. */
@Config(shadows = AddMenuTest.Microphone.class)
public class AddMenuTest extends AppTest {

	/**
	 * The microphone is a device. MediaRecorder's own prepare() opens the output file; start needs
	 * a prepared recorder, and stop a take with bytes in it.
	 */
	@Implements(MediaRecorder.class)
	public static class Microphone {
		@RealObject
		MediaRecorder recorder;
		/**
		 * Set per recorder instance by _prepare and checked by start.
		 */
		boolean prepared;

		/**
		 * Replaces the native prepare step, so no output file is opened; only the flag is
		 * recorded.
		 */
		@Implementation
		protected void _prepare() {
			prepared = true;
		}

		@Implementation
		protected void start() {
			if (!prepared)
				throw new IllegalStateException("start before prepare");
		}

		@Implementation
		protected void stop() {
			// The path comes from the recorder's private mPath field, so stop succeeds only after
			// the test has written bytes to the take. A missing file also has length 0.
			if (new File((String) ReflectionHelpers.getField(recorder, "mPath")).length() == 0)
				throw new RuntimeException("stop failed: no audio");
		}
	}

	/** The media store is a device: its rows are the files this test makes. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Paths that query returns; the picker test sets them before it registers the provider.
		 */
		static String video, thumb, image1, image2;
		/**
		 * Every cursor handed out, kept so the test can check that the picker closed each one.
		 */
		static List<Cursor> cursors = new ArrayList<Cursor>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Columns come from the caller's projection, and each row has two values, so a
			// projection of any other width makes addRow throw.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursors.add(cursor);
			String path = uri.getPath();
			// The URI path picks the table: the video row, the video thumbnail row, or the two
			// image rows. Any other URI gets an empty cursor.
			if (path.contains("video/media"))
				cursor.addRow(new Object[] { video, 7 });
			else if (path.contains("video/thumbnails"))
				cursor.addRow(new Object[] { thumb, 7 });
			else if (path.contains("images/media")) {
				cursor.addRow(new Object[] { image1, 1 });
				cursor.addRow(new Object[] { image2, 2 });
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Opens the add popup with the bottom-left button and clicks the given button in it. Returns
	 * the activity MenuActivity started, or null when it started none.
	 */
	private Intent addMenu(int button) {
		click(R.id.btm_Left_Btn);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
		idle();
		return started();
	}

	/**
	 * Fills the latest dialog's EditText and presses whichever button is labelled okbtn, so the
	 * helper serves both dialogs.
	 */
	private void type(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		// Record's OK stands in the negative slot, MenuActivity's in the positive one.
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE })
			if (dialog.getButton(which).getText().toString().equals(string(R.string.okbtn)))
				dialog.getButton(which).performClick();
		idle();
	}

	@Test
	public void newFolderAppears() {
		start();
		// Row 2 of the home menu is local storage.
		tap(2);
		// Making a folder starts no activity, so addMenu returns null.
		assertNull(addMenu(R.id.pupup_btn1));
		type("Photos");
		assertTrue(new File(local, "Photos").isDirectory());
		assertEquals(Arrays.asList("Photos"), rows());
	}

	@Test
	public void recordingIsSavedUnderItsNewNameOrDropped() throws Exception {
		start();
		tap(2);
		Intent started = addMenu(R.id.pupup_btn2);
		ActivityController<Record> record = Robolectric.buildActivity(Record.class, started).setup();
		// The first press starts recording, and save stays disabled until a take is stopped.
		record.get().findViewById(R.id.rec_start_stop).performClick();
		assertFalse(record.get().findViewById(R.id.rec_save).isEnabled());
		// The microphone is a device: the take's bytes are written here.
		File take = new File(local, ".temp/" + string(R.string.voicerecordingtitle) + ".aac");
		// Written between start and stop, so the Microphone's stop finds bytes.
		write(take, "take");
		record.get().findViewById(R.id.rec_start_stop).performClick();
		assertTrue(record.get().findViewById(R.id.rec_save).isEnabled());
		record.get().findViewById(R.id.rec_rename).performClick();
		type("Memo");
		record.get().findViewById(R.id.rec_save).performClick();
		assertTrue(record.get().isFinishing());
		// Record's result goes back to MenuActivity, which leaves the take's bytes in Memo.aac and
		// none in .temp.
		result(started, shadowOf(record.get()).getResultCode(), shadowOf(record.get()).getResultIntent());
		assertEquals("take", read(new File(local, "Memo.aac")));
		assertFalse(take.exists());
		assertEquals(Arrays.asList("Memo.aac"), rows());

		// The second take ends with exit: the take is deleted and the result is RESULT_CANCELED.
		started = addMenu(R.id.pupup_btn2);
		record = Robolectric.buildActivity(Record.class, started).setup();
		record.get().findViewById(R.id.rec_start_stop).performClick();
		write(take, "take");
		record.get().findViewById(R.id.rec_start_stop).performClick();
		record.get().findViewById(R.id.rec_exit).performClick();
		assertFalse(take.exists());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(record.get()).getResultCode());
	}

	@Test
	public void pickerReturnsTheTappedItemsAndTheyAreCopied() throws Exception {
		File media = new File(local, "DCIM");
		MediaProvider.video = write(new File(media, "v.mp4"), "video").getPath();
		MediaProvider.thumb = write(new File(media, "t.jpg"), "thumb").getPath();
		MediaProvider.image1 = write(new File(media, "p1.jpg"), "one").getPath();
		MediaProvider.image2 = write(new File(media, "p2.jpg"), "two").getPath();
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		new File(local, "Album").mkdirs();
		start();
		tap(2);
		tap("Album");
		Intent started = addMenu(R.id.pupup_btn3);
		ActivityController<getCameraRoll> picker = Robolectric.buildActivity(getCameraRoll.class, started).setup();
		GridView grid = (GridView) picker.get().findViewById(R.id.gridView);
		// There are three cells, the video and the two images; the thumbnail row is not a cell of
		// its own.
		assertEquals(3, grid.getAdapter().getCount());
		for (Cursor cursor : MediaProvider.cursors)
			assertTrue(cursor.isClosed());
		// Taps cells 0, 2, 1 and 1; cell 1 is tapped twice, so it ends unchecked. getView with a
		// null convertView gives a fresh cell for the click to redraw.
		for (int i : new int[] { 0, 2, 1, 1 })
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		// After two presses of select-all, OK returns RESULT_CANCELED.
		picker.get().findViewById(R.id.button_select_all).performClick();
		picker.get().findViewById(R.id.button_select_all).performClick();
		picker.get().findViewById(R.id.button_ok).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker.get()).getResultCode());

		// A new picker built from the same intent starts with nothing checked.
		picker = Robolectric.buildActivity(getCameraRoll.class, started).setup();
		grid = (GridView) picker.get().findViewById(R.id.gridView);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		picker.get().findViewById(R.id.button_ok).performClick();
		Intent data = shadowOf(picker.get()).getResultIntent();
		ArrayList<String> paths = data.getStringArrayListExtra("PATH");
		// Paths come back in cell order: cell 0 is the video and cell 2 the second image.
		assertEquals(Arrays.asList(MediaProvider.video, MediaProvider.image2), paths);
		result(started, shadowOf(picker.get()).getResultCode(), data);
		assertEquals("video", read(new File(local, "Album/v.mp4")));
		assertEquals("two", read(new File(local, "Album/p2.jpg")));
		assertEquals(Arrays.asList("p2.jpg", "v.mp4"), rows());
	}

	@Test
	public void recorderFailuresKeepTheTakeAndTheScreen() throws Exception {
		new File(local, "Memos").mkdirs();
		start();
		tap(2);
		tap("Memos");
		Intent started = addMenu(R.id.pupup_btn2);
		ActivityController<Record> record = Robolectric.buildActivity(Record.class, started).setup();
		View recStart = record.get().findViewById(R.id.rec_start_stop);
		File take = new File(local, ".temp/" + string(R.string.voicerecordingtitle) + ".aac");
		// A start and stop with no bytes written make the Microphone's stop throw. Afterwards no
		// take file exists and save stays disabled.
		recStart.performClick();
		recStart.performClick();
		assertFalse(take.exists());
		assertFalse(record.get().findViewById(R.id.rec_save).isEnabled());

		recStart.performClick();
		write(take, "take");
		recStart.performClick();
		// With the destination folder removed, save fails. The screen stays open, the result stays
		// RESULT_CANCELED and the take is kept in .temp.
		delete(new File(local, "Memos"));
		record.get().findViewById(R.id.rec_save).performClick();
		assertFalse(record.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(record.get()).getResultCode());
		assertEquals("take", read(take));

		// With .temp gone, a new start leaves exit enabled and the status shows re_recording.
		delete(take.getParentFile());
		recStart.performClick();
		assertTrue(record.get().findViewById(R.id.rec_exit).isEnabled());
		assertEquals(string(R.string.re_recording),
				((TextView) record.get().findViewById(R.id.rec_status)).getText().toString());

		take.getParentFile().mkdirs();
		recStart.performClick();
		// Destroys the activity while it is recording. The assert then checks that the static
		// Record.handler holds no uptime callback.
		record.pause().stop().destroy();
		assertFalse(Record.handler.hasCallbacks(record.get().uptime));
	}
}
