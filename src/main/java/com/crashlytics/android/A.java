package com.crashlytics.android;

import android.content.Context;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Runs initialization on whatever thread executes it. Two latches let one waiter resume once the
 * marker exists and another once initialization ends.
 */
final class A
  implements Runnable
{
  private Crashlytics f;
  private File a;
  private CountDownLatch b;
  private Context c;
  private float d;
  private CountDownLatch e;

  A(Crashlytics crashlytics, File markerFile, CountDownLatch markerLatch, Context context, float delay, CountDownLatch initLatch)
  {
    this.f = crashlytics;
    this.a = markerFile;
    this.b = markerLatch;
    this.c = context;
    this.d = delay;
    this.e = initLatch;
  }

  @Override
  public final void run()
  {
    try
    {
      this.a.createNewFile();
    }
    catch (Exception e)
    {
      aB.a("Problem encountered creating Crashlytics initialization marker.", e);
    }
    finally
    {
      // Counted down in finally, so the first waiter is released even if creating the marker
      // fails.
      this.b.countDown();
    }
    try
    {
      Crashlytics.access$2600(this.f, this.c, this.d);
      // Reached only when the call above returns normally, so a failed initialization leaves the
      // marker file behind.
      this.a.delete();
    }
    catch (Exception e)
    {
      aB.a("Problem encountered during Crashlytics initialization.", e);
      return;
    }
    finally
    {
      // Runs on success and on failure alike, including after the early return.
      this.e.countDown();
    }
  }
}
