package app.meldarix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "direct";
  public static final String APPLICATION_ID = "app.meldarix";
  public static final int VERSION_CODE = 261206123;
  public static final String VERSION_NAME = "1.1.0-direct";
  /** The backend; the JVM property meldarix.api (set by runs and tests) points it elsewhere. */
  public static final String API_BASE_URL = setting("meldarix.api", "https://app.service.example/api/");
  public static final String LEGAL_SITE_URL = "https://service.example";
  public static final boolean STORE_FIXTURES = false;
  public static final boolean SOCIAL_SIGN_IN = true;
  public static final String GOOGLE_SERVER_CLIENT_ID = "YOUR_GOOGLE_SERVER_CLIENT_ID";
  public static final String APPLE_SERVICES_ID = "YOUR_APPLE_SERVICES_ID";

  private static String setting(String property, String fallback) {
    String value = System.getProperty(property);
    return value == null || value.isEmpty() ? fallback : value;
  }
}
