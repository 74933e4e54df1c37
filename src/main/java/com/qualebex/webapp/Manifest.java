/*
 * Exposes one custom permission name as a string constant.
 */
package com.qualebex.webapp;

public final class Manifest {
  public static final class permission {
    public static final String webapp="getui.permission.GetuiService.com.qualebex.webapp";
  }
}
