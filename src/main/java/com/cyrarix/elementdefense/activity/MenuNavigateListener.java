/*
 * Opens another activity in the same package when a view is clicked, using the owner activity as
 * the context. AbstractMenuActivity.setNavigationButton attaches one of these to a button.
 */
package com.cyrarix.elementdefense.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class MenuNavigateListener implements View.OnClickListener {
	
	final AbstractMenuActivity owner;
	private final Class targetClass;
	private final Bundle extras;
	
	MenuNavigateListener( AbstractMenuActivity owner, Class targetClass, Bundle extras ) {
		this.owner = owner;
		this.targetClass = targetClass;
		this.extras = extras;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
    	intent.setComponent( new ComponentName(
    			owner.getBaseContext().getPackageName(), 
    			targetClass.getName()) );
    	// With null extras the intent carries no extras.
    	if( extras != null )
    		intent.putExtras(extras);
    	owner.startActivity(intent);
	}

}
