/*
 * Shows the trophy hall. Once the layout is set, populateTrophies fills one text view per trophy
 * and tier with its stored count. It then shows the total of all counts weighted by each trophy's
 * points.
 */
package com.cyrarix.elementdefense.trophy;

import android.os.Bundle;
import android.widget.TextView;

import com.cyrarix.elementdefense.activity.AbstractMenuActivity;
import com.cyrarix.elementdefense.lite.R;

public class TrophyHallActivity extends AbstractMenuActivity {

	TrophyStore trophyStore;

	public void populateTrophies(){
		trophyStore = new TrophyStore(this);

		int trophyPoints = 0;
		for(int i = 0; i < TrophyStore.trophyKeys.length; i++){
			for(int j = 0; j < 3; j++){
				// Views are looked up by name, such as Trophy_TrophyPoints_WIZARD_2, so the layout
				// needs one for every key and for tiers 0 to 2.
				String resourceName = "Trophy_TrophyPoints_"+TrophyStore.trophyKeys[i]+"_"+j;
				int id = getResourceId(resourceName);
				TextView textView = (TextView) findViewById(id);
				int count = trophyStore.getCount(TrophyStore.trophyKeys[i], j);
				textView.setText(String.valueOf(count));
				// Each count is weighted by its trophy's points, as the game awards them.
				trophyPoints += TrophyStore.getTrophyPoints(TrophyStore.trophyKeys[i]) * count;
			}			
		}
		final TextView valueView = (TextView) findViewById(R.id.Trophy_Value_TrophyPoints);		
		valueView.setText(String.valueOf(trophyPoints));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come first, because populateTrophies finds its views in this layout.
		setContentView(R.layout.trophy);
		populateTrophies();
	}
}
