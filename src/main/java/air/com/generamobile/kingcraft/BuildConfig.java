package air.com.generamobile.kingcraft;

public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "air.com.generamobile.kingcraft";
  public final static String BUILD_TYPE = "release";
  public final static String VERSION_NAME = "2.0.187";
  public final static int VERSION_CODE = 271000187;
}
