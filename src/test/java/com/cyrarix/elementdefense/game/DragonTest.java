/*
 * Checks the dragon strike from start to finish. The wave is started, the dragon charges, and it
 * is dragged from the special button onto cell (4, 3). It must then mark the next cell and burn
 * creeps, and fall back to frame 0 with its health at 0. All frames after the first ticks run on
 * the test thread.
 */
package com.cyrarix.elementdefense.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrarix.elementdefense.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The dragon strike. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragonTest {

   @Rule
   public final GameHost.Cleanup cleanup = new GameHost.Cleanup();

   @Test
   public void draggedOntoACellTheDragonBurnsItAndItsRingThenRecharges() throws Exception {
      GameHost host = GameHost.newGame(0, 1);
      host.tap(300, 200);
      host.build(10, 0, 5);
      host.tap(300, 200);
      Creep2 dragon = host.game.gameState.player;
      // Waits up to 400 frames for the dragon's health to reach 5 before any drag is tried.
      host.ticksUntil(() -> dragon.health >= 5, 400);
      Creep first = host.game.gameState.towers.get(0);
      // Waits until the first creep is walking (state 1) in column 1, so a creep is on the board
      // near the target when the strike lands.
      host.ticksUntil(() -> first.state == 1 && first.cell.col == 1, 1000);
      // Raising health to 100 here makes the final check show it drained the whole way to 0.
      dragon.health = 100;

      GameThread screen = host.screen;
      // The drag starts at the centre of the special button, three units left of the view's right
      // edge.
      host.dragToCell(screen.viewWidth - screen.unit * 3, screen.specialButtonY + screen.buttonSize / 2, 4, 3);
      assertEquals(1, dragon.frame);
      assertEquals(host.game.gameState.tiles[4][3], dragon.position);
      host.ticksUntil(() -> dragon.frame == 2, 400);
      host.ticks(3);
      // tiles[4][2] is the cell left of the target, so a non-negative pendingAttack there shows
      // the strike reached beyond its own cell.
      assertTrue(host.game.gameState.tiles[4][2].pendingAttack >= 0);
      Screens.save(host.frame(), "dragon-strike");
      int burnt = 0;
      for (Creep creep : host.game.gameState.towers) {
         // Counts creeps whose health is at or below 30 - 100, that is -70.
         burnt += creep.health <= 30 - 100 ? 1 : 0;
      }
      assertTrue(burnt > 0);
      host.ticksUntil(() -> dragon.frame == 0, 2000);
      assertEquals(0, dragon.health);
   }
}
