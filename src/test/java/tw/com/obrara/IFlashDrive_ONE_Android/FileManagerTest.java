/*
 * Checks FileManager's MIME lookup and its folder move and delete between AppTest's local and
 * drive folders.
 */
package tw.com.obrara.IFlashDrive_ONE_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import tw.com.obrara.IFlashDrive_ONE_Android.tool.FileManager;

/** The rules that opening, the audio list, moving and deleting rest on. */
public class FileManagerTest extends AppTest {

	@Test
	public void typesByExtension() {
		FileManager manager = new FileManager();
		// The extension is matched without regard to case, so upper-case .MP3 still gives
		// audio/mpeg.
		assertEquals("audio/mpeg", manager.getMIMEType(new File("/x/SONG.MP3")));
		// A dot in a parent folder's name does not count as an extension, so a file name without
		// one gives the wildcard type.
		assertEquals("*/*", manager.getMIMEType(new File("/x.y/README")));
		// The .lock ending of a locked file is not a known type, so it gets the wildcard too.
		assertEquals("*/*", manager.getMIMEType(new File("/x/a.lock")));
	}

	@Test
	public void moveAndDeleteFolders() throws Exception {
		FileManager manager = new FileManager();
		write(new File(local, "from/inner/a.txt"), "alpha");
		// The whole tree moves, nested file included, and nothing is left at the source.
		manager.fileMove(new File(local, "from"), new File(drive, "to"));
		assertFalse(new File(local, "from").exists());
		assertEquals("alpha", read(new File(drive, "to/inner/a.txt")));
		manager.fileDelete(new File(drive, "to").getPath());
		assertFalse(new File(drive, "to").exists());
		// Deleting a folder stops at that folder, so its parent, the drive, remains.
		assertTrue(drive.exists());
	}
}
