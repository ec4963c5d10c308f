/*
 * Drives locking through MenuActivity. Files are selected in LOCK_TYPE mode, then the first bottom
 * button locks them and the last unlocks them, each after a code is typed into a dialog. A locked
 * file gets a .lock ending and changed bytes, and the same code brings back name and bytes, while
 * wrong codes and mixed selections must change nothing.
 */
package tw.com.obrara.IFlashDrive_ONE_Android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tw.com.obrara.IFlashDrive_ONE_Android.tool.MenuTypeChange;

/** Locking and unlocking files with a code. */
public class LockTest extends AppTest {

	private File a, b;

	/**
	 * The files are written before start() so that the first listing already holds them.
	 */
	private void files() throws Exception {
		a = write(new File(local, "a.txt"), "alpha");
		b = write(new File(local, "b.bin"), "bravo");
		start();
	}

	/** Types the code (and its confirmation) into the dialog on screen and presses OK. */
	private void enter(String code, String confirm) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText password = (EditText) dialog.findViewById(R.id.password);
		// The lock dialog has a code field and a confirmation field, but the unlock dialog has no
		// field with that id. For unlocking, its content view itself is taken as the single code
		// field, and confirm goes unused.
		if (password != null) {
			password.setText(code);
			((EditText) dialog.findViewById(R.id.checkpassword)).setText(confirm);
		} else {
			((EditText) org.robolectric.Shadows.shadowOf(dialog).getView()).setText(code);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the OK press run before the caller checks files or messages.
		idle();
	}

	@Test
	public void lockAndUnlockWithTheCode() throws Exception {
		files();
		select(MenuTypeChange.LOCK_TYPE, "a.txt", "b.bin");
		assertEquals(MenuTypeChange.LOCK_TYPE, MenuActivity.NOW_TYPE);
		click(R.id.btm_FirstBtn);
		enter("1234", "1234");
		File lockedA = new File(local, "a.txt.lock");
		assertFalse(a.exists());
		// The locked file's bytes differ from the original, so locking does more than rename.
		assertFalse(Arrays.equals("alpha".getBytes(), Files.readAllBytes(lockedA.toPath())));
		assertEquals(Arrays.asList("a.txt.lock", "b.bin.lock"), rows());
		assertEquals(R.drawable.locked_folder, MenuActivity.list.get(0).get("img"));
		// After a lock the menu falls back to DATA_TYPE, which is why the files are selected again
		// in LOCK_TYPE before unlocking.
		assertEquals(MenuTypeChange.DATA_TYPE, MenuActivity.NOW_TYPE);

		select(MenuTypeChange.LOCK_TYPE, "a.txt.lock", "b.bin.lock");
		click(R.id.btm_LastBtn);
		enter("1234", null);
		assertArrayEquals("alpha".getBytes(), Files.readAllBytes(a.toPath()));
		assertEquals("bravo", read(b));
		assertEquals(Arrays.asList("a.txt", "b.bin"), rows());
	}

	@Test
	public void wrongCodesAndSelectionsChangeNothing() throws Exception {
		files();
		select(MenuTypeChange.LOCK_TYPE, "a.txt");
		click(R.id.btm_LastBtn);
		// Unlocking a file that is not locked is refused with a message. The selection stays, so
		// the lock button below acts on a.txt.
		assertEquals(string(R.string.selectonlylockedfile), dialogMessage());
		click(R.id.btm_FirstBtn);
		enter("1234", "4321");
		assertEquals(string(R.string.lockcodemismatch), dialogMessage());
		assertTrue(a.exists());

		click(R.id.btm_FirstBtn);
		enter("1234", "1234");
		// A selection that mixes a locked and an unlocked file is refused by the lock button.
		select(MenuTypeChange.LOCK_TYPE, "a.txt.lock", "b.bin");
		click(R.id.btm_FirstBtn);
		assertEquals(string(R.string.selectonlyunlockedfile), dialogMessage());
		click(R.id.top_Right_Btn);
		select(MenuTypeChange.LOCK_TYPE, "a.txt.lock");
		click(R.id.btm_LastBtn);
		enter("9999", null);
		assertEquals(string(R.string.FileUnlockErrDesc), dialogMessage());
		// A wrong unlock code restores nothing and keeps the locked file.
		assertFalse(a.exists());
		assertTrue(new File(local, "a.txt.lock").exists());
	}
}
