/*
 * Checks the ways creeps take from the entrance at tiles[4][0] to the exit at tiles[4][14].
 * assertWalkable requires each path to start and end there, move one orthogonal step at a time and
 * enter only cells with creepState 0. The tests read the spawn path from spawnLists, follow a
 * creep frame by frame along it, and run PathfindingTask directly on the test thread. Those direct
 * runs check the detour shared by off-path creeps and the case with no way at all.
 */
package com.cyrarix.elementdefense.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.stream.Collectors;

/** Creeps walk their shortest way to the exit, around the towers. */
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
         // A Manhattan distance of exactly 1 rules out diagonal steps, jumps and repeated cells.
         assertEquals(1, Math.abs(from.row - to.row) + Math.abs(from.col - to.col));
         // Only cells stepped into are checked; the first cell's creepState is not.
         assertEquals(0, to.creepState);
      }
   }

   @Test
   public void theWayBendsAroundATowerAndCreepsWalkItCellByCell() throws Exception {
      GameHost host = GameHost.newGame(0, 1);
      GameState state = host.game.gameState;
      // The raw cast is needed because spawnLists values are not typed as List<Cell>.
      List<Cell> straight = (List<Cell>) (List) state.spawnLists.get(0);
      assertWalkable(state, straight);
      // 15 cells is the straight run along row 4 from column 0 to 14.
      assertEquals(15, straight.size());

      host.tap(300, 200);
      host.build(10, 4, 5);
      // The path is rebuilt off the test thread; pathCheckIdle turning true shows that work has
      // finished.
      host.await(() -> host.game.pathCheckIdle);
      List<Cell> around = (List<Cell>) (List) state.spawnLists.get(0);
      assertWalkable(state, around);
      // Going around the tower at (4, 5) adds one step out of row 4 and one step back: 15 + 2 =
      // 17.
      assertEquals(17, around.size());
      assertFalse(around.contains(state.tiles[4][5]));

      host.tap(300, 200);
      Creep creep = state.towers.get(0);
      // Health is set so high that the creep cannot die before it finishes the way.
      creep.health = 100000;
      host.ticksUntil(() -> creep.state == 1, 500);
      int visited = 0;
      Cell last = null;
      // Stops when the creep leaves state 1 or has entered every cell; visited is the index of the
      // next expected cell.
      while (creep.state == 1 && visited < around.size()) {
         host.ticks(1);
         // A cell is counted only on the frame the creep enters it; frames with no cell or the
         // same cell are skipped.
         if (creep.cell != null && creep.cell != last) {
            assertEquals(around.get(visited), creep.cell);
            last = creep.cell;
            visited++;
         }
         // drawX must stay within spriteFrames * speed + 1 of posX plus the current frame's
         // offset.
         assertEquals(creep.posX + creep.frameOffsetX[creep.frame], creep.drawX, creep.spriteFrames * creep.speed + 1);
      }
      assertEquals(17, visited);
   }

   @Test
   public void creepsOffTheWayShareOneCachedDetour() throws Exception {
      GameHost host = GameHost.newGame(0, 1);
      GameState state = host.game.gameState;
      host.tap(300, 200);
      host.build(10, 3, 3);
      host.tap(300, 200);
      // Two creeps must be walking before they are moved off the way below.
      host.ticksUntil(() -> state.towers.stream().filter(creep -> creep.state == 1).count() >= 2, 2000);
      host.await(() -> host.game.pathCheckIdle);
      List<Creep> walking = state.towers.stream().filter(creep -> creep.state == 1).limit(2).collect(Collectors.toList());
      // off the way in the top row, above a wall that makes the first creep's detour pass the second
      for (int col = 0; col <= 5; col++) {
         state.tiles[1][col].creepState = 1;
      }
      walking.get(0).cell = state.tiles[0][0];
      walking.get(1).cell = state.tiles[0][3];
      for (Creep creep : walking) {
         // pathDirty marks both creeps for the task to route again.
         creep.pathDirty = true;
      }
      PathfindingTask task = new PathfindingTask(host.game);
      // Calling run() directly does the task's work on the test thread, so the results are ready
      // on the next line.
      task.run();
      // Two creeps needed a detour, but only one was stored in extraPaths.
      assertEquals(1, task.extraPaths.size());
      // Each path starts at the cell after the one the creep stands on: (0, 0) leads to (0, 1) and
      // (0, 3) to (0, 4).
      assertEquals(state.tiles[0][1], walking.get(0).path.get(0));
      assertEquals(state.tiles[0][4], walking.get(1).path.get(0));
      for (Creep creep : walking) {
         assertEquals(state.tiles[4][14], creep.path.get(creep.path.size() - 1));
      }
   }

   @Test
   public void aSpawnWithNoWayKeepsNoPathWhenATileIsSelected() throws Exception {
      GameHost host = GameHost.newGame(0, 1);
      GameState state = host.game.gameState;
      // ticks(0) stops the game thread, so it cannot change tiles or spawnLists while the test
      // edits them.
      host.ticks(0);
      for (Cell[] row : state.tiles) {
         // creepState 1 in column 7 of every row cuts the entrance off from the exit.
         row[7].creepState = 1;
      }
      state.spawnLists.put(0, null);
      state.selectedTile = state.tiles[0][0];
      new PathfindingTask(host.game).run();
      // With no way open, the spawn path stays null even though a tile is selected.
      assertNull(state.spawnLists.get(0));
   }
}
