/*
 * Restores a saved game into the GameStateThread. load first picks the save directory and file
 * suffix. It then reads three files in turn through a stream that rejects unexpected classes: sggs
 * holds a SaveGame, sgc the creep list and sgt the tower list. These go into game.gameState, after
 * which load runs migration from the saved version and rebuilds the per-object lists and arrays.
 * readSaveSummary uses the same location lookup and sggs read but leaves the live state unchanged.
 */
package com.cyrarix.elementdefense.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.cyrarix.elementdefense.exception.StorageException;
import com.cyrarix.elementdefense.xp.XpUpgrades;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Deserializes objects and creates the game state.
 * 
 */
public class LoadGameTask {

	private static final String tag = LoadGameTask.class.getName();

	private SharedPreferences prefs;
	private String fileSuffix;
	private File saveDir;
	GameStateThread game;

	private SaveGame saveGame;

	public LoadGameTask(GameStateThread game) {
		this.game = game;
	}

	/**
	 * Only the classes a save holds are read: the game's own, their lists and maps, and primitive
	 * arrays. Any other class in the file fails the load before it is created.
	 */
	private static class SaveInputStream extends ObjectInputStream {

		/**
		 * Integer's class descriptor names Number as its superclass, so both names must pass
		 * whenever an Integer is read.
		 */
		private static final List<String> javaClasses = Arrays.asList(
				"java.util.ArrayList", "java.util.HashMap", "java.lang.Integer", "java.lang.Number");

		SaveInputStream(FileInputStream instream) throws IOException {
			super(instream);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
				ClassNotFoundException {
			// An array class is checked by its element class; "[I" leaves "I", a primitive.
			String name = desc.getName().replaceAll("^\\[+L?|;$", "");
			if (name.length() > 1 && !name.startsWith("com.cyrarix.elementdefense.")
					&& !javaClasses.contains(name)) {
				throw new InvalidClassException(desc.getName(), "not part of a save game");
			}
			return super.resolveClass(desc);
		}
	}

	private Object readObject(File dir, String f) throws IOException,
			ClassNotFoundException {
		// A null dir resolves f against the process's working directory.
		File file = dir == null?(new File(f)):(new File(dir, f));
		FileInputStream instream = new FileInputStream(file);
		try {
			ObjectInputStream objstream = new SaveInputStream(instream);

			Object obj = objstream.readObject();

			objstream.close();

			return obj;
		} finally {
			// Also closed when the file is not a readable save.
			instream.close();
		}
	}

	private void migrateSaves(int oldVersion) {
		int versionCode;
		try {
			versionCode = game.context.getPackageManager()
					.getPackageInfo(game.context.getPackageName(), 0).versionCode;
			// A save written by a newer build is left unchanged.
			if (versionCode == oldVersion || oldVersion > versionCode) {
				// Nothing to migrate
				return;
			}
			// Runs one step per version: a save at version 5 and an installed version 7 run steps
			// 5→6 and then 6→7.
			for(int i=oldVersion; i<versionCode; ++i){
				migrateStep(i, i+1);
			}
		} catch (PackageManager.NameNotFoundException e) {
			//ignore
		}
	}
	
	private void migrateStep(int oldVersion, int newVersion){
		
	}

	private void loadSaveGame(boolean doIt) throws IOException,
			ClassNotFoundException {
		saveGame = (SaveGame) readObject(saveDir, "sggs"
				+ fileSuffix);
		// With doIt false only saveGame is kept, and readSaveSummary reads from that field.
		if (doIt) {
			game.gameState = saveGame.state;
		}
	}

	@SuppressWarnings("unchecked")
	private void loadCreeps(boolean doIt) throws IOException,
			ClassNotFoundException {
		ArrayList<Creep> creeps = (ArrayList<Creep>) readObject(saveDir, "sgc"
				+ fileSuffix);
		if (doIt) {
			// Replaces the list that arrived inside the sggs state, so loadSaveGame(true) must run
			// first.
			game.gameState.towers = creeps;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void loadTowers(boolean doIt) throws IOException,
		ClassNotFoundException {
			ArrayList<Tower> towers = (ArrayList<Tower>) readObject(saveDir, "sgt"
					+ fileSuffix);
			if (doIt) {
				game.gameState.monsters = towers;
			}
	}

	private void resolveSaveLocation() throws StorageException {
		prefs = game.context.getSharedPreferences(
				"prefs_save", Context.MODE_PRIVATE);
		// Waits up to five seconds, checking once a second, for the busy flag to clear, then reads
		// anyway even if it is still set.
		if (prefs.getBoolean("busy", false)) {
			for (int i = 0; i < 5; ++i) {
				Log.d(tag, "SaveThread still active. Sleeping for a second...");
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				if (!prefs.getBoolean("busy", false)) {
					break;
				}
			}
		}
		int loc;
		// Reset on every call, so a .bck suffix from an earlier backup load does not carry over.
		fileSuffix = "";
		if (game.backupAvailable) {
			fileSuffix = ".bck";
			loc = prefs.getInt(
					"backupFileLocation",
					1);
		} else {
			loc = prefs.getInt(
					"fileLocation",
					1);
		}
		// A location other than 0 or 1 leaves saveDir as it was, which is null before the first
		// resolve that sets it.
		if (loc == 0) {
			saveDir = game.context.getFilesDir();// internal storage, where SaveGameThread writes location 0
		} else if (loc == 1) {
			try {
				// An unreadable external directory, or a SecurityException while reaching it, is
				// reported as StorageException.
				if (!Environment.getExternalStorageDirectory().canRead()) {
					throw new StorageException();
				}
				saveDir = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator
						+ "com" + File.separator
						+ "cyrarix" + File.separator
						+ "elementdefense");
			} catch (SecurityException e) {
				throw new StorageException();
			}
		}
	}

	private void restoreTransients() {

		onLoaded();

		// Restore transients
		initTransientFields();
	}

	private void initTransientFields() {
		// Needs game.gameState set by load. Each creep gets a fresh list and four-slot arrays, and
		// each tower gets an empty projectile list.
		for(int a=0;a<game.gameState.towers.size();a++){
			Creep enemy = game.gameState.towers.get(a);
			enemy.towersInRange = new ArrayList<>();
			enemy.widths = new int[4];
			enemy.heights = new int[4];
			enemy.frameOffsetX = new float[4];
			enemy.frameOffsetY = new float[4];
		}
		
		for(int a=0;a<game.gameState.monsters.size();a++){
			Tower tower = game.gameState.monsters.get(a);
			tower.projectiles = new ArrayList<>();	
		}
		
		// The column count is taken from row 0, so every row must be as long as the first.
		for(int r=0;r<game.gameState.tiles.length;r++){
			for(int c=0;c<game.gameState.tiles[0].length;c++){ 
				game.gameState.tiles[r][c].creeps = 
				new ArrayList<>(3);
				game.gameState.tiles[r][c].attacks = 
					new ArrayList<>(10);
			}
		}
	}
	
	private void onLoaded(){
	}
	
	public void load() throws StorageException, IOException,
	ClassNotFoundException {

		// The order matters: resolving the location sets saveDir and fileSuffix for the reads, and
		// saveGame must be loaded before migration reads its version.
		resolveSaveLocation();

		// Attempt to deserialize objects
		loadSaveGame(true);
		loadCreeps(true);
		
		loadTowers(true);
		
		migrateSaves(saveGame.version);

		// Restore transients and post processing
		restoreTransients();
	}
	
	public long[] readSaveSummary() throws StorageException, IOException,
			ClassNotFoundException {

		resolveSaveLocation();

		// Attempt to deserialize object
		loadSaveGame(false);
		
		// Index 0 is the play time; index 1 is XpUpgrades.sum of the wave number, difficulty and
		// trophy points.
		long[] data = new long[2];
		data[0] = saveGame.state.playTime;
		data[1] = XpUpgrades.sum(
				saveGame.state.waveNumber,
				saveGame.state.difficulty,
				saveGame.state.trophyPoints);
		return data;
	}

}
