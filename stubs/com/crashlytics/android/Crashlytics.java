// Stand-in for the Crashlytics SDK (not served; no service reachable): reports stay in files.
package com.crashlytics.android;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class Crashlytics
{
	private E handler;

	/** Runs A (marker, initialisation) then K (stored reports) before returning. */
	public static void start(Context context)
	{
		Crashlytics c = new Crashlytics();
		new A(c, new File(context.getFilesDir(), "initialization_marker"), new CountDownLatch(1), context, 1f, new CountDownLatch(1)).run();
		new K(c.handler).run();
	}

	static void access$2600(Crashlytics c, Context context, float delay)
	{
		Thread.UncaughtExceptionHandler p = Thread.getDefaultUncaughtExceptionHandler();
		if (p instanceof E)
			p = ((E) p).previous;
		c.handler = new E(new File(context.getFilesDir(), "reports"), new t(c, context), p);
		Thread.setDefaultUncaughtExceptionHandler(c.handler);
	}

	static Object access$2700(Crashlytics c, Activity activity, File report)
	{
		return Boolean.TRUE;
	}

	boolean m()
	{
		return false;
	}
}
