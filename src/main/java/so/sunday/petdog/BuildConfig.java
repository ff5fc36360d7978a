package so.sunday.petdog;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
