/*
 * Plays a new game through the screen's touch input. The first test scrolls the board to its right
 * bound and back and drags a type 10 tower onto cell (3, 3). It checks that a slow drag starting
 * on the tower scrolls instead of selecting it, then upgrades the tower to type 11 and sells it,
 * tracing the difficulty field at each step. The second test calls placeTower down column 7 and
 * checks that the placement that would close the column is refused, with a toast and no charge.
 */
package com.cyrarix.elementdefense.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.cyrarix.elementdefense.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Building, upgrading and selling towers on the game screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest {

   @Rule
   public final GameHost.Cleanup cleanup = new GameHost.Cleanup();

   @Test
   public void dragBuildsATowerThatCanBeUpgradedAndSold() throws Exception {
      GameHost host = GameHost.newGame(0, 1);
      Screens.save(host.frame(), "game-info");
      host.tap(300, 200);
      assertEquals(0, host.game.gameState.spawnCount);
      // scrolled fully to the right, the exit's column and arrow show left of the side panel
      scroll(host, 650, 0);
      Cell exit = host.game.gameState.tiles[4][14];
      // At the right bound scrollX is viewWidth - boardWidth, which is negative when the board is
      // wider than the view.
      assertEquals(host.screen.viewWidth - host.screen.boardWidth, host.game.gameState.scrollX);
      assertTrue(host.game.gameState.scrollX + exit.right <= host.screen.panelX);
      Screens.save(host.frame(), "game-exit");
      // Dragging back from 0 to 650 returns the board to its left bound before building.
      scroll(host, 0, 650);

      host.build(10, 3, 3);
      Cell cell = host.game.gameState.tiles[3][3];
      assertNotNull(cell.tower);
      assertEquals(10, cell.tower.type);
      // Type 10 costs 5 of difficulty in the second test, so 15 here means the game started with
      // 20.
      assertEquals(15, host.game.gameState.difficulty);
      assertEquals(6, host.game.gameState.spawnCount);
      Screens.save(host.frame(), "game-built");
      assertTrue(host.game.wavePreviewView.visible);
      host.tap(300, 200);
      assertFalse(host.game.wavePreviewView.visible);

      // a slow drag in small steps from the tower scrolls the board and selects nothing
      float x = host.game.gameState.scrollX + cell.laneX, y = host.game.gameState.scrollY + cell.centerY;
      host.touch(MotionEvent.ACTION_DOWN, x, y);
      // Ten moves of 5 px each, 50 px in all, so the finger drifts slowly instead of jumping.
      for (int step = 1; step <= 10; step++) {
         host.touch(MotionEvent.ACTION_MOVE, x - 5 * step, y);
      }
      // Uses the same wait as scroll(), so the board is drawn at the new scroll before the finger
      // lifts.
      host.await(() -> host.screen.originX == host.game.gameState.scrollX);
      host.touch(MotionEvent.ACTION_UP, x - 50, y);
      assertFalse(host.game.towerView.visible);

      // The board has moved, so the tap point is recomputed from the new scrollX.
      host.tap(host.game.gameState.scrollX + cell.laneX, host.game.gameState.scrollY + cell.centerY);
      assertTrue(host.game.towerView.visible);
      Screens.save(host.frame(), "game-tower-menu");
      host.tapButton(11);
      assertEquals(11, cell.tower.type);
      // Upgrading from 10 to 11 takes 10, so 15 - 10 = 5.
      assertEquals(5, host.game.gameState.difficulty);

      host.tap(host.game.gameState.scrollX + cell.laneX, host.game.gameState.scrollY + cell.centerY);
      host.tapButton(100);
      assertNull(cell.tower);
      // Selling the type 11 tower gives back 14, so 5 + 14 = 19.
      assertEquals(5 + 14, host.game.gameState.difficulty);
   }

   /** Two drags across the board from x to x (the scroll stops at its bounds), until drawn. */
   private static void scroll(GameHost host, int fromX, int toX) {
      // Two full 650 px drags; the scroll stops at its bound, so the second drag only makes sure
      // the bound is reached.
      for (int i = 0; i < 2; i++) {
         host.touch(MotionEvent.ACTION_DOWN, fromX, 300);
         host.touch(MotionEvent.ACTION_MOVE, toX, 300);
         host.touch(MotionEvent.ACTION_UP, toX, 300);
      }
      host.await(() -> host.screen.originX == host.game.gameState.scrollX);
   }

   @Test
   public void aTowerThatClosesTheLastWayIsRefused() throws Exception {
      GameHost host = GameHost.newGame(0, 1);
      host.tap(300, 200);
      // Setting difficulty to 100 means cost never blocks one of these placements.
      host.game.gameState.difficulty = 100;
      // Nine towers fill rows 0 to 8 of column 7, leaving row 9 as the only open cell in that
      // column.
      for (int row = 0; row < 9; row++) {
         host.game.placeTower(row, 7, 10);
      }
      host.game.placeTower(9, 7, 10);
      assertNull(host.game.gameState.tiles[9][7].tower);
      // The refused cell is recorded in blockedCells.
      assertTrue(host.game.blockedCells[9][7]);
      assertEquals("Must not block path to exit", ShadowToast.getTextOfLatestToast());
      // Only the nine placed towers were charged: 100 - 9 * 5 = 55.
      assertEquals(100 - 9 * 5, host.game.gameState.difficulty);
   }
}
