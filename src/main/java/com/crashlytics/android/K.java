/*
 * Runnable that hands controller.a the result of E.access$2800(controller, n.a).
 */
package com.crashlytics.android;

final class K
  implements Runnable
{
  private E controller;

  K(E controller)
  {
    this.controller = controller;
  }

  @Override
  public final void run()
  {
    this.controller.a(E.access$2800(this.controller, n.a));
  }
}
