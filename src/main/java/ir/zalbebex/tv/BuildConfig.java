package ir.zalbebex.tv;

/** Compile-time constants. */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ir.zalbebex.tv";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "2.8";
  public static final String API_BASE = "https://media-site.example/v1";
  public static final String MARKET = "direct";
  public static final String SITE_BASE = "https://media-site.example";
}
