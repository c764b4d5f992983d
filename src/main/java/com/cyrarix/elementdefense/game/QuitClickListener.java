/*
 * Dialog button callback that sets the game's backupAvailable flag, then calls startGame,
 * whichever button was pressed.
 */
package com.cyrarix.elementdefense.game;

import android.content.DialogInterface;

	class QuitClickListener implements DialogInterface.OnClickListener {

		final GameStateThread game;
		
		QuitClickListener(GameStateThread game ) {
			this.game = game;
		}
		
		public void onClick(DialogInterface dialog, int which) {
			this.game.backupAvailable = true;
			this.game.startGame();	
		}
		
	}
