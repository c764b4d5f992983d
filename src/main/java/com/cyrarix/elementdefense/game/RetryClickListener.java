/*
 * Dialog button callback that calls exitToMenu on its GameStateThread, whichever button produced
 * the click.
 */
package com.cyrarix.elementdefense.game;

import android.content.DialogInterface;

	class RetryClickListener implements DialogInterface.OnClickListener {

		final GameStateThread game;
		
		RetryClickListener(GameStateThread game) {
			this.game = game;
		}

		public void onClick(DialogInterface dialog, int which) {
			this.game.exitToMenu();
		}
	}
