/*
 * Holds one board tile: its grid position and row-major index, its walkability and build states,
 * the transient game objects on it, and its pixel outline and lane point. The geometry fields are
 * public and set directly by the layout code. The getters return the bounds, and they give the
 * lane point as the centre.
 */
package com.cyrarix.elementdefense.game;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One tile of the board grid. The pixel geometry is in board coordinates: the lane point
 * (laneX, centerY) is where creeps walk and towers stand, and the four corners outline the tile.
 * tower, creeps, attacks and rings are nulled before a save and rebuilt after a load.
 */
public class Cell implements Serializable {

    public int row;
    public int col;
    // unique per board, row * columns + col; the path search keys its node maps by it
    public int index;

    // walkability: 0 free, 1 tower, 2 never walkable
    public int creepState;
    // building: 0 free, 1 creep inside, 2 tower, 3 and 4 never buildable
    public int pathState;
    // dragon fire frame drawn on the tile, -1 for none
    public int pendingAttack = -1;
    int kind;
    int dirX;
    int dirY;

    Tower tower;
    /**
     * 3 and 10 are only initial capacities, and the lists grow as needed.
     */
    ArrayList creeps = new ArrayList(3);
    ArrayList attacks = new ArrayList(10);
    TowerState waterAttack;
    // key 1: the 8 tiles around this one, key 2: the 16 tiles around those
    HashMap rings;

    public int topY;
    public int bottomY;
    public int centerY;
    public int leftX;
    /**
     * Named right rather than rightX; getRight returns it.
     */
    public int right;
    public int laneX;
    // lane x at the top and at the bottom edge
    public int edgeX;
    public int midX;
    public int topLeftX;
    public int topRightX;
    public int bottomLeftX;
    public int bottomRightX;
    // x drift of the lane per pixel moved up or down
    public float upSlope;
    public float downSlope;

    /**
     * Only the grid position and index are set here. All geometry stays 0 and both states stay
     * free until assigned.
     */
    public Cell(int row, int col, int index) {
        this.row = row;
        this.col = col;
        this.index = index;
    }

    public int getLeft() {
        return leftX;
    }

    public int getRight() {
        return right;
    }

    public int getTop() {
        return topY;
    }

    public int getBottom() {
        return bottomY;
    }

    /**
     * Returns the lane x, not a midpoint computed from left and right.
     */
    public int getCenterX() {
        return laneX;
    }

    public int getCenterY() {
        return centerY;
    }
}
