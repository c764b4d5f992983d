package com.cyrarix.elementdefense.game;

import android.content.DialogInterface;

	/**
	 * Sets backupAvailable before startGame is called, so startGame sees it true.
	 */
	class QuitClickListener implements DialogInterface.OnClickListener {

		final GameStateThread screen;
		
		QuitClickListener(GameStateThread screen ) {
			this.screen = screen;
		}
		
		public void onClick(DialogInterface dialog, int which) {
			this.screen.backupAvailable = true;
			this.screen.startGame();	
		}
		
	}
