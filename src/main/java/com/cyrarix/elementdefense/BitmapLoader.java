/*
 * Looks up a drawable's resource id by name in this app's own package and decodes it with
 * BitmapFactory, failing with an exception instead of handing back a missing bitmap.
 */
package com.cyrarix.elementdefense;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a drawable of this app by its resource name, at the size the resources give it.
 */
public class BitmapLoader {

   /**
    * Throws when no drawable has this name.
    */
   public static Bitmap load(String name, Context context) {
      int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
      // getIdentifier returns 0 for a name that matches no drawable.
      if (id == 0) {
         throw new IllegalArgumentException("Resource " + name + " was not found");
      }
      return BitmapFactory.decodeResource(context.getResources(), id);
   }

   /**
    * Same result and same exception as load.
    */
   public static Bitmap loadBitmap(String name, Context context) {
      return load(name, context);
   }
}
