package com.cyrarix.elementdefense.data;

import com.cyrarix.elementdefense.game.Cell;
import com.cyrarix.elementdefense.game.Tower;
import com.cyrarix.elementdefense.xp.XpUpgrades;

/**
 * Builds towers; createTower passes the id, cell and XP upgrades straight to the Tower
 * constructor.
 */
public class TowerFactory {
   public TowerFactory() {}

   public static Tower createTower(int towerId, Cell cell, XpUpgrades upgrades) {
      return new Tower(towerId, cell, upgrades);
   }
}
