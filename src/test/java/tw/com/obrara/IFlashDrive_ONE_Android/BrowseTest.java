/*
 * Checks MenuActivity's listing of local storage: which names show and in what order, each row's
 * icon, size and date, and moving between folders with the top-left button and the back key. It
 * also checks the hidden-files setting and which activity each kind of file opens.
 */
package tw.com.obrara.IFlashDrive_ONE_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tw.com.obrara.IFlashDrive_ONE_Android.tool.MenuTypeChange;

/** Browsing folders and opening files. */
public class BrowseTest extends AppTest {

	@Test
	public void listsEntersAndLeavesFolders() throws Exception {
		new File(local, "Sub/Inner").mkdirs();
		write(new File(local, "b.mp3"), "music");
		write(new File(local, "a.jpg"), "picture");
		write(new File(local, ".hidden"), "secret");
		start();
		tap(string(R.string.local_storage));
		assertEquals(MenuTypeChange.DATA_TYPE, MenuActivity.NOW_TYPE);
		// The dot file is left out, and the folder comes before the files.
		assertEquals(Arrays.asList("Sub", "a.jpg", "b.mp3"), rows());
		assertEquals(string(R.string.local_storage), text(R.id.menu_Title));
		assertEquals(string(R.string.home), text(R.id.top_Left_Btn));

		HashMap<String, Object> mp3 = MenuActivity.list.get(2);
		assertEquals(R.drawable.music, mp3.get("img"));
		// "music" is 5 bytes, and the row shows 5/1024 KB rounded to two decimals, "0.00 KB".
		assertEquals(5L, mp3.get("fileSize"));
		// A picture row carries its own path as img, while other kinds carry a drawable id.
		assertEquals(new File(local, "a.jpg").getPath(), MenuActivity.list.get(1).get("img"));
		ListView listView = (ListView) menu.findViewById(R.id.menu_ListView);
		View row = listView.getAdapter().getView(2, null, listView);
		assertEquals("0.00 KB", ((TextView) row.findViewById(R.id.size)).getText().toString());
		assertEquals(new java.text.SimpleDateFormat("yyyy/MM/dd a hh:mm:ss").format(new File(local, "b.mp3").lastModified()),
				((TextView) row.findViewById(R.id.dateTime)).getText().toString());
		// Folder rows hide the size.
		assertEquals(View.GONE, listView.getAdapter().getView(0, null, listView).findViewById(R.id.size).getVisibility());

		tap("Sub");
		assertEquals(Arrays.asList("Inner"), rows());
		assertEquals("Sub", text(R.id.menu_Title));
		// The top-left button names the parent: local storage while inside Sub, and Sub while
		// inside Inner.
		assertEquals(string(R.string.local_storage), text(R.id.top_Left_Btn));
		tap("Inner");
		assertEquals("Sub", text(R.id.top_Left_Btn));

		// Top-left goes up from Inner to Sub, and the back key then goes up to local storage's
		// three rows.
		click(R.id.top_Left_Btn);
		assertEquals(Arrays.asList("Inner"), rows());
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idle();
		assertEquals(3, rows().size());
		// From local storage, top-left returns home, which has four rows.
		click(R.id.top_Left_Btn);
		assertEquals(MenuTypeChange.MENU_TYPE, MenuActivity.NOW_TYPE);
		assertEquals(4, rows().size());
	}

	@Test
	public void hiddenFilesShowWhenSettingIsOn() throws Exception {
		write(new File(local, ".hidden"), "secret");
		// The setting is written before start, so MenuActivity already finds it when it lists
		// local storage.
		RuntimeEnvironment.getApplication().getSharedPreferences("PREF_DATA", 0).edit()
				.putBoolean("SHOWALLFILE", true).commit();
		start();
		tap(2);
		assertTrue(rows().contains(".hidden"));
	}

	@Test
	public void filesOpenByTheirKind() throws Exception {
		write(new File(local, "b.mp3"), "music");
		write(new File(local, "c.mp4"), "video");
		write(new File(local, "d.txt"), "text");
		start();
		tap(2);
		tap("b.mp3");
		Intent audio = started();
		// Audio goes to AudioPlay and mp4 to mp4play, each with the path in "URL". Other kinds go
		// out as ACTION_VIEW with a MIME type and a file URI.
		assertEquals(AudioPlay.class.getName(), audio.getComponent().getClassName());
		assertEquals(new File(local, "b.mp3").getPath(), audio.getStringExtra("URL"));
		tap("c.mp4");
		Intent video = started();
		assertEquals(mp4play.class.getName(), video.getComponent().getClassName());
		assertEquals(new File(local, "c.mp4").getPath(), video.getStringExtra("URL"));
		tap("d.txt");
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals(new File(local, "d.txt").getPath(), view.getData().getPath());
	}
}
