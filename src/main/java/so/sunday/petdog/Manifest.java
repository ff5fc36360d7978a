/*
 * Holds the full name of the app's JPUSH_MESSAGE permission as a string constant.
 */
package so.sunday.petdog;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="so.sunday.petdog.permission.JPUSH_MESSAGE";
  }
}
