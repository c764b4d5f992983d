/*
 * Builds the same 10 by 15 tile grid for every map in density-240 pixels and scales each tile to
 * the device density. It then marks the entry and exit tiles of each of the map's creep paths as
 * unbuildable. Only the marked tiles differ between maps.
 */
package com.cyrarix.elementdefense.data;

import com.cyrarix.elementdefense.game.Cell;
import com.cyrarix.elementdefense.game.PathPoint;
import com.cyrarix.elementdefense.game.ScreenScaler;

/**
 * The board of each map: 10 rows of 15 tiles, 100 by 70 px at density 240, starting at (50, 100)
 * on the map background. Every tile is walkable; the spawn and exit tiles of ElementCatalog cannot
 * be built on.
 */
public class LevelLayouts {
   private static final int ROWS = 10;
   private static final int COLUMNS = 15;
   private static final int LEFT = 50;
   private static final int TOP = 100;
   private static final int WIDTH = 100;
   private static final int HEIGHT = 70;

   /**
    * Returns the tiles of the map, indexed [row][column], scaled from density 240 to the given
    * density.
    */
   public static Cell[][] loadLayout(int mapIndex, int density) {
      // The scaler is given the last row index, 9, together with the target density.
      ScreenScaler scaler = new ScreenScaler(ROWS - 1, density);
      Cell[][] tiles = new Cell[ROWS][COLUMNS];
      for (int row = 0; row < ROWS; row++) {
         for (int col = 0; col < COLUMNS; col++) {
            // The index is row-major, so tile (2, 3) gets 2 * 15 + 3 = 33.
            Cell cell = new Cell(row, col, row * COLUMNS + col);
            // For tile (2, 3) the steps below give left 50 + 3 * 100 = 350, right 450, top 100 + 2
            // * 70 = 240, bottom 310 and centre y 275.
            cell.leftX = LEFT + col * WIDTH;
            cell.right = cell.leftX + WIDTH;
            cell.topY = TOP + row * HEIGHT;
            cell.bottomY = cell.topY + HEIGHT;
            cell.centerY = cell.topY + HEIGHT / 2;
            // Lane, edge and mid x all start at the horizontal centre, 400 for column 3, and the
            // four corners form an upright rectangle.
            cell.laneX = cell.leftX + WIDTH / 2;
            cell.edgeX = cell.laneX;
            cell.midX = cell.laneX;
            cell.topLeftX = cell.leftX;
            cell.bottomLeftX = cell.leftX;
            cell.topRightX = cell.right;
            cell.bottomRightX = cell.right;
            // All geometry must be filled in before this call, because the scaler works on the
            // finished cell.
            scaler.scaleLayout(cell);
            tiles[row][col] = cell;
         }
      }
      // The grid must be complete first, since the start and end points index into it.
      for (int i = 0; i < ElementCatalog.pathCount(mapIndex); i++) {
         markUnbuildable(tiles, ElementCatalog.createStartPoint(0, mapIndex, i));
         markUnbuildable(tiles, ElementCatalog.createEndPoint(0, mapIndex, i));
      }
      return tiles;
   }

   private static void markUnbuildable(Cell[][] tiles, PathPoint point) {
      // 3 is a never-buildable building state. creepState stays 0, so the tile is still walkable.
      tiles[point.row][point.col].pathState = 3;
   }
}
