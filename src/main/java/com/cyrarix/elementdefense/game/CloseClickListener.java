package com.cyrarix.elementdefense.game;

import android.content.DialogInterface;

	/**
	 * Any button returns to the menu; which is ignored.
	 */
	class CloseClickListener implements DialogInterface.OnClickListener {

		final GameStateThread screen;
		
		CloseClickListener(GameStateThread screen ) {
			this.screen = screen;
		}
		
		public void onClick(DialogInterface dialog, int which) {
			this.screen.exitToMenu();
		}
		
	}
