/*
 * Holds the bridge permission name as a string constant.
 */
package cn.lorvebex.obstructivesleepapneaadult;

public final class Manifest {
  public static final class permission {
    public static final String bridge = "cn.lorvebex.obstructivesleepapneaadult.andpermission.bridge";
  }
}
