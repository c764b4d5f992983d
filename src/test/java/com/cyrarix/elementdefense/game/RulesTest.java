/*
 * Tests combat rules on a live game whose first creep is already walking. hit builds a tower with
 * TowerFactory at tiles[0][0] and calls attackCreep once on creep 0. The damage is read as the
 * drop from 10000 health. Other tests call applyTowerEffect directly to check burn, freeze,
 * immunity and poison. They also rebuild a tower on a sold cell and check that activeTowers holds
 * the new one, and check which elements unlockElement marks in defeated.
 */
package com.cyrarix.elementdefense.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyrarix.elementdefense.data.TowerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The combat rules that waves rest on: element damage, tower effects, towers and unlocks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

   @Rule
   public final GameHost.Cleanup cleanup = new GameHost.Cleanup();

   /** A game in its first wave, with its first creep walking on the board. */
   private static GameHost walking() throws Exception {
      GameHost host = GameHost.newGame(0, 1);
      host.tap(300, 200);
      host.build(10, 0, 5);
      host.tap(300, 200);
      // Building at (0, 5) and tapping start the first wave; frames then run until creep 0 is in
      // state 1.
      host.ticksUntil(() -> host.game.gameState.towers.get(0).state == 1, 500);
      return host;
   }

   /** Damage of one hit of the tower type on a creep of the element, splash off. */
   private static int hit(GameHost host, int towerType, int element) {
      Creep creep = host.game.gameState.towers.get(0);
      // Health is reset before each hit, so the damage is 10000 minus what is left; 10000 is far
      // above any hit tested here.
      creep.health = 10000;
      creep.element = element;
      Tower tower = TowerFactory.createTower(towerType, host.game.gameState.tiles[0][0], host.game.xpManager);
      host.game.attackCreep(creep, tower, null, 0.5f);
      return 10000 - creep.health;
   }

   @Test
   public void elementsDoubleOrHalveTheDamage() throws Exception {
      GameHost host = walking();
      // Each later pair of checks shares one tower type: its damage on the stronger element is
      // doubled, and on the weaker one halved.
      assertEquals(30, hit(host, 10, 1));
      assertEquals(2 * 45, hit(host, 2, 1));
      // 45 / 2 is integer division, 22, so the halved damage is rounded down.
      assertEquals(45 / 2, hit(host, 2, 3));
      assertEquals(45, hit(host, 2, 0));
      assertEquals(2 * 60, hit(host, 0, 4));
      assertEquals(60 / 2, hit(host, 0, 2));
      // Type 8 gives 120 on element 0 and 40 on element 5, a factor of three between them.
      assertEquals(120, hit(host, 8, 0));
      assertEquals(40, hit(host, 8, 5));
   }

   @Test
   public void towerEffectsSlowFreezeAndPoisonExceptTheirImmuneElement() throws Exception {
      GameHost host = walking();
      Creep creep = host.game.gameState.towers.get(0);
      Tower earth = TowerFactory.createTower(0, host.game.gameState.tiles[0][0], host.game.xpManager);
      host.game.applyTowerEffect(creep, earth);
      assertTrue(creep.effectsActive);
      // The type 0 tower starts a burn: effectsActive is set and burnTicks is positive.
      assertTrue(creep.burnTicks > 0);

      Tower earthTwo = TowerFactory.createTower(1, host.game.gameState.tiles[0][0], host.game.xpManager);
      host.game.applyTowerEffect(creep, earthTwo);
      assertTrue(creep.frozen);
      float x = creep.posX;
      host.ticks(5);
      // The type 1 tower freezes the creep, so posX does not change over five frames.
      assertEquals(x, creep.posX, 0f);
      // immuneTicks is noted now, so the later check can show it only counted down and was not
      // restarted.
      int immune = creep.immuneTicks;
      // Setting freezeTicks to 0 ends the freeze early; two frames let the game clear frozen.
      creep.freezeTicks = 0;
      host.ticks(2);
      assertFalse(creep.frozen);
      host.game.applyTowerEffect(creep, earthTwo);
      assertFalse(creep.frozen);
      // A freeze applied during immunity leaves frozen false and does not raise immuneTicks above
      // the noted value.
      assertTrue(creep.immuneTicks > 0 && creep.immuneTicks <= immune);

      Creep fire = host.game.gameState.towers.get(1);
      fire.element = 2;
      host.game.applyTowerEffect(fire, earth);
      // A creep of element 2 takes no effect from the type 0 tower, so effectsActive stays false.
      assertFalse(fire.effectsActive);
      fire.element = 5;
      host.game.applyTowerEffect(fire, TowerFactory.createTower(9, host.game.gameState.tiles[0][0], host.game.xpManager));
      // A creep of element 5 gets no poison from the type 9 tower.
      assertEquals(0, fire.poisonTicks);
   }

   @Test
   public void aTowerRebuiltWhereOneWasSoldTakesTheNextCreepInRange() throws Exception {
      GameHost host = walking();
      // Setting difficulty to 100 covers the cost of both placements.
      host.game.gameState.difficulty = 100;
      host.game.placeTower(3, 3, 10);
      Tower sold = host.game.gameState.tiles[3][3].tower;
      // Waits until the first tower's subLevel rises above 0 before it is removed.
      host.ticksUntil(() -> sold.subLevel > 0, 1000);
      host.game.removeTower(sold);
      host.game.placeTower(3, 3, 10);
      Tower rebuilt = host.game.gameState.tiles[3][3].tower;
      host.ticksUntil(() -> !rebuilt.projectiles.isEmpty(), 1000);
      // assertSame compares identity, so a stale entry for the sold tower under the same id would
      // fail.
      assertSame(rebuilt, host.game.activeTowers.get(rebuilt.id));
   }

   @Test
   public void liteUnlocksNeitherFireWaterNorDarkness() throws Exception {
      GameHost host = walking();
      // Four elements are unlocked; of these, only element 6 ends up marked in defeated.
      host.game.unlockElement(2);
      host.game.unlockElement(5);
      host.game.unlockElement(8);
      host.game.unlockElement(6);
      assertFalse(host.game.gameState.defeated[2]);
      assertFalse(host.game.gameState.defeated[5]);
      assertFalse(host.game.gameState.defeated[8]);
      assertTrue(host.game.gameState.defeated[6]);
      // The unlock also adds sprite offsets under the key Tower.makeKey builds from lastRow and
      // element 6.
      assertTrue(host.screen.towerSprites.offsetX.containsKey(Tower.makeKey(host.screen.lastRow, 6, 0, 0)));
   }
}
