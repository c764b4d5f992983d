/*
 * Looks up a fixed table of integer offsets for a creep id and a facing direction, and returns
 * each row as a newly allocated array. It has one static method and no stored state, so calls are
 * independent and can come in any order. Ids 29 to 33 are answered by a range check before a
 * switch covers the other supported ids: 0 to 7, 10 to 28, 34 to 53 and 56 to 58. Inside each
 * switch case, directions 0, 2, 4 and 6 pick an eight-value row and any negative direction picks a
 * four-value row. Ids with no case, and switch ids with any other direction, leave the switch and
 * reach an unchecked exception. Every value returned is zero or negative.
 */
package com.cyrarix.elementdefense.game;

/**
 * Stores offsets of all creep in different facings.
 * Directions 0, 2, 4 and 6 give eight values, a negative direction gives four.
 */

public class CreepOffsets {
    /**
     * Every return builds a new array, so a caller can modify the result without affecting later
     * calls. The array length shows which kind of row was chosen: eight values for directions 0,
     * 2, 4 and 6, and four for negative ones. For ids handled by the switch, directions 1, 3, 5, 7
     * or anything above 6 match no test and end in the exception at the bottom. Ids 29 to 33
     * accept those directions.
     */
    public static int[] getOffsets(int id, int direction) {
        // creeps 29 to 33 share the same offsets for every direction
        if(id >= 29 && id <= 33) {
            // Unlike the switch cases, this branch tests only the sign of direction. For ids 29 to
            // 33, any non-negative value returns the eight-value row, including odd ones like 1 or
            // large ones like 9, so these ids can never reach the throw. Ids 28 and 34, just
            // outside the range, have their own cases below.
            if(direction < 0) {
                // getOffsets(31, -1) and getOffsets(29, -100) both land here and return this same
                // content, because every negative direction is treated alike.
                return new int[]{-6, -6, -6, -6 };
            } else {
                // This row is one pair repeated four times, so the value at an index depends only
                // on whether the index is even or odd. Even indexes give -32 and odd indexes give
                // -46, whatever non-negative direction was passed.
                return new int[]{ -32, -46, -32, -46, -32, -46, -32, -46 };
            }
        }

        // Every id outside 29 to 33 reaches here, including negative ids and ids above 58, which
        // match no label and drop straight to the throw. The cases are not in numeric order, and
        // that order does not affect which case runs. Within a case the direction tests are
        // separate ifs, but 0, 2, 4, 6 and negative values never overlap, so their order does not
        // change the result either.
        switch(id) {
            // Trace: getOffsets(10, 2) fails the range check, jumps to this label, fails direction
            // == 0 and returns the direction 2 row, {-16, -15, -27, -14, -16, -15, -23, -12}.
            case 10:
                // Here the first pair, -24 and -15, appears again at indexes 4 and 5, while
                // indexes 2-3 and 6-7 differ. A row is therefore not in general one pair repeated,
                // as it is for ids 4 to 7.
                if(direction == 0)                  return new int[]{ -24, -15, -20, -16, -24, -15, -21, -16 };
                if(direction == 2)                  return new int[]{ -16, -15, -27, -14, -16, -15, -23, -12 };
                if(direction == 4)                  return new int[]{ -20, -11, -20, -14, -20, -11, -20, -14 };
                if(direction == 6)                  return new int[]{ -25, -15, -28, -12, -25, -15, -32, -16 };
                // Any negative value selects this row, -1 and Integer.MIN_VALUE alike. Every
                // four-value row in the table repeats its first two values as its last two, here
                // -14 and -16.
                if(direction < 0)                   return new int[]{ -14, -16, -14, -16 };
                // Control reaches this break only when direction is positive but not 2, 4 or 6,
                // since 0 was matched above. It then leaves the switch, and the throw below
                // reports id 10 as not specified even though id 10 has rows. Every case ends with
                // the same kind of break.
                break;
            // Case labels only need to be unique. Id 21 sits here ahead of ids 11 to 20, so find
            // an id by its label rather than by its position.
            case 21:
                if(direction == 0)                  return new int[]{ -40, -92, -37, -99, -45, -93, -39, -98 };
                if(direction == 2)                  return new int[]{ -38, -82, -38, -87, -43, -84, -42, -86 };
                if(direction == 4)                  return new int[]{ -46, -79, -44, -75, -41, -79, -36, -73 };
                if(direction == 6)                  return new int[]{ -40, -85, -28, -89, -45, -83, -30, -83 };
                if(direction < 0)                   return new int[]{ -50, -36, -50, -36 };
                break;
            // Trace with a negative direction: getOffsets(13, -5) fails the four equality tests
            // and returns {-17, -27, -17, -27}.
            case 13:
                if(direction == 0)                  return new int[]{ -20, -63, -22, -64, -19, -63, -16, -63 };
                if(direction == 2)                  return new int[]{ -23, -51, -10, -56, -20, -58, -15, -56 };
                if(direction == 4)                  return new int[]{ -16, -37, -16, -44, -18, -45, -15, -47 };
                if(direction == 6)                  return new int[]{ -21, -51, -19, -54, -17, -56, -22, -56 };
                if(direction < 0)                   return new int[]{ -17, -27, -17, -27 };
                break;
            case 17:
                if(direction == 0)                  return new int[]{ -10, -24, -18, -35, -19, -25, -7, -35 };
                if(direction == 2)                  return new int[]{ -53, -21, -33, -17, -54, -16, -34, -21 };
                if(direction == 4)                  return new int[]{ -13, -35, -9, -23, -13, -32, -21, -22 };
                if(direction == 6)                  return new int[]{ -25, -15, -41, -19, -23, -24, -40, -19 };
                if(direction < 0)                   return new int[]{ -18, -15, -18, -15 };
                break;
            case 11:
                if(direction == 0)                  return new int[]{ -6, -24, -21, -24, -5, -23, -5, -24 };
                if(direction == 2)                  return new int[]{ -64, -13, -58, -27, -65, -15, -61, -13 };
                if(direction == 4)                  return new int[]{ -6, -50, -6, -46, -5, -48, -18, -46 };
                if(direction == 6)                  return new int[]{ -25, -14, -25, -14, -24, -14, -25, -28 };
                if(direction < 0)                   return new int[]{ -8, -17, -8, -17 };
                break;
            case 14:
                if(direction == 0)                  return new int[]{ -24, -58, -23, -63, -27, -58, -20, -63 };
                if(direction == 2)                  return new int[]{ -23, -58, -21, -61, -20, -59, -24, -65 };
                if(direction == 4)                  return new int[]{ -27, -56, -28, -53, -25, -58, -19, -56 };
                if(direction == 6)                  return new int[]{ -27, -60, -23, -65, -29, -66, -33, -59 };
                if(direction < 0)                   return new int[]{ -30, -35, -30, -35 };
                break;
            case 15:
                if(direction == 0)                  return new int[]{ -28, -60, -26, -66, -30, -71, -29, -71 };
                if(direction == 2)                  return new int[]{ -53, -58, -48, -62, -28, -58, -23, -66 };
                if(direction == 4)                  return new int[]{ -31, -56, -38, -60, -40, -59, -25, -55 };
                if(direction == 6)                  return new int[]{ -29, -63, -30, -62, -43, -62, -52, -59 };
                if(direction < 0)                   return new int[]{ -44, -38, -44, -38 };
                break;
            case 16:
                if(direction == 0)                  return new int[]{ -25, -75, -21, -73, -20, -75, -23, -75 };
                if(direction == 2)                  return new int[]{ -8, -76, -24, -76, -10, -76, -28, -76 };
                if(direction == 4)                  return new int[]{ -23, -77, -25, -65, -23, -75, -27, -66 };
                if(direction == 6)                  return new int[]{ -13, -74, -22, -75, -18, -75, -24, -75 };
                if(direction < 0)                   return new int[]{ -42, -27, -42, -27 };
                break;
            // All eight values in the direction 2 row lie between -63 and -71, while the direction
            // 4 row stays between -26 and -39. The rows of one id need not be close to each other.
            case 18:
                if(direction == 0)                  return new int[]{ -21, -53, -23, -51, -27, -58, -26, -57 };
                if(direction == 2)                  return new int[]{ -64, -63, -71, -63, -67, -67, -64, -65 };
                if(direction == 4)                  return new int[]{ -26, -39, -26, -38, -26, -36, -26, -38 };
                if(direction == 6)                  return new int[]{ -54, -72, -55, -68, -52, -67, -48, -66 };
                if(direction < 0)                   return new int[]{ -49, -41, -49, -41 };
                break;
            case 12:
                if(direction == 0)                  return new int[]{ -31, -17, -25, -21, -31, -17, -27, -20 };
                if(direction == 2)                  return new int[]{ -21, -21, -35, -20, -21, -21, -31, -17 };
                if(direction == 4)                  return new int[]{ -26, -12, -26, -15, -26, -12, -25, -17 };
                if(direction == 6)                  return new int[]{ -29, -23, -34, -18, -29, -23, -41, -23 };
                if(direction < 0)                   return new int[]{ -25, -21, -25, -21 };
                break;
            case 22:
                if(direction == 0)                  return new int[]{ -57, -89, -52, -106, -53, -97, -55, -114 };
                if(direction == 2)                  return new int[]{ -43, -89, -31, -90, -56, -90, -44, -90 };
                if(direction == 4)                  return new int[]{ -53, -78, -43, -77, -42, -80, -36, -78 };
                if(direction == 6)                  return new int[]{ -52, -93, -71, -92, -56, -90, -81, -90 };
                if(direction < 0)                   return new int[]{ -69, -36, -69, -36 };
                break;
            case 23:
                if(direction == 0)                  return new int[]{ -59, -99, -53, -108, -54, -111, -55, -115 };
                if(direction == 2)                  return new int[]{ -49, -97, -40, -102, -56, -99, -46, -105 };
                if(direction == 4)                  return new int[]{ -70, -85, -55, -83, -43, -81, -39, -83 };
                if(direction == 6)                  return new int[]{ -52, -102, -69, -103, -60, -95, -82, -99 };
                if(direction < 0)                   return new int[]{ -59, -38, -59, -38 };
                break;
            // Stacked labels make ids 0 and 1 run one body, so for any direction they return equal
            // content in separate arrays. The other shared bodies below are 2/3, 4/5, 6/7, 26/27
            // and 44/58. Editing such a row changes it for both ids; giving one id its own values
            // means moving it into its own case.
            case 0:
            case 1:
                if(direction == 0)                  return new int[]{ -26, -84, -25, -88, -31, -84, -28, -93 };
                if(direction == 2)                  return new int[]{ -31, -83, -28, -86, -33, -86, -34, -85 };
                if(direction == 4)                  return new int[]{ -32, -79, -34, -77, -24, -77, -25, -75 };
                if(direction == 6)                  return new int[]{ -36, -87, -21, -90, -35, -83, -29, -87 };
                if(direction < 0)                   return new int[]{ -26, -24, -26, -24 };
                break;
            // Ids 2 and 3 share this body in the same way. Trace: getOffsets(3, 6) returns {-37,
            // -81, -26, -84, -39, -77, -31, -75}, the same content getOffsets(2, 6) gives.
            case 2:
            case 3:
                if(direction == 0)                  return new int[]{ -40, -85, -41, -89, -46, -87, -43, -92 };
                if(direction == 2)                  return new int[]{ -38, -82, -35, -82, -43, -82, -40, -81 };
                if(direction == 4)                  return new int[]{ -46, -75, -52, -73, -39, -74, -37, -70 };
                if(direction == 6)                  return new int[]{ -37, -81, -26, -84, -39, -77, -31, -75 };
                if(direction < 0)                   return new int[]{ -18, -12, -18, -12 };
                break;
            // For ids 4 and 5, each direction row is a single pair repeated four times. For
            // example, direction 2 gives -48 at every even index and -83 at every odd index.
            case 4:
            case 5:
                if(direction == 0)                  return new int[]{ -20, -73, -20, -73, -20, -73, -20, -73 };
                if(direction == 2)                  return new int[]{ -48, -83, -48, -83, -48, -83, -48, -83 };
                if(direction == 4)                  return new int[]{ -23, -55, -23, -55, -23, -55, -23, -55 };
                if(direction == 6)                  return new int[]{ -62, -84, -62, -84, -62, -84, -62, -84 };
                if(direction < 0)                   return new int[]{ -10, -8, -10, -8 };
                break;
            // Ids 6 and 7 use the same repeated-pair layout as ids 4 and 5 for directions 0 to 6,
            // but with their own values.
            case 6:
            case 7:
                if(direction == 0)                  return new int[]{ -23, -75, -23, -75, -23, -75, -23, -75 };
                if(direction == 2)                  return new int[]{ -54, -83, -54, -83, -54, -83, -54, -83 };
                if(direction == 4)                  return new int[]{ -23, -54, -23, -54, -23, -54, -23, -54 };
                if(direction == 6)                  return new int[]{ -16, -83, -16, -83, -16, -83, -16, -83 };
                // This is the only row in the table that is all zeros.
                if(direction < 0)                   return new int[]{ 0, 0, 0, 0 };
                break;
            // All four direction rows here repeat their first pair at indexes 4 and 5, the same
            // shape as id 10's rows.
            case 24:
                if(direction == 0)                  return new int[]{ -53, -23, -43, -27, -53, -23, -44, -28 };
                if(direction == 2)                  return new int[]{ -36, -31, -60, -30, -36, -31, -52, -30 };
                if(direction == 4)                  return new int[]{ -44, -20, -43, -26, -44, -20, -42, -25 };
                if(direction == 6)                  return new int[]{ -51, -31, -60, -32, -51, -31, -70, -33 };
                if(direction < 0)                   return new int[]{ -41, -31, -41, -31 };
                break;
            // Ids 34 to 36 follow straight after the 29 to 33 range. They reach this switch
            // because the range check above stops at 33.
            case 34:
                if(direction == 0)                  return new int[]{ -10, -37, -9, -34, -11, -34, -10, -32 };
                if(direction == 2)                  return new int[]{ -42, -32, -44, -36, -39, -36, -44, -37 };
                if(direction == 4)                  return new int[]{ -10, -40, -10, -44, -10, -41, -10, -44 };
                if(direction == 6)                  return new int[]{ -42, -36, -41, -36, -41, -34, -40, -36 };
                if(direction < 0)                   return new int[]{ -36, -20, -36, -20 };
                break;
            case 35:
                if(direction == 0)                  return new int[]{ -16, -31, -16, -28, -16, -29, -16, -30 };
                if(direction == 2)                  return new int[]{ -50, -35, -52, -35, -49, -35, -49, -36 };
                if(direction == 4)                  return new int[]{ -17, -41, -16, -41, -17, -37, -16, -39 };
                if(direction == 6)                  return new int[]{ -42, -35, -41, -36, -42, -36, -41, -36 };
                if(direction < 0)                   return new int[]{ -46, -23, -46, -23 };
                break;
            // Only the direction 0 row here is one repeated pair; the other three vary by index.
            // The repeated layout is therefore a property of a row, not of an id.
            case 36:
                if(direction == 0)                  return new int[]{ -17, -29, -17, -29, -17, -29, -17, -29 };
                if(direction == 2)                  return new int[]{ -45, -35, -46, -36, -44, -34, -44, -35 };
                if(direction == 4)                  return new int[]{ -18, -36, -18, -35, -18, -33, -18, -34 };
                if(direction == 6)                  return new int[]{ -40, -34, -39, -33, -37, -34, -35, -34 };
                if(direction < 0)                   return new int[]{ -41, -20, -41, -20 };
                break;
            // As with id 36, only the direction 0 row is one repeated pair. Id 52 below has the
            // same shape.
            case 40:
                if(direction == 0)                  return new int[]{ -21, -35, -21, -35, -21, -35, -21, -35 };
                if(direction == 2)                  return new int[]{ -56, -42, -58, -43, -56, -41, -57, -40 };
                if(direction == 4)                  return new int[]{ -20, -36, -20, -34, -20, -27, -20, -31 };
                if(direction == 6)                  return new int[]{ -45, -41, -43, -41, -44, -42, -43, -41 };
                if(direction < 0)                   return new int[]{ -43, -31, -43, -31 };
                break;
            // Ids 26 and 27 share one body. Trace: getOffsets(27, 4) returns {-22, -40, -23, -36,
            // -22, -40, -22, -39}, the same content getOffsets(26, 4) gives.
            case 26:
            case 27:
                if(direction == 0)                  return new int[]{ -23, -23, -24, -23, -23, -23, -22, -23 };
                if(direction == 2)                  return new int[]{ -38, -25, -33, -27, -38, -25, -34, -25 };
                if(direction == 4)                  return new int[]{ -22, -40, -23, -36, -22, -40, -22, -39 };
                if(direction == 6)                  return new int[]{ -39, -25, -39, -26, -39, -25, -39, -25 };
                if(direction < 0)                   return new int[]{ -25, -27, -25, -27 };
                break;
            // Id 28 is the last id before the range handled at the top. Labels 29 to 33 could be
            // added to this switch and would still compile, but the range check returns first, so
            // such a case would never run.
            case 28:
                if(direction == 0)                  return new int[]{ -30, -28, -30, -30, -30, -28, -30, -30 };
                if(direction == 2)                  return new int[]{ -51, -32, -44, -33, -51, -32, -51, -32 };
                if(direction == 4)                  return new int[]{ -31, -55, -31, -53, -31, -55, -31, -56 };
                if(direction == 6)                  return new int[]{ -46, -32, -48, -34, -46, -32, -48, -33 };
                if(direction < 0)                   return new int[]{ -34, -35, -34, -35 };
                break;
            // Id 52 is listed between 28 and 25. Ids 54 and 55 have no label anywhere, so a call
            // such as getOffsets(54, 0) reaches the throw.
            case 52:
                if(direction == 0)                  return new int[]{ -20, -35, -20, -35, -20, -35, -20, -35 };
                if(direction == 2)                  return new int[]{ -49, -40, -49, -38, -45, -38, -47, -39 };
                if(direction == 4)                  return new int[]{ -21, -35, -21, -35, -21, -33, -21, -34 };
                if(direction == 6)                  return new int[]{ -61, -39, -58, -39, -56, -39, -56, -39 };
                // This is the same content as id 28's negative-direction row, but the two ids are
                // separate cases. Editing one leaves the other unchanged.
                if(direction < 0)                   return new int[]{ -34, -35, -34, -35 };
                break;
            case 25:
                if(direction == 0)                  return new int[]{ -31, -54, -24, -67, -22, -62, -34, -68 };
                if(direction == 2)                  return new int[]{ -52, -61, -29, -66, -47, -61, -30, -64 };
                if(direction == 4)                  return new int[]{ -34, -38, -22, -56, -22, -44, -20, -56 };
                if(direction == 6)                  return new int[]{ -38, -62, -24, -67, -28, -65, -21, -66 };
                if(direction < 0)                   return new int[]{ -20, -22, -20, -22 };
                break;
            case 38:
                if(direction == 0)                  return new int[]{ -38, -75, -39, -81, -41, -76, -40, -85 };
                if(direction == 2)                  return new int[]{ -35, -74, -24, -75, -40, -75, -38, -73 };
                if(direction == 4)                  return new int[]{ -43, -67, -48, -67, -39, -68, -35, -65 };
                if(direction == 6)                  return new int[]{ -36, -75, -21, -78, -42, -75, -32, -73 };
                if(direction < 0)                   return new int[]{ -36, -35, -36, -35 };
                break;
            case 37:
                if(direction == 0)                  return new int[]{ -33, -76, -26, -84, -32, -75, -34, -77 };
                if(direction == 2)                  return new int[]{ -60, -72, -30, -61, -53, -53, -29, -55 };
                if(direction == 4)                  return new int[]{ -37, -34, -36, -36, -27, -35, -27, -39 };
                if(direction == 6)                  return new int[]{ -33, -46, -38, -46, -33, -66, -33, -52 };
                if(direction < 0)                   return new int[]{ -38, -41, -38, -41 };
                break;
            case 48:
                if(direction == 0)                  return new int[]{ -14, -41, -7, -41, -11, -38, -8, -45 };
                if(direction == 2)                  return new int[]{ -63, -25, -50, -31, -62, -29, -53, -30 };
                if(direction == 4)                  return new int[]{ -10, -56, -8, -36, -12, -57, -10, -36 };
                if(direction == 6)                  return new int[]{ -32, -28, -46, -31, -30, -29, -42, -30 };
                if(direction < 0)                   return new int[]{ -48, -25, -48, -25 };
                break;
            case 49:
                if(direction == 0)                  return new int[]{ -25, -70, -23, -66, -19, -68, -26, -66 };
                if(direction == 2)                  return new int[]{ -11, -78, -26, -75, -12, -75, -38, -76 };
                if(direction == 4)                  return new int[]{ -22, -73, -22, -81, -23, -72, -24, -80 };
                if(direction == 6)                  return new int[]{ -17, -75, -12, -74, -21, -76, -15, -75 };
                if(direction < 0)                   return new int[]{ -14, -26, -14, -26 };
                break;
            case 50:
                if(direction == 0)                  return new int[]{ -22, -107, -28, -94, -24, -97, -32, -118 };
                if(direction == 2)                  return new int[]{ -10, -96, -30, -95, -13, -96, -35, -93 };
                if(direction == 4)                  return new int[]{ -24, -90, -26, -83, -27, -85, -28, -79 };
                if(direction == 6)                  return new int[]{ -40, -99, -30, -93, -41, -95, -47, -100 };
                if(direction < 0)                   return new int[]{ -27, -33, -27, -33 };
                break;
            case 45:
                if(direction == 0)                  return new int[]{ -31, -90, -27, -70, -25, -92, -28, -77 };
                if(direction == 2)                  return new int[]{ -16, -85, -53, -81, -18, -84, -45, -83 };
                if(direction == 4)                  return new int[]{ -29, -82, -32, -93, -32, -80, -26, -88 };
                if(direction == 6)                  return new int[]{ -20, -84, -20, -85, -23, -85, -23, -82 };
                if(direction < 0)                   return new int[]{ -25, -25, -25, -25 };
                break;
            case 53:
                if(direction == 0)                  return new int[]{ -50, -27, -48, -29, -48, -29, -48, -32 };
                if(direction == 2)                  return new int[]{ -36, -43, -35, -45, -38, -43, -37, -42 };
                if(direction == 4)                  return new int[]{ -48, -38, -43, -39, -43, -37, -46, -39 };
                if(direction == 6)                  return new int[]{ -19, -45, -19, -42, -18, -37, -18, -39 };
                if(direction < 0)                   return new int[]{ -23, -29, -23, -29 };
                break;
            case 46:
                if(direction == 0)                  return new int[]{ -39, -68, -41, -67, -41, -67, -42, -68 };
                if(direction == 2)                  return new int[]{ -36, -45, -38, -38, -39, -41, -36, -44 };
                if(direction == 4)                  return new int[]{ -40, -37, -37, -34, -35, -31, -37, -34 };
                if(direction == 6)                  return new int[]{ -61, -46, -61, -48, -61, -46, -60, -45 };
                if(direction < 0)                   return new int[]{ -50, -24, -50, -24 };
                break;
            case 44:
            // Labels do not need to be adjacent numbers to share a body: ids 44 and 58 return the
            // same rows for every direction.
            case 58:
                if(direction == 0)                  return new int[]{ -19, -35, -19, -35, -18, -33, -18, -31 };
                if(direction == 2)                  return new int[]{ -50, -35, -48, -36, -51, -36, -51, -35 };
                if(direction == 4)                  return new int[]{ -20, -27, -19, -27, -18, -26, -19, -26 };
                if(direction == 6)                  return new int[]{ -53, -40, -51, -40, -50, -39, -49, -39 };
                if(direction < 0)                   return new int[]{ -47, -21, -47, -21 };
                break;
            // Id 42 has the largest magnitudes in the table. Its direction 6 row holds -177, the
            // most negative value returned, and its negative-direction row, -99 and -65, has the
            // largest entries of any four-value row.
            case 42:
                if(direction == 0)                  return new int[]{ -84, -156, -80, -151, -84, -158, -81, -143 };
                if(direction == 2)                  return new int[]{ -93, -172, -89, -168, -87, -176, -91, -169 };
                if(direction == 4)                  return new int[]{ -80, -157, -84, -159, -78, -155, -81, -148 };
                if(direction == 6)                  return new int[]{ -139, -173, -147, -175, -153, -171, -154, -177 };
                if(direction < 0)                   return new int[]{ -99, -65, -99, -65 };
                break;
            case 43:
                if(direction == 0)                  return new int[]{ -26, -58, -43, -51, -43, -47, -35, -44 };
                if(direction == 2)                  return new int[]{ -48, -55, -45, -54, -45, -55, -34, -55 };
                if(direction == 4)                  return new int[]{ -36, -46, -27, -43, -34, -47, -43, -42 };
                if(direction == 6)                  return new int[]{ -41, -54, -39, -55, -43, -56, -38, -58 };
                if(direction < 0)                   return new int[]{ -50, -23, -50, -23 };
                break;
            case 51:
                if(direction == 0)                  return new int[]{ -21, -32, -35, -28, -35, -31, -29, -29 };
                if(direction == 2)                  return new int[]{ -36, -33, -39, -32, -38, -34, -30, -34 };
                if(direction == 4)                  return new int[]{ -30, -31, -21, -31, -27, -32, -34, -31 };
                if(direction == 6)                  return new int[]{ -35, -34, -35, -32, -36, -35, -33, -34 };
                if(direction < 0)                   return new int[]{ -40, -15, -40, -15 };
                break;
            case 56:
                if(direction == 0)                  return new int[]{ -48, -127, -53, -152, -47, -135, -49, -158 };
                if(direction == 2)                  return new int[]{ -77, -164, -60, -168, -66, -151, -59, -153 };
                if(direction == 4)                  return new int[]{ -45, -140, -62, -137, -47, -142, -58, -138 };
                if(direction == 6)                  return new int[]{ -66, -132, -47, -140, -56, -151, -43, -162 };
                if(direction < 0)                   return new int[]{ -75, -47, -75, -47 };
                break;
            case 39:
                if(direction == 0)                  return new int[]{ -15, -61, -14, -60, -19, -57, -15, -63 };
                if(direction == 2)                  return new int[]{ -69, -52, -72, -53, -60, -53, -70, -53 };
                if(direction == 4)                  return new int[]{ -33, -62, -26, -68, -36, -54, -26, -68 };
                if(direction == 6)                  return new int[]{ -68, -64, -66, -69, -67, -60, -70, -70 };
                if(direction < 0)                   return new int[]{ -36, -34, -36, -34 };
                break;
            case 41:
                if(direction == 0)                  return new int[]{ -40, -95, -35, -103, -32, -100, -46, -104 };
                if(direction == 2)                  return new int[]{ -88, -90, -45, -97, -71, -81, -44, -87 };
                if(direction == 4)                  return new int[]{ -44, -65, -30, -70, -30, -61, -30, -70 };
                if(direction == 6)                  return new int[]{ -49, -86, -37, -87, -32, -94, -30, -93 };
                if(direction < 0)                   return new int[]{ -28, -32, -28, -32 };
                break;
            case 47:
                if(direction == 0)                  return new int[]{ -21, -59, -21, -64, -21, -66, -21, -63 };
                if(direction == 2)                  return new int[]{ -50, -53, -49, -50, -55, -51, -51, -55 };
                if(direction == 4)                  return new int[]{ -20, -42, -20, -41, -19, -45, -20, -37 };
                if(direction == 6)                  return new int[]{ -77, -48, -75, -55, -71, -51, -72, -53 };
                if(direction < 0)                   return new int[]{ -41, -40, -41, -40 };
                break;
            case 57:
                if(direction == 0)                  return new int[]{ -31, -98, -29, -106, -29, -126, -31, -127 };
                if(direction == 2)                  return new int[]{ -33, -102, -34, -103, -40, -106, -38, -103 };
                if(direction == 4)                  return new int[]{ -38, -100, -46, -102, -29, -97, -26, -98 };
                if(direction == 6)                  return new int[]{ -72, -103, -70, -107, -73, -100, -81, -103 };
                if(direction < 0)                   return new int[]{ -73, -42, -73, -42 };
                break;
            case 19:
                if(direction == 0)                  return new int[]{ -24, -79, -23, -82, -25, -73, -24, -84 };
                if(direction == 2)                  return new int[]{ -26, -84, -26, -85, -30, -85, -29, -84 };
                if(direction == 4)                  return new int[]{ -28, -81, -31, -79, -22, -80, -23, -78 };
                if(direction == 6)                  return new int[]{ -29, -82, -25, -88, -32, -81, -22, -85 };
                if(direction < 0)                   return new int[]{ -25, -43, -25, -43 };
                break;
            // This is the last case. Its break, like every other one, leads to the throw when its
            // direction tests fail.
            case 20:
                if(direction == 0)                  return new int[]{ -33, -72, -27, -83, -22, -75, -22, -81 };
                if(direction == 2)                  return new int[]{ -66, -69, -36, -79, -60, -66, -35, -72 };
                if(direction == 4)                  return new int[]{ -30, -43, -22, -49, -20, -41, -25, -47 };
                if(direction == 6)                  return new int[]{ -44, -70, -27, -70, -34, -72, -28, -76 };
                if(direction < 0)                   return new int[]{ -22, -23, -22, -23 };
                break;
        }

        // RuntimeException is unchecked, so callers are not forced to catch it and it propagates
        // out of getOffsets. The message names only the id. For example, getOffsets(9, 0) throws
        // with "Creep 9 not specified!" and getOffsets(10, 3) throws with "Creep 10 not
        // specified!", even though id 10 has rows for other directions.
        throw new RuntimeException("Creep " + id + " not specified!");
    }
}
