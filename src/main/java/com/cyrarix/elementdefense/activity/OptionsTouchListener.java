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
		// Only ACTION_DOWN and ACTION_UP return true; other actions return false.
		if( event.getAction() == MotionEvent.ACTION_DOWN ) {
			result = true;
		} else if( event.getAction() == MotionEvent.ACTION_UP ) {
			// Store the seek bar level once the touch ends
			if( view.getId() == R.id.Options_FxSoundSeekBar ) {
				owner.soundVolumeLevel = ((SeekBar)view).getProgress();
			} else if( view.getId() == R.id.Options_MusicSeekBar ) {
				owner.musicVolumeLevel = ((SeekBar)view).getProgress();
			}
			result = true;
		}
		return result;
	}

}
