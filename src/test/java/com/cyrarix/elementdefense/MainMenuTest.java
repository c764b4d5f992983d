/*
 * Drives the lite main menu through Robolectric. Each button must start its screen, Resume must
 * follow the save flag in shared preferences, and the menu must survive a pause before it has
 * focus. A test-only subclass reporting layout type 1 takes the licence-check path; the test waits
 * for the refusal dialog, then tries both dialog buttons.
 */
package com.cyrarix.elementdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.cyrarix.elementdefense.activity.GameActivity;
import com.cyrarix.elementdefense.activity.NewGameWizardActivity;
import com.cyrarix.elementdefense.activity.OptionsActivity;
import com.cyrarix.elementdefense.lite.ElementDefense;
import com.cyrarix.elementdefense.lite.R;
import com.cyrarix.elementdefense.trophy.TrophyHallActivity;
import com.cyrarix.elementdefense.xp.XpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The main menu, and the licence check of the full edition. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest {

   /** A full-edition launcher, which the lite program does not have. */
   public static class FullEdition extends ElementDefenseBaseActivity {
      /**
       * Returning 1 is the only difference from the lite menu, and the test shows it makes the
       * base activity run the licence check.
       */
      @Override
      public int getLayoutType() {
         return 1;
      }
   }

   /**
    * Window focus and an idle main looper are both needed before the menu is fully shown.
    */
   private static ElementDefense startMenu() {
      ElementDefense menu = Robolectric.buildActivity(ElementDefense.class).setup().get();
      menu.onWindowFocusChanged(true);
      shadowOf(Looper.getMainLooper()).idle();
      return menu;
   }

   /**
    * getNextStartedActivity removes the intent it returns, so each call sees only what this click
    * started. If nothing was started it returns null, and the test fails with
    * NullPointerException.
    */
   private static String clickOpens(ElementDefense menu, int button) {
      ((Button) menu.findViewById(button)).performClick();
      return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
   }

   @Test
   public void eachButtonOpensItsScreenAndQuitFinishes() throws Exception {
      ElementDefense menu = startMenu();
      Screens.save(menu, "main-menu");
      assertTrue(Screens.texts(menu).containsAll(
            Arrays.asList("New game", "Resume last game", "Options", "XP", "Trophy Hall", "Quit")));
      // A fresh Robolectric app has no save, so Resume starts disabled.
      assertFalse(menu.findViewById(R.id.mainMenuButtonResumeLastGame).isEnabled());
      assertEquals(NewGameWizardActivity.class.getName(), clickOpens(menu, R.id.mainMenuButtonNewGame));
      assertEquals(OptionsActivity.class.getName(), clickOpens(menu, R.id.mainMenuButtonOptions));
      assertEquals(XpActivity.class.getName(), clickOpens(menu, R.id.mainMenuButtonXP));
      assertEquals(TrophyHallActivity.class.getName(), clickOpens(menu, R.id.mainMenuButtonTrophyHall));
      ((Button) menu.findViewById(R.id.mainMenuButtonQuit)).performClick();
      assertTrue(menu.isFinishing());
   }

   @Test
   public void theMenuCanBePausedBeforeItsWindowHasFocus() {
      // setup runs the menu to resumed without window focus. Pausing and resuming before focus
      // must still leave the background set once focus arrives.
      ActivityController<ElementDefense> controller = Robolectric.buildActivity(ElementDefense.class).setup();
      controller.pause().resume();
      controller.get().onWindowFocusChanged(true);
      assertNotNull(controller.get().findViewById(R.id.mainMenuBackground).getBackground());
   }

   @Test
   public void resumeIsEnabledWhileASaveExists() {
      // commit writes synchronously, so the flag is stored before setup lets the menu read it.
      RuntimeEnvironment.getApplication().getSharedPreferences("prefs_save", Context.MODE_PRIVATE).edit()
            .putBoolean("validSaveGameExists", true).commit();
      ElementDefense menu = startMenu();
      assertTrue(menu.findViewById(R.id.mainMenuButtonResumeLastGame).isEnabled());
      assertEquals(GameActivity.class.getName(), clickOpens(menu, R.id.mainMenuButtonResumeLastGame));
   }

   @Test
   public void theFullEditionIsRefusedItsLicence() throws Exception {
      FullEdition menu = Robolectric.buildActivity(FullEdition.class).setup().get();
      assertEquals("Checking license", ((TextView) menu.findViewById(R.id.mainMenuTextCheckingLicense)).getText().toString());
      // The licence answer does not arrive during setup. The loop idles the main looper every 10
      // ms until the dialog appears, giving up after 10 s.
      long end = System.currentTimeMillis() + 10000;
      while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(10);
      }
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals("Application not licensed", shadowOf(dialog).getTitle().toString());
      Screens.save(dialog.getWindow().getDecorView(), "licence");
      // While the licence is refused, New game stays disabled.
      assertFalse(menu.findViewById(R.id.mainMenuButtonNewGame).isEnabled());
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      Intent market = shadowOf(menu).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, market.getAction());
      // The URI carries the lite package id because the test subclass runs inside the lite
      // package.
      assertEquals(Uri.parse("market://details?id=com.cyrarix.elementdefense.lite"), market.getData());
      // The negative button finishes the menu activity.
      dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(menu.isFinishing());
   }
}
