package com.cyrarix.elementdefense.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** J4 and J5: creeps walk their shortest way to the exit, around the towers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathfindingTest {

   @Rule
   public final GameHost.Cleanup cleanup = new GameHost.Cleanup();

   private static void assertWalkable(GameState state, List<Cell> path) {
      assertEquals(state.tiles[4][0], path.get(0));
      assertEquals(state.tiles[4][14], path.get(path.size() - 1));
      for (int i = 1; i < path.size(); i++) {
         Cell from = path.get(i - 1), to = path.get(i);
         assertEquals(1, Math.abs(from.row - to.row) + Math.abs(from.col - to.col));
         assertEquals(0, to.creepState);
      }
   }

   @Test
   public void theWayBendsAroundATowerAndCreepsWalkItCellByCell() throws Exception {
      GameHost host = GameHost.newGame(0, 1);
      GameState state = host.game.gameState;
      List<Cell> straight = (List<Cell>) (List) state.spawnLists.get(0);
      assertWalkable(state, straight);
      assertEquals(15, straight.size());

      host.tap(300, 200);
      host.build(10, 4, 5);
      host.await(() -> host.game.pathDirty);
      List<Cell> around = (List<Cell>) (List) state.spawnLists.get(0);
      assertWalkable(state, around);
      assertEquals(17, around.size());
      assertFalse(around.contains(state.tiles[4][5]));

      host.tap(300, 200);
      Creep creep = state.towers.get(0);
      creep.health = 100000;
      host.ticksUntil(() -> creep.state == 1, 500);
      int visited = 0;
      Cell last = null;
      while (creep.state == 1 && visited < around.size()) {
         host.ticks(1);
         if (creep.cell != null && creep.cell != last) {
            assertEquals(around.get(visited), creep.cell);
            last = creep.cell;
            visited++;
         }
         assertEquals(creep.posX + creep.frameOffsetX[creep.frame], creep.drawX, creep.spriteFrames * creep.speed + 1);
      }
      assertEquals(17, visited);
   }
}
