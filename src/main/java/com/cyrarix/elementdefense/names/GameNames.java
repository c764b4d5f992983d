/*
 * Static display names for maps, element upgrades and creatures, looked up by index or id. The
 * first ten upgrade names and the first ten creature ids share one order, base then II for Earth,
 * Fire, Water, Air and Darkness. ElementalSelectView uses the same order for the ids it writes
 * into selectedElement.
 */
package com.cyrarix.elementdefense.names;

public class GameNames {

    /**
     * Indexed by map number; there are three entries, so only indices 0 to 2 are valid.
     */
    public static final String[] mapNames = {
        "Battlefield",
        "Graveyard",
        "Village"
    };
    /**
     * Indices 0-9 pair each element with its II level, as getCreatureName does for ids 0-9.
     * Indices 10-13 pair Melee and Range, and 14 stands alone, giving 15 entries in all.
     */
    public static final String[] elementUpgradeNames = {
        "Earth",
        "Earth II",
        "Fire",
        "Fire II",
        "Water",
        "Water II",
        "Air",
        "Air II",
        "Darkness",
        "Darkness II",
        "Melee",
        "Melee II",
        "Range",
        "Range II",
        "Wizard"
    };

    /**
     * Unknown ids, whether negative or above 58, return "dummy" rather than null, unlike
     * ElementInfo.
     */
    public static String getCreatureName(int id){
        switch(id){
            // Elemental names are upper case; id 3 gives FIRE ELEMENTAL II, matching
            // elementUpgradeNames[3], Fire II.
            case 0:
                return "EARTH ELEMENTAL";
            case 1:
                return "EARTH ELEMENTAL II";
            case 2:
                return "FIRE ELEMENTAL";
            case 3:
                return "FIRE ELEMENTAL II";
            case 4:
                return "WATER ELEMENTAL";
            case 5:
                return "WATER ELEMENTAL II";
            case 6:
                return "AIR ELEMENTAL";
            case 7:
                return "AIR ELEMENTAL II";
            case 8:
                return "DARKNESS ELEMENTAL";
            case 9:
                return "DARKNESS ELEMENTAL II";
            // Ids 10 to 58 are ordinary creatures with mixed-case names.
            case 10:
                return "Arachnia";
            case 11:
                return "Mutant Rat";
            case 12:
                return "Toxin Arachnia";
            case 13:
                return "Ghoul";
            case 14:
                return "Battle Goblin";
            case 15:
                return "Hell Goblin";
            case 16:
                return "Skeleton";
            case 17:
                return "Dragon Serpent";
            case 18:
                return "Behemoth";
            case 19:
                return "His Shadows";
            case 20:
                return "Her Shadows";
            case 21:
                return "Huge Troll";
            case 22:
                return "Armored Troll";
            case 23:
                return "Chief Troll";
            case 24:
                return "Giant Goblin Spider";
            case 25:
                return "Dhampyr";
            case 26:
                return "Scorpion";
            case 27:
                return "Carbon Scorpion";
            case 28:
                return "Acid Scorpion";
            case 29:
                // Ids 29 to 33 are the wisps, in the same element order as the elementals and
                // ending with Darkness.
                return "Earth Wisp";
            case 30:
                return "Fire Wisp";
            case 31:
                return "Water Wisp";
            case 32:
                return "Air Wisp";
            case 33:
                return "Darkness Wisp";
            case 34:
                return "Venom";
            // Here the II name comes first: 35 is Bolla II and 36 is Bolla, the reverse of the
            // elemental pairs.
            case 35:
                return "Bolla II";
            case 36:
                return "Bolla";
            case 37:
                return "Arksnke";
            case 38:
                return "Troll";
            case 39:
                return "Hydra";
            case 40:
                return "Dorpodon";
            case 41:
                return "Dark Lord";
            case 42:
                return "Erawan";
            case 43:
                return "Hypno Bug";
            case 44:
                return "Hell Hound";
            case 45:
                return "Frank";
            case 46:
                return "Zeta Stinger";
            case 47:
                return "Rhino";
            case 48:
                return "Raptor";
            case 49:
                return "Swamp Bones";
            case 50:
                return "Grim Reaper";
            case 51:
                return "Spike Bug";
            case 52:
                return "Black Bull";
            case 53:
                return "Gazer";
            case 54:
                return "Spider Attack";
            case 55:
                return "Air Rush";
            case 56:
                return "Lucifer";
            case 57:
                return "Warrior";
            case 58:
                return "Fenrir";
            default:
                return "dummy";
        }
    }
}
