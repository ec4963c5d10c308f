/*
 * Runs as a task that wraps a Crashlytics initialization step in an on-disk marker file and two
 * latches. It creates the marker and releases markerLatch first, even if creating the file fails.
 * It then runs the step and releases initLatch whatever the outcome.
 */
package com.crashlytics.android;

import android.content.Context;

import java.io.File;
import java.util.concurrent.CountDownLatch;

final class A
  implements Runnable
{
  private Crashlytics crashlytics;
  private File markerFile;
  private CountDownLatch markerLatch;
  private Context context;
  private float delay;
  private CountDownLatch initLatch;

  A(Crashlytics crashlytics, File markerFile, CountDownLatch markerLatch, Context context, float delay, CountDownLatch initLatch)
  {
    this.crashlytics = crashlytics;
    this.markerFile = markerFile;
    this.markerLatch = markerLatch;
    this.context = context;
    this.delay = delay;
    this.initLatch = initLatch;
  }

  @Override
  public final void run()
  {
    try
    {
      this.markerFile.createNewFile();
    }
    catch (Exception e)
    {
      aB.a("Problem encountered creating Crashlytics initialization marker.", e);
    }
    finally
    {
      this.markerLatch.countDown();
    }
    try
    {
      Crashlytics.access$2600(this.crashlytics, this.context, this.delay);
      // The marker is deleted only when the call above returns normally, so a file left on disk
      // means the step threw or never finished.
      this.markerFile.delete();
    }
    catch (Exception e)
    {
      aB.a("Problem encountered during Crashlytics initialization.", e);
      return;
    }
    finally
    {
      this.initLatch.countDown();
    }
  }
}
