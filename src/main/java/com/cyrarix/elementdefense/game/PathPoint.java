/*
 * Value holder for a point where a creep path crosses the board edge, with public fields read and
 * written directly.
 */
package com.cyrarix.elementdefense.game;

/**
 * Where a creep path enters or leaves the board: the tile at row and col, and the side the creeps
 * move towards (0 up, 2 right, 4 down, 6 left). x and y are the point on the tile edge, outerX and
 * outerY lie offset pixels beyond it, and centerX and centerY are the tile's lane point. spawnX
 * and spawnY are where the next creep of a wave is placed.
 */
public class PathPoint {
    public int row;
    public int col;
    public int side;
    public int offset;
    public int x;
    public int y;
    public int outerX;
    public int outerY;
    public int centerX;
    public int centerY;
    public int spawnX;
    public int spawnY;

    /**
     * Only the tile, side and offset are set here. Every pixel coordinate stays 0 until assigned.
     */
    public PathPoint(int row, int col, int side, int offset) {
        this.row = row;
        this.col = col;
        this.side = side;
        this.offset = offset;
    }
}
