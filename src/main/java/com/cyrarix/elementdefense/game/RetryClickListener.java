package com.cyrarix.elementdefense.game;

import android.content.DialogInterface;

	/**
	 * Any button exits to the menu; startGame is not called.
	 */
	class RetryClickListener implements DialogInterface.OnClickListener {

		final GameStateThread screen;
		
		RetryClickListener(GameStateThread screen) {
			this.screen = screen;
		}

		public void onClick(DialogInterface dialog, int which) {
			this.screen.exitToMenu();
		}
	}
