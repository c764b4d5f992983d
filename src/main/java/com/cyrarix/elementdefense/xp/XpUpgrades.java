/*
 * Keeps the spendable and total XP balances and the level of each upgrade, all stored in the
 * "prefs_upgrades" SharedPreferences, together with fixed cost and value tables keyed by upgrade
 * name. The constructor loads both balances, builds the tables and then reads each level, which
 * defaults to 0. For an upgrade at level L, the next cost is costs[L+1] and the current value is
 * values[L], so the length of the cost array sets the top level. A purchase subtracts its cost
 * from currentXp and commits the new balance and level, while addXp raises both balances. The
 * cached prefs and editor are shared by all methods, so the Context passed in is used only for the
 * first access.
 */
package com.cyrarix.elementdefense.xp;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrarix.elementdefense.ElementDefenseApplication;

import java.util.HashMap;

public class XpUpgrades {

	/**
	 * Each name is a key into xpCosts, values and levels, and it is also the preference key that
	 * stores its level.
	 */
	protected static final String[] UPGRADE_NAMES = { "MELEE_DAMAGE", "RANGE_DAMAGE", "WIZARD_DAMAGE",
		"EARTH_DAMAGE", "FIRE_DAMAGE", "WATER_DAMAGE", "AIR_DAMAGE", "DARKNESS_DAMAGE",
		"UNLOCK_DARKNESS", "RANGE_CRITICAL_FACTOR", "RANGE_CRITICAL_CHANCE", "BONUS_START_GOLD", "INITIAL_DRAGON_DAMAGE"};

	/**
	 * Spendable balance, which purchases lower.
	 */
	long currentXp;

	/**
	 * Running total that addXp raises and purchases leave unchanged.
	 */
	long totalXp;

	long currentGameId;

	private SharedPreferences prefs;

	private SharedPreferences.Editor editor;

	/**
	 * Maps each upgrade name to its current level as an Integer.
	 */
	private HashMap levels;

	private HashMap xpCosts;

	private HashMap values;
	
	public static long sum(int score, int gold, int trophyPoints) {
		return score + gold + trophyPoints;
	}

	public XpUpgrades(Context c) {
		loadPreferences(c);
	}

	private void loadPreferences(Context c) {
		// Java evaluates the default argument eagerly, so loadInitialXp runs on every load and
		// sets INITIALIZED_BEFORE on the first one; when no total is stored, it defaults to the
		// current XP.
		currentXp = getPreferences(c).getLong("CURRENT_XP_POINTS", loadInitialXp(c));
		totalXp = getPreferences(c).getLong("TOTAL_XP_POINTS", currentXp);
		// -1 when no game id has been stored.
		currentGameId = getPreferences(c).getLong("CURRENT_GAME_ID", -1);
		initUpgradeCosts();
		initValueTables();
		loadLevels(c);
	}

	private void loadLevels(Context c) {
		// Called so that prefs is set, because the loop reads the field directly.
		getPreferences(c);
		if(levels == null) {
			levels = new HashMap(UPGRADE_NAMES.length);
		}
		for(int x = 0; x < UPGRADE_NAMES.length; x++) {
			levels.put(UPGRADE_NAMES[x], prefs.getInt(UPGRADE_NAMES[x], 0));
		}
	}

	private SharedPreferences getPreferences(Context c) {
		if(prefs == null) {
			// Opened through the application context and cached, so later calls ignore their
			// Context argument.
			prefs = c.getApplicationContext().getSharedPreferences("prefs_upgrades", Context.MODE_PRIVATE);
		}
		return prefs;
	}

	private SharedPreferences.Editor getEditor(Context c) {
		if(editor == null) {
			// A single Editor is reused for every write, and each write path commits it.
			editor = getPreferences(c).edit();
		}
		return editor;
	}

	private void initValueTables() {
		if(values == null) {
			values = new HashMap();
		}

		// Each array is indexed by level and has the same length as its cost table, so every
		// reachable level has a value; its element type (Float, Boolean or Integer) decides the
		// cast in describeValue.
		values.put("MELEE_DAMAGE", new Float[] { 0.0f, 0.2f, 0.4f, 1.0f });
		values.put("RANGE_DAMAGE", new Float[] { 0.0f, 0.15f, 0.3f, 0.8f });
		values.put("WIZARD_DAMAGE", new Float[] { 0.0f, 0.5f });
		values.put("EARTH_DAMAGE", new Float[] { 0.0f, 0.2f, 0.4f, 1.0f });
		values.put("FIRE_DAMAGE", new Float[] { 0.0f, 0.2f, 0.4f, 1.0f });
		values.put("WATER_DAMAGE", new Float[] { 0.0f, 0.2f, 0.4f, 1.0f });
		values.put("AIR_DAMAGE", new Float[] { 0.0f, 0.2f, 0.4f, 1.0f });
		values.put("DARKNESS_DAMAGE", new Float[] { 0.0f, 0.2f, 0.4f, 1.0f });
		values.put("UNLOCK_DARKNESS", new Boolean[] { false, true });
		values.put("RANGE_CRITICAL_FACTOR", new Integer[] { 2, 3 });
		values.put("RANGE_CRITICAL_CHANCE", new Float[] { 0.2f, 0.3f, 0.4f });
		
		values.put("BONUS_START_GOLD", new Integer[] { 0, 10, 20 });
		values.put("INITIAL_DRAGON_DAMAGE", new Integer[] { 0, 100, 250 });
	}

	private long loadInitialXp(Context c) {
		getPreferences(c);
		// The flag is committed before the import is tried, so the import runs at most once even
		// when it fails.
		boolean initializedBefore = prefs.getBoolean("INITIALIZED_BEFORE", false);
		if(!initializedBefore) {
			getEditor(c);
			editor.putBoolean("INITIALIZED_BEFORE", true);
			editor.commit();

			boolean layoutOneMayUpdateHisXp = ((ElementDefenseApplication) c.getApplicationContext()).hasLayoutOne();
			if(layoutOneMayUpdateHisXp) {
				try {
					// take over the XP earned in the lite package
					Context liteContext = c.createPackageContext("com.cyrarix.elementdefense.lite", Context.CONTEXT_IGNORE_SECURITY);
					SharedPreferences litePrefs = liteContext.getSharedPreferences("prefs_upgrades", Context.MODE_PRIVATE);
					// Imported balances below 1000 are ignored, so the result is never under 1000,
					// and an imported value sets both current and total XP.
					long xp = litePrefs.getLong("CURRENT_XP_POINTS", 1000L);
					if (xp >= 1000) {
						getEditor(c);
						editor.putLong("CURRENT_XP_POINTS", xp);
						editor.putLong("TOTAL_XP_POINTS", xp);
						editor.commit();
						return xp;
					}
				}
				catch (Exception e) {
					// fall back to the default starting xp
				}
			}
		}
		// Also reached on later runs, where the value only serves as a default for a missing key.
		return 1000; // default starting xp
	}

	private void initUpgradeCosts() {
		if(xpCosts == null) {
			xpCosts = new HashMap();
		}
		xpCosts.put("MELEE_DAMAGE", new int[] { 0, 2500, 2500, 4000 });
		xpCosts.put("RANGE_DAMAGE", new int[] { 0, 2500, 2500, 4000 });
		xpCosts.put("WIZARD_DAMAGE", new int[] { 0, 2500 });
		xpCosts.put("EARTH_DAMAGE", new int[] { 0, 2500, 2500, 4000 });
		xpCosts.put("FIRE_DAMAGE", new int[] { 0, 2500, 2500, 4000 });
		xpCosts.put("WATER_DAMAGE", new int[] { 0, 2500, 2500, 4000 });
		xpCosts.put("AIR_DAMAGE", new int[] { 0, 2500, 2500, 4000 });
		xpCosts.put("DARKNESS_DAMAGE", new int[] { 0, 2500, 2500, 4000 });
		xpCosts.put("UNLOCK_DARKNESS", new int[] { 0, 10000 });
		xpCosts.put("RANGE_CRITICAL_FACTOR", new int[] { 0, 5000 });
		xpCosts.put("RANGE_CRITICAL_CHANCE", new int[] { 0, 3000, 4000 });
		
		xpCosts.put("BONUS_START_GOLD", new int[] { 0, 2500, 2500 });
		xpCosts.put("INITIAL_DRAGON_DAMAGE", new int[] { 0, 2500, 3000 });
	}

	public int getLevel(String upgradeName) {
		return ((Integer) levels.get(upgradeName)).intValue();
	}

	public long getCurrentXp() {
		return currentXp;
	}

	/**
	 * Adds the given amount of xp to the current and total xp and stores both.
	 */
	public void addXp(Context c, long xpPoints) {
		currentXp = currentXp + xpPoints;
		// The total is read again from preferences rather than from the field; for example, a
		// stored total of 5000 plus 300 gives 5300.
		totalXp = getPreferences(c).getLong("TOTAL_XP_POINTS", loadInitialXp(c));
		totalXp = totalXp + xpPoints;
		getEditor(c);
		editor.putLong("CURRENT_XP_POINTS", currentXp);
		editor.putLong("TOTAL_XP_POINTS", totalXp);
		editor.commit();
	}

	/**
	 * Tries to purchase and set the next level of the given upgrade. Returns false if not enough xp present or no further upgrade possible.
	 */
	public boolean upgrade(Context c, String name) {
		if(hasNextLevel(name)) {
			// Asking for current level + 1 meets the precondition of purchaseLevel.
			return purchaseLevel(c, name, ((Integer) levels.get(name)).intValue() + 1);
		}
		return false;
	}

	/**
	 * Pays the cost of the given level and sets the upgrade to it. Returns false if the level does not exist
	 * or the next level of the upgrade cannot be afforded.
	 */
	public boolean purchaseLevel(Context c, String upgradeName, int level) {
		// A level past the end of the cost table can't be bought.
		if(level >= ((int[]) xpCosts.get(upgradeName)).length) {
			return false;
		}

		// precondition: desired level is current level + 1.
		if(!canAfford(upgradeName)) {
			return false;
		}

		// canAfford checked the cost at current level + 1, which equals `level` here; for example,
		// MELEE_DAMAGE at level 0 with 2600 XP pays 2500 and keeps 100.
		currentXp = currentXp - ((int[]) xpCosts.get(upgradeName))[level];

		getEditor(c);
		editor.putLong("CURRENT_XP_POINTS", currentXp);
		editor.putInt(upgradeName, level);
		editor.commit();

		// The in-memory level is updated after the commit, so getLevel and getValue see the new
		// level right away.
		levels.put(upgradeName, level);

		return true;
	}

	public long getTotalXp() {
		return totalXp;
	}

	/**
	 * Returns the current value of the given upgrade, i.e. the value depending on the current level
	 */
	public Object getValue(String upgradeName) {
		// Example: RANGE_CRITICAL_CHANCE at level 1 returns 0.3f.
		return ((Object[]) values.get(upgradeName))[getLevel(upgradeName)];
	}

	public void setGameId(Context c, long id) {
		this.currentGameId = id;
		getEditor(c);
		editor.putLong("CURRENT_GAME_ID", id);
		editor.commit();
	}

	public long getGameId() {
		return currentGameId;
	}

	/**
	 * Formats the value by type: "Locked"/"Unlocked", a chance such as 0.3 as "30%", a factor such
	 * as "x3", plain dragon damage, gold such as "+10", and the other float tables as "+20%" for
	 * 0.2.
	 */
	public String describeValue(String upgradeName) {
		if("UNLOCK_DARKNESS".equals(upgradeName)) {
			return ((Boolean) ((Object[]) values.get(upgradeName))[getLevel(upgradeName)]).booleanValue() ? "Unlocked" : "Locked";
		}
		if("RANGE_CRITICAL_CHANCE".equals(upgradeName)) {
			return Math.round(((Float) ((Object[]) values.get(upgradeName))[getLevel(upgradeName)]).floatValue() * 100) + "%";
		}
		if("RANGE_CRITICAL_FACTOR".equals(upgradeName)) {
			return "x" + ((Object[]) values.get(upgradeName))[getLevel(upgradeName)];
		}
		if("INITIAL_DRAGON_DAMAGE".equals(upgradeName)) {
			return "" + ((Object[]) values.get(upgradeName))[getLevel(upgradeName)];
		}
		if("RANGE_CRITICAL_CHANCE".equals(upgradeName)) {
			return "" + ((Object[]) values.get(upgradeName))[getLevel(upgradeName)];
		}
		if("BONUS_START_GOLD".equals(upgradeName)) {
			return "+" + ((Object[]) values.get(upgradeName))[getLevel(upgradeName)];
		}
		return "+" + Math.round(((Float) ((Object[]) values.get(upgradeName))[getLevel(upgradeName)]).floatValue() * 100) + "%";
	}

	public int getCost(String name) {
		int lvl = getLevel(name);
		// Valid only while hasNextLevel is true, because at the top level lvl + 1 equals the table
		// length.
		return ((int[]) xpCosts.get(name))[lvl + 1];
	}

	public boolean canAfford(String name) {
		if(!hasNextLevel(name)) {
			return false;
		}
		int currentLevel = ((Integer) levels.get(name)).intValue();
		int cost = ((int[]) xpCosts.get(name))[currentLevel + 1];
		// Example: RANGE_CRITICAL_CHANCE at level 1 needs currentXp >= 4000.
		return cost <= currentXp;
	}

	public boolean hasNextLevel(String upgradeName) {
		int idx = ((Integer) levels.get(upgradeName)).intValue();
		// The top level is length - 1, so WIZARD_DAMAGE with a table of length 2 stops at level 1.
		return idx < ((int[]) xpCosts.get(upgradeName)).length - 1;
	}
}
