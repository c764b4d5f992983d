/*
 * Exercises GameActivity's options menu, the volume keys and Back on a live game. The first test
 * fills a RoboMenu and checks that item 1 toggles Pause and Resume, moving phase between 1 and 2.
 * It also checks that item 0 relaunches the same map and difficulty, item 2 opens OptionsActivity
 * and item 3 finishes. The second test shows Back closing the new-game box and the tower menu, the
 * volume keys switching fastForward, and leaving taking two Back presses with a toast between
 * them.
 */
package com.cyrarix.elementdefense.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.cyrarix.elementdefense.Screens;
import com.cyrarix.elementdefense.activity.GameActivity;
import com.cyrarix.elementdefense.activity.OptionsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The in-game menu, the volume keys and Back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameMenuTest {

   @Rule
   public final GameHost.Cleanup cleanup = new GameHost.Cleanup();

   @Test
   public void menuPausesResumesRelaunchesOpensOptionsAndQuits() throws Exception {
      GameHost host = GameHost.newGame(0, 1);
      // Dismisses the new-game info box that newGame leaves open.
      host.tap(300, 200);
      GameActivity activity = host.activity;
      RoboMenu menu = new RoboMenu(activity);
      activity.onCreateOptionsMenu(menu);
      // onPrepareOptionsMenu sets the titles for the current state, so it is called again after
      // each toggle before a title is read.
      activity.onPrepareOptionsMenu(menu);
      assertEquals("Pause", menu.getItem(1).getTitle().toString());

      activity.onOptionsItemSelected(menu.getItem(1));
      assertEquals(1, host.game.phase);
      activity.onPrepareOptionsMenu(menu);
      assertEquals("Resume", menu.getItem(1).getTitle().toString());
      Screens.save(host.frame(), "game-paused");
      activity.onOptionsItemSelected(menu.getItem(1));
      assertEquals(2, host.game.phase);

      activity.onOptionsItemSelected(menu.getItem(0));
      // getNextStartedActivity removes the intent it returns, so the later call for item 2 sees
      // only the next start.
      Intent relaunch = shadowOf(activity).getNextStartedActivity();
      assertEquals(GameActivity.class.getName(), relaunch.getComponent().getClassName());
      // The relaunch repeats the extras newGame sent: INIT_FLAG 1, map 0, difficulty 1.
      assertEquals(1, relaunch.getIntExtra("INIT_FLAG", 0));
      assertEquals(0, relaunch.getIntExtra("MAP_ID", -1));
      assertEquals(1, relaunch.getIntExtra("DIFFICULTY", 0));

      activity.onOptionsItemSelected(menu.getItem(2));
      assertEquals(OptionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

      assertEquals("Save & quit", menu.getItem(3).getTitle().toString());
      activity.onOptionsItemSelected(menu.getItem(3));
      assertTrue(activity.isFinishing());
   }

   @Test
   public void backStartsTheGameVolumeKeysSwitchFastForwardAndBackClosesTheMenuThenLeavesOnTheSecondPress() throws Exception {
      GameHost host = GameHost.newGame(0, 1);
      host.activity.onBackPressed();
      assertFalse(host.game.newGameInfoView.visible);
      host.build(10, 3, 3);
      // Building the first tower moves spawnCount from 0 to 6, as GameScreenTest also shows.
      assertEquals(6, host.game.gameState.spawnCount);
      // This tap closes the wave preview that appears after building.
      host.tap(300, 200);
      // True from onKeyDown means the activity handled the volume key itself.
      assertTrue(host.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
      assertTrue(host.game.fastForward);
      assertTrue(host.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
      assertFalse(host.game.fastForward);

      Cell cell = host.game.gameState.tiles[3][3];
      // Tapping the cell of a built tower opens the tower menu.
      host.tap(host.game.gameState.scrollX + cell.laneX, host.game.gameState.scrollY + cell.centerY);
      assertTrue(host.game.towerView.visible);
      host.activity.onBackPressed();
      assertFalse(host.game.towerView.visible);
      // Back also returns touchMode to 0, not only the menu's visibility.
      assertEquals(0, host.screen.touchMode);

      // Waits just over 2 s after the Back that closed the tower menu, so the next press starts a
      // fresh pair: it only shows the toast, and the press after it finishes.
      Thread.sleep(2100);
      host.activity.onBackPressed();
      assertEquals("Press again to SAVE + EXIT", ShadowToast.getTextOfLatestToast());
      assertFalse(host.activity.isFinishing());
      host.activity.onBackPressed();
      assertTrue(host.activity.isFinishing());
   }
}
