/*
 * Turns an element code, a wave number and a level into spawn data using static lookup tables.
 * Each SpawnEntry holds a creep type, a health value scaled by level through LEVEL_SCALES, a
 * bounty and an array of unit counts. Ordinary waves come from buildEntry. The four waves per
 * element that isSpecialCase flags come from buildEntries as five alternating entries.
 * computeTotalCount, describeValues and getKind each test isSpecialCase first, then read whichever
 * builder fits. buildEntry asks ElementCatalog.findLevelIndex first; a positive index replaces its
 * table with one unit typed by the game state's selectedElement and priced by computeUnitCost.
 * Entries are created anew on every call, and the game state is read only for selectedElement and
 * groupTypes.
 */
package com.cyrarix.elementdefense.game;

import com.cyrarix.elementdefense.data.ElementCatalog;
import java.util.ArrayList;

public class SpawnEntry {
    /**
     * Indexed by the level argument (currBuilding) from 0 to 6. Levels 0 and 1 add nothing, and
     * level 6 adds 150%, so a base of 100 becomes 250. Any other level makes the array access in
     * scaleByLevel throw ArrayIndexOutOfBoundsException, so every builder that scales health needs
     * a level in that range.
     */
    private static final float[] LEVEL_SCALES = {
        0, 0,
        0.20f,
        0.40f,
        0.70f,
        1.00f,
        1.50f
    };
    
    /**
     * Creep type code. getKind returns it for ordinary waves. For index-based units and boss slots
     * it is copied from selectedElement or a groupTypes slot rather than written as a literal.
     */
    int type;
    /**
     * Already final when the entry is built: either a table base run through scaleByLevel, or
     * computeUnitCost's price. describeValues prints this field.
     */
    int health;
    /**
     * Per-entry value taken from the tables. When findLevelIndex is positive it is 15 times that
     * index for element 0 and 40 times it for elements 1 and 2.
     */
    int bounty;
    /**
     * sumCounts adds every slot of this array, whatever its length; the bounty field is never part
     * of that total.
     */
    int[] counts;
    
    /**
     * Stores the counts reference without copying it, so the entry and the caller share one array.
     * Every builder here passes a fresh array literal.
     */
    public SpawnEntry(int type, int health, int bounty, int[] counts) {
        this.type = type;
        this.health = health;
        this.bounty = bounty;
        this.counts = counts;
    }
    
    // --- Shared helper methods ---
    
    public static int getSpeedFactor(int creepType) {
        // Plain lookup. Any creepType not listed, including a negative one, gets 2.
        switch(creepType) {
            // Type 25 is the only one given 5. Types 13 and 51 are listed but return the same 2 as
            // the default branch.
            case 25: return 5;
            case 48: return 4;
            case 13: return 2;
            case 18: return 4;
            case 44: return 4;
            case 41: return 4;
            case 20: return 4;
            case 58: return 4;
            case 51: return 2;
            // These 22 types all share the factor 3.
            case 10: case 11: case 12: case 19: case 22: case 23: case 24: case 28:
            case 34: case 35: case 37: case 39: case 40: case 42: case 45: case 47:
            case 52: case 53: case 54: case 55: case 56: case 57:
                return 3;
            default: return 2;
        }
    }
    
    /**
     * Multiplies in float and rounds with Math.round, then adds the extra to the unchanged base.
     * Examples: 30 at level 4 gives 30 + round(21.0) = 51. 920 at level 2 gives 920 + 184 = 1104.
     * 4500 at level 3 gives 4500 + 1800 = 6300.
     */
    private static final int scaleByLevel(int baseCost, int currBuilding) {
        return baseCost + Math.round((float) baseCost * LEVEL_SCALES[currBuilding]);
    }
    
    /**
     * Result is always a whole multiple of nk, so nk 0 gives 0. Wave-specific returns for elements
     * 0 to 2 are checked before the tid table, so they win over any tid match. A tid missing from
     * the table keeps the default 13 times nk.
     */
    public static int computeSpawnSpacing(int nk, int tid, int element, int wave, int okTypes) {
        // Default multiplier of 13, kept when neither a wave override nor a tid case applies.
        int baseCost = 10 * nk + 3 * nk;
        
        // mixed waves have fixed multipliers
        if (element == 0) {
            // Only element 0 has a wave 17 override, and it returns the same 13 times nk as the
            // default. Elements 1 and 2 at wave 17 fall through to the tid table instead.
            if (wave == 17) {
                return baseCost;
            } else if (wave == 36) {
                // Waves 36 and 46 give the same values for elements 0, 1 and 2. For example, nk 3
                // gives 33 at wave 36 and 75 at wave 46.
                return 11 * nk;
            } else if (wave == 46) {
                return 25 * nk;
            }
        } else if (element == 1) {
            if (wave == 36) {
                return 11 * nk;
            } else if (wave == 46) {
                return 25 * nk;
            }
        } else if (element == 2) {
            if (wave == 36) {
                return 11 * nk;
            } else if (wave == 46) {
                return 25 * nk;
            }
        }
        
        // apply tid/tier specific multipliers
        if (tid >= 29 && tid <= 33) {
            baseCost = 40 * nk;
        } else if (tid == 10) {
            baseCost = 13 * nk;
        } else if (tid == 11) {
            baseCost = 20 * nk;
        } else if (tid == 12) {
            baseCost = 11 * nk;
        } else if (tid == 17) {
            baseCost = 25 * nk;
        } else if (tid == 18) {
            baseCost = 30 * nk;
        } else if (tid == 20) {
            baseCost = 16 * nk;
        } else if (tid == 21 || tid == 22 || tid == 23) {
            baseCost = 25 * nk;
        } else if (tid == 24) {
            baseCost = 25 * nk;
        } else if (tid == 25) {
            baseCost = 20 * nk;
        } else if (tid == 27) {
            baseCost = 17 * nk;
        } else if (tid == 28) {
            baseCost = 20 * nk;
        } else if (tid == 34 || tid == 36 || tid == 35) {
            baseCost = 30 * nk;
        } else if (tid == 37) {
            baseCost = 25 * nk;
        } else if (tid == 38) {
            baseCost = 25 * nk;
        } else if (tid == 39) {
            baseCost = 30 * nk;
        } else if (tid == 40) {
            baseCost = 30 * nk;
        } else if (tid == 52) { 
            baseCost = 30 * nk;
        } else if (tid == 41) {
            baseCost = 25 * nk;
        } else if (tid == 44 || tid == 58) {
            baseCost = 25 * nk;
        } else if (tid == 45) { 
            baseCost = 17 * nk;
        } else if (tid == 46) {
            baseCost = 25 * nk;
        } else if (tid == 47) {
            baseCost = 30 * nk;
        } else if (tid == 48) {
            baseCost = 30 * nk;
        } else if (tid == 50) { 
            baseCost = 17 * nk;
        } else if (tid == 51) {
            baseCost = 20 * nk;
        } else if (tid == 43) {
            baseCost = 25 * nk;
        } else if (tid == 52) {
            baseCost = 30 * nk;
        } else if (tid == 53) {
            baseCost = 25 * nk;
        }  else if (tid == 54) {
            baseCost = 25 * nk;
        }  else if (tid == 55) {
            baseCost = 25 * nk;
        } else if (tid == 42) {
            baseCost = 45 * nk;
        }
        
        // Either the default 13 times nk or the multiplier a tid case chose. With nk 4 and tid 13,
        // which has no case, the result is 52.
        return baseCost;
    }
    
    /**
     * buildEntry calls this with the selected element as unitType, its own element as element, the
     * wave id as wave and its level as level. The price therefore depends on the same element and
     * wave pair buildEntry used.
     */
    public static int computeUnitCost(int unitType, int element, int wave, int level, GameStateThread state) {
        // Same lookup and arguments as buildEntry's nk, so when buildEntry is the caller, tier
        // equals the positive index it has just tested.
        int tier = ElementCatalog.findLevelIndex(element, wave);
        // Stays -1 for an element outside 0 to 2 or a tier outside 1 to 4, since only those tiers
        // have a price.
        int baseCost = -1;
        
        // Tier-specific costs by element
        if (element == 0) {
            switch (tier) {
                // Example: element 0, tier 2, level 3 gives 4500 + round(4500 × 0.40) = 6300
                // before the unit-type markup.
                case 1: baseCost = scaleByLevel(1800, level); break;
                case 2: baseCost = scaleByLevel(4500, level); break;
                case 3: baseCost = scaleByLevel(8000, level); break;
                case 4: baseCost = scaleByLevel(16000, level); break;
            }
        } else if (element == 1 || element == 2) {
            switch (tier) {
                // Elements 1 and 2 share one price list. It is below element 0's for tiers 1 and 2
                // and above it for tiers 3 and 4.
                case 1: baseCost = scaleByLevel(1200, level); break;
                case 2: baseCost = scaleByLevel(3000, level); break;
                case 3: baseCost = scaleByLevel(9000, level); break;
                case 4: baseCost = scaleByLevel(20000, level); break;
            }
        }
        
        // 30% more for unit types 1, 3, 5 and 7
        if (unitType == 1 || unitType == 3 || unitType == 5 || unitType == 7) {
            // Continuing the example, 6300 for unit type 3 becomes round(8190.0) = 8190. The -1
            // sentinel becomes round(-1.3f) = -1, so it passes through unchanged.
            baseCost = Math.round(baseCost * 1.3f);
        }
        
        return baseCost;
    }
    
    /**
     * Total number of units in a wave: the counts slots of every entry summed, not the bounty
     * field. okTypes is passed to isSpecialCase as its element and tid as its okTypes. Example:
     * okTypes 0, tid 17 sums 2+1+1+1+1 = 6, and a boss entry from buildEntry sums to 1.
     */
    public static int computeTotalCount(int okTypes, int tid, int currBuilding, GameStateThread state) {
        // Counts are summed as int, and no table here comes near overflow.
        int total = 0;
    
        // isSpecialCase gets the same element and wave pair that buildEntries switches on. A true
        // result therefore guarantees a five-entry array, and the loop cannot meet null.
        if (isSpecialCase(okTypes, tid, currBuilding)) {
            // Sum the unit counts of every entry of a mixed wave
            SpawnEntry[] entries = buildEntries(okTypes, tid, currBuilding, state);
            // Mixed wave totals for elements 0, 1 and 2 alike: wave 17 gives 6, wave 24 or 19
            // gives 10, wave 36 gives 10, and wave 46 gives 8.
            for (int i = 0; i < entries.length; i++) {
                total += sumCounts(entries[i]);
            }
        } else {
            // Otherwise a single entry
            SpawnEntry entry = buildEntry(okTypes, tid, currBuilding, state);
            // buildEntry must produce an entry for this pair. If it returns null, sumCounts
            // dereferences it and throws NullPointerException.
            total += sumCounts(entry);
        }
        return total;
    }
    
    /**
     * Requires a non-null entry and counts array. Examples: {10, 0} sums to 10, {1, 1, 3} to 5 and
     * {0, 0, 1} to 1.
     */
    public static int sumCounts(SpawnEntry entry) {
        int sum = 0;
        for (int i = 0; i < entry.counts.length; i++) {
            sum += entry.counts[i];
        }
        return sum;
    }
    
    /**
     * The waves accepted here are exactly the ones buildEntries has tables for. Element 0 takes
     * 17, 24, 36 and 46, while elements 1 and 2 take 17, 19, 36 and 46, so the two methods must be
     * changed together. Elements outside 0 to 2 are never special.
     */
    public static boolean isSpecialCase(int element, int okTypes, int currBuilding) {
        // Waves made of several alternating entries
        if (element == 0) {
            // Element 0 uses wave 24 where elements 1 and 2 use wave 19 for the alternating type
            // 27/28 wave.
            if (okTypes == 17 || okTypes == 24 || okTypes == 36 || okTypes == 46) {
                return true;
            }
        } else if (element == 1) {
            if (okTypes == 17 || okTypes == 19 || okTypes == 36 || okTypes == 46) {
                return true;
            }
        } else if (element == 2) {
            if (okTypes == 17 || okTypes == 19 || okTypes == 36 || okTypes == 46) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Plain lookup. Any creepType not listed, including a negative one, yields 0.
     */
    public static int getCreepElement(int creepType) {
        // Each of groups 1 to 4 lists five types and group 5 lists nine. A type appears in at most
        // one case, so the mapping is unambiguous.
        switch (creepType) {
            case 12: case 29: case 34: case 40: case 48:
                return 1;
            case 15: case 24: case 30: case 44: case 56:
                return 2;
            case 17: case 31: case 37: case 38: case 39:
                return 3;
            case 32: case 51: case 53: case 54: case 55:
                return 4;
            case 16: case 19: case 20: case 33: case 41: case 43: case 45: case 49: case 50:
                return 5;
            default:
                return 0;
        }
    }
    
    /**
     * For a mixed wave the text lists each distinct health value once, in order of first
     * appearance, joined by " / ". An ordinary wave gives one number.
     */
    public static String describeValues(int okTypes, int tid, int currBuilding, GameStateThread state) {
        String text = "";
        
        if (isSpecialCase(okTypes, tid, currBuilding)) {
            // Raw list of autoboxed Integer values. contains compares with equals, so two entries
            // with the same health count as one value.
            ArrayList seen = new ArrayList();
            SpawnEntry[] entries = buildEntries(okTypes, tid, currBuilding, state);
            for (int i = 0; i < entries.length; i++) {
                int val = entries[i].health;
                // Example: element 0, wave 17, level 2 has healths 1104, 2160, 1104, 2160, 1104,
                // which gives "1104 / 2160".
                if (!seen.contains(val)) {
                    seen.add(val);
                    // Entry 0 is always added first because the list starts empty. Testing i != 0
                    // therefore puts a separator before every later distinct value and never
                    // before the first.
                    if (i != 0) {
                        text += " / ";
                    }
                    text += entries[i].health;
                }
            }
        } else {
            SpawnEntry entry = buildEntry(okTypes, tid, currBuilding, state);
            // Needs a non-null entry from buildEntry for this pair; otherwise reading health
            // throws NullPointerException.
            text = String.valueOf(entry.health);
        }
        
        return text;
    }
    
    /**
     * Returns one entry describing an ordinary wave. Element 0 entries use two-slot counts and
     * elements 1 and 2 use three-slot counts, with the units spread across the slots. Elements
     * outside 0 to 2 get null.
     */
    public static SpawnEntry buildEntry(int okTypes, int tid, int currBuilding, GameStateThread state) {
        // A positive index overrides the wave table for elements 0 to 2. Zero or a negative value
        // falls back to the tid switch.
        int nk = ElementCatalog.findLevelIndex(okTypes, tid);
        SpawnEntry entry = null;
        int grp;
        
        if (okTypes == 0) {
            if (nk > 0) {
                // Read from the shared game state at call time, so the same arguments can yield a
                // different type and price after the selection changes.
                grp = state.gameState.selectedElement;
                // The selected element doubles as unitType, so the 30% markup applies when it is
                // 1, 3, 5 or 7. Example: index 2, level 3, selection 3 gives health 8190 and
                // bounty 30.
                int unitCost = computeUnitCost(grp, okTypes, tid, currBuilding, state);
                // A single unit whose bounty grows with the index: 15, 30, 45 and so on.
                entry = new SpawnEntry(grp, unitCost, 15 * nk, new int[]{1, 0});
            } else {
                // A wave with no case here leaves entry null. Among waves 1 to 50 these include
                // 10, 20, 30 and 40, plus the mixed waves that buildEntries covers.
                switch (tid) {
                    case 1:
                        // Example: level 4 gives ten type 10 units with health 51 and bounty 1
                        // each.
                        entry = new SpawnEntry(10, scaleByLevel(30, currBuilding), 1, new int[]{10, 0});
                        break;
                    case 2:
                        entry = new SpawnEntry(51, scaleByLevel(130, currBuilding), 1, new int[]{5, 0});
                        break;
                    case 3:
                        entry = new SpawnEntry(11, scaleByLevel(110, currBuilding), 2, new int[]{7, 0});
                        break;
                    case 4:
                        // Boss-like waves 4, 14, 25, 33 and 42 take their type from groupTypes
                        // slots 0 to 4 in order. The state must hold at least five slots by then.
                        grp = state.gameState.groupTypes[0];
                        entry = new SpawnEntry(grp, scaleByLevel(325, currBuilding), 4, new int[]{4, 0});
                        break;
                    case 5:
                        entry = new SpawnEntry(16, scaleByLevel(160, currBuilding), 2, new int[]{7, 0});
                        break;
                    case 6:
                        entry = new SpawnEntry(17, scaleByLevel(250, currBuilding), 1, new int[]{10, 0});
                        break;
                    case 7:
                        entry = new SpawnEntry(26, scaleByLevel(270, currBuilding), 2, new int[]{8, 0});
                        break;
                    case 8:
                        entry = new SpawnEntry(14, scaleByLevel(280, currBuilding), 2, new int[]{9, 0});
                        break;
                    case 9:
                        entry = new SpawnEntry(25, scaleByLevel(220, currBuilding), 3, new int[]{6, 0});
                        break;
                    case 11:
                        entry = new SpawnEntry(43, scaleByLevel(400, currBuilding), 2, new int[]{8, 0});
                        break;
                    case 12:
                        entry = new SpawnEntry(34, scaleByLevel(500, currBuilding), 2, new int[]{7, 0});
                        break;
                    case 13:
                        entry = new SpawnEntry(20, scaleByLevel(350, currBuilding), 3, new int[]{6, 0});
                        break;
                    case 14:
                        grp = state.gameState.groupTypes[1];
                        entry = new SpawnEntry(grp, scaleByLevel(1800, currBuilding), 10, new int[]{2, 0});
                        break;
                    case 15:
                        entry = new SpawnEntry(12, scaleByLevel(370, currBuilding), 2, new int[]{12, 0});
                        break;
                    case 16:
                        entry = new SpawnEntry(44, scaleByLevel(650, currBuilding), 3, new int[]{6, 0});
                        break;
                    case 18:
                        entry = new SpawnEntry(48, scaleByLevel(920, currBuilding), 4, new int[]{5, 0});
                        break;
                    case 19:
                        entry = new SpawnEntry(38, scaleByLevel(2100, currBuilding), 5, new int[]{4, 0});
                        break;
                    case 21:
                        entry = new SpawnEntry(15, scaleByLevel(900, currBuilding), 2, new int[]{12, 0});
                        break;
                    case 22:
                        entry = new SpawnEntry(19, scaleByLevel(1100, currBuilding), 4, new int[]{6, 0});
                        break;
                    case 23:
                        entry = new SpawnEntry(58, scaleByLevel(1000, currBuilding), 4, new int[]{7, 0});
                        break;
                    case 25:
                        grp = state.gameState.groupTypes[2];
                        entry = new SpawnEntry(grp, scaleByLevel(3700, currBuilding), 10, new int[]{3, 0});
                        break;
                    case 26:
                        entry = new SpawnEntry(37, scaleByLevel(1900, currBuilding), 3, new int[]{8, 0});
                        break;
                    case 27:
                        entry = new SpawnEntry(50, scaleByLevel(2000, currBuilding), 3, new int[]{8, 0});
                        break;
                    case 28:
                        entry = new SpawnEntry(45, scaleByLevel(3000, currBuilding), 6, new int[]{5, 0});
                        break;
                    case 29:
                        entry = new SpawnEntry(47, scaleByLevel(2200, currBuilding), 4, new int[]{8, 0});
                        break;
                    case 31:
                        entry = new SpawnEntry(53, scaleByLevel(3700, currBuilding), 6, new int[]{6, 0});
                        break;
                    case 32:
                        entry = new SpawnEntry(21, scaleByLevel(4600, currBuilding), 8, new int[]{5, 0});
                        break;
                    case 33:
                        grp = state.gameState.groupTypes[3];
                        entry = new SpawnEntry(grp, scaleByLevel(9000, currBuilding), 20, new int[]{2, 0});
                        break;
                    case 34:
                        // Level 4 alone swaps five type 36 units for a single type 57 unit of
                        // 22000 + 15400 = 37400 health. At level 3 the normal entry has 5400 +
                        // 2160 = 7560.
                        if (currBuilding == 4) {
                            entry = new SpawnEntry(57, scaleByLevel(22000, currBuilding), 8, new int[]{1, 0});
                        } else {
                            entry = new SpawnEntry(36, scaleByLevel(5400, currBuilding), 8, new int[]{5, 0});
                        }
                        break;
                    case 35:
                        entry = new SpawnEntry(46, scaleByLevel(4800, currBuilding), 6, new int[]{6, 0});
                        break;
                    case 37:
                        entry = new SpawnEntry(28, scaleByLevel(2900, currBuilding), 5, new int[]{8, 0});
                        break;
                    case 38:
                        entry = new SpawnEntry(22, scaleByLevel(4000, currBuilding), 7, new int[]{6, 0});
                        break;
                    case 39:
                        entry = new SpawnEntry(18, scaleByLevel(4000, currBuilding), 7, new int[]{6, 0});
                        break;
                    case 41:
                        entry = new SpawnEntry(35, scaleByLevel(4500, currBuilding), 8, new int[]{6, 0});
                        break;
                    case 42:
                        grp = state.gameState.groupTypes[4];
                        entry = new SpawnEntry(grp, scaleByLevel(9000, currBuilding), 16, new int[]{3, 0});
                        break;
                    case 43:
                        entry = new SpawnEntry(52, scaleByLevel(5300, currBuilding), 8, new int[]{6, 0});
                        break;
                    case 44:
                        entry = new SpawnEntry(41, scaleByLevel(4200, currBuilding), 10, new int[]{5, 0});
                        break;
                    case 45:
                        // Level 6 alone swaps three type 39 units for one type 56 unit of 33000 +
                        // 49500 = 82500 health.
                        if (currBuilding == 6) {
                            entry = new SpawnEntry(56, scaleByLevel(33000, currBuilding), 8, new int[]{1, 0});
                        } else {
                            entry = new SpawnEntry(39, scaleByLevel(9500, currBuilding), 16, new int[]{3, 0});
                        }
                        break;
                    case 47:
                        entry = new SpawnEntry(40, scaleByLevel(5300, currBuilding), 6, new int[]{8, 0});
                        break;
                    case 48:
                        entry = new SpawnEntry(24, scaleByLevel(8500, currBuilding), 5, new int[]{5, 0});
                        break;
                    case 49:
                        entry = new SpawnEntry(42, scaleByLevel(9000, currBuilding), 10, new int[]{5, 0});
                        break;
                    case 50:
                        entry = new SpawnEntry(23, scaleByLevel(10000, currBuilding), 10, new int[]{5, 0});
                        break;
                }
            }
        } else if (okTypes == 1) {
            // Same index override as element 0, but the bounty is 40 times the index and the
            // single unit sits in the third slot: {0, 0, 1}.
            if (nk > 0) {
                grp = state.gameState.selectedElement;
                int unitCost = computeUnitCost(grp, okTypes, tid, currBuilding, state);
                entry = new SpawnEntry(grp, unitCost, 40 * nk, new int[]{0, 0, 1});
            } else {
                // Waves 6 and 12 both read groupTypes[1], and wave 45 reads slot 4 directly in its
                // constructor call.
                switch (tid) {
                    case 1:
                        entry = new SpawnEntry(51, scaleByLevel(30, currBuilding), 1, new int[]{5, 5, 0});
                        break;
                    case 2:
                        entry = new SpawnEntry(10, scaleByLevel(80, currBuilding), 2, new int[]{2, 2, 2});
                        break;
                    case 3:
                        entry = new SpawnEntry(13, scaleByLevel(100, currBuilding), 2, new int[]{4, 2, 2});
                        break;
                    case 4:
                        entry = new SpawnEntry(16, scaleByLevel(120, currBuilding), 2, new int[]{2, 4, 4});
                        break;
                    case 5:
                        entry = new SpawnEntry(11, scaleByLevel(160, currBuilding), 2, new int[]{3, 2, 2});
                        break;
                    case 6:
                        grp = state.gameState.groupTypes[1];
                        entry = new SpawnEntry(grp, scaleByLevel(800, currBuilding), 7, new int[]{0, 0, 2});
                        break;
                    case 7:
                        entry = new SpawnEntry(26, scaleByLevel(270, currBuilding), 2, new int[]{0, 6, 2});
                        break;
                    case 8:
                        entry = new SpawnEntry(14, scaleByLevel(280, currBuilding), 2, new int[]{2, 2, 5});
                        break;
                    case 9:
                        entry = new SpawnEntry(43, scaleByLevel(700, currBuilding), 3, new int[]{0, 0, 6});
                        break;
                    case 11:
                        entry = new SpawnEntry(25, scaleByLevel(250, currBuilding), 3, new int[]{1, 1, 4});
                        break;
                    case 12:
                        grp = state.gameState.groupTypes[1];
                        entry = new SpawnEntry(grp, scaleByLevel(1700, currBuilding), 8, new int[]{0, 0, 2});
                        break;
                    case 13:
                        entry = new SpawnEntry(34, scaleByLevel(1000, currBuilding), 3, new int[]{0, 0, 6});
                        break;
                    case 14:
                        entry = new SpawnEntry(20, scaleByLevel(600, currBuilding), 3, new int[]{3, 3, 0});
                        break;
                    case 15:
                        entry = new SpawnEntry(12, scaleByLevel(400, currBuilding), 2, new int[]{0, 0, 11});
                        break;
                    case 16:
                        entry = new SpawnEntry(44, scaleByLevel(750, currBuilding), 3, new int[]{2, 2, 2});
                        break;
                    case 18:
                        entry = new SpawnEntry(48, scaleByLevel(900, currBuilding), 4, new int[]{4, 0, 1});
                        break;
                    case 21:
                        entry = new SpawnEntry(15, scaleByLevel(900, currBuilding), 2, new int[]{0, 0, 12});
                        break;
                    case 22:
                        entry = new SpawnEntry(19, scaleByLevel(1100, currBuilding), 4, new int[]{2, 2, 2});
                        break;
                    case 23:
                        entry = new SpawnEntry(58, scaleByLevel(1000, currBuilding), 4, new int[]{3, 3, 1});
                        break;
                    case 24:
                        entry = new SpawnEntry(38, scaleByLevel(4000, currBuilding), 3, new int[]{1, 1, 2});
                        break;
                    case 25:
                        grp = state.gameState.groupTypes[2];
                        entry = new SpawnEntry(grp, scaleByLevel(6000, currBuilding), 10, new int[]{0, 0, 3});
                        break;
                    case 26:
                        entry = new SpawnEntry(50, scaleByLevel(2000, currBuilding), 3, new int[]{6, 0, 2});
                        break;
                    case 27:
                        entry = new SpawnEntry(47, scaleByLevel(4000, currBuilding), 3, new int[]{0, 0, 4});
                        break;
                    case 28:
                        entry = new SpawnEntry(45, scaleByLevel(3000, currBuilding), 6, new int[]{2, 2, 1});
                        break;
                    case 29:
                        entry = new SpawnEntry(37, scaleByLevel(2200, currBuilding), 4, new int[]{0, 6, 2});
                        break;
                    case 31:
                        entry = new SpawnEntry(36, scaleByLevel(3700, currBuilding), 6, new int[]{3, 3, 0});
                        break;
                    case 32:
                        entry = new SpawnEntry(53, scaleByLevel(4300, currBuilding), 8, new int[]{1, 1, 3});
                        break;
                    case 33:
                        grp = state.gameState.groupTypes[3];
                        entry = new SpawnEntry(grp, scaleByLevel(9500, currBuilding), 20, new int[]{0, 0, 2});
                        break;
                    case 34:
                        entry = new SpawnEntry(21, scaleByLevel(5400, currBuilding), 8, new int[]{1, 1, 3});
                        break;
                    case 35:
                        entry = new SpawnEntry(22, scaleByLevel(4800, currBuilding), 6, new int[]{3, 3, 0});
                        break;
                    case 37:
                        // Only at level 5 does wave 37 become one type 57 unit of 24000 + 24000 =
                        // 48000 health. Other levels keep eight type 28 units.
                        if (currBuilding == 5) {
                            entry = new SpawnEntry(57, scaleByLevel(24000, currBuilding), 8, new int[]{0, 0, 1});
                        } else {
                            entry = new SpawnEntry(28, scaleByLevel(3100, currBuilding), 5, new int[]{2, 2, 4});
                        }
                        break;
                    case 38:
                        entry = new SpawnEntry(46, scaleByLevel(5500, currBuilding), 7, new int[]{2, 2, 2});
                        break;
                    case 39:
                        entry = new SpawnEntry(18, scaleByLevel(4500, currBuilding), 7, new int[]{2, 2, 2});
                        break;
                    case 41:
                        // Only at level 6 does wave 41 become one type 56 unit of 28000 + 42000 =
                        // 70000 health.
                        if (currBuilding == 6) {
                            entry = new SpawnEntry(56, scaleByLevel(28000, currBuilding), 8, new int[]{0, 0, 1});
                        } else {
                            entry = new SpawnEntry(40, scaleByLevel(4700, currBuilding), 8, new int[]{2, 2, 2});
                        }
                        break;
                    case 42:
                        entry = new SpawnEntry(39, scaleByLevel(9500, currBuilding), 16, new int[]{1, 1, 1});
                        break;
                    case 43:
                        entry = new SpawnEntry(35, scaleByLevel(6000, currBuilding), 8, new int[]{2, 2, 2});
                        break;
                    case 44:
                        entry = new SpawnEntry(41, scaleByLevel(5500, currBuilding), 10, new int[]{1, 1, 3});
                        break;
                    case 45:
                        // The type is read inline from groupTypes[4], so it follows the game state
                        // just like the grp reads above.
                        entry = new SpawnEntry(state.gameState.groupTypes[4], scaleByLevel(12000, currBuilding), 16, new int[]{1, 1, 1});
                        break;
                    case 47:
                        entry = new SpawnEntry(52, scaleByLevel(6000, currBuilding), 6, new int[]{0, 0, 8});
                        break;
                    case 48:
                        entry = new SpawnEntry(24, scaleByLevel(7500, currBuilding), 8, new int[]{1, 1, 3});
                        break;
                    case 49:
                        entry = new SpawnEntry(23, scaleByLevel(9000, currBuilding), 10, new int[]{1, 1, 3});
                        break;
                    case 50:
                        entry = new SpawnEntry(42, scaleByLevel(12000, currBuilding), 10, new int[]{1, 1, 3});
                        break;
                }
            }
        } else if (okTypes == 2) {
            // Element 2 mirrors element 1's structure and bounty rule. Its base healths and some
            // types differ, as do the waves and levels where the type 56 or 57 swap happens.
            if (nk > 0) {
                grp = state.gameState.selectedElement;
                int unitCost = computeUnitCost(grp, okTypes, tid, currBuilding, state);
                entry = new SpawnEntry(grp, unitCost, 40 * nk, new int[]{0, 0, 1});
            } else {
                switch (tid) {
                    case 1:
                        entry = new SpawnEntry(51, scaleByLevel(30, currBuilding), 1, new int[]{5, 5, 0});
                        break;
                    case 2:
                        entry = new SpawnEntry(10, scaleByLevel(80, currBuilding), 2, new int[]{2, 2, 2});
                        break;
                    case 3:
                        entry = new SpawnEntry(17, scaleByLevel(140, currBuilding), 2, new int[]{4, 2, 2});
                        break;
                    case 4:
                        entry = new SpawnEntry(11, scaleByLevel(120, currBuilding), 2, new int[]{2, 4, 4});
                        break;
                    case 5:
                        entry = new SpawnEntry(16, scaleByLevel(200, currBuilding), 2, new int[]{3, 2, 2});
                        break;
                    case 6:
                        grp = state.gameState.groupTypes[1];
                        entry = new SpawnEntry(grp, scaleByLevel(700, currBuilding), 7, new int[]{0, 0, 2});
                        break;
                    case 7:
                        entry = new SpawnEntry(26, scaleByLevel(350, currBuilding), 2, new int[]{0, 6, 2});
                        break;
                    case 8:
                        entry = new SpawnEntry(12, scaleByLevel(360, currBuilding), 2, new int[]{2, 2, 5});
                        break;
                    case 9:
                        entry = new SpawnEntry(43, scaleByLevel(450, currBuilding), 3, new int[]{0, 0, 6});
                        break;
                    case 11:
                        entry = new SpawnEntry(25, scaleByLevel(350, currBuilding), 3, new int[]{1, 1, 4});
                        break;
                    case 12:
                        grp = state.gameState.groupTypes[1];
                        entry = new SpawnEntry(grp, scaleByLevel(2000, currBuilding), 8, new int[]{0, 0, 2});
                        break;
                    case 13:
                        entry = new SpawnEntry(34, scaleByLevel(750, currBuilding), 3, new int[]{0, 0, 6});
                        break;
                    case 14:
                        entry = new SpawnEntry(20, scaleByLevel(520, currBuilding), 3, new int[]{3, 3, 0});
                        break;
                    case 15:
                        entry = new SpawnEntry(14, scaleByLevel(500, currBuilding), 2, new int[]{0, 0, 11});
                        break;
                    case 16:
                        entry = new SpawnEntry(44, scaleByLevel(750, currBuilding), 3, new int[]{2, 2, 2});
                        break;
                    case 18:
                        entry = new SpawnEntry(48, scaleByLevel(1150, currBuilding), 4, new int[]{4, 0, 1});
                        break;
                    case 21:
                        entry = new SpawnEntry(15, scaleByLevel(1300, currBuilding), 2, new int[]{0, 0, 12});
                        break;
                    case 22:
                        entry = new SpawnEntry(19, scaleByLevel(1500, currBuilding), 4, new int[]{2, 2, 2});
                        break;
                    case 23:
                        entry = new SpawnEntry(58, scaleByLevel(1400, currBuilding), 4, new int[]{3, 3, 1});
                        break;
                    case 24:
                        entry = new SpawnEntry(38, scaleByLevel(3600, currBuilding), 3, new int[]{1, 1, 2});
                        break;
                    case 25:
                        grp = state.gameState.groupTypes[2];
                        entry = new SpawnEntry(grp, scaleByLevel(5500, currBuilding), 10, new int[]{0, 0, 3});
                        break;
                    case 26:
                        entry = new SpawnEntry(50, scaleByLevel(2200, currBuilding), 3, new int[]{6, 0, 2});
                        break;
                    case 27:
                        entry = new SpawnEntry(36, scaleByLevel(4500, currBuilding), 3, new int[]{0, 0, 4});
                        break;
                    case 28:
                        entry = new SpawnEntry(45, scaleByLevel(3700, currBuilding), 6, new int[]{2, 2, 1});
                        break;
                    case 29:
                        entry = new SpawnEntry(37, scaleByLevel(2800, currBuilding), 4, new int[]{0, 6, 2});
                        break;
                    case 31:
                        entry = new SpawnEntry(21, scaleByLevel(4000, currBuilding), 6, new int[]{3, 3, 0});
                        break;
                    case 32:
                        entry = new SpawnEntry(53, scaleByLevel(4600, currBuilding), 8, new int[]{1, 1, 3});
                        break;
                    case 33:
                        grp = state.gameState.groupTypes[3];
                        entry = new SpawnEntry(grp, scaleByLevel(9500, currBuilding), 20, new int[]{0, 0, 2});
                        break;
                    case 34:
                        entry = new SpawnEntry(47, scaleByLevel(5500, currBuilding), 8, new int[]{1, 1, 3});
                        break;
                    case 35:
                        entry = new SpawnEntry(22, scaleByLevel(5200, currBuilding), 6, new int[]{3, 3, 0});
                        break;
                    case 37:
                        entry = new SpawnEntry(28, scaleByLevel(3700, currBuilding), 5, new int[]{2, 2, 4});
                        break;
                    case 38:
                        entry = new SpawnEntry(35, scaleByLevel(4000, currBuilding), 7, new int[]{2, 2, 2});
                        break;
                    case 39:
                        entry = new SpawnEntry(46, scaleByLevel(6000, currBuilding), 7, new int[]{2, 2, 2});
                        break;
                    case 41:
                        // At level 4 wave 41 becomes two type 57 units of 13000 + 9100 = 22100
                        // health each. This is the only swap here that yields two units.
                        if (currBuilding == 4) {
                            entry = new SpawnEntry(57, scaleByLevel(13000, currBuilding), 8, new int[]{0, 0, 2});
                        } else {
                            entry = new SpawnEntry(52, scaleByLevel(5200, currBuilding), 8, new int[]{2, 2, 2});
                        }
                        break;
                    case 42:
                        entry = new SpawnEntry(39, scaleByLevel(11000, currBuilding), 16, new int[]{1, 1, 1});
                        break;
                    case 43:
                        // At level 5 wave 43 becomes one type 56 unit of 32000 + 32000 = 64000
                        // health.
                        if (currBuilding == 5) {
                            entry = new SpawnEntry(56, scaleByLevel(32000, currBuilding), 8, new int[]{0, 0, 1});
                        } else {
                            entry = new SpawnEntry(18, scaleByLevel(5400, currBuilding), 8, new int[]{2, 2, 2});
                        }
                        break;
                    case 44:
                        entry = new SpawnEntry(41, scaleByLevel(6500, currBuilding), 10, new int[]{1, 1, 3});
                        break;
                    case 45:
                        entry = new SpawnEntry(state.gameState.groupTypes[4], scaleByLevel(15000, currBuilding), 16, new int[]{1, 1, 1});
                        break;
                    case 47:
                        entry = new SpawnEntry(40, scaleByLevel(5500, currBuilding), 6, new int[]{0, 0, 8});
                        break;
                    case 48:
                        entry = new SpawnEntry(23, scaleByLevel(8500, currBuilding), 8, new int[]{1, 1, 3});
                        break;
                    case 49:
                        entry = new SpawnEntry(42, scaleByLevel(9000, currBuilding), 10, new int[]{1, 1, 3});
                        break;
                    case 50:
                        entry = new SpawnEntry(24, scaleByLevel(12000, currBuilding), 10, new int[]{1, 1, 3});
                        break;
                }
            }
        }
        
        // Null when the element is outside 0 to 2, or when the index is not positive and the wave
        // has no case. computeTotalCount, describeValues and getKind all dereference the result.
        return entry;
    }
    
    /**
     * Maps a kind, usually from getKind, to a label or null. Because getKind maps mixed waves led
     * by type 12 to 54, those get "BOSS TYPE INC". Waves led by 37 become 55, which has no tag.
     */
    public static String getTag(int kind) {
        if (kind == 41 || kind == 25) {
            return "FAST";
        } else if (kind == 49 || kind == 54 || kind == 27) {
            return "BOSS TYPE INC";
        } else if (kind <= 7) {
            return "DRAINS 3 LIFES";
        } else if (kind == 56 || kind == 57) {
            return "DRAINS 5 LIFES";
        }
        // Null means no label. Callers must handle it before using the text.
        return null;
    }
    
    /**
     * For a mixed wave the kind comes from the first entry's type, remapped for 12, 37 and 53.
     * Otherwise it is the type buildEntry picks. The result can then be passed to getTag.
     */
    public static int getKind(int okTypes, int tid, int currBuilding, GameStateThread state) {
        int kind = -1;
        
        if (isSpecialCase(okTypes, tid, currBuilding)) {
            SpawnEntry[] entries = buildEntries(okTypes, tid, currBuilding, state);
            // Safe to index because isSpecialCase only accepts pairs for which buildEntries
            // returns five entries.
            kind = entries[0].type;
            
            if (kind == 49) {
                return 49;
            } else if (kind == 27) {
                return 27;
            } else if (kind == 12) {
                // Each leading type buildEntries uses (49, 27, 12 or 37) is matched here, so mixed
                // waves always return inside this block.
                return 54;
            } else if (kind == 37 || kind == 53) {
                return 55;
            }
        }
        
        // Reached only by ordinary waves. A null entry from buildEntry would throw here.
        SpawnEntry entry = buildEntry(okTypes, tid, currBuilding, state);
        kind = entry.type;
        
        return kind;
    }
    
    /**
     * Builds the five-entry layout of a mixed wave, alternating two types as A B A B A. The
     * element and wave pairs match isSpecialCase exactly, and any other pair returns null.
     */
    public static SpawnEntry[] buildEntries(int okTypes, int tid, int currBuilding, GameStateThread state) {
        SpawnEntry[] entries = null;
        
        if (okTypes == 0) {
            if (tid == 17) {
                entries = new SpawnEntry[5];
                // Healths at level 2 are 1104 and 2160, and the counts sum to 2 + 1 + 1 + 1 + 1 =
                // 6. Type 49 leads, so getKind returns 49.
                entries[0] = new SpawnEntry(49, scaleByLevel(920, currBuilding), 2, new int[]{2, 0});
                entries[1] = new SpawnEntry(50, scaleByLevel(1800, currBuilding), 2, new int[]{1, 0});
                entries[2] = new SpawnEntry(49, scaleByLevel(920, currBuilding), 2, new int[]{1, 0});
                entries[3] = new SpawnEntry(50, scaleByLevel(1800, currBuilding), 2, new int[]{1, 0});
                entries[4] = new SpawnEntry(49, scaleByLevel(920, currBuilding), 2, new int[]{1, 0});
            } else if (tid == 24) {
                entries = new SpawnEntry[5];
                // Every entry holds two units, which makes 10 in all. The leading type 27 makes
                // getKind return 27.
                entries[0] = new SpawnEntry(27, scaleByLevel(1100, currBuilding), 3, new int[]{2, 0});
                entries[1] = new SpawnEntry(28, scaleByLevel(1400, currBuilding), 3, new int[]{2, 0});
                entries[2] = new SpawnEntry(27, scaleByLevel(1100, currBuilding), 3, new int[]{2, 0});
                entries[3] = new SpawnEntry(28, scaleByLevel(1400, currBuilding), 3, new int[]{2, 0});
                entries[4] = new SpawnEntry(27, scaleByLevel(1100, currBuilding), 3, new int[]{2, 0});
            } else if (tid == 36) {
                entries = new SpawnEntry[5];
                // Counts 3, 1, 2, 1 and 3 sum to 10. The leading type 12 makes getKind return 54.
                entries[0] = new SpawnEntry(12, scaleByLevel(800, currBuilding), 3, new int[]{3, 0});
                entries[1] = new SpawnEntry(24, scaleByLevel(2000, currBuilding), 3, new int[]{1, 0});
                entries[2] = new SpawnEntry(12, scaleByLevel(800, currBuilding), 3, new int[]{2, 0});
                entries[3] = new SpawnEntry(24, scaleByLevel(2000, currBuilding), 3, new int[]{1, 0});
                entries[4] = new SpawnEntry(12, scaleByLevel(800, currBuilding), 3, new int[]{3, 0});
            } else if (tid == 46) {
                entries = new SpawnEntry[5];
                // Counts 2, 1, 2, 1 and 2 sum to 8. The leading type 37 makes getKind return 55.
                entries[0] = new SpawnEntry(37, scaleByLevel(4500, currBuilding), 6, new int[]{2, 0});
                entries[1] = new SpawnEntry(53, scaleByLevel(6000, currBuilding), 6, new int[]{1, 0});
                entries[2] = new SpawnEntry(37, scaleByLevel(4500, currBuilding), 6, new int[]{2, 0});
                entries[3] = new SpawnEntry(53, scaleByLevel(6000, currBuilding), 6, new int[]{1, 0});
                entries[4] = new SpawnEntry(37, scaleByLevel(4500, currBuilding), 6, new int[]{2, 0});
            }
        } else if (okTypes == 1) {
            if (tid == 17) {
                entries = new SpawnEntry[5];
                // Same order as element 0's wave 17 with three-slot counts. The first entry
                // spreads its two units over slots 0 and 1, so the total is still 6.
                entries[0] = new SpawnEntry(49, scaleByLevel(1000, currBuilding), 2, new int[]{1, 1, 0});
                entries[1] = new SpawnEntry(50, scaleByLevel(2000, currBuilding), 2, new int[]{0, 0, 1});
                entries[2] = new SpawnEntry(49, scaleByLevel(1000, currBuilding), 2, new int[]{0, 0, 1});
                entries[3] = new SpawnEntry(50, scaleByLevel(2000, currBuilding), 2, new int[]{0, 0, 1});
                entries[4] = new SpawnEntry(49, scaleByLevel(1000, currBuilding), 2, new int[]{0, 0, 1});
            } else if (tid == 19) {
                entries = new SpawnEntry[5];
                // Element 1 uses wave 19 for the 27/28 alternation, two units per entry, and a
                // bounty of 5 instead of element 0's 3.
                entries[0] = new SpawnEntry(27, scaleByLevel(900, currBuilding), 5, new int[]{0, 0, 2});
                entries[1] = new SpawnEntry(28, scaleByLevel(1000, currBuilding), 5, new int[]{0, 0, 2});
                entries[2] = new SpawnEntry(27, scaleByLevel(900, currBuilding), 5, new int[]{0, 0, 2});
                entries[3] = new SpawnEntry(28, scaleByLevel(1000, currBuilding), 5, new int[]{0, 0, 2});
                entries[4] = new SpawnEntry(27, scaleByLevel(900, currBuilding), 5, new int[]{0, 0, 2});
            } else if (tid == 36) {
                entries = new SpawnEntry[5];
                // Entries 1 and 3 use two-slot arrays while their neighbours use three. sumCounts
                // adds whatever length it gets, so the total is still 3 + 1 + 2 + 1 + 3 = 10.
                entries[0] = new SpawnEntry(12, scaleByLevel(1200, currBuilding), 3, new int[]{1, 1, 1});
                entries[1] = new SpawnEntry(24, scaleByLevel(2500, currBuilding), 6, new int[]{1, 0});
                entries[2] = new SpawnEntry(12, scaleByLevel(1200, currBuilding), 3, new int[]{1, 1, 0});
                entries[3] = new SpawnEntry(24, scaleByLevel(2500, currBuilding), 6, new int[]{1, 0});
                entries[4] = new SpawnEntry(12, scaleByLevel(1200, currBuilding), 3, new int[]{1, 1, 1});
            } else if (tid == 46) {
                entries = new SpawnEntry[5];
                entries[0] = new SpawnEntry(37, scaleByLevel(4500, currBuilding), 6, new int[]{0, 0, 2});
                // The type 53 entries use a two-slot {0, 1} that sums to 1. They give bounty 7
                // against the type 37 entries' 6, for 8 units in total.
                entries[1] = new SpawnEntry(53, scaleByLevel(6000, currBuilding), 7, new int[]{0, 1});
                entries[2] = new SpawnEntry(37, scaleByLevel(4500, currBuilding), 6, new int[]{0, 0, 2});
                entries[3] = new SpawnEntry(53, scaleByLevel(6000, currBuilding), 7, new int[]{0, 1});
                entries[4] = new SpawnEntry(37, scaleByLevel(4500, currBuilding), 6, new int[]{0, 0, 2});
            }
        } else if (okTypes == 2) {
            if (tid == 17) {
                entries = new SpawnEntry[5];
                // Same layout and counts as element 1's wave 17, but with element 0's base healths
                // of 920 and 1800.
                entries[0] = new SpawnEntry(49, scaleByLevel(920, currBuilding), 2, new int[]{1, 1, 0});
                entries[1] = new SpawnEntry(50, scaleByLevel(1800, currBuilding), 2, new int[]{0, 0, 1});
                entries[2] = new SpawnEntry(49, scaleByLevel(920, currBuilding), 2, new int[]{0, 0, 1});
                entries[3] = new SpawnEntry(50, scaleByLevel(1800, currBuilding), 2, new int[]{0, 0, 1});
                entries[4] = new SpawnEntry(49, scaleByLevel(920, currBuilding), 2, new int[]{0, 0, 1});
            } else if (tid == 19) {
                entries = new SpawnEntry[5];
                // Same 27/28 layout as element 1, with lower base healths of 800 and 950.
                entries[0] = new SpawnEntry(27, scaleByLevel(800, currBuilding), 5, new int[]{0, 0, 2});
                entries[1] = new SpawnEntry(28, scaleByLevel(950, currBuilding), 5, new int[]{0, 0, 2});
                entries[2] = new SpawnEntry(27, scaleByLevel(800, currBuilding), 5, new int[]{0, 0, 2});
                entries[3] = new SpawnEntry(28, scaleByLevel(950, currBuilding), 5, new int[]{0, 0, 2});
                entries[4] = new SpawnEntry(27, scaleByLevel(800, currBuilding), 5, new int[]{0, 0, 2});
            } else if (tid == 36) {
                entries = new SpawnEntry[5];
                entries[0] = new SpawnEntry(12, scaleByLevel(1200, currBuilding), 3, new int[]{1, 1, 1});
                // Same as element 1's wave 36, but the type 24 entries start from 3000 health
                // instead of 2500.
                entries[1] = new SpawnEntry(24, scaleByLevel(3000, currBuilding), 6, new int[]{1, 0});
                entries[2] = new SpawnEntry(12, scaleByLevel(1200, currBuilding), 3, new int[]{1, 1, 0});
                entries[3] = new SpawnEntry(24, scaleByLevel(3000, currBuilding), 6, new int[]{1, 0});
                entries[4] = new SpawnEntry(12, scaleByLevel(1200, currBuilding), 3, new int[]{1, 1, 1});
            } else if (tid == 46) {
                entries = new SpawnEntry[5];
                // Identical to element 1's wave 46 in types, healths, bounties and counts.
                entries[0] = new SpawnEntry(37, scaleByLevel(4500, currBuilding), 6, new int[]{0, 0, 2});
                entries[1] = new SpawnEntry(53, scaleByLevel(6000, currBuilding), 7, new int[]{0, 1});
                entries[2] = new SpawnEntry(37, scaleByLevel(4500, currBuilding), 6, new int[]{0, 0, 2});
                entries[3] = new SpawnEntry(53, scaleByLevel(6000, currBuilding), 7, new int[]{0, 1});
                entries[4] = new SpawnEntry(37, scaleByLevel(4500, currBuilding), 6, new int[]{0, 0, 2});
            }
        }
        
        // Null whenever no branch matched. Every caller here tests isSpecialCase first, and that
        // test accepts the same pairs.
        return entries;
    }
}
