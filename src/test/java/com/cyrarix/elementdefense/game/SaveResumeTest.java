/*
 * Tests saving when the game is left and loading on resume, using the activity's own threads and
 * files. leave pauses the controller and joins the save thread. After that, the save folder must
 * hold sgt, sgc and sggs, and prefs_save must flag a valid save. resume then builds a new GameHost
 * whose fields are compared with the game that was left. Other tests load with no files behind the
 * flag, point external storage below a plain file, or plant a Date in the save. The last test
 * checks that an unrewarded save pays its xp once.
 */
package com.cyrarix.elementdefense.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.cyrarix.elementdefense.geometry.FloatPoint;
import com.cyrarix.elementdefense.xp.XpUpgrades;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/** Leaving saves the game, and Resume brings it back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveResumeTest {

   @Rule
   public final GameHost.Cleanup cleanup = new GameHost.Cleanup();

   /** The save folder on the external storage of the running test. */
   private static File saves() {
      // The path is read from Environment on each call, so it follows a ShadowEnvironment change
      // made earlier in the test.
      return new File(Environment.getExternalStorageDirectory(), "com/cyrarix/elementdefense");
   }

   /** Leaves the game as Home or Save & quit do, and waits for the save to be written. */
   private static void leave(GameHost host) throws Exception {
      host.controller.pause();
      // join blocks until the save thread ends, so the files are complete when the test reads
      // them.
      host.view.getSaveThread().join();
      assertTrue(host.activity.isFinishing());
   }

   private static GameHost playedGame() throws Exception {
      GameHost host = GameHost.newGame(0, 1);
      host.tap(300, 200);
      host.build(10, 3, 2);
      host.tap(300, 200);
      host.build(12, 5, 3);
      // Two towers are built, then frames run until waveNumber reaches 2, so the save holds a game
      // past its first wave with creeps on the board.
      host.ticksUntil(() -> host.game.gameState.waveNumber >= 2, 2000);
      return host;
   }

   private static Object read(File file) throws Exception {
      // try-with-resources closes the stream even when readObject throws.
      try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
         return in.readObject();
      }
   }

   private static void write(File file, Object object) throws Exception {
      try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
         out.writeObject(object);
      }
   }

   private static AlertDialog awaitDialog(String message) throws Exception {
      // Polls for up to 10 s, draining the main looper before each look at the latest dialog.
      long end = System.currentTimeMillis() + 10000;
      while (System.currentTimeMillis() < end) {
         shadowOf(Looper.getMainLooper()).idle();
         AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
         // The message is matched by prefix, so a short prefix also matches a longer message that
         // begins with it.
         if (dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage().toString().startsWith(message)) {
            return dialog;
         }
         Thread.sleep(10);
      }
      throw new AssertionError("no dialog " + message);
   }

   @Test
   public void resumeReopensTheGameAsItWasLeft() throws Exception {
      GameHost host = playedGame();
      GameState left = host.game.gameState;
      // These values are noted before leaving so they can be compared field by field with the
      // resumed game.
      int gold = left.difficulty, lives = left.gold, wave = left.kills, state = left.spawnCount;
      int creeps = left.towers.size();
      float firstX = left.towers.get(0).posX;
      leave(host);
      assertTrue(new File(saves(), "sgt").exists() && new File(saves(), "sgc").exists() && new File(saves(), "sggs").exists());
      assertEquals(0, ((SaveGame) read(new File(saves(), "sggs"))).slot);
      // Saving also sets validSaveGameExists in prefs_save.
      assertTrue(host.activity.getSharedPreferences("prefs_save", Context.MODE_PRIVATE).getBoolean("validSaveGameExists", false));

      GameHost again = GameHost.resume();
      // resume() does not wait, so the test waits for phase 2 itself.
      again.await(() -> again.game.phase == 2);
      GameState back = again.game.gameState;
      assertEquals(gold, back.difficulty);
      assertEquals(lives, back.gold);
      assertEquals(wave, back.kills);
      assertEquals(state, back.spawnCount);
      assertEquals(creeps, back.towers.size());
      // posX is compared within 0.01, so the first creep must not have moved between saving and
      // loading.
      assertEquals(firstX, back.towers.get(0).posX, 0.01f);
      assertEquals(10, back.tiles[3][2].tower.type);
      assertEquals(12, back.tiles[5][3].tower.type);
      again.ticks(100);
      // After 100 frames the loaded game has run on: the first creep has moved, the board is
      // empty, or kills has risen.
      assertTrue(back.towers.isEmpty() || back.towers.get(0).posX != firstX || back.kills > wave);

      leave(again);
      // The second save leaves a copy of each of the three files, with .bck added to its name.
      assertTrue(new File(saves(), "sggs.bck").exists() && new File(saves(), "sgt.bck").exists() && new File(saves(), "sgc.bck").exists());
   }

   @Test
   public void aFailedLoadOffersTheBackupAndThenGoesBackToTheMenu() throws Exception {
      // The flag claims a save exists, but this test wrote no save files, so loading must fail.
      RuntimeEnvironment.getApplication().getSharedPreferences("prefs_save", Context.MODE_PRIVATE).edit()
            .putBoolean("validSaveGameExists", true).commit();
      GameHost host = GameHost.resume();
      awaitDialog("We're sorry. Savegame could not be loaded. Should last backup be loaded instead?")
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      awaitDialog("We're sorry. Backup savegame could not be loaded either.")
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(host.activity.inErrorState);
      assertTrue(host.activity.isFinishing());
   }

   @Test
   public void aCardThatCannotBeWrittenSavesToInternalStorageAndResumesFromThere() throws Exception {
      File notAFolder = File.createTempFile("card", null);
      // The new external path lies under a regular file, so no folder can be created there.
      ShadowEnvironment.setExternalStorageDirectory(new File(notAFolder, "sdcard").toPath());
      GameHost host = playedGame();
      int wave = host.game.gameState.kills, towers = host.game.gameState.monsters.size();
      leave(host);
      assertTrue(new File(host.activity.getFilesDir(), "sggs").exists());
      // This save lands in getFilesDir, and fileLocation is stored as 0.
      assertEquals(0, host.activity.getSharedPreferences("prefs_save", Context.MODE_PRIVATE).getInt("fileLocation", -1));

      GameHost again = GameHost.resume();
      again.await(() -> again.game.phase == 2);
      assertEquals(wave, again.game.gameState.kills);
      assertEquals(towers, again.game.gameState.monsters.size());
   }

   @Test
   public void aSaveHoldingAClassOutsideTheGameIsNotLoaded() throws Exception {
      leave(playedGame());
      File file = new File(saves(), "sggs");
      SaveGame save = (SaveGame) read(file);
      // A Date is put in a tile's rings map; the test expects a save holding it to be refused. A
      // HashMap is used rather than the singletonMap itself.
      save.state.tiles[0][0].rings = new HashMap<>(Collections.singletonMap(0, new Date()));
      write(file, save);
      GameHost.resume();
      // Only the common start of the message is matched.
      awaitDialog("We're sorry. Savegame could not be loaded.");
   }

   @Test
   public void aPointKeepsItsCoordinatesThroughSerialization() throws Exception {
      File file = File.createTempFile("point", null);
      write(file, new FloatPoint(3, 4));
      FloatPoint point = (FloatPoint) read(file);
      assertEquals(3f, point.x, 0f);
      assertEquals(4f, point.y, 0f);
   }

   @Test
   public void aNewGameOverAnUnrewardedOnePaysItsXpOnce() throws Exception {
      GameHost first = playedGame();
      // The expected reward is computed with XpUpgrades.sum from the waveNumber, difficulty and
      // trophyPoints of the game that was left.
      long xp = XpUpgrades.sum(first.game.gameState.waveNumber, first.game.gameState.difficulty, first.game.gameState.trophyPoints);
      leave(first);

      GameHost second = GameHost.newGame(0, 1);
      // Starting a new game over the unrewarded save pays its xp and reports it in a toast.
      assertEquals(xp + " xp points rewarded.", ShadowToast.getTextOfLatestToast());
      assertEquals(1000 + xp, new XpUpgrades(second.activity).getCurrentXp());
      second.activity.inErrorState = true;
      // The second host is paused with inErrorState set before the third game starts.
      second.controller.pause();

      // Toasts are reset so a count of 0 proves no reward toast appeared for the third game, and
      // xp stays at 1000 + xp.
      ShadowToast.reset();
      GameHost third = GameHost.newGame(0, 1);
      assertEquals(0, ShadowToast.shownToastCount());
      assertEquals(1000 + xp, new XpUpgrades(third.activity).getCurrentXp());
   }
}
