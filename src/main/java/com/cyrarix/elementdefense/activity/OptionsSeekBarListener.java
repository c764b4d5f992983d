/*
 * Copies each volume seek bar's progress into the matching field of its OptionsActivity as it
 * changes, telling the two bars apart by view id.
 */
package com.cyrarix.elementdefense.activity;

import android.widget.SeekBar;

import com.cyrarix.elementdefense.lite.R;

/**
 * OnSeekBarChangeListener for the volume seek bars on the Options Activity
 */
class OptionsSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Writes only into the owner's fields; OptionsActivity persists them in onPause.
	 */
	final OptionsActivity owner;

	OptionsSeekBarListener( OptionsActivity owner ) {
		this.owner = owner;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Every change counts, whether it came from a touch, a key or the trackball.
		if( seekBar.getId() == R.id.Options_FxSoundSeekBar ) {
			owner.soundVolumeLevel = progress;
		} else if( seekBar.getId() == R.id.Options_MusicSeekBar ) {
			owner.musicVolumeLevel = progress;
		}
	}

	/**
	 * Nothing is needed when a touch starts or ends, since onProgressChanged has already stored
	 * every value.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
