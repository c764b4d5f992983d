/*
 * Holds per-type tower constants and density-scaled drawing offsets. The static arrays, indexed by
 * tower type 0 to 14, feed TowerState's constructor, and frameTicksFor gives a per-type tick
 * count. Each instance fills three maps, x offset, y offset and size, keyed by TowerState.key3 or
 * altKey3 of type, facing and stage. It scales them when density is not 240 and then installs
 * itself as the session's tower table.
 */
package com.cyrarix.elementdefense.game;

import java.util.HashMap;

public class TowerTable {

    /**
     * Each array has 15 entries; TowerState copies attackKinds into baseLevel, frameCounts into
     * maxLevel, flyingFlags into flying and velocities into bonus, and a type outside 0 to 14
     * throws.
     */
    public static final int[] attackKinds = new int[]{2, 2, 2, 2, 1, 2, 2, 2, 1, 2, 0, 0, 1, 1, 1};
    public static final int[] frameCounts = new int[]{4, 3, 4, 4, 1, 6, 4, 7, 1, 5, 0, 0, 0, 0, 1};
    public static final int[] velocities = new int[]{0, 0, 0, 0, 25, 0, 60, 60, 25, 0, 0, 0, 40, 40, 25};
    public static final boolean[] flyingFlags = new boolean[]{true, false, false, false, false, false, false, false, false, false, false, false, false, false, false};

    /**
     * Keys come from TowerState.key3 or altKey3; values start as int pixel amounts boxed to
     * Integer.
     */
    HashMap dxMap;
    HashMap dyMap;
    HashMap sizeMap;

    int density;

    public TowerTable(GameStateThread screen) {
        density = screen.getDensity();
        dxMap = new HashMap();
        dyMap = new HashMap();
        sizeMap = new HashMap();
        initLayouts();
        if(density!=240)
            finishInit();
        // Building a table publishes it by assignment to screen.session, replacing whatever table
        // the session held.
        screen.session.towerTable = this;
    }

    /**
     * Example: type 4 gives 20, types 6 and 7 give 2, type 5 gives 3, and any other value, even
     * out of range, gives 5.
     */
    public static int frameTicksFor(int type) {
        int bonus;
        switch(type)
        {
            case 4	:
                bonus = 20;
                break;
            case 6	:
            case 7	:
                bonus = 2;
                break;
            case 5	:
                bonus = 3;
                break;
            default:
                bonus = 5;
                break;
        }
        return bonus;
    }

    /**
     * Types 5, 6, 7, 10 and 11 get no layout, so lookups for their keys return null; each id is
     * filled once with keys no other id uses, so call order does not matter.
     */
    private void initLayouts() {
        initWideLayout(12);
        initWideLayout(13);
        initStandardLayout(14);
        initFireLayout(0);
        initBurnLayout(1);
        initStandardLayout(8);
        initFrostLayout(2);
        initLightningLayout(3);
        initSplashLayout(4);
        initPoisonLayout(9);
    }

    /**
     * The layouts above are in pixels at density 240; other densities scale them like the sprites.
     */
    private void finishInit() {
        // Runs only after initLayouts, so every layout entry exists before the three maps are
        // scaled.
        ScreenScaler scaler = new ScreenScaler(0, density);
        scaler.scaleMapValues(dxMap);
        scaler.scaleMapValues(dyMap);
        scaler.scaleMapValues(sizeMap);
    }

    /**
     * Facing 0 only, stages 0 to 3; type 2 gets keys 200 to 203, as many stages as frameCounts[2]
     * = 4, all with size 0.
     */
    private void initFrostLayout(int i) {
        int key = TowerState.key3(i, 0, 0);
        dxMap.put(key,-39);
        dyMap.put(key,-60);
        sizeMap.put(key,0);
        key = TowerState.key3(i, 0, 1);
        dxMap.put(key, -39);
        dyMap.put(key, -60);
        sizeMap.put(key, 0);
        key = TowerState.key3(i, 0, 2);
        dxMap.put(key, -39);
        dyMap.put(key, -83);
        sizeMap.put(key, 0);
        key = TowerState.key3(i, 0, 3);
        dxMap.put(key, -39);
        dyMap.put(key, -88);
        sizeMap.put(key, 0);
    }

    /**
     * For type 3 the keys are 300 to 303; stages 1 and 2 share one offset.
     */
    private void initLightningLayout(int tower) {
        int key = TowerState.key3(tower, 0, 0);
        dxMap.put(key, -21);
        dyMap.put(key, -92);
        sizeMap.put(key, 0);
        key = TowerState.key3(tower, 0, 1);
        dxMap.put(key, -52);
        dyMap.put(key, -40);
        sizeMap.put(key, 0);
        key = TowerState.key3(tower, 0, 2);
        dxMap.put(key, -52);
        dyMap.put(key, -40);
        sizeMap.put(key, 0);
        key = TowerState.key3(tower, 0, 3);
        dxMap.put(key, -52);
        dyMap.put(key, -48);
        sizeMap.put(key, 0);
    }

    /**
     * Five stages, keys 900 to 904 for type 9, matching frameCounts[9] = 5.
     */
    private void initPoisonLayout(int level) {
        int key = TowerState.key3(level, 0, 0);
        dxMap.put(key, -20);
        dyMap.put(key, -30);
        sizeMap.put(key,0);
        key = TowerState.key3(level,0,1);
        dxMap.put(key,-30);
        dyMap.put(key,-100);
        sizeMap.put(key,0);
        key = TowerState.key3(level,0,2);
        dxMap.put(key,-30);
        dyMap.put(key,-110);
        sizeMap.put(key,0);
        key = TowerState.key3(level,0,3);
        dxMap.put(key,-30);
        dyMap.put(key,-115);
        sizeMap.put(key,0);
        key = TowerState.key3(level,0,4);
        dxMap.put(key,-45);
        dyMap.put(key,-120);
        sizeMap.put(key,0);
    }

    /**
     * Fills both key families: key3 gives 0 to 3 for type 0 and altKey3 gives 1000 to 1003, the
     * form TowerState uses for trailKey of flying types.
     */
    private void initFireLayout(int tower) {
        int key = TowerState.key3(tower, 0, 0);
        dxMap.put(key, -37);
        dyMap.put(key, -11);
        sizeMap.put(key, 0);
        key = TowerState.key3(tower, 0, 1);
        dxMap.put(key, -37);
        dyMap.put(key, -38);
        sizeMap.put(key, 0);
        key = TowerState.key3(tower, 0, 2);
        dxMap.put(key, -31);
        dyMap.put(key, -28);
        sizeMap.put(key, 0);
        key = TowerState.key3(tower, 0, 3);
        dxMap.put(key, 2);
        dyMap.put(key, -43);
        sizeMap.put(key, 0);
        key = TowerState.altKey3(tower, 0, 0);
        dxMap.put(key, -17);
        dyMap.put(key, -11);
        sizeMap.put(key, 0);
        key = TowerState.altKey3(tower, 0, 1);
        dxMap.put(key, -37);
        dyMap.put(key, -30);
        sizeMap.put(key, 0);
        key = TowerState.altKey3(tower, 0, 2);
        dxMap.put(key, -37);
        dyMap.put(key, -53);
        sizeMap.put(key, 0);
        key = TowerState.altKey3(tower, 0, 3);
        dxMap.put(key, -13);
        dyMap.put(key, -42);
        sizeMap.put(key, 0);
    }

    /**
     * Three stages with identical offsets; keys 100 to 102 for type 1, matching frameCounts[1] =
     * 3.
     */
    private void initBurnLayout(int i) {
        int key = TowerState.key3(i, 0, 0);
        dxMap.put(key, -58);
        dyMap.put(key, -80);
        sizeMap.put(key, 0);
        key = TowerState.key3(i, 0, 1);
        dxMap.put(key, -58);
        dyMap.put(key, -80);
        sizeMap.put(key, 0);
        key = TowerState.key3(i, 0, 2);
        dxMap.put(key, -58);
        dyMap.put(key, -80);
        sizeMap.put(key, 0);
    }

    /**
     * Eight facings at stage 0, each with its own size; type 14 gets 1400, 1410 up to 1470, and
     * type 8 gets 800 to 870.
     */
    private void initStandardLayout(int id) {
        int key = TowerState.key3(id,0,0);
        dxMap.put(key,37);
        dyMap.put(key,0);
        sizeMap.put(key,63);
        key = TowerState.key3(id,1,0);
        dxMap.put(key,37);
        dyMap.put(key,22);
        sizeMap.put(key,68);
        key = TowerState.key3(id,2,0);
        dxMap.put(key,0);
        dyMap.put(key,32);
        sizeMap.put(key,70);
        key = TowerState.key3(id,3,0);
        dxMap.put(key,-27);
        dyMap.put(key,27);
        sizeMap.put(key,87);
        key = TowerState.key3(id,4,0);
        dxMap.put(key,-36);
        dyMap.put(key,0);
        sizeMap.put(key,52);
        key = TowerState.key3(id,5,0);
        dxMap.put(key,-36);
        dyMap.put(key,-25);
        sizeMap.put(key,46);
        key = TowerState.key3(id,6,0);
        dxMap.put(key,-11);
        dyMap.put(key,-37);
        sizeMap.put(key,55);
        key = TowerState.key3(id,7,0);
        dxMap.put(key,18);
        dyMap.put(key,-29);
        sizeMap.put(key,55);
    }

    /**
     * Eight facings at stage 0 with offsets (0,-40), (30,-30), (40,0) and so on around a ring, and
     * no sizeMap entries, so sizeMap.get returns null for keys 400 to 470.
     */
    private void initSplashLayout(int id) {
        int key = TowerState.key3(id,0,0);
        dxMap.put(key,0);
        dyMap.put(key,-40);
        key = TowerState.key3(id,1,0);
        dxMap.put(key,30);
        dyMap.put(key,-30);
        key = TowerState.key3(id,2,0);
        dxMap.put(key,40);
        dyMap.put(key,0);
        key = TowerState.key3(id,3,0);
        dxMap.put(key,30);
        dyMap.put(key,30);
        key = TowerState.key3(id,4,0);
        dxMap.put(key,0);
        dyMap.put(key,40);
        key = TowerState.key3(id,5,0);
        dxMap.put(key,-30);
        dyMap.put(key,30);
        key = TowerState.key3(id,6,0);
        dxMap.put(key,-40);
        dyMap.put(key,0);
        key = TowerState.key3(id,7,0);
        dxMap.put(key,-30);
        dyMap.put(key,-30);
    }

    /**
     * Puts the same values as initStandardLayout; used for types 12 and 13, giving keys 1200 to
     * 1270 and 1300 to 1370.
     */
    private void initWideLayout(int level) {
        int key = TowerState.key3(level, 0, 0);
        dxMap.put(key, 37);
        dyMap.put(key, 0);
        sizeMap.put(key, 63);
        key = TowerState.key3(level, 1, 0);
        dxMap.put(key, 37);
        dyMap.put(key, 22);
        sizeMap.put(key, 68);
        key = TowerState.key3(level, 2, 0);
        dxMap.put(key, 0);
        dyMap.put(key, 32);
        sizeMap.put(key, 70);
        key = TowerState.key3(level, 3, 0);
        dxMap.put(key, -27);
        dyMap.put(key, 27);
        sizeMap.put(key, 87);
        key = TowerState.key3(level, 4, 0);
        dxMap.put(key, -36);
        dyMap.put(key, 0);
        sizeMap.put(key, 52);
        key = TowerState.key3(level, 5, 0);
        dxMap.put(key, -36);
        dyMap.put(key, -25);
        sizeMap.put(key, 46);
        key = TowerState.key3(level, 6, 0);
        dxMap.put(key, -11);
        dyMap.put(key, -37);
        sizeMap.put(key, 55);
        key = TowerState.key3(level, 7, 0);
        dxMap.put(key, 18);
        dyMap.put(key, -29);
        sizeMap.put(key, 55);
    }
}
