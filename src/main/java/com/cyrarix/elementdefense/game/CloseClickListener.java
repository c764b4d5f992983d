/*
 * Dialog button callback that returns to the menu via exitToMenu, ignoring the dialog and button
 * arguments.
 */
package com.cyrarix.elementdefense.game;

import android.content.DialogInterface;

	class CloseClickListener implements DialogInterface.OnClickListener {

		final GameStateThread game;
		
		CloseClickListener(GameStateThread game ) {
			this.game = game;
		}
		
		public void onClick(DialogInterface dialog, int which) {
			this.game.exitToMenu();
		}
		
	}
