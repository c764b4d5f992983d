/*
 * A* record: tile, parent link, steps so far, estimate, and their sum.
 */
package com.cyrarix.elementdefense.game;

public class PathNode {
    Cell tile;
    PathNode parent;
    int steps;
    int heuristic;
    int total;
}
