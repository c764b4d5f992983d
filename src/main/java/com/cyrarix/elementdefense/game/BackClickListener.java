package com.cyrarix.elementdefense.game;

import android.content.DialogInterface;

	/**
	 * Any button returns to the menu; which is ignored.
	 */
	class BackClickListener implements DialogInterface.OnClickListener {

		final GameStateThread screen;
		
		BackClickListener(GameStateThread screen) {
			this.screen = screen;
		}

		public void onClick(DialogInterface dialog, int which) {
			this.screen.exitToMenu();			
		}
		
	}
