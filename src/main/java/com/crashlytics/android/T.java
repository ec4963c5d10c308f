/*
 * Callable that holds a date, thread and throwable and, when called, passes them with the
 * controller to E.access$2600. It returns null, so a caller learns only completion or the thrown
 * exception.
 */
package com.crashlytics.android;

import java.util.Date;
import java.util.concurrent.Callable;

final class T
  implements Callable
{
  private E controller;
  private Date date;
  private Thread thread;
  private Throwable throwable;

  T(E controller, Date date, Thread thread, Throwable throwable)
  {
    this.controller = controller;
    this.date = date;
    this.thread = thread;
    this.throwable = throwable;
  }

  @Override
  public final Object call() throws Exception
  {
    E.access$2600(this.controller, this.date, this.thread, this.throwable);
    return null;
  }
}
