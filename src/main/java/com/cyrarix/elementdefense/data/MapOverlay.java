package com.cyrarix.elementdefense.data;

/**
 * Pairs an overlay image name with the x and y offsets that ElementCatalog assigns.
 */
public class MapOverlay {
   public String imageName;
   public int    x, y;

   public MapOverlay(String imageName, int x, int y) {
      this.imageName = imageName;
      this.x = x;
      this.y = y;
   }
}
