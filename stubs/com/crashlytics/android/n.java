// Stand-in for the Crashlytics SDK (not served; no service reachable): reports stay in files.
package com.crashlytics.android;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts stored crash reports. */
final class n
	implements FilenameFilter
{
	static final n a = new n();

	@Override
	public boolean accept(File dir, String name)
	{
		return name.endsWith(".txt");
	}
}
