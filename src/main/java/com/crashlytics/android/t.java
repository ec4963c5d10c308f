package com.crashlytics.android;

import android.app.Activity;
import android.content.Context;

final class t
  implements D
{
  private Crashlytics b;
  private Context a;

  t(Crashlytics crashlytics, Context context)
  {
    this.b = crashlytics;
    this.a = context;
  }

  /**
   * Returns true unless the context is an Activity and m() is true; then the result comes from the
   * Activity-based call.
   */
  @Override
  public final Object a(au report)
  {
    Object result = Boolean.valueOf(true);
    if (((this.a instanceof Activity)) && (this.b.m()))
      result = Crashlytics.access$2700(this.b, (Activity)this.a, report.d());
    return result;
  }
}
