/*
 * Holds a creep's serializable state and places it on screen: updatePosition sets drawX and drawY
 * to the start point plus the path offset at pathIndex.
 */
package com.cyrarix.elementdefense.game;

import java.io.Serializable;

public class Creep2 implements Serializable {
    public static final float[] offsetX = {-177f, -172f, -171f, -168f, -173f};
    public static final float[] offsetY = {-377f, -275f, -257f, -319f, -345f};

    protected transient float[] pathX, pathY;
    protected transient int[] frameWidths;
    protected transient int[] frameHeights;

    int frame, pathIndex, animTick, moveSpeed, waypointIndex, variant;
    Cell position;
    int health, layer;
    float startY, velocityX, velocityY, drawX, drawY;
    int state;
    float maxHealth;
    float startX = -200f;

    /**
     * pathX and pathY are transient, so they must be set again after deserialization before this
     * runs.
     */
    protected void updatePosition() {
        int pi = pathIndex;
        this.drawX = startX + pathX[pi];
        this.drawY = startY + pathY[pi];
    }
}
