/*
 * Holds one game's saved progress, settings and object lists; Java serialization writes every
 * field that is not transient.
 */
package com.cyrarix.elementdefense.game;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The persistent game data stored in the save files.
 *
 */
public class GameState implements Serializable {

	long playTime;

	int lives;

	int score;

	int kills;

	int gold;

	int waveNumber;

	int trophyPoints;

	int difficulty;

	int speed;

	int level;

	int scrollX;

	int scrollY;

	Cell[][] tiles;

	Creep2 player;

	transient Tower wave;
	transient Cell selectedTile;

	int spawnCount;

	int selectedElement;

	int groupTypes[];

	ArrayList<Creep> towers = new ArrayList<Creep>();

	ArrayList<Tower> monsters = new ArrayList<Tower>();

	/**
	 * Deserialization skips this class's constructor and field initializers, so after a load this
	 * map is null and defeated comes from the file.
	 */
	transient HashMap<Integer, ArrayList<Integer>> spawnLists = new HashMap<Integer, ArrayList<Integer>>();

	/**
	 * Flags for the defeated elementals.
	 */
	boolean[] defeated;

	boolean musicOn;
	boolean soundOn;
	boolean vibrateOn;

	public GameState() {
		spawnLists.put(0, new ArrayList<Integer>());
		
		// Element defeated arrays
		this.defeated = new boolean[10];
		musicOn = true;
		soundOn = true;
		vibrateOn = true;
	}

}
