/*
 * Holds the app's custom permission name as a string constant.
 */
package pl.quanenex.kubus1;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="pl.quanenex.kubus1.permission.C2D_MESSAGE";
  }
}
