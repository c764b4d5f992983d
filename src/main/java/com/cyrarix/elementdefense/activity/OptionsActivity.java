/*
 * Shows and edits the options stored in "prefs_options": audio on or off, random elementals, sound
 * and music volume, and a save-location value. onResume loads the stored values into fields and
 * syncs the widgets to them. The listener objects write the user's changes into those
 * package-visible fields, and onPause writes the fields back and commits. Volumes are stored as
 * floats from 0 to 1 and shown as whole levels from 0 to 10. NewGameWizardActivity reads and
 * writes the audioEnabled and randomElementals keys in the same file.
 */
package com.cyrarix.elementdefense.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrarix.elementdefense.lite.R;

public class OptionsActivity extends AbstractMenuActivity {
	final private static String TAG = OptionsActivity.class.getName();
	
	SeekBar.OnSeekBarChangeListener seekBarListener;
	View.OnTouchListener touchListener;
	CompoundButton.OnCheckedChangeListener checkListener;
	TextView versionText;
	CheckBox audioCheckBox;
	CheckBox randomElementalsCheckBox;
	SeekBar soundSeekBar;
	SeekBar musicSeekBar;
	
	// Fetch the storage location preference & setting
	int preferredSaveLocation;
	boolean audioEnabled;
	int soundVolumeLevel;
	int musicVolumeLevel;
	boolean randomElementals;
	
	// Preference Management
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * A level of 6 gives 0.6. Results are clamped, so a level of 12 gives 1 and -3 gives 0.
	 */
	private float levelToVolume( int level ) {
		float vol = (float) level / 10;
		vol = vol < 0 ? 0 : vol;
		vol = vol > 1 ? 1 : vol;
		return vol;
	}
	
	/**
	 * The inverse of levelToVolume, with rounding: the default 0.4 becomes 4 and 0.66 becomes 7.
	 * The result is clamped to the range 0 to 10.
	 */
	private int volumeToLevel( float volume ) {
		int level = Math.round( volume * 10 );
		level = level < 0 ? 0 : level;
		level = level > 10 ? 10 : level;
		return level;
	}
	
	public void loadSettings() {
		// saveSettings writes this field back along with the others, using a default of 1.
		preferredSaveLocation = getPrefs().getInt("preferredSaveGameLocation", 1);
		audioEnabled = getPrefs().getBoolean("audioEnabled", true );
		soundVolumeLevel = volumeToLevel( getPrefs().getFloat("soundVolume", 0.6F) );
		musicVolumeLevel = volumeToLevel( getPrefs().getFloat("musicVolume", 0.4F) );
		randomElementals = getPrefs().getBoolean("randomElementals", false );
	}
    
	/**
	 * Levels are converted back through levelToVolume, so level 6 is stored as 0.6. All five keys
	 * go out in a single commit.
	 */
	public void saveSettings() {
		getPrefsEditor().putInt("preferredSaveGameLocation", preferredSaveLocation );
		getPrefsEditor().putBoolean("audioEnabled", audioEnabled );
		getPrefsEditor().putFloat("soundVolume", levelToVolume(soundVolumeLevel) );
		getPrefsEditor().putFloat("musicVolume", levelToVolume(musicVolumeLevel) );
		getPrefsEditor().putBoolean("randomElementals", randomElementals );
		getPrefsEditor().commit();
	}
	
    public SharedPreferences getPrefs() {
    	if( prefs == null ) {
    		prefs = getSharedPreferences("prefs_options", Context.MODE_PRIVATE );
    	}
    	return prefs;
    }
    
    public SharedPreferences.Editor getPrefsEditor() {
    	// Created lazily and dropped in onPause, like prefs.
    	if( prefsEditor == null ) {
    		prefsEditor = getPrefs().edit();
    	}
    	return prefsEditor;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Use the layout resource as the view.
        setContentView(R.layout.options);
        
        touchListener = new OptionsTouchListener( this );
        seekBarListener = new OptionsSeekBarListener( this );
        checkListener = new OptionsCheckListener( this );

        // Set the version in the text
        versionText = (TextView) findViewById( R.id.Options_VersionName );
        // The app name is looked up by resource name at run time. If the package info cannot be
        // read, the version shows as "( v? )".
        String appName = getResources().getString( getResources().getIdentifier(
			"app_name", "string", getPackageName() ) );
        String versionName = "( v? )";
        
        try {
        	versionName = "( v" 
	        	+ getPackageManager().getPackageInfo(
	                getPackageName(), 0 ).versionName
                + " )";
        } catch( PackageManager.NameNotFoundException e ) {
        	Log.e(TAG, "Cannot read versionName", e);
        }
        versionText.setText( appName + " " + versionName );
        
        // Load the audio checkbox
        audioCheckBox = (CheckBox) findViewById(R.id.Options_EnableAudioCheckBox);
        audioCheckBox.setOnCheckedChangeListener(checkListener);
        
        // Load the seek bars
        soundSeekBar = (SeekBar) findViewById(R.id.Options_FxSoundSeekBar);
        soundSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // The seek bar listener stores the level on every change, from touch, keys or trackball;
        // the touch listener also stores it when a touch ends.
        soundSeekBar.setOnTouchListener(touchListener);
        
        musicSeekBar = (SeekBar) findViewById(R.id.Options_MusicSeekBar);
        musicSeekBar.setOnSeekBarChangeListener(seekBarListener);
        musicSeekBar.setOnTouchListener(touchListener);

        
        // Load the random elementals check box
        randomElementalsCheckBox = (CheckBox) findViewById( R.id.Options_RandomElementalsCheckBox );
        randomElementalsCheckBox.setOnCheckedChangeListener(checkListener);

    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Settings are saved before the preference objects are nulled, and the next getPrefs call
    	// fetches them again.
    	saveSettings();
    	prefs = null;
    	prefsEditor = null;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Fields must be loaded before the widgets are synced. The setChecked and setProgress
        // calls may fire the listeners, which store the same values into the fields again.
        loadSettings();
        
        // Sync GUI from app state
        audioCheckBox.setChecked(audioEnabled);
        soundSeekBar.setProgress(soundVolumeLevel);
        musicSeekBar.setProgress(musicVolumeLevel);
        randomElementalsCheckBox.setChecked(randomElementals);
        
    }
}
