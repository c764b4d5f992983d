/*
 * Walks the lite new game wizard: first map at difficulty 1, a refused difficulty increase with a
 * toast, paging through maps of which only the first can start, the random elementals box writing
 * straight to preferences, and the start intent's extras. A second test shows the overwrite note
 * once a current game id is stored.
 */
package com.cyrarix.elementdefense.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyrarix.elementdefense.Screens;
import com.cyrarix.elementdefense.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The new game wizard, with the lite limits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewGameWizardTest {

   private static String text(NewGameWizardActivity wizard, int id) {
      return ((TextView) wizard.findViewById(id)).getText().toString();
   }

   @Test
   public void liteStartsOnlyBattlefieldAtDifficultyOne() throws Exception {
      NewGameWizardActivity wizard = Robolectric.buildActivity(NewGameWizardActivity.class).setup().get();
      Screens.save(wizard, "wizard");
      assertEquals("Map: Battlefield", text(wizard, R.id.NewGameWizard_MapName));
      assertEquals("Difficulty: 1", text(wizard, R.id.NewGameWizard_Difficulty));
      assertFalse(wizard.findViewById(R.id.NewGameWizard_PreviousMap).isEnabled());
      // With no CURRENT_GAME_ID stored, the note is empty.
      assertEquals("", text(wizard, R.id.NewGameWizard_OverwriteGameNote));

      wizard.findViewById(R.id.NewGameWizard_IncrementDifficulty).performClick();
      // The lite edition answers with a toast and leaves the difficulty at 1.
      assertEquals("Available in full version only.", ShadowToast.getTextOfLatestToast());
      assertEquals("Difficulty: 1", text(wizard, R.id.NewGameWizard_Difficulty));

      Button next = wizard.findViewById(R.id.NewGameWizard_NextMap);
      next.performClick();
      assertEquals("Map: Graveyard", text(wizard, R.id.NewGameWizard_MapName));
      // Graveyard can be viewed but not started in the lite edition.
      assertFalse(wizard.findViewById(R.id.NewGameWizard_start).isEnabled());
      next.performClick();
      assertEquals("Map: Village", text(wizard, R.id.NewGameWizard_MapName));
      // Next is disabled on Village, the last map the wizard pages to.
      assertFalse(next.isEnabled());
      wizard.findViewById(R.id.NewGameWizard_PreviousMap).performClick();
      // Two steps back return to Battlefield, where Start is enabled again.
      wizard.findViewById(R.id.NewGameWizard_PreviousMap).performClick();
      assertTrue(wizard.findViewById(R.id.NewGameWizard_start).isEnabled());

      ((CheckBox) wizard.findViewById(R.id.NewGameWizard_RandomElementalsCheckBox)).setChecked(true);
      // Checking the box writes the preference at once, before Start is pressed.
      assertTrue(wizard.getSharedPreferences("prefs_options", Context.MODE_PRIVATE).getBoolean("randomElementals", false));

      wizard.findViewById(R.id.NewGameWizard_start).performClick();
      Intent start = shadowOf(wizard).getNextStartedActivity();
      assertEquals(GameActivity.class.getName(), start.getComponent().getClassName());
      // Each default passed differs from the expected value, so a missing extra fails the
      // assertion.
      assertEquals(1, start.getIntExtra("INIT_FLAG", 0));
      assertEquals(0, start.getIntExtra("MAP_ID", -1));
      assertEquals(1, start.getIntExtra("DIFFICULTY", 0));
   }

   @Test
   public void aSavedGameShowsTheOverwriteNote() {
      Context context = org.robolectric.RuntimeEnvironment.getApplication();
      // A stored CURRENT_GAME_ID in prefs_upgrades is what makes the wizard show the note.
      context.getSharedPreferences("prefs_upgrades", Context.MODE_PRIVATE).edit().putLong("CURRENT_GAME_ID", 42).commit();
      NewGameWizardActivity wizard = Robolectric.buildActivity(NewGameWizardActivity.class).setup().get();
      assertEquals("Pressing Start overwrites existing game (XP will be rewarded).", text(wizard, R.id.NewGameWizard_OverwriteGameNote));
   }
}
