package tw.com.obrara.IFlashDrive_ONE_Android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
