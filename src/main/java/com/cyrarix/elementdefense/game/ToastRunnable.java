/*
 * Shows a toast with the stored message and duration through the game's context, which must be a
 * GameActivity; Toast.makeText needs a Looper thread such as the main thread.
 */
package com.cyrarix.elementdefense.game;

import android.widget.Toast;

import com.cyrarix.elementdefense.activity.GameActivity;

	class ToastRunnable implements Runnable {

		final GameStateThread game;
		
		private final String message;
		
		private final int duration;
		
		ToastRunnable( GameStateThread game, String message, int duration ) {
			this.game = game;
			this.message = message;
			this.duration = duration;
		}

		public void run() {
			Toast.makeText(((GameActivity)this.game.context), message, duration).show();
		}
	}
