/*
 * Exposes one permission name string as Manifest.permission.C2D_MESSAGE for code that refers to
 * it.
 */
package com.fentetro.nastarecipe;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.recipe.thuringian.permission.C2D_MESSAGE";
  }
}
