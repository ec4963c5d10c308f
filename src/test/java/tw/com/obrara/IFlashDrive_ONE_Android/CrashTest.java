/*
 * Checks the crash handler MenuActivity installs. An uncaught exception writes one report file
 * holding the thread name and the exception. The next start empties the reports folder and logs
 * the report's name under the "Crashlytics" tag.
 */
package tw.com.obrara.IFlashDrive_ONE_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Crash reports are written on a crash and handed on at the next start. */
public class CrashTest extends AppTest {

	@Test
	public void crashIsReportedAndHandedOnAtNextStart() throws Exception {
		start();
		File files = menu.getFilesDir();
		// After a normal start, no initialization_marker is left in the files folder.
		assertFalse(new File(files, "initialization_marker").exists());
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertEquals("com.crashlytics.android.E", handler.getClass().getName());

		handler.uncaughtException(new Thread("worker"), new IllegalStateException("boom"));
		File[] reports = new File(files, "reports").listFiles();
		assertEquals(1, reports.length);
		String report = read(reports[0]);
		assertTrue(report, report.contains("worker") && report.contains("IllegalStateException: boom"));

		controller.pause().stop().destroy();
		// reports[0] still holds the file name after the file is deleted, so the log can be
		// matched against it.
		start();
		assertEquals(0, new File(files, "reports").listFiles().length);
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics"))
			logged |= item.msg.contains(reports[0].getName());
		assertTrue(logged);
	}
}
