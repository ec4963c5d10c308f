package com.crashlytics.android;

final class K
  implements Runnable
{
  private E a;

  /**
   * Holds a controller; run() hands it a value computed from that same controller.
   */
  K(E controller)
  {
    this.a = controller;
  }

  @Override
  public final void run()
  {
    this.a.a(E.access$2800(this.a, n.a));
  }
}
