/*
 * Holds one tower-menu button's type, grid cell, pixel bounds, state flags and price. Only the
 * owning Level is set on construction, and cost starts at 0, not -1, until it is assigned.
 */
package com.cyrarix.elementdefense.game;

import android.graphics.RectF;

/**
 * One button of the tower menu: an upgrade target (tower type 0 to 14), sell (100) or back (101),
 * placed on the menu's 27 by 19 grid. host is the menu set it belongs to.
 */
public class Enemy {
    final Level host;

    int type;
    int row;
    int column;
    int left;
    int top;
    int right;
    int bottom;
    int centerX;
    int centerY;
    RectF bounds;
    boolean available;
    boolean disabled;
    boolean selected;
    // the upgrade price, -1 when there is none
    int cost;

    public Enemy(Level level) {
        this.host = level;
    }
}
