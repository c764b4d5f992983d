/*
 * The top-level object of the sggs save; LoadGameTask reads version to choose the migration steps.
 */
package com.cyrarix.elementdefense.game;

import java.io.Serializable;

@SuppressWarnings("serial")
public class SaveGame implements Serializable {

	/**
	 * Version at serialization time
	 */
	int version;
	long timestamp;
	int slot;
	GameState state;

	public GameState getState(){
		return state;
	}
	
}
