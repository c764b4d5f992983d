/*
 * Stores two trophy counts on different maps and opens TrophyHallActivity. It then checks that
 * each of the 24 key and map text views, found by resource name, shows its stored count or 0, and
 * that the points total matches.
 */
package com.cyrarix.elementdefense.trophy;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cyrarix.elementdefense.Screens;
import com.cyrarix.elementdefense.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The trophy hall shows 8 trophies for 3 maps and their total. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrophyHallTest {

   @Test
   public void showsTheStoredValuesAndTheirTotal() throws Exception {
      TrophyStore store = new TrophyStore(RuntimeEnvironment.getApplication());
      // recordCount takes the key, the map index and the count; map 2 below checks that counts are
      // kept apart per map.
      store.recordCount(RuntimeEnvironment.getApplication(), "PERFECT_10", 0, 2);
      store.recordCount(RuntimeEnvironment.getApplication(), "GAME_WINNER", 2, 1);
      TrophyHallActivity hall = Robolectric.buildActivity(TrophyHallActivity.class).setup().get();
      Screens.save(hall, "trophy-hall");
      int shown = 0;
      for (String key : TrophyStore.trophyKeys) {
         for (int map = 0; map < 3; map++) {
            // A key with no view named Trophy_TrophyPoints_<key>_<map> gives id 0, so findViewById
            // returns null and the next line fails.
            int id = hall.getResources().getIdentifier("Trophy_TrophyPoints_" + key + "_" + map, "id", hall.getPackageName());
            String value = ((TextView) hall.findViewById(id)).getText().toString();
            assertEquals(key + map, key.equals("PERFECT_10") && map == 0 ? "2" : key.equals("GAME_WINNER") && map == 2 ? "1" : "0", value);
            shown++;
         }
      }
      // 8 keys x 3 maps = 24, so this also fails if trophyKeys changes length.
      assertEquals(24, shown);
      // 2 x 50 points for Perfect 10 and 1 x 20 for Game Winner
      assertEquals("120", ((TextView) hall.findViewById(R.id.Trophy_Value_TrophyPoints)).getText().toString());
   }
}
