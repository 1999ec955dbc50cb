package hiss.design.shootthemoon;

public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String GOOGLE_ANALYTICS_KEY = "UA-00000000-0";
  public final static String BASE_SERVER_URL = "http://magazine-server.example";
}
