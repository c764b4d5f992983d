/*
 * Dialog button callback that calls startGame on its GameStateThread, ignoring which button was
 * pressed.
 */
package com.cyrarix.elementdefense.game;

import android.content.DialogInterface;

	class ResumeClickListener implements DialogInterface.OnClickListener {

		final GameStateThread game;
		
		ResumeClickListener(GameStateThread game) {
			this.game = game;
		}

		public void onClick(DialogInterface dialog, int which) {
			this.game.startGame();
		}
	}
