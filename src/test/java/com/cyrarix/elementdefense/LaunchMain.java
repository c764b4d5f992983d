/*
 * Asks the package manager for the launch intent, loads the named activity class and runs it up to
 * resumed and visible through Robolectric's setup. It then gives the activity window focus and
 * drains the main looper before capturing the screen and its texts.
 */
package com.cyrarix.elementdefense;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program the way Android does: the launcher activity of the manifest, on an 800x480
 * hdpi landscape screen (533x320 dp, which Robolectric makes 799x480 px). Writes
 * target/screens/start.png and prints the texts on the screen. Run it with the README's start
 * command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchMain {

   @Test
   public void start() throws Exception {
      Context context = RuntimeEnvironment.getApplication();
      Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      // asSubclass throws ClassCastException if the launcher class is not an Activity.
      Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
      Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
      // Focus must be given by hand here, and anything posted in response runs only when the main
      // looper is idled next.
      activity.onWindowFocusChanged(true);
      shadowOf(Looper.getMainLooper()).idle();
      // The printed path is absolute, so the PNG can be found whatever the working directory was.
      System.out.println("Screen: " + Screens.save(activity, "start").getAbsolutePath());
      for (String text : Screens.texts(activity)) {
         System.out.println("  " + text);
      }
   }
}
