/*
 * Keeps three tiers of counts per trophy in a private SharedPreferences file, under keys such as
 * WIZARD_2. The constructor loads all three values for every key into count arrays that are
 * created lazily. getCount reads from memory, while recordCount stores only higher counts, to
 * memory and preferences both. Static helpers map a key to its display name and point value,
 * returning the key itself or 0 when the key is unknown.
 */
package com.cyrarix.elementdefense.trophy;

import android.content.Context;
import android.content.SharedPreferences;

public class TrophyStore {

	// representation of our Trophy storage, kept in SharedPreferences
	private static final String logTag = TrophyStore.class.getName();
		
	/**
	 * This order sets the order of loading and of the trophy hall's loop. Every entry needs its
	 * own branch in getCounts.
	 */
	public static final String [] trophyKeys = { 
		"PERFECT_10",
		"PERFECT_30",
		"PERFECT_50",
		"WARRIOR",
		"LUCIFER",
		"PURIST",
		"WIZARD",
		"GAME_WINNER"
	};
	
	public static String getDisplayName(String trophyKey){
		return "PERFECT_10".equals(trophyKey) ? "Perfect 10"
				: "PERFECT_30".equals(trophyKey) ? "Perfect 30"
						: "PERFECT_50".equals(trophyKey) ? "Perfect 50"
								: "WARRIOR".equals(trophyKey) ? "Find and defeat Warrior"
										: "LUCIFER".equals(trophyKey) ? "Find and defeat Lucifer"
												: "PURIST".equals(trophyKey) ? "Purist"
														: "WIZARD".equals(trophyKey) ? "Wizard" 
																: "GAME_WINNER".equals(trophyKey) ? "Game Winner"
																		: trophyKey;
	}
	
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	// Trophy Counts
    int[] perfect10Counts, perfect30Counts, perfect50Counts, warriorCounts, luciferCounts, puristCounts, wizardCounts, gameWinnerCounts;     
    			
	//each trophy has 3 tiers of counts
	public TrophyStore(Context activity){        
        // Counts are read once here. recordCount updates them along with the preferences, so
        // getCount returns what was stored since.
        loadCounts(activity);
    }
	
	private void loadCounts(Context activity){
		for(int i = 0; i < trophyKeys.length; i++){
			String trophyCountKey = trophyKeys[i];			
			int[] trophyCounts = getCounts(trophyCountKey);
			loadCountsFor(activity, trophyCountKey, trophyCounts);
		}
	}

	/**
	 * Fills the given array in place with entries KEY_0 to KEY_2 from preferences, defaulting each
	 * to 0 when it is absent.
	 */
	private void loadCountsFor(Context activity, String trophyCountKey, int[] trophyCounts) {
		if(trophyCounts == null){
			trophyCounts = new int[3];
		}			
		for(int i = 0; i < 3; i++){
			String key = trophyCountKey+"_"+i;
			trophyCounts[i] = getPrefs(activity).getInt(key, 0);
		}
	}

	/**
	 * Each stored count is multiplied by these points in the trophy hall, so a PURIST count of 2
	 * adds 600.
	 */
	public static int getTrophyPoints(String trophyCountKey){
		return "PERFECT_10".equals(trophyCountKey) ? 50
				: "PERFECT_30".equals(trophyCountKey) ? 100
						: "PERFECT_50".equals(trophyCountKey) ? 200
								: "WARRIOR".equals(trophyCountKey) ? 150
										: "LUCIFER".equals(trophyCountKey) ? 200
												: "PURIST".equals(trophyCountKey) ? 300
														: "WIZARD".equals(trophyCountKey) ? 200 
																: "GAME_WINNER".equals(trophyCountKey) ? 20
																		: 0;
	}
		
	/**
	 * The handle is cached on the first call, so later calls ignore the context they pass.
	 */
	private SharedPreferences getPrefs(Context activity){
		if(prefs == null){
			prefs = activity.getSharedPreferences("prefs_trophies", Context.MODE_PRIVATE);
		}
		return prefs;
	}
	
	/**
	 * A single editor, taken from the cached preferences, is reused for every write.
	 */
	private SharedPreferences.Editor getEditor(Context activity){
		if(editor == null){
			editor = getPrefs(activity).edit();
		}
		return editor;
	}
	
	//lazily creates and returns the count array for the given trophy key
	private int[] getCounts(String trophyCountKey){
		if("PERFECT_10".equals(trophyCountKey)){
			if(perfect10Counts == null){perfect10Counts = new int[3];}
			return perfect10Counts;
		}else if("PERFECT_30".equals(trophyCountKey)){
			if(perfect30Counts == null){perfect30Counts = new int[3];}
			return perfect30Counts;
		}else if("PERFECT_50".equals(trophyCountKey)){
			if(perfect50Counts == null){perfect50Counts = new int[3];}
			return perfect50Counts;
		}else if("WARRIOR".equals(trophyCountKey)){
			if(warriorCounts == null){warriorCounts = new int[3];}
			return warriorCounts;
		}else if("LUCIFER".equals(trophyCountKey)){
			if(luciferCounts == null){luciferCounts = new int[3];}
			return luciferCounts;
		}else if("PURIST".equals(trophyCountKey)){
			if(puristCounts == null){puristCounts = new int[3];}
			return puristCounts;
		}else if("WIZARD".equals(trophyCountKey)){
			if(wizardCounts == null){wizardCounts = new int[3];}
			return wizardCounts;
		}else if("GAME_WINNER".equals(trophyCountKey)){
			if(gameWinnerCounts == null){gameWinnerCounts = new int[3];}
			return gameWinnerCounts;
		}
		// A key with no branch above gets null, so getCount on that key throws
		// NullPointerException.
		return null;		
	}
	
	/**
	 * tier must be 0 to 2, matching the length of each count array.
	 */
	public int getCount(String trophyCountKey, int tier){
		return getCounts(trophyCountKey)[tier];
	}
	
	/**
	 * If tier 1 of WIZARD holds 4, recording 3 changes nothing. Recording 7 sets memory to 7 and
	 * writes 7 under WIZARD_1.
	 */
	public void recordCount(Context activity, String trophyCountKey, int tier, int count){
		// Only a higher count is written, so stored counts never decrease. The comparison uses the
		// in-memory value, which follows each write.
		if(count > getCount(trophyCountKey, tier)){
			getCounts(trophyCountKey)[tier] = count;
			getEditor(activity);
			editor.putInt(trophyCountKey+"_"+tier, count);
			// commit writes synchronously, so the value is stored before this method returns.
			editor.commit();
		}
	}

}
