/*
 * Starts the game through the base activity, choosing layout type 0.
 */
package com.cyrarix.elementdefense.lite;

import com.cyrarix.elementdefense.ElementDefenseBaseActivity;

public class ElementDefense extends ElementDefenseBaseActivity {

	@Override
	public int getLayoutType() {
		return 0;
	}

}
