package com.cyrarix.elementdefense.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public abstract class AbstractMenuActivity extends Activity {
	
	/**
	 * Looks up a view id by its resource name in this app's package. Returns 0 when no id has that
	 * name.
	 */
	protected int getResourceId( String name ) {
	   return getResources().getIdentifier( name, "id", 
	      getBaseContext().getPackageName() );
	}
	
	/**
	 * Sets a button to navigate to another activity class.
	 * 
	 * @param buttonId
	 * @param showActivity
	 * @param extras Optional
	 */
	protected void setNavigationButton( int buttonId, Class showActivity, Bundle extras ) {
		Button b;
		
		b = (Button) findViewById( buttonId );		
			
		// The listener keeps the given extras Bundle and sends it on every click.
		b.setOnClickListener( new MenuNavigateListener ( this, showActivity, extras) );
	}
	
	/**
	 * Go into fullscreen mode
	 */
	protected void enterFullScreen() {
		// requestWindowFeature only works before content is set, so subclasses must call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN );
	}
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);                
        enterFullScreen();
    }
    
}
