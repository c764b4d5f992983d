/*
 * Holds process-wide state: the layout type and package name copied from the menu activity, and a
 * licensed flag that the license callback sets.
 */
package com.cyrarix.elementdefense;

import android.app.Application;

public class ElementDefenseApplication extends Application {
   public int     layoutType;
   public String  packageName;
   public boolean licensed;

   public static boolean isLayoutOne(int value) {
      return value == 1;
   }

   public ElementDefenseApplication() {
   }

   public void initFromActivity(ElementDefenseBaseActivity activity) {
      layoutType = activity.getLayoutType();
      packageName = activity.getPackageName();
   }

   public boolean hasLayoutOne() {
      return isLayoutOne(layoutType);
   }
}
