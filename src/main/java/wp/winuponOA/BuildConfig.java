package wp.winuponOA;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "wp.winuponOA";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.0.6";
  public static final int VERSION_CODE = 606;
}
