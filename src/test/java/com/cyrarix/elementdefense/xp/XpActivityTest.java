/*
 * Opens XpActivity with Robolectric and reads its views by resource name, so each entry of
 * UPGRADE_NAMES is checked through its XP_CurrentLevel_ and XP_UpgradeButton_ views. The first
 * test has no stored XP and expects 1000 current and total, with every button disabled. The second
 * stores 3000 XP in prefs_upgrades before the activity starts. It checks that an enabled button
 * still buys nothing in the lite build.
 */
package com.cyrarix.elementdefense.xp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;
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
import org.robolectric.shadows.ShadowToast;

/** The XP screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XpActivityTest {

   /**
    * getIdentifier returns 0 for a name with no id, so a missing view shows up as null from
    * findViewById and fails the caller.
    */
   private static int id(XpActivity xp, String name) {
      return xp.getResources().getIdentifier(name, "id", xp.getPackageName());
   }

   @Test
   public void firstStartShows1000XpAndThirteenRowsNoneAffordable() throws Exception {
      XpActivity xp = Robolectric.buildActivity(XpActivity.class).setup().get();
      Screens.save(xp, "xp");
      assertEquals("1000", ((TextView) xp.findViewById(R.id.XP_Value_CurrentXP)).getText().toString());
      assertEquals("1000", ((TextView) xp.findViewById(R.id.XP_Value_TotalXP)).getText().toString());
      assertEquals(13, XpUpgrades.UPGRADE_NAMES.length);
      for (String name : XpUpgrades.UPGRADE_NAMES) {
         // Only the start of the text is fixed, because what follows the parenthesis differs per
         // upgrade, as the UNLOCK_DARKNESS check below shows.
         assertTrue(((TextView) xp.findViewById(id(xp, "XP_CurrentLevel_" + name))).getText().toString().startsWith("Current Level: 0 ("));
         assertFalse(xp.findViewById(id(xp, "XP_UpgradeButton_" + name)).isEnabled());
      }
      assertEquals("Current Level: 0 (Locked)",
            ((TextView) xp.findViewById(id(xp, "XP_CurrentLevel_UNLOCK_DARKNESS"))).getText().toString());
   }

   @Test
   public void liteRefusesAnAffordableUpgrade() {
      // Written before the activity is built, so it reads 3000 XP at start; commit writes
      // synchronously.
      RuntimeEnvironment.getApplication().getSharedPreferences("prefs_upgrades", Context.MODE_PRIVATE).edit()
            .putLong("CURRENT_XP_POINTS", 3000).commit();
      XpActivity xp = Robolectric.buildActivity(XpActivity.class).setup().get();
      Button melee = xp.findViewById(id(xp, "XP_UpgradeButton_MELEE_DAMAGE"));
      assertTrue(melee.isEnabled());
      assertFalse(xp.findViewById(id(xp, "XP_UpgradeButton_UNLOCK_DARKNESS")).isEnabled());
      melee.performClick();
      assertEquals("Upgrades cannot be purchased in lite version.", ShadowToast.getTextOfLatestToast());
      // The level comes from a fresh XpUpgrades, so this checks the stored level, not just the
      // screen.
      assertEquals(0, new XpUpgrades(xp).getLevel("MELEE_DAMAGE"));
   }
}
