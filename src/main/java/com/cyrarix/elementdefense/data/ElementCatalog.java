/*
 * Serves fixed game data through static lookups keyed by small integer ids: level values, starting
 * values, path counts, start and end points for each path, and overlay images for each map
 * background. Only maps 0 to 2 are defined; any other map or background id gives 0 paths or null.
 */
package com.cyrarix.elementdefense.data;

import com.cyrarix.elementdefense.debug.MemoryLogger;
import com.cyrarix.elementdefense.game.PathPoint;

public class ElementCatalog {

   /**
    * Every id gets the same four values.
    */
   public static int[] getLevelValues(int id) {
      return new int[] { 10, 20, 30, 40 };
   }

   /**
    * For what 0 the result is 1300 when MemoryLogger.logCount is 1 and 20 otherwise; what 1 gives
    * 20 and any other value gives -1.
    */
   public static int getStartValue(int unitId, int what) {
      return (what == 0 ? (MemoryLogger.logCount == 1 ? 13 * 100 : 20) : (what == 1 ? 20 : -1));
   }

   public static boolean contains(int id, int levelValue) {
      return findLevelIndex(id, levelValue) > -1;
   }

   /**
    * Returns a 1-based position, e.g. 30 gives 3, or -1 when absent; contains relies on a found
    * value always being positive.
    */
   public static int findLevelIndex(int id, int levelValue) {
      int[] values = getLevelValues(id);
      for (int i = 0; i < values.length; i++) {
         if (values[i] == levelValue) {
            return i + 1;
         }
      }
      return -1;
   }

   /**
    * Map 0 has one path, maps 1 and 2 have two each, and any other id has none.
    */
   public static int pathCount(int mapIndex) {
      if (mapIndex == 0) {
         return 1;
      }
      return ((mapIndex == 1 || mapIndex == 2) ? 2 : 0);
   }

   /**
    * Any mapIndex outside 0..2 gives null. pathIndex only tells zero from nonzero. The last
    * argument is 40 tiles, e.g. tileSize 32 gives 1280.
    */
   public static PathPoint createStartPoint(final int tileSize, final int mapIndex, final int pathIndex) {
      if (mapIndex == 0) {
         return new PathPoint(4, 0, 2, 40 * tileSize);
      }
      else if (mapIndex == 1) {
         if (pathIndex == 0) {
            return new PathPoint(7, 0, 2, 40 * tileSize);
         }
         else { /* pathIndex != 0 */
            return new PathPoint(7, 14, 6, 40 * tileSize);
         }
      }
      else if (mapIndex == 2) {
         if (pathIndex == 0) {
            return new PathPoint(9, 0, 2, 40 * tileSize);
         }
         else {
            return new PathPoint(6, 14, 6, 40 * tileSize);
         }
      }
      return null;
   }

   /**
    * Null for backgrounds outside 0..2; background 0 has two overlays, and backgrounds 1 and 2
    * have four each.
    */
   public static MapOverlay[] getOverlays(int backgroundId) {
      if (backgroundId == 0) {
         return new MapOverlay[] { new MapOverlay("map_battlefield_overlay1", 0, 240), new MapOverlay("map_battlefield_overlay2", 1320, 240) };
      }
      else if (backgroundId == 1) {
         return new MapOverlay[] { new MapOverlay("map_graveyard_overlay1", 0, 375), new MapOverlay("map_graveyard_overlay2", 1382, 363),
               new MapOverlay("map_graveyard_overlay3", 696, 0), new MapOverlay("map_graveyard_overlay4", 70, 690) };
      }
      else if (backgroundId == 2) {
         return new MapOverlay[] { new MapOverlay("map_village_overlay1", 0, 410), new MapOverlay("map_village_overlay2", 1575, 427),
               new MapOverlay("map_village_overlay3", 977, 0), new MapOverlay("map_village_overlay4", 881, 363) };
      }
      return null;
   }

   /**
    * Null outside 0..2. Maps 0 and 1 ignore pathIndex, so both paths of map 1 end at the same
    * point. Map 0's last argument is 42 tiles, e.g. 1344 at tileSize 32.
    */
   public static PathPoint createEndPoint(final int tileSize, final int mapIndex, final int pathIndex) {
      if (mapIndex == 0) {
         return new PathPoint(4, 14, 2, 42 * tileSize);
      }
      else if (mapIndex == 1) {
         return new PathPoint(1, 7, 0, 40 * tileSize);
      }
      else if (mapIndex == 2) {
         if (pathIndex == 0) {
            return new PathPoint(0, 9, 0, 40 * tileSize);
         }
         else {
            return new PathPoint(6, 0, 6, 40 * tileSize);
         }
      }
      return null;
   }
}
