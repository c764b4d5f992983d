/*
 * Keeps parallel arrays indexed by tower type 0 to 14, and turns XP upgrade values into bonus
 * damage and critical-hit numbers. Every array must stay 15 long and in the same type order.
 * Otherwise a lookup for a later type goes out of bounds or picks another tower's value.
 */
package com.cyrarix.elementdefense.game;

import com.cyrarix.elementdefense.xp.XpUpgrades;

/**
 * Fixed values per tower type 0 to 14: Earth, Earth II, Fire, Fire II, Water, Water II, Air,
 * Air II, Darkness, Darkness II, Melee, Melee II, Range, Range II and Wizard. Only Melee (10),
 * Range (12) and Wizard (14) are built directly; the others are upgrades.
 */
public class TowerCosts {

    /** Price in gold. A sale refunds it scaled by the difficulty. */
    public static final int[] costs = {30, 60, 30, 60, 30, 60, 30, 60, 40, 80, 5, 15, 8, 20, 12};

    /**
     * Damage before the XP bonus is added.
     */
    public static final int[] baseDamage = {60, 130, 45, 100, 30, 70, 35, 80, 80, 170, 30, 70, 20, 45, 35};

    /** Attack element: 0 neutral, 1 earth, 2 fire, 3 water, 4 air, 5 darkness. */
    public static final int[] attackElements = {1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 0, 0, 0, 0, 0};

    /** Whether a hit also does half damage to the other creeps in the attack's tile. */
    public static final boolean[] splashes = {true, true, true, true, false, true, false, false, false, false, false, false,
            false, false, false};

    /** Ticks between attack cycles. */
    public static final int[] cooldowns = {16, 14, 12, 10, 12, 20, 14, 12, 20, 16, 4, 3, 6, 4, 10};

    /** Cooldown of a newly built tower. */
    public static final int[] startCooldowns = cooldowns;

    /** Reach in tiles around the tower, 1 or 2. */
    public static final int[] reach = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 2, 2, 2};

    /**
     * Upgrade key per type, in type order. A tower and its II form share the key of their element
     * or kind.
     */
    private static final String[] DAMAGE_UPGRADES = {"EARTH_DAMAGE", "EARTH_DAMAGE", "FIRE_DAMAGE", "FIRE_DAMAGE",
            "WATER_DAMAGE", "WATER_DAMAGE", "AIR_DAMAGE", "AIR_DAMAGE", "DARKNESS_DAMAGE", "DARKNESS_DAMAGE",
            "MELEE_DAMAGE", "MELEE_DAMAGE", "RANGE_DAMAGE", "RANGE_DAMAGE", "WIZARD_DAMAGE"};

    /** The XP damage upgrade of the tower's kind times its base damage, rounded. */
    public static int getBonusDamage(int type, XpUpgrades upgrades) {
        // The upgrade value is read as a Float factor and multiplied by base damage. For Earth
        // (base 60), a factor of 0.25 gives round(15.0) = 15. A non-Float value for these keys
        // makes the cast throw ClassCastException.
        return Math.round(((Float) upgrades.getValue(DAMAGE_UPGRADES[type])).floatValue() * baseDamage[type]);
    }

    /** Critical hit chance: only Range towers have one. */
    public static float getCriticalChance(int type, XpUpgrades upgrades) {
        // Types 12 and 13 are Range and Range II. Every other type returns 0 without reading the
        // upgrades.
        return type == 12 || type == 13 ? ((Float) upgrades.getValue("RANGE_CRITICAL_CHANCE")).floatValue() : 0f;
    }

    /** Critical hit damage factor. */
    public static int getCriticalFactor(int type, XpUpgrades upgrades) {
        // Every type but Range gets 1, the factor that leaves damage unchanged. For Range the
        // stored value must be an Integer.
        return type == 12 || type == 13 ? ((Integer) upgrades.getValue("RANGE_CRITICAL_FACTOR")).intValue() : 1;
    }
}
