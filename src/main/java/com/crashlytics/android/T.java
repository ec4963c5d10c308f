package com.crashlytics.android;

import java.util.Date;
import java.util.concurrent.Callable;

final class T
  implements Callable
{
  private E d;
  private Date a;
  private Thread b;
  private Throwable c;

  T(E controller, Date date, Thread thread, Throwable throwable)
  {
    this.d = controller;
    this.a = date;
    this.b = thread;
    this.c = throwable;
  }

  /**
   * Always returns null, so callers learn only completion or the exception thrown.
   */
  @Override
  public final Object call() throws Exception
  {
    E.access$2600(this.d, this.a, this.b, this.c);
    return null;
  }
}
