/*
 * Holds fixed tick counts of 20 or 40 and three speed factors, 0.7, 0.7 and 0.9, all set in the
 * constructor.
 */
package com.cyrarix.elementdefense.game;

import com.cyrarix.elementdefense.xp.XpUpgrades;

public class SpriteMetrics {
    int burnTicks;
    int immuneTicks;
    int freezeTicks;
    int shockTicks;
    int slowTicks;
    int upgradedSlowTicks;
    int poisonTicks;
    float burnSpeedFactor;
    float slowSpeedFactor;
    float poisonSpeedFactor;

    public SpriteMetrics(XpUpgrades xpUpgrades) {
        burnTicks = 20;
        immuneTicks = 20;
        freezeTicks = 40;
        shockTicks = 40;
        slowTicks = 40;
        upgradedSlowTicks = 40;
        poisonTicks = 20;
        burnSpeedFactor = 0.7f;
        slowSpeedFactor = 0.7f;
        poisonSpeedFactor = 0.9f;
    }
}
