package com.crashlytics.android;

import java.util.Date;

final class V
  implements Runnable
{
  private E d;
  private Date a;
  private Thread b;
  private Throwable c;

  V(E controller, Date date, Thread thread, Throwable throwable)
  {
    this.d = controller;
    this.a = date;
    this.b = thread;
    this.c = throwable;
  }

  @Override
  public final void run()
  {
    // Does nothing if the controller's l flag is already set when this runs.
    if (!this.d.l.get())
      E.access$3000(this.d, this.a, this.b, this.c);
  }
}
