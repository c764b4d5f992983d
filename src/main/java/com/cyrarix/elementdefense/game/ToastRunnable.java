package com.cyrarix.elementdefense.game;

import android.widget.Toast;

import com.cyrarix.elementdefense.activity.GameActivity;

	/**
	 * Toast needs a thread with a Looper, so post this Runnable to the UI thread. context must be
	 * a GameActivity.
	 */
	class ToastRunnable implements Runnable {

		final GameStateThread screen;
		
		private final String message;
		
		private final int duration;
		
		ToastRunnable( GameStateThread screen, String message, int duration ) {
			this.screen = screen;
			this.message = message;
			this.duration = duration;
		}

		public void run() {
			Toast.makeText(((GameActivity)this.screen.context), message, duration).show();
		}
	}
