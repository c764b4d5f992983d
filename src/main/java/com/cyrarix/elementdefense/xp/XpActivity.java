/*
 * Shows the player's current and total XP and one row per upgrade, each with its level, a
 * description of its value, the cost of the next level and a buy button that is enabled only when
 * that cost can be paid. onCreate reads the edition from the application object, inflates the
 * layout and calls setupViews, which builds an XpUpgrades from stored preferences and fills every
 * row. Row views are found by joining the prefixes "XP_CurrentLevel_", "XP_UpgradeText_" and
 * "XP_UpgradeButton_" with each upgrade name, so the layout needs those ids for every name. A
 * click recovers the upgrade name from the button id, buys through XpUpgrades and then redraws all
 * rows and the current XP.
 */
package com.cyrarix.elementdefense.xp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrarix.elementdefense.ElementDefenseApplication;
import com.cyrarix.elementdefense.activity.AbstractMenuActivity;
import com.cyrarix.elementdefense.lite.R;

public class XpActivity extends AbstractMenuActivity implements View.OnClickListener {

	private static final String TAG = XpActivity.class.getName();
	
	XpUpgrades upgrades;
	private int edition;
	/**
	 * Both toasts are built once in setupViews and reused on each click.
	 */
	Toast upgradedToast, cannotUpgradeToast;

	private void setupViews() {
		upgrades = new XpUpgrades(this);
		upgradedToast = Toast.makeText(this, "Upgraded", Toast.LENGTH_SHORT);
		cannotUpgradeToast = Toast.makeText(this, "Upgrades cannot be purchased in lite version.", Toast.LENGTH_SHORT);
		
		((TextView) findViewById(R.id.XP_Value_CurrentXP)).setText(String.valueOf(upgrades.getCurrentXp()));
		((TextView) findViewById(R.id.XP_Value_TotalXP)).setText(String.valueOf(upgrades.getTotalXp()));
		
		// When isLayoutOne reports false for the edition, a notice is appended to the general
		// description, and onClick applies the same check to block purchases.
		if(!ElementDefenseApplication.isLayoutOne(edition)) {
			((TextView) findViewById(R.id.XP_Description_General)).setText(
					((TextView) findViewById(R.id.XP_Description_General)).getText() +
					" YOU CANNOT PERFORM UPGRADES in Element Defense LITE. However, if you purchase Element Defense (full version) your earned lite-version-XP are transfered on first start.");
		}
		
		setupUpgradeButtons();
	}

	private void setupUpgradeButtons() {
		// Every button gets this activity as its listener, so onClick has to get the upgrade name
		// back from the view id.
		for(int c = 0; c < XpUpgrades.UPGRADE_NAMES.length; c++) {
			String name = XpUpgrades.UPGRADE_NAMES[c];
			refreshUpgradeRow(name);
			((Button)findViewById(getResourceId("XP_UpgradeButton_" + name))).setOnClickListener(this);
		}
	}

	/**
	 * Example: MELEE_DAMAGE at level 1 with 3000 XP shows "Current Level: 1 (+20%)" and "Upgrade
	 * to level 2 for 2500 XP points.", and the button is enabled.
	 */
	private void refreshUpgradeRow(String name) {
		int currentLevel = upgrades.getLevel(name);
		((TextView)findViewById(getResourceId("XP_CurrentLevel_" + name))).setText("Current Level: " + currentLevel + " ("+ upgrades.describeValue(name) + ")");
		
		TextView upgradeText = (TextView)findViewById(getResourceId("XP_UpgradeText_" + name));
		// getCost is only called when a next level exists, because at the top level its index
		// would run past the cost table.
		if(upgrades.hasNextLevel(name)) {
			upgradeText.setText("Upgrade to level " + (currentLevel + 1) + " for " + upgrades.getCost(name) + " XP points.");
		}
		else {
			upgradeText.setText("Maximum upgrade reached."); 
		}
		upgradeText.invalidate();
		
		Button b = ((Button) findViewById(getResourceId("XP_UpgradeButton_" + name)));
		if(upgrades.canAfford(name)) {
			b.setEnabled(true);
		}
		else {
			b.setEnabled(false);
		}
	}

	private void refreshAllUpgradeButtons() {
		for(int c = 0; c < XpUpgrades.UPGRADE_NAMES.length; c++) {
			String name = XpUpgrades.UPGRADE_NAMES[c];
			refreshUpgradeRow(name);
			Button b = ((Button) findViewById(getResourceId("XP_UpgradeButton_" + name)));
			if(upgrades.canAfford(name)) {
				b.setEnabled(true);
			}
			else {
				b.setEnabled(false);
			}
		}
	}
	
	private void refreshCurrentXp() {
		((TextView) findViewById(R.id.XP_Value_CurrentXP)).setText(String.valueOf(upgrades.getCurrentXp()));
	}

	@Override
	public void onClick(View v) {
		// The entry name looks like "XP_UpgradeButton_FIRE_DAMAGE", and removing the prefix leaves
		// "FIRE_DAMAGE".
		String name = getResources().getResourceEntryName(v.getId());
		if(name.indexOf("XP_UpgradeButton_") >= 0) {
			if(!ElementDefenseApplication.isLayoutOne(edition)) {
				cannotUpgradeToast.show();
			}
			else {
				name = name.substring("XP_UpgradeButton_".length());
				// upgrade returns false when the level can't be afforded or the top level is
				// reached, and then nothing is redrawn.
				if(upgrades.upgrade(this, name)) {
					refreshUpgradeRow(name);
					upgradedToast.show();

					// A purchase lowers current XP, so other rows may no longer be affordable and
					// all of them are redrawn.
					refreshAllUpgradeButtons();
					refreshCurrentXp();
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// edition has to be set before setupViews, which reads it.
		edition = ((ElementDefenseApplication)getApplicationContext()).layoutType;
		setContentView(R.layout.xp);
		setupViews();
	}

}
