/*
 * Pairs a level's enemies with its waves as two plain arrays.
 */
package com.cyrarix.elementdefense.game;

public class Level {
	Enemy[] enemies;
	PathHolder[] waves;
}
