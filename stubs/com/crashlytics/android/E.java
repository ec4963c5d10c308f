// Stand-in for the Crashlytics SDK (not served; no service reachable): reports stay in files.
package com.crashlytics.android;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Unlike the real Crashlytics SDK, which uploads stored crash reports to its service, a() here
 * only writes each report that sendCheck approves to the Android log and then deletes the file.
 */
final class E
	implements Thread.UncaughtExceptionHandler
{
	final AtomicBoolean l = new AtomicBoolean();
	final Thread.UncaughtExceptionHandler previous;
	private final File reports;
	private final D sendCheck;

	E(File reports, D sendCheck, Thread.UncaughtExceptionHandler previous)
	{
		this.reports = reports;
		this.sendCheck = sendCheck;
		this.previous = previous;
		reports.mkdirs();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		new V(this, new Date(), thread, ex).run();
		if (previous != null)
			previous.uncaughtException(thread, ex);
	}

	/** No service: a report sendCheck lets go is logged and removed. */
	void a(File[] reports)
	{
		for (File f : reports)
		{
			if (!Boolean.TRUE.equals(sendCheck.a(new au(f))))
				continue;
			try
			{
				byte[] b = new byte[(int) f.length()];
				RandomAccessFile in = new RandomAccessFile(f, "r");
				in.readFully(b);
				in.close();
				aB.a("Crash report " + f.getName() + " (not sent):\n" + new String(b), null);
			}
			catch (Exception x)
			{
				aB.a("Problem reading crash report " + f.getName(), x);
			}
			f.delete();
		}
	}

	static void access$2600(E e, Date date, Thread thread, Throwable ex) throws Exception
	{
		e.reports.mkdirs();
		PrintWriter w = new PrintWriter(new FileWriter(new File(e.reports, "crash-" + date.getTime() + ".txt")));
		w.println(date);
		w.println(thread.getName());
		ex.printStackTrace(w);
		w.close();
	}

	static File[] access$2800(E e, FilenameFilter filter)
	{
		return e.reports.listFiles(filter);
	}

	static void access$3000(E e, Date date, Thread thread, Throwable ex)
	{
		try
		{
			new T(e, date, thread, ex).call();
		}
		catch (Exception x)
		{
			aB.a("Problem writing crash report.", x);
		}
	}
}
