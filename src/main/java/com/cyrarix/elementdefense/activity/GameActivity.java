package com.cyrarix.elementdefense.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.cyrarix.elementdefense.game.GameState;
import com.cyrarix.elementdefense.game.GameStateIo;
import com.cyrarix.elementdefense.lite.R;
import com.cyrarix.elementdefense.view.GameView;

/**
 * 
 * The game activity.
 * 
 */
public class GameActivity extends Activity {
    
	private static final String TAG = GameActivity.class.getName();
	
	// Menu Items
	MenuItem newGameItem;
	MenuItem pauseItem;
	MenuItem optionsItem;
	MenuItem saveQuitItem;
	
	// Game view
	GameView gameView;
	
	// Resources
	Resources resources;
	
	// Optional extra data passed in with the intent
	Intent intent;
	Bundle extras;
	
	// Game INIT flag (0 by default, means no new game will be started), 1 = new game
	int initFlag;
	
	// Map Id
	int mapId;
	
	// Difficulty
	int difficulty;
	
	// Error State
	public boolean inErrorState;
	
	/**
	 * Must run before setContentView; onCreate calls it first for that reason.
	 */
	protected void enterFullScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN );
	}
    
	/**
	 * With notifyOnFinish false the save thread gets the live game state. With notifyOnFinish true it gets a
	 * copy from GameStateIo.copy and its notify flag is set. Nothing is saved while inErrorState is
	 * true.
	 */
	protected void saveGame(boolean notifyOnFinish) {
		if (!inErrorState) {
			SharedPreferences prefs = 
				getSharedPreferences("prefs_save", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// The flag is committed before the save thread starts, so it reads true even while
			// that write is still running.
			editor.putBoolean("validSaveGameExists", true);
			editor.commit();
			
			if( !notifyOnFinish ) {
				gameView.getSaveThread().setGameState(gameView.getGameThread().getGameState());
			} else {
				gameView.getSaveThread().setGameState((GameState) GameStateIo.copy(gameView.getGameThread().getGameState()));
				gameView.getSaveThread().setNotifyOnFinish(notifyOnFinish);
			}
			gameView.getSaveThread().start();
		} else {
			Log.d(TAG, "app in error state, skipping saveGame()");
		}
	}

	public void resumeGame() {
        gameView.resumeGame();
    }
   
	public int getInitFlag() {
		return initFlag;
	}
	
	public int getMapId() {
		return mapId;
	}
	
	public int getDifficulty() {
		return difficulty;
	}
	
	/**
	 * Back goes on to the game view and does not finish the activity. gameView is null once onPause
	 * has run, hence the check.
	 */
	@Override
	public void onBackPressed() {
		if( gameView != null )
			gameView.onBackPressed();
	}
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        enterFullScreen();
        
        // Use the game template.
        setContentView(R.layout.game);
        // Get & store runtime resources.
        resources = getResources();
        gameView = (GameView) findViewById( R.id.gameView );        
        // Set the window pixel format
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starting from the current attributes means only the pixel format changes and the
        // fullscreen flags stay set.
        lp.copyFrom(getWindow().getAttributes());
        lp.format = PixelFormat.RGB_565;
        getWindow().setAttributes(lp);
        
        // Register ourselves for context menu events
        registerForContextMenu(gameView);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	// Items get ids 0 to 3. onOptionsItemSelected tells them apart by comparing against these
    	// stored items.
    	newGameItem = menu.add(Menu.NONE, 0, Menu.NONE, R.string.newGame);
    	pauseItem = menu.add(Menu.NONE, 1, Menu.NONE, R.string.pause);
    	optionsItem = menu.add(Menu.NONE, 2, Menu.NONE, R.string.options);
    	saveQuitItem = menu.add(Menu.NONE, 3, Menu.NONE, R.string.saveQuit);
    	return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        
        if( keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            // Older platforms don't call onBackPressed() themselves.
            onBackPressed();
            result = true;
        }	
        else if( keyCode == KeyEvent.KEYCODE_VOLUME_UP ) {
	        	// The volume keys are consumed to switch fast forward on and off, so they do not
	        	// change the volume on this screen.
	        	gameView.setFastForward( true );           
            result = true;
        } else if( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ) {
	        	gameView.setFastForward( false );	            
            result = true;
        } else {
        	result = super.onKeyDown( keyCode, event );
        }	
        return(result);
    }    
        
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);
    	
        // Does it match the pause item?
        if (item.getItemId() == pauseItem.getItemId()) {
        	gameView.togglePause();
        }
        
        // Does it match the new game item?
        else if (item.getItemId() == newGameItem.getItemId()) {    
        	gameView.resetGame();
        }
        
        else if( item.getItemId() == optionsItem.getItemId() ) {
        	Intent intent = new Intent();
        	intent.setComponent(new ComponentName(
        			getBaseContext().getPackageName(), 
        			com.cyrarix.elementdefense.activity.OptionsActivity.class.getName()));
        	startActivity(intent);
        }
        
        else if( item.getItemId() == saveQuitItem.getItemId() ) {
        	// Only finishes the activity; the save itself runs in onPause.
        	finish();
        }
        
        return(false);
    }

    @Override
    protected void onPause() {
        // Every pause ends the activity. The sound is shut down, the game saved, its threads stopped,
        // and finish() runs even if a step throws.
        super.onPause();
        
		try {
			// Shut down the sound and write a save.
			gameView.shutdownSound();
			// false hands the save thread the live state rather than a copy.
			saveGame(false);
			gameView.stopThreads();
			// From here gameView is null for this instance.
			gameView = null;
		} catch (Exception e) {
			Log.e(TAG, "Exception on game exit", e);
		} finally {
			// Always finish the activity.
			finish();
		}
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    	
    	if (gameView.isPaused())
    		pauseItem.setTitle(R.string.resume);
    	else 
    		pauseItem.setTitle(R.string.pause);
    	
    	// Default return will suffice.
    	return(true);
    }    

    @Override
    protected void onResume() {
        super.onResume();

    	// The surface is set up before the intent extras are read.
    	gameView.initSurface();
        
        inErrorState = false;
        
        // No new game unless the intent asks for one.
        initFlag = 0;
        
        // Get optional extra data
    	intent = getIntent();
    	if(intent != null) {
    		extras = intent.getExtras();
        	if (extras != null) {
        		// Set the NEW_GAME flag based on the INIT_FLAG state.
        		if( extras.get("INIT_FLAG") != null ) {
        			// The extras must have been stored as ints (NewGameWizardActivity uses
        			// putInt), or the cast throws. mapId and difficulty keep their previous values
        			// when their keys are absent.
        			initFlag = (Integer) extras.get("INIT_FLAG");
        		} else {
        			initFlag = 0;
        		}
        		
        		if( extras.get("MAP_ID") != null ) {
        			mapId = (Integer) extras.get("MAP_ID");
        		}
        		
        		if( extras.get("DIFFICULTY") != null ) {
        			difficulty = (Integer) extras.get("DIFFICULTY");
        		}
        	}
    	}
    }

}
