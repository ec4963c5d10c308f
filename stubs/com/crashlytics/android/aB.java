// Stand-in for the Crashlytics SDK (not served; no service reachable): reports stay in files.
package com.crashlytics.android;

import android.util.Log;

final class aB
{
	static void a(String msg, Throwable t)
	{
		Log.e("Crashlytics", msg, t);
	}
}
