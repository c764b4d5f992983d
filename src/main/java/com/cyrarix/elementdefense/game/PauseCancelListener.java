package com.cyrarix.elementdefense.game;

import android.content.DialogInterface;

	/**
	 * Cancelling the dialog exits to the menu instead of resuming play.
	 */
	class PauseCancelListener implements DialogInterface.OnCancelListener {

		final GameStateThread screen;
		
		PauseCancelListener( GameStateThread screen ) {
			this.screen = screen;
		}

		public void onCancel(DialogInterface dialog) {
			this.screen.exitToMenu();
		}

	}
