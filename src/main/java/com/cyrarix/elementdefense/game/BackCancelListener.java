package com.cyrarix.elementdefense.game;

import android.content.DialogInterface;

	/**
	 * Cancelling the dialog, such as with the back key, exits to the menu.
	 */
	class BackCancelListener implements DialogInterface.OnCancelListener {

		final GameStateThread screen;
		
		BackCancelListener(GameStateThread screen) {
			this.screen = screen;
		}
		
		public void onCancel(DialogInterface dialog) {
			this.screen.exitToMenu();		
		}
		
	}
