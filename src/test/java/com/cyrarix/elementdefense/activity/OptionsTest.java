/*
 * Changes every option through the checkboxes and real touch events, then destroys the activity
 * and checks both the stored preferences and a fresh options screen. Volumes are progress 0 to 10
 * on the bars and fractions in preferences, so progress 3 is stored as 0.3 and shown again as 3.
 */
package com.cyrarix.elementdefense.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrarix.elementdefense.Screens;
import com.cyrarix.elementdefense.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The options screen stores its values when left and shows them again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsTest {

   /** A touch that goes down at downFraction of the bar, moves to fraction and is lifted there. */
   private static void slide(SeekBar bar, float downFraction, float fraction) {
      // Touch points lie along the track inside the padding, at half height, so the bar must
      // already be laid out.
      float y = bar.getHeight() / 2f;
      float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
      long now = SystemClock.uptimeMillis();
      // The down event places the thumb at downFraction, and the move and up events carry it to
      // fraction.
      bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + downFraction * width, y, 0));
      bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bar.getPaddingLeft() + fraction * width, y, 0));
      bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getPaddingLeft() + fraction * width, y, 0));
   }

   @Test
   public void valuesAreStoredWhenLeavingAndShownOnReturn() throws Exception {
      ActivityController<OptionsActivity> controller = Robolectric.buildActivity(OptionsActivity.class).setup();
      OptionsActivity options = controller.get();
      Screens.save(options, "options");
      assertEquals("Element Defense Lite ( v1.0 )", ((TextView) options.findViewById(R.id.Options_VersionName)).getText().toString());
      SeekBar fx = options.findViewById(R.id.Options_FxSoundSeekBar);
      SeekBar music = options.findViewById(R.id.Options_MusicSeekBar);
      assertEquals(10, fx.getMax());
      // With no stored options, the bars start at 6 and 4.
      assertEquals(6, fx.getProgress());
      assertEquals(4, music.getProgress());

      ((CheckBox) options.findViewById(R.id.Options_EnableAudioCheckBox)).setChecked(false);
      ((CheckBox) options.findViewById(R.id.Options_RandomElementalsCheckBox)).setChecked(true);
      // FX goes down at the middle and is released at 0.3 of the track, giving progress 3.
      slide(fx, 0.5f, 0.3f);
      // Music is taken to the end, 10, so the tap that follows has to move it back.
      slide(music, 0.5f, 1f);
      // a tap moves the thumb too, and lifting the finger lets the bar go
      slide(music, 0.8f, 0.8f);
      // 0.8 of a 10-step track is progress 8.
      assertEquals(8, music.getProgress());
      assertFalse(music.isPressed());
      // The listener only fills the activity's fields, so nothing is stored until the activity is
      // paused.
      controller.pause().stop().destroy();

      SharedPreferences prefs = options.getSharedPreferences("prefs_options", Context.MODE_PRIVATE);
      assertFalse(prefs.getBoolean("audioEnabled", true));
      assertTrue(prefs.getBoolean("randomElementals", false));
      assertEquals(0.3f, prefs.getFloat("soundVolume", 0), 0.001f);
      // Progress 8 of 10 is stored as 0.8.
      assertEquals(0.8f, prefs.getFloat("musicVolume", 0), 0.001f);

      // A new activity reads the preferences back, turning 0.3 into progress 3 and 0.8 into 8.
      OptionsActivity again = Robolectric.buildActivity(OptionsActivity.class).setup().get();
      assertFalse(((CheckBox) again.findViewById(R.id.Options_EnableAudioCheckBox)).isChecked());
      assertTrue(((CheckBox) again.findViewById(R.id.Options_RandomElementalsCheckBox)).isChecked());
      assertEquals(3, ((SeekBar) again.findViewById(R.id.Options_FxSoundSeekBar)).getProgress());
      assertEquals(8, ((SeekBar) again.findViewById(R.id.Options_MusicSeekBar)).getProgress());
   }
}
