/*
 * Plays short games through GameHost. waveOne builds a tower on a chosen tile and taps to start
 * the first wave. Each test then either ticks until a gameState condition holds or ends a wave at
 * once with endWaveAs. It then checks gameState, the elemental and XP views, toasts, and the
 * trophy and XP stores. Options such as randomElementals are written to SharedPreferences before
 * the game is built, so the game sees them from the start, and Screens.save keeps frames at the
 * points of interest.
 */
package com.cyrarix.elementdefense.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyrarix.elementdefense.Screens;
import com.cyrarix.elementdefense.trophy.TrophyStore;
import com.cyrarix.elementdefense.xp.XpUpgrades;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Waves and combat, and the game end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaveTest {

   @Rule
   public final GameHost.Cleanup cleanup = new GameHost.Cleanup();

   /** A new game whose first tower is built and whose first wave has started. */
   private static GameHost waveOne(int row, int col) throws Exception {
      // Same opening as SoundTest's firstWave but with build argument 10 and a second tap; the
      // assert makes every caller fail here, not later, if the start does not reach spawnCount 1.
      GameHost host = GameHost.newGame(0, 1);
      host.tap(300, 200);
      host.build(10, row, col);
      host.tap(300, 200);
      assertEquals(1, host.game.gameState.spawnCount);
      return host;
   }

   @Test
   public void towersKillTheWaveForGoldAndScoreAndTheNextWaveComes() throws Exception {
      GameHost host = waveOne(3, 2);
      host.build(12, 5, 3);
      // Waits for the first floating text so the saved frame is taken while one is on screen.
      host.ticksUntil(() -> host.game.session.floatingTexts.size() > 0, 2000);
      Screens.save(host.frame(), "wave-combat");
      // Bounded at 4000 ticks; once kills reaches 2 the checks below expect waveNumber 10 and
      // difficulty 20 - 5 - 8 + 10 = 17.
      host.ticksUntil(() -> host.game.gameState.kills == 2, 4000);
      assertEquals(10, host.game.gameState.waveNumber);
      assertEquals(20 - 5 - 8 + 10, host.game.gameState.difficulty);
      assertEquals(6, host.game.gameState.spawnCount);
      assertEquals(51, host.game.gameState.towers.get(0).type);
   }

   @Test
   public void anEscapingCreepCostsALifeAndComesBack() throws Exception {
      GameHost host = waveOne(0, 5);
      // With the tower at row 0, column 5, this ticks until gold first drops below 20 and expects
      // exactly 19, so one loss costs 1.
      host.ticksUntil(() -> host.game.gameState.gold < 20, 3000);
      assertEquals(19, host.game.gameState.gold);
      assertFalse(host.game.gameState.musicOn);
      // Then waits up to 1000 ticks for the first entry of towers to reach state 0 and expects the
      // list to hold 10 entries.
      host.ticksUntil(() -> host.game.gameState.towers.get(0).state == 0, 1000);
      assertEquals(10, host.game.gameState.towers.size());
   }

   @Test
   public void theElementalChosenBeforeWaveTenIsItsBossAndThenItsTower() throws Exception {
      GameHost host = waveOne(0, 5);
      // Ending wave 9 must, within 10 ticks, reach spawnCount 5 and show the elemental selection.
      host.endWaveAs(9);
      host.ticksUntil(() -> host.game.gameState.spawnCount == 5, 10);
      ElementalSelectView select = host.game.elementalSelectView;
      assertTrue(select.visible);
      Screens.save(host.frame(), "wave-elemental");
      ElementalSelectItem fire = select.options[1];
      // Taps 5 pixels inside an option's corner; option 1 gets the lite toast and leaves
      // spawnCount at 5, while option 0 is accepted.
      host.tap(fire.x + 5, fire.y + 5);
      assertEquals("Available in full version only.", ShadowToast.getTextOfLatestToast());
      assertEquals(5, host.game.gameState.spawnCount);
      ElementalSelectItem earth = select.options[0];
      host.tap(earth.x + 5, earth.y + 5);
      assertEquals(10, host.game.gameState.kills);
      assertEquals(0, host.game.gameState.towers.get(0).type);

      // After the choice the game runs up to 200 ticks to spawnCount 2 before wave 10 is ended,
      // which must set defeated[0], toast the unlock and store a PERFECT_10 count of 1 for map 0.
      host.ticksUntil(() -> host.game.gameState.spawnCount == 2, 200);
      host.endWaveAs(10);
      host.ticksUntil(() -> host.game.gameState.kills == 11, 10);
      assertTrue(host.game.gameState.defeated[0]);
      assertTrue(ShadowToast.showedToast("Unlocked Earth tower!"));
      assertEquals(1, new TrophyStore(host.activity).getCount("PERFECT_10", 0));
   }

   @Test
   public void withRandomElementalsTheBossIsPickedWithoutAsking() throws Exception {
      // Written before waveOne so the game is built with randomElementals on; commit writes
      // synchronously.
      RuntimeEnvironment.getApplication().getSharedPreferences("prefs_options", Context.MODE_PRIVATE).edit()
            .putBoolean("randomElementals", true).commit();
      GameHost host = waveOne(0, 5);
      host.endWaveAs(9);
      host.ticksUntil(() -> host.game.gameState.kills == 10, 10);
      assertEquals(6, host.game.gameState.spawnCount);
      assertNull(host.game.elementalSelectView);
      // The pick is random, so either type 0 or type 6 passes.
      assertTrue(Arrays.asList(0, 6).contains(host.game.gameState.towers.get(0).type));
   }

   @Test
   public void clearingWaveFiftyWinsAndStoresTheTrophies() throws Exception {
      GameHost host = waveOne(0, 5);
      // Ending wave 50 must finish the game within 10 ticks, with endState 2 and the XP screen
      // shown.
      host.endWaveAs(50);
      host.ticksUntil(() -> host.game.gameState.spawnCount == 3, 10);
      assertEquals(2, host.game.endState);
      assertTrue(host.game.xpScreenView.visible);
      TrophyStore trophies = new TrophyStore(host.activity);
      assertEquals(1, trophies.getCount("GAME_WINNER", 0));
      assertEquals(1, trophies.getCount("PERFECT_50", 0));
      assertEquals(1, trophies.getCount("PURIST", 0));
      assertEquals(0, trophies.getCount("WIZARD", 0));
      Screens.save(host.frame(), "wave-won");
   }

   @Test
   public void losingTheLastLivesToSeveralEscapesInOneTickShowsTheXpScreenAndAddsTheXpOnce() throws Exception {
      GameHost host = waveOne(0, 5);
      host.ticksUntil(() -> host.game.gameState.spawnCount == 2, 200);
      // From gold 2, at a cost of 1 each, it takes at least three losses in the same tick to go
      // below zero.
      host.game.gameState.gold = 2;
      // the creeps walk in side by side, so they reach the exit in the same tick
      for (Creep creep : host.game.gameState.towers) {
         creep.posX = host.game.gameState.towers.get(0).posX;
      }
      host.ticksUntil(() -> host.game.gameState.spawnCount == 3, 3000);
      assertTrue(host.game.gameState.gold < 0);
      // endState is 1 here, against 2 for the win above.
      assertEquals(1, host.game.endState);
      assertTrue(host.game.xpScreenView.visible);
      Screens.save(host.frame(), "wave-lost");
      // gameXp is worked out from the final waveNumber, difficulty and trophyPoints. The stored XP
      // must be the starting 1000 plus it once, even though several losses came in one tick.
      long gameXp = XpUpgrades.sum(host.game.gameState.waveNumber, host.game.gameState.difficulty, host.game.gameState.trophyPoints);
      assertEquals(1000, host.game.xpScreenView.oldXp);
      assertEquals(1000 + gameXp, new XpUpgrades(host.activity).getCurrentXp());
      // A tap on the XP screen must finish the activity.
      host.tap(300, 200);
      assertTrue(host.activity.isFinishing());
   }
}
