package com.cyrarix.elementdefense.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.cyrarix.elementdefense.lite.R;

class OptionsTouchListener implements View.OnTouchListener {
	
	final OptionsActivity owner;
	
	OptionsTouchListener( OptionsActivity owner ) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean result = false;
		// No action is consumed, so the seek bar still gets the press and release it moves and
		// stops tracking with.
		if( event.getAction() == MotionEvent.ACTION_DOWN ) {
			result = false;
		} else if( event.getAction() == MotionEvent.ACTION_UP ) {
			// Store the seek bar level once the touch ends
			if( view.getId() == R.id.Options_FxSoundSeekBar ) {
				owner.soundVolumeLevel = ((SeekBar)view).getProgress();
			} else if( view.getId() == R.id.Options_MusicSeekBar ) {
				owner.musicVolumeLevel = ((SeekBar)view).getProgress();
			}
			result = false;
		}
		return result;
	}

}
