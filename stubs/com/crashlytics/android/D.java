// Stand-in for the Crashlytics SDK (not served; no service reachable): reports stay in files.
package com.crashlytics.android;

/** Answers whether to send a stored report (Boolean.TRUE: let it go). */
interface D
{
	Object a(au report);
}
