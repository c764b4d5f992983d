/*
 * Lets the player pick one of three maps and a difficulty, toggle audio and random elementals, and
 * then start GameActivity with those choices passed as intent extras. onResume rebuilds the screen
 * state each time: it reads per-map win counts from the trophy store, loads scaled map previews,
 * and restores the last used map and difficulty from "prefs_options". onPause frees the previews
 * and stores the choices back. The highest reachable difficulty depends on
 * ElementDefenseApplication.isLayoutOne(saveSlot) and on the wins for the selected map, so every
 * map change checks the difficulty again. Checkbox changes are committed to the same preferences
 * right away.
 */
package com.cyrarix.elementdefense.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrarix.elementdefense.BitmapLoader;
import com.cyrarix.elementdefense.ElementDefenseApplication;
import com.cyrarix.elementdefense.lite.R;
import com.cyrarix.elementdefense.names.GameNames;
import com.cyrarix.elementdefense.trophy.TrophyStore;

public class NewGameWizardActivity extends AbstractMenuActivity implements android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Read from the application in onCreate; every isLayoutOne check in this class is made against
	 * this value.
	 */
	private int saveSlot;
	
	// Screen metrics
	int screenHeight;
	int screenWidth;
	int screenDensity;
	
	int selectedMap;
	BitmapDrawable[] mapPreviews;
	ImageView mapImage;
	TextView mapName;
	
	int selectedDifficulty;
	TextView difficultyText;
	
	Button previousMapButton;
	Button nextMapButton;
	
	Button decrementDifficultyButton;
	Button incrementDifficultyButton;
	
	Button startButton;
	
	TextView audioText;
	CheckBox audioCheckBox;
	
	TextView randomElementalsText;
	CheckBox randomElementalsCheckBox;
	
	TextView overwriteNoteText;
	
	/**
	 * One entry per map index 0 to 2, filled by loadWinsPerMap and read by getMaxDifficulty.
	 */
	int[] winsPerMap;
	
	// Toasts
	Toast difficultyLockedToast;
	Toast fullVersionToast;
	
	// Trophy Store
	TrophyStore trophyStore;
	
	private SharedPreferences optionsPrefs;
	private SharedPreferences.Editor optionsEditor;
	private SharedPreferences upgradePrefs;
	
	/**
	 * Keeps the aspect ratio while fitting maxHeight: an 800x600 source with maxHeight 240 gives
	 * scale 0.4 and a 320x240 result. The source bitmap is recycled here, so callers must not use
	 * it afterwards.
	 */
	private BitmapDrawable scaleBitmap(Bitmap original, int maxHeight) {
		float scale;
		Bitmap resized;
		
		scale = (float) maxHeight / original.getHeight();
		
		resized = Bitmap.createScaledBitmap(original, Math.round(scale * original.getWidth()), maxHeight, false);
		original.recycle();
		
		return new BitmapDrawable(resized);
	
	}
	
	private void selectMap(int mapId) {

        // Without the full layout only the first map can be started.
        if (ElementDefenseApplication.isLayoutOne(saveSlot) || mapId == 0) {
                startButton.setEnabled(true);
        } else {
                startButton.setEnabled(false);
        }
		
		// Only ids 0 to 2 are accepted, matching the three entries of mapPreviews and winsPerMap;
		// any other id changes nothing in this block.
		if( mapId >= 0 && mapId <= 2 ) {
			selectedMap = mapId;
			if( selectedMap == 0 ) {
				previousMapButton.setEnabled( false );
			} else if( selectedMap == 2 ) {
				nextMapButton.setEnabled( false );
			}
		
			// Both arrow buttons are set on every call, so a move from map 0 to map 1 re-enables
			// the previous button that was disabled earlier.
			if( selectedMap > 0 ) {
				previousMapButton.setEnabled( true );
			}
			
			if( selectedMap < 2 ) {
				nextMapButton.setEnabled( true );
			}
			
			// The preview and name both index by selectedMap, so they must follow the assignment
			// above. refreshDifficulty then clamps the difficulty to the new map's maximum.
			updateMapPreview();
			updateMapName();
			refreshDifficulty();
		}
	}
	
	/**
	 * When isLayoutOne(saveSlot) is false, only difficulty 1 passes. Otherwise, for example,
	 * difficulty 4 passes only once the selected map has at least 3 wins.
	 */
	private boolean isDifficultyAllowed( int difficulty ) {
		
		// Check demo restrictions
		
		if( !ElementDefenseApplication.isLayoutOne(saveSlot) && difficulty != 1 ) {
			return false;
		}
		
		if( difficulty > getMaxDifficulty() ) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Stores the trophy store's "GAME_WINNER" count for each map index from 0 to 2.
	 */
	private void loadWinsPerMap() {
		winsPerMap = new int[3];
		for( int i=0; i<winsPerMap.length; i++ ) {
			winsPerMap[i] = trophyStore.getCount("GAME_WINNER", i );
		}
	}
	
	/**
	 * Values outside 1 to getMaxDifficulty() are ignored, leaving the text and buttons as they
	 * were.
	 */
	private void setDifficulty(int newValue) {
		if( newValue >= 1 && newValue <= getMaxDifficulty() ) {
			selectedDifficulty = newValue;
			difficultyText.setText( "Difficulty: "+selectedDifficulty );
			difficultyText.invalidate();
		
			if( newValue == 1 ) {
				decrementDifficultyButton.setEnabled( false );
			} else if( newValue == 6 ) {
				incrementDifficultyButton.setEnabled( false );
			}
			
			if( newValue > 1 ) {
				decrementDifficultyButton.setEnabled( true );
			}
			
			// Below 6 the increment button stays enabled even at the current maximum, so a click
			// still reaches onClick and shows the locked or full-version toast.
			if( newValue < 6 ) {
				incrementDifficultyButton.setEnabled( true );
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void readDisplayMetrics() {
		DisplayMetrics metrics;
		
		metrics = new DisplayMetrics();
		// Fills in the default display size in pixels. loadMapPreviews uses screenHeight, so this
		// has to run before onResume.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		screenDensity = metrics.densityDpi;
		
	}
	
	private void updateMapPreview() {
		// Requires loadMapPreviews to have run first.
		mapImage.setBackgroundDrawable(mapPreviews[selectedMap]);
		mapImage.invalidate();
	}
	
	private void updateMapName() {
		mapName.setText("Map: "+GameNames.mapNames[selectedMap]);
	}
	
	/**
	 * For example, at difficulty 5 on a map with 4 wins, switching to a map with 0 wins drops the
	 * maximum to 3, so the difficulty becomes 3. An allowed value is set again anyway to refresh
	 * the text and buttons.
	 */
	private void refreshDifficulty() {
		if( !isDifficultyAllowed(selectedDifficulty) ) {
			setDifficulty(getMaxDifficulty());
		} else {
			setDifficulty(selectedDifficulty);
		}
	}
	
	/**
	 * Returns 1 when isLayoutOne(saveSlot) is false, 3 when the selected map has fewer than three
	 * wins, and 6 from three wins on. winsPerMap must be loaded first, because that branch indexes
	 * it by selectedMap.
	 */
	private int getMaxDifficulty() {
		int maxDifficulty;
		if( !ElementDefenseApplication.isLayoutOne(saveSlot) ) {
			maxDifficulty = 1;
		} else if( winsPerMap[selectedMap] < 3 ) {
			maxDifficulty = 3;
		} else {
			maxDifficulty = 6;
		}
		return maxDifficulty;
	}
	
	/**
	 * Loads preview bitmaps for each of the maps.
	 */
	private void loadMapPreviews() {
		int height;
		Bitmap source;
		
		mapPreviews = new BitmapDrawable[3];
		// Each preview is scaled to half the screen height. The first comes from a drawable
		// resource and the other two come through BitmapLoader.
		height = screenHeight/2;
		
		source = BitmapFactory.decodeResource(getResources(), R.drawable.map_battlefield );
		mapPreviews[0] = scaleBitmap(source, height );
		
		source = BitmapLoader.loadBitmap("map_graveyard", this);
		mapPreviews[1] = scaleBitmap(source, height );
		
		source = BitmapLoader.loadBitmap("map_village", this);
		mapPreviews[2] = scaleBitmap(source, height );
	}
	
	/**
	 * The drawables stay in mapPreviews after this, but they must not be drawn again until
	 * loadMapPreviews replaces them on the next resume.
	 */
	private void recycleMapPreviews() {
		for( int i=0; i<mapPreviews.length; i++) {
			if(mapPreviews[i]!=null && mapPreviews[i].getBitmap()!=null) {
				mapPreviews[i].getBitmap().recycle();
			}
		}
	}
	
	/**
	 * Controls stay hidden from pause until the end of the next onResume, once their content has
	 * been reloaded.
	 */
	private void hideControls() {
		previousMapButton.setVisibility(View.INVISIBLE);
		mapName.setVisibility(View.INVISIBLE);
		nextMapButton.setVisibility(View.INVISIBLE);
		mapImage.setVisibility(View.INVISIBLE);
		decrementDifficultyButton.setVisibility(View.INVISIBLE);
		difficultyText.setVisibility(View.INVISIBLE);
		incrementDifficultyButton.setVisibility(View.INVISIBLE);
		startButton.setVisibility(View.INVISIBLE);
		audioText.setVisibility(View.INVISIBLE);
		audioCheckBox.setVisibility(View.INVISIBLE);
		randomElementalsText.setVisibility(View.INVISIBLE);
		randomElementalsCheckBox.setVisibility(View.INVISIBLE);
		overwriteNoteText.setVisibility(View.INVISIBLE);
	}
	
	private void showControls() {
		previousMapButton.setVisibility(View.VISIBLE);
		mapName.setVisibility(View.VISIBLE);
		nextMapButton.setVisibility(View.VISIBLE);
		mapImage.setVisibility(View.VISIBLE);
		decrementDifficultyButton.setVisibility(View.VISIBLE);
		difficultyText.setVisibility(View.VISIBLE);
		incrementDifficultyButton.setVisibility(View.VISIBLE);
		startButton.setVisibility(View.VISIBLE);
		audioText.setVisibility(View.VISIBLE);
		audioCheckBox.setVisibility(View.VISIBLE);
		randomElementalsText.setVisibility(View.VISIBLE);
		randomElementalsCheckBox.setVisibility(View.VISIBLE);
		overwriteNoteText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Goes through the lazily created shared editor; onResume reads these keys back with defaults
	 * 0 and 1.
	 */
	private void saveLastUsed() {
		getOptionsEditor().putInt("lastUsedMap", selectedMap);
		getOptionsEditor().putInt("lastUsedDifficulty", selectedDifficulty);
		getOptionsEditor().commit();
	}
	
	/**
	 * Return the upgrade preferences file. Lazily loaded.
	 */
	private SharedPreferences getUpgradePrefs() {
		if( upgradePrefs == null ) {
			upgradePrefs = getSharedPreferences("prefs_upgrades", Context.MODE_PRIVATE);
		}
		return upgradePrefs;
	}
	
	/**
	 * Return the options preferences file. Lazily loaded.
	 */
	public SharedPreferences getOptionsPrefs() {
		if( optionsPrefs == null ) {
			optionsPrefs = getSharedPreferences("prefs_options", Context.MODE_PRIVATE);
		}
		return optionsPrefs;
	}
	
	/**
	 * Return the options preferences file editor. Lazily loaded.
	 */
	public SharedPreferences.Editor getOptionsEditor() {
		// The editor is kept across calls and dropped in onPause, so the next resume creates a
		// fresh one.
		if( optionsEditor == null ) {
			optionsEditor = getOptionsPrefs().edit();
		}
		return optionsEditor;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean newDesiredState ) {
		// setChecked in onResume also triggers this when the restored state differs from the box,
		// which writes the value just read back to preferences.
		if( button.getId() == audioCheckBox.getId()) {
			getOptionsEditor().putBoolean("audioEnabled", newDesiredState);
		} else if( button.getId() == randomElementalsCheckBox.getId() ) {
			getOptionsEditor().putBoolean("randomElementals", newDesiredState);
		}
		// The commit runs even when the button matches neither checkbox.
		getOptionsEditor().commit();
	}

	@Override
	public void onClick(View caller) {
		if( caller.getId() == previousMapButton.getId() ) {
			if( selectedMap>0 ) {
				selectMap( selectedMap-1 );
			}
		} else if( caller.getId() == nextMapButton.getId() ) {
			if( selectedMap<2 ) {
				selectMap( selectedMap+1 );
			}
		} else if( caller.getId() == startButton.getId() ) {
			
			// Start a new game with the selected options
			Intent intent = new Intent();
        	intent.setComponent( new ComponentName(
        			getBaseContext().getPackageName(),
        			com.cyrarix.elementdefense.activity.GameActivity.class.getName() ) );
        	Bundle bundle = new Bundle();
        	
        	// GameActivity.onResume reads these three extras; an INIT_FLAG of 1 asks it to start a
        	// new game.
        	bundle.putInt("INIT_FLAG", 1);
        	
        	// When isLayoutOne(saveSlot) is false, the game always starts on map 0 at difficulty
        	// 1, whatever the screen shows.
        	bundle.putInt("MAP_ID", (ElementDefenseApplication.isLayoutOne(saveSlot)) ? selectedMap : 0 );
        	
        	bundle.putInt("DIFFICULTY", (ElementDefenseApplication.isLayoutOne(saveSlot)) ? selectedDifficulty : 1 );
        	
        	intent.putExtras(bundle);
        	
        	startActivity(intent);
		} else if( caller.getId() == decrementDifficultyButton.getId() ) {
			if( selectedDifficulty > 1 ) {
				setDifficulty(selectedDifficulty-1);
			}
		} else if( caller.getId() == incrementDifficultyButton.getId() ) {
			// When isLayoutOne(saveSlot) is false the maximum is 1, so every increment shows the
			// full-version toast instead.
			if( !ElementDefenseApplication.isLayoutOne(saveSlot) ) {
				fullVersionToast.show();
			} else {
				if( selectedDifficulty < getMaxDifficulty() ) {
					setDifficulty(selectedDifficulty+1);
				} else {
					// Reached at a maximum below 6, for example at difficulty 3 on a map with
					// fewer than 3 wins.
					difficultyLockedToast.show();
				}
			}
		}
		
	}

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must be set before any call to selectMap or getMaxDifficulty, since both branch on it.
        saveSlot = ((ElementDefenseApplication)getApplicationContext()).layoutType;
        
        setContentView( R.layout.newgamewizard );
        previousMapButton = (Button) findViewById( R.id.NewGameWizard_PreviousMap );
        mapName = (TextView) findViewById( R.id.NewGameWizard_MapName);
        nextMapButton = (Button) findViewById( R.id.NewGameWizard_NextMap );
        mapImage = (ImageView) findViewById( R.id.NewGameWizard_Map );
        decrementDifficultyButton = (Button) findViewById( R.id.NewGameWizard_DecrementDifficulty );
        difficultyText = (TextView) findViewById( R.id.NewGameWizard_Difficulty );
        incrementDifficultyButton = (Button) findViewById( R.id.NewGameWizard_IncrementDifficulty );
        audioText = (TextView) findViewById( R.id.NewGameWizard_EnableAudioText );
        audioCheckBox = (CheckBox) findViewById( R.id.NewGameWizard_EnableAudioCheckBox );
        randomElementalsText = (TextView) findViewById( R.id.NewGameWizard_RandomElementalsText );
        randomElementalsCheckBox = (CheckBox) findViewById( R.id.NewGameWizard_RandomElementalsCheckBox );
        startButton = (Button) findViewById( R.id.NewGameWizard_start );
        overwriteNoteText = (TextView) findViewById( R.id.NewGameWizard_OverwriteGameNote );
        
        previousMapButton.setOnClickListener( this );
        nextMapButton.setOnClickListener( this );
        decrementDifficultyButton.setOnClickListener( this );
        incrementDifficultyButton.setOnClickListener( this );
        startButton.setOnClickListener( this );
        audioCheckBox.setOnCheckedChangeListener( this );
        randomElementalsCheckBox.setOnCheckedChangeListener( this );
        
        // Each toast is built once and shown again on every blocked click.
        difficultyLockedToast = Toast.makeText(this, "Defeat difficulty 3 to unlock levels 4-6 for this map!", Toast.LENGTH_SHORT);
        fullVersionToast = Toast.makeText(this, "Available in full version only.", Toast.LENGTH_SHORT );
        
        // Determine display metrics
        readDisplayMetrics();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	// Clear the images immediately to free up dalvik heap
    	mapImage.setBackgroundDrawable(null);
    	// The image background is cleared above before the bitmaps are recycled, so the view no
    	// longer holds a recycled bitmap.
    	hideControls();
    	recycleMapPreviews();
    	// The choices are stored before the preference objects are dropped. Nulling them makes the
    	// getters fetch fresh objects on the next resume.
    	saveLastUsed();
    	optionsPrefs = null;
    	optionsEditor = null;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Read on every resume, so wins from a game played meanwhile count. Must run before
    	// selectMap, because getMaxDifficulty indexes winsPerMap.
    	trophyStore = new TrophyStore(this);
    	loadWinsPerMap();
    	
    	// Load the map preview bitmaps
    	loadMapPreviews();	
    	
    	// Show the last used map
    	selectMap( getOptionsPrefs().getInt("lastUsedMap", 0));
    	
    	// Load the last used difficulty
    	int loadedDifficulty;
    	
    	loadedDifficulty = getOptionsPrefs().getInt("lastUsedDifficulty", 1);
    	// A stored value below 1 becomes 1. A value above the current maximum is ignored by
    	// setDifficulty, which keeps the value refreshDifficulty chose inside selectMap.
    	setDifficulty( (loadedDifficulty<1) ? 1 : loadedDifficulty );
    	
    	// Load the audio toggle
    	audioCheckBox.setChecked( getOptionsPrefs().getBoolean("audioEnabled", true) );
    	
    	randomElementalsCheckBox.setChecked( getOptionsPrefs().getBoolean("randomElementals", false) );
    	
    	// Load the "game overwrite" note
    	overwriteNoteText.setText( getUpgradePrefs().getLong("CURRENT_GAME_ID", -1) < 0 ?
			"" : "Pressing Start overwrites existing game (XP will be rewarded)." );
    	
    	// The controls become visible only after the previews, map, difficulty, checkboxes and
    	// overwrite note are all set.
    	showControls();
    }
}
