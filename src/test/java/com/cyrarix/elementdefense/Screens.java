/*
 * Renders a view tree into an ARGB bitmap and writes it as a PNG under target/screens, relative to
 * the working directory. texts walks the decor view depth first and keeps the non-empty texts of
 * visible views in tree order.
 */
package com.cyrarix.elementdefense;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Test helper: a PNG of an activity's window, and the texts its visible views show. */
public class Screens {

   public static File save(Activity activity, String name) throws Exception {
      return save(activity.getWindow().getDecorView(), name);
   }

   public static File save(View root, String name) throws Exception {
      // The view must already be laid out, since a zero width or height makes createBitmap throw
      // IllegalArgumentException.
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      return save(bitmap, name);
   }

   public static File save(Bitmap bitmap, String name) throws Exception {
      // Saving under the same name overwrites the earlier file.
      File file = new File("target/screens/" + name + ".png");
      file.getParentFile().mkdirs();
      try (FileOutputStream out = new FileOutputStream(file)) {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      return file;
   }

   public static List<String> texts(Activity activity) {
      List<String> texts = new ArrayList<>();
      collect(activity.getWindow().getDecorView(), texts);
      return texts;
   }

   private static void collect(View view, List<String> texts) {
      // An invisible or gone parent hides its whole subtree, so its children are skipped too.
      if (view.getVisibility() != View.VISIBLE) {
         return;
      }
      // Buttons and check boxes extend TextView, so their labels are collected as well.
      if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
         texts.add(((TextView) view).getText().toString());
      }
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
         }
      }
   }
}
