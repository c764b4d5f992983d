package com.cyrarix.elementdefense.game;

import android.content.DialogInterface;

	/**
	 * Resumes through startGame without setting backupAvailable, unlike QuitClickListener.
	 */
	class ResumeClickListener implements DialogInterface.OnClickListener {

		final GameStateThread screen;
		
		ResumeClickListener(GameStateThread screen) {
			this.screen = screen;
		}

		public void onClick(DialogInterface dialog, int which) {
			this.screen.startGame();
		}
	}
