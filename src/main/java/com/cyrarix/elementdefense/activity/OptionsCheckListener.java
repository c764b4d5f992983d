/*
 * Copies the new state of the audio and random elementals checkboxes into the matching
 * OptionsActivity fields, which saveSettings stores in onPause.
 */
package com.cyrarix.elementdefense.activity;

import android.widget.CompoundButton;

import com.cyrarix.elementdefense.lite.R;

/**
 * OnCheckedChangeListener for checkboxes on the Options Activity
 */
 class OptionsCheckListener implements CompoundButton.OnCheckedChangeListener {

	final OptionsActivity owner;
	
	OptionsCheckListener( OptionsActivity owner ) {
		this.owner = owner;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton caller, boolean isChecked) {
		// Matches by view id, so any other button changes nothing.
		if( caller.getId() == R.id.Options_EnableAudioCheckBox ) {
			owner.audioEnabled = isChecked;
		} else  if( caller.getId() == R.id.Options_RandomElementalsCheckBox ) {
			owner.randomElementals = isChecked;
		}
	}

}
