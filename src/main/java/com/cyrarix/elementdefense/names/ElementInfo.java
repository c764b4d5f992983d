/*
 * Maps element ids 0 to 5 to a display name and a bonus label; any other id returns null from both
 * methods. These ids put Earth at 1, unlike the elemental ids in GameNames, where Earth is 0.
 */
package com.cyrarix.elementdefense.names;

public class ElementInfo {

    public static String getElementName(int element) {
        switch(element){
        case 0:
            return "Normal";
        case 1:
            return "Earth";
        case 2:
            return "Fire";
        case 3:
            return "Water";
        case 4:
            return "Air";
        case 5:
            return "Darkness";
        default:
            return null;
        }
    }

    public static String getElementBonusText(int element) {
        switch(element){
        case 0:
            return "(100%)";
        case 1:
            return "(F:200%, A:50%)";
        case 2:
            return "(W:200%, E:50%)";
        case 3:
            return "(A:200%, F:50%)";
        case 4:
            return "(E:200%, W:50)";
        case 5:
            return "(D:50%)";
        default:
            return null;
        }
    }
}
