/*
 * Dialog cancel callback that returns to the menu by calling exitToMenu on its GameStateThread.
 */
package com.cyrarix.elementdefense.game;

import android.content.DialogInterface;

	class PauseCancelListener implements DialogInterface.OnCancelListener {

		final GameStateThread game;
		
		PauseCancelListener( GameStateThread game ) {
			this.game = game;
		}

		public void onCancel(DialogInterface dialog) {
			this.game.exitToMenu();
		}

	}
