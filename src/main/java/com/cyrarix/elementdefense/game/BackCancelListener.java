/*
 * Dialog cancel callback that sends the game back to the menu through exitToMenu on its
 * GameStateThread.
 */
package com.cyrarix.elementdefense.game;

import android.content.DialogInterface;

	class BackCancelListener implements DialogInterface.OnCancelListener {

		final GameStateThread game;
		
		BackCancelListener(GameStateThread game) {
			this.game = game;
		}
		
		public void onCancel(DialogInterface dialog) {
			this.game.exitToMenu();		
		}
		
	}
