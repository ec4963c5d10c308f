// Stand-in for the Crashlytics SDK (not served; no service reachable): reports stay in files.
package com.crashlytics.android;

import java.io.File;

/** A stored report file. */
final class au
{
	private final File file;

	au(File file)
	{
		this.file = file;
	}

	File d()
	{
		return file;
	}
}
