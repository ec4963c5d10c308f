/*
 * Base for the app tests. Each test gets fresh local and drive folders under /storage,
 * MenuActivity's static state is reset, and helpers start MenuActivity past its splash, tap rows,
 * press buttons and hand back activity results. One DropboxServer per test class serves a
 * temporary folder on loopback, and its address goes into the "dropbox.server" system property.
 * Every helper idles the main looper after acting, so posted work has run before the asserts.
 */
package tw.com.obrara.IFlashDrive_ONE_Android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import dropboxserver.DropboxServer;
import tw.com.obrara.IFlashDrive_ONE_Android.tool.MenuTypeChange;

/**
 * Harness for the tests: local storage and the drive as folders under /storage (as on a device),
 * the Dropbox stand-in server on loopback, and MenuActivity started as the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static DropboxServer server;
	protected static File dropbox;
	protected File local, drive;
	protected ActivityController<MenuActivity> controller;
	protected MenuActivity menu;

	@BeforeClass
	public static void startServer() throws Exception {
		dropbox = Files.createTempDirectory("dropbox").toFile();
		// Port 0 lets the system pick a free port; getPort gives the one actually bound.
		server = new DropboxServer(dropbox, 0);
		server.start();
		// System properties are JVM-wide, so a test that changes this one restores it, as
		// DropboxTest does in a finally block.
		System.setProperty("dropbox.server", "127.0.0.1:" + server.getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		delete(dropbox);
	}

	@Before
	public void storage() {
		// The random id keeps each test's folders apart from files left by any earlier test.
		String id = UUID.randomUUID().toString();
		local = new File("/storage/test-" + id);
		drive = new File("/storage/drive-" + id);
		local.mkdirs();
		drive.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(local.toPath());
		// These statics outlive any one activity instance, so they are reset before every test.
		MenuActivity.MOUNTED = false;
		MenuActivity.EXTERNAL_PATH = "";
		MenuActivity.selectList.clear();
	}

	@After
	public void cleanUp() {
		delete(local);
		delete(drive);
	}

	protected static void delete(File file) {
		// listFiles is null for a plain file or a missing path, so the recursion stops there and
		// file.delete removes the leaf. The results of delete are ignored.
		File[] files = file.listFiles();
		if (files != null)
			for (File child : files)
				delete(child);
		file.delete();
	}

	protected static File write(File file, String text) throws Exception {
		// Parent folders are made first, so callers can write into folders that don't exist yet;
		// the file is returned for chaining.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	protected static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** Starts MenuActivity and lets the splash finish. */
	protected MenuActivity start() {
		controller = Robolectric.buildActivity(MenuActivity.class).setup();
		menu = controller.get();
		// The first started activity is the splash; answering it with RESULT_OK lets MenuActivity
		// show its home rows.
		Intent logo = shadowOf(menu).getNextStartedActivity();
		shadowOf(menu).receiveResult(logo, Activity.RESULT_OK, new Intent());
		idle();
		return menu;
	}

	protected static void idle() {
		// Runs everything posted to the main looper, including delayed tasks that fall due within
		// two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	protected void mount() {
		menu.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(drive)));
		idle();
	}

	protected void tap(int position) {
		ListView listView = (ListView) menu.findViewById(R.id.menu_ListView);
		// The shadow needs populated rows before performItemClick can click a position.
		shadowOf(listView).populateItems();
		shadowOf(listView).performItemClick(position);
		idle();
	}

	protected void tap(String text) {
		// A name that isn't shown gives index -1.
		tap(rows().indexOf(text));
	}

	protected void click(int id) {
		menu.findViewById(id).performClick();
		idle();
	}

	protected String text(int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	/** The texts of MenuActivity's rows. */
	protected static List<String> rows() {
		List<String> texts = new ArrayList<String>();
		// Reads the static MenuActivity.list, so the result reflects the last listing built by any
		// instance.
		for (HashMap<String, Object> row : MenuActivity.list)
			texts.add(row.get("text").toString());
		return texts;
	}

	/** Enters local storage (from home) and taps the named rows in edit or lock mode. */
	protected void select(int type, String... names) {
		// From home, row 2 enters local storage first. EDIT_TYPE then presses top-right, and any
		// other type presses bottom-right.
		if (MenuActivity.NOW_TYPE == MenuTypeChange.MENU_TYPE)
			tap(2);
		click(type == MenuTypeChange.EDIT_TYPE ? R.id.top_Right_Btn : R.id.btm_Right_btn);
		for (String name : names)
			tap(name);
	}

	protected Intent started() {
		// Each call takes the next started intent off the queue, so a second call returns the
		// following intent, or null.
		return shadowOf(menu).getNextStartedActivity();
	}

	/** Hands a result back for the screen MenuActivity started last. */
	protected void result(Intent started, int code, Intent data) {
		shadowOf(menu).receiveResult(started, code, data);
		idle();
	}

	protected static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	protected static String string(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}
}
