/*
 * Tower snapshot built from a Tower: the constructor copies type and facing, reads per-type values
 * from TowerTable's static arrays, and derives integer keys from type, facing and stage with the
 * static helpers, the same scheme TowerTable uses for its layout maps.
 */
package com.cyrarix.elementdefense.game;

import java.io.Serializable;
import java.util.ArrayList;

public class TowerState implements Serializable {

    int type;
    int facing;
    int baseLevel;
    int maxLevel;
    float critChance;
    int stage;
    Creep[] creeps;
    ArrayList points;
    float cooldown;
    int count;
    boolean flying;
    float slowAmount;
    float range;
    float damage;
    float speed;
    float weight;
    int column;
    int gridX;
    int gridY;
    /**
     * Java serialization skips this field, so a deserialized copy has tile null.
     */
    transient Cell tile;
    Tower level;
    float armor;
    int spriteKey;
    int keyB;
    int trailKey;
    int effectKey2;
    int bonus;
    Creep creep;
    int cost;
    int radius;
    int key;
    int frameTick;
    int[] ranges;
    float step;
    float targetX;
    float targetY;
    float trailX;
    float trailY;
    int height;

    public TowerState(Tower level)
    {
        this.level = level;
        type = level.type;
        facing = level.facing;
        baseLevel = TowerTable.attackKinds[type];
        maxLevel = TowerTable.frameCounts[type];
        flying = TowerTable.flyingFlags[type];
        frameTick = 0;
        radius = TowerTable.frameTicksFor(type);
        // stage is still 0 here, so spriteKey is key3(type, facing, 0); type 12 facing 3 gives
        // 1230.
        spriteKey = spriteKeyOf(this);
        keyB = altKeyOfUnit(this);
        // flyingFlags is true only for type 0, so other types keep trailKey and effectKey2 at 0.
        if(flying)
        {
            trailKey = fullKeyOf(this);
            effectKey2 = shortKeyOf(this);
        }
        bonus = TowerTable.velocities[type];
        // Example: row 2, col 5, type 3, one buff gives 200000 + 5000 + 30 + 1 = 205031.
        key = level.slot.row*100000 + level.slot.col*1000 + level.type*10 + level.buffs.size();
    }

    public static int key2(int a, int b)
    {
        return a*100+b;
    }

    public static int key3(int a, int b, int c) {
        return a*100+b*10+c;
    }

    public static int spriteKeyOf(TowerState c) {
        return key3(c.level.type, c.facing, c.stage);
    }

    public static int altKey2(int a, int b) {
        return a*100+1000+b;
    }

    public static int altKey3(int a, int b, int c) {
        return a*100+1000+b*10+c;
    }

    public static int altKeyOfUnit(TowerState c) {
        return key2(c.level.type,c.stage);
    }

    public static int fullKeyOf(TowerState c) {
        return altKey3(c.level.type, c.facing, c.stage);
    }

    public static int shortKeyOf(TowerState c) {
        return altKey2(c.level.type,c.stage);
    }

    public String toString() {
        return String.valueOf(key);
    }
}
