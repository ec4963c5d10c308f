/*
 * Runnable that holds a date, thread and throwable and passes them with the controller to
 * E.access$3000, but only if controller.l.get() returns false when it runs.
 */
package com.crashlytics.android;

import java.util.Date;

final class V
  implements Runnable
{
  private E controller;
  private Date date;
  private Thread thread;
  private Throwable throwable;

  V(E controller, Date date, Thread thread, Throwable throwable)
  {
    this.controller = controller;
    this.date = date;
    this.thread = thread;
    this.throwable = throwable;
  }

  @Override
  public final void run()
  {
    if (!this.controller.l.get())
      E.access$3000(this.controller, this.date, this.thread, this.throwable);
  }
}
