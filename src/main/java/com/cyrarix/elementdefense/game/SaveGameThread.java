/*
 * Saves the current game to files on a background thread. run stamps the save with the time and
 * the app's versionCode, waits one second, opens the "prefs_save" and "prefs_options" preferences,
 * then calls performSave. performSave backs up the previous SD-card save and strips runtime
 * references from the state in place with prepareForSave. saveProgress then writes the Tower list
 * to "sgt", the Creep list to "sgc" and the rest to "sggs". If the SD card cannot be written, the
 * save is retried on internal storage, and the location used is stored in preferences.
 */
package com.cyrarix.elementdefense.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.cyrarix.elementdefense.activity.GameActivity;
import com.cyrarix.elementdefense.exception.StorageException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class SaveGameThread extends Thread {
	
	private final static String TAG = SaveGameThread.class.getName();
	
	/**
	 * Holds the slot, timestamp, version and state that are serialized as one object into "sggs".
	 */
	private SaveGame saveGame = new SaveGame();
	private int saveLocation;
	private Context context;
	private SharedPreferences savePrefs,optionPrefs;
	/**
	 * Kept as a field so closeOutput can close a stream left open when writeObject throws between
	 * opening and closing it.
	 */
	private FileOutputStream outputStream;
	/**
	 * Edits made in backupFiles and performSave are committed together only at the end of
	 * performSave.
	 */
	private SharedPreferences.Editor prefsEditor;		
	private boolean notifyOnFinish;

	public SaveGameThread(Context context, int slot){
		saveGame.slot = slot;
		this.context = context;
	}
	
	private void deleteFile(File savePath, String filename){
		File file = new File(savePath, filename);
    	if (file.exists()) file.delete();
	}
	
    /**
     * Replaces any existing file; missing parent directories are created first.
     */
    private void writeObject(Object obj, File savePath, String filename) throws IOException {
    	File file = new File(savePath, filename);
    	if (!file.exists()) {
    		if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
    		file.createNewFile();
    	}
    	outputStream = new FileOutputStream(file, false);
        ObjectOutputStream out = new ObjectOutputStream (outputStream);
        out.writeObject(obj);
        out.close();
        outputStream.close();        
    }
        
	/**
	 * Deletes the old ".bck" copies first, then renames each current save file to ".bck", so at
	 * most one backup generation is kept. Files that do not exist are skipped.
	 */
	private void backupFiles() throws StorageException {
		int lastLocation = savePrefs.getInt("fileLocation", -1);
		File savePath = null;
		// location 1 is the SD card; only saves stored there are backed up
		if(lastLocation == 1){
	    	try{
	    		if(Environment.getExternalStorageDirectory().canWrite()){
	    			savePath =  new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "com" + File.separator + "cyrarix" + File.separator + "elementdefense");    			
	    		}else{
	    			throw new StorageException();
	    		}
	    	}catch(SecurityException e){
	    		throw new StorageException();
	    	}
		}else return;
		deleteFile(savePath,"sggs.bck");
		deleteFile(savePath,"sgt.bck");
		deleteFile(savePath,"sgc.bck");
		backupFile(savePath,"sggs");
		backupFile(savePath,"sgt");
		backupFile(savePath,"sgc");
	    // Committed later by performSave, not here.
	    prefsEditor.putInt("backupFileLocation",lastLocation);
	}
	
	private void backupFile(File savePath, String filename){
    	File gameStateFile = new File(savePath,filename);
    	if(gameStateFile.exists()){
    		gameStateFile.renameTo(new File(savePath,filename + ".bck"));
    	} 
	}
	
	private void saveProgress() throws IOException, StorageException {
		File savePath = null;
		// location 1 is the SD card, anything else the app's internal files directory. An SD card
		// that cannot be written throws before anything is written, so performSave retries
		// internally.
		if(saveLocation == 1){
			if(!Environment.getExternalStorageDirectory().canWrite()) throw new StorageException();
			savePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "com" + File.separator + "cyrarix" + File.separator + "elementdefense");
		}else{
			savePath = context.getFilesDir();
		}
		// replace object references by their ids before the lists are written
		ArrayList<Tower> towers = saveGame.getState().monsters;
		for ( Tower tower : towers ) {
			ArrayList<TowerState> projectiles = tower.buffs;
			if ( projectiles == null ) continue;
			for ( TowerState proj : projectiles ) {
				if ( proj.creep != null ) {
					proj.cost = proj.creep.id;
					proj.creep = null;	
				} else proj.cost = -1;
				if ( proj.creeps != null ) {
					proj.ranges = new int[proj.creeps.length];
					for( int i=0; i<proj.creeps.length; i++ ) {
						// Null entries are stored as -1, keeping the array the same length as
						// creeps.
						proj.ranges[i] = (proj.creeps[i]!=null ) ? proj.creeps[i].id : -1; 
					}
				}
				if ( proj.tile != null ) {
					proj.gridX = proj.tile.row;
					proj.gridY = proj.tile.col;
				} else {
					proj.gridX = -1;
					proj.gridY = -1;
				}
			}
		}
		// Both lists are written to their own files and then nulled, so the "sggs" object does not
		// contain them a second time.
		writeObject(saveGame.getState().monsters, savePath, "sgt");
		writeObject(saveGame.getState().towers, savePath,"sgc");
		saveGame.getState().monsters = null;
		saveGame.getState().towers = null;
		writeObject(saveGame ,savePath ,"sggs");	
	}
	
	private void prepareForSave() {
		// store the values of object references in plain fields before the objects are dropped
		ArrayList<Creep> creeps = saveGame.getState().towers;
		
		for ( int i=0; i<creeps.size(); i++ ) {
			Creep creep = creeps.get(i);
			creep.prevCell = null;
			if ( creep.savedPoint != null ) {
				creep.savedX = creep.savedPoint.x;
				creep.savedY = creep.savedPoint.y;
			}
			creep.savedPoint = null;
			if ( creep.drawPoint != null ) {
				creep.drawX = creep.drawPoint.x;
				creep.drawY = creep.drawPoint.y;
				creep.drawPoint = null;
			}
		}
		
		ArrayList<Tower> towers = saveGame.getState().monsters;
		for ( int i=0; i<towers.size(); i++ ) {
			towers.get(i).projectiles = null;
			towers.get(i).slot = null;
		}
		
		Creep2 dragon = saveGame.getState().player;
		if ( dragon.position != null ) {
			dragon.layer = dragon.position.row;
			dragon.state = dragon.position.col;
		}
		
		Cell[][] tiles = saveGame.getState().tiles;
		
		for ( int i=0; i<tiles.length; i++ ) {
			for ( int j=0; j<tiles[0].length; j++ ) {
				tiles[i][j].tower = null;
				tiles[i][j].rings = null;
				tiles[i][j].creeps = null;
				tiles[i][j].attacks = null;
			}
		}
		
		saveGame.getState().spawnLists = null;
	}
		
	/**
	 * Close failures are ignored, because the save has already failed or finished by then.
	 */
	private void closeOutput() {
		if ( outputStream != null ) {
			try {
				outputStream.close();				
			} catch (IOException e) {
				// do nothing
			}
		}		
	}
	
	protected void performSave() {
		// Defaults to 1, the SD card, when no preference is stored.
		saveLocation = optionPrefs.getInt("preferredSaveGameLocation", 1);
		try{
			// A backup failure is only logged and does not stop the save.
			backupFiles();
		}catch(StorageException ex){
			ex.printStackTrace();
		}
		try{
			prepareForSave();
			saveProgress();
			Log.v(TAG, "save game finished successfully");
		}catch(StorageException ex){
			ex.printStackTrace();
			saveLocation = 0;
			// The first saveProgress threw before writing or nulling anything, so the lists are
			// still intact. Running prepareForSave again keeps the saved coordinates, because it
			// copies them only from references that are still set.
			try{
				prepareForSave();
				saveProgress();
				Log.v(TAG, "save game finished successfully (on internal storage instead of SD card)");
			} catch ( Exception ex2 ) {
				ex2.printStackTrace();
			} finally {
				closeOutput();
			}			
		} catch ( Exception e ){
			e.printStackTrace();
		} finally {
			closeOutput();
		}
    	// Holds 0 if the internal-storage retry ran.
    	prefsEditor.putInt("fileLocation", saveLocation);
    	prefsEditor.commit();
	}
	

	public void setGameState(GameState currentGameState) {
		saveGame.state = currentGameState;
	}

	/**
	 * Activate to call back the activity at the end of save.
	 */
	public void setNotifyOnFinish(boolean notify) {
		notifyOnFinish = notify;
	}
	
	@Override
	public void run() {
		
		saveGame.timestamp = System.currentTimeMillis();
		try {
		// -1 is stored when the package cannot be found.
		saveGame.version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			saveGame.version = -1;
		}

		try {
			// An interrupt only cuts the one-second delay short.
			Thread.sleep(1000);			
		} catch (InterruptedException e) {}		
		savePrefs = context.getSharedPreferences ("prefs_save",  Context.MODE_PRIVATE);
		prefsEditor = savePrefs.edit();
		optionPrefs = context.getSharedPreferences("prefs_options", Context.MODE_PRIVATE);

		performSave();
		if ( notifyOnFinish ) {
			// Requires the context passed to the constructor to be a GameActivity, or the cast
			// throws.
			GameActivity ga = (GameActivity) context;
			if ( ga != null ) ga.resumeGame();
		}
	}
}
