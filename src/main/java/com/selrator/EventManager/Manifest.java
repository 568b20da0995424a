/*
 * Holds the name of the app's cloud-to-device message permission as a string constant.
 */
package com.selrator.EventManager;

public final class Manifest {
   public static final class permission {
      public static final String C2D_MESSAGE = "com.selrator.EventManager.permission.C2D_MESSAGE";
   }

}
