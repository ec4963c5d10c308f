/*
 * Implements a from D: it returns Boolean true, unless the context is an Activity and
 * crashlytics.m() is true. In that case it returns what Crashlytics.access$2700 gives for that
 * Activity and report.d().
 */
package com.crashlytics.android;

import android.app.Activity;
import android.content.Context;

final class t
  implements D
{
  private Crashlytics crashlytics;
  private Context context;

  t(Crashlytics crashlytics, Context context)
  {
    this.crashlytics = crashlytics;
    this.context = context;
  }

  @Override
  public final Object a(au report)
  {
    Object result = Boolean.valueOf(true);
    if (((this.context instanceof Activity)) && (this.crashlytics.m()))
      result = Crashlytics.access$2700(this.crashlytics, (Activity)this.context, report.d());
    return result;
  }
}
