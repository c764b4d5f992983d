/*
 * Plays the game's audio: background music through one MediaPlayer, short attack, death and UI
 * sounds through a SoundPool, and longer one-off effects through a second MediaPlayer. configure,
 * called from the constructor, turns the player's two volume settings into on/off flags and
 * relative volumes, and builds the pool only when effects are on. Each play method checks sfxOn
 * and, for attacks and deaths, a per-kind tick throttle before reaching playSound. onWaveUpdate
 * runs at each wave start: it resets the throttles, swaps the melee and creep-death sounds for the
 * wave's creep type, and restarts music after a silent gap. Music chains itself through
 * onCompletion, and shutdown clears every flag and releases players and pool, after which the play
 * methods do nothing.
 */
package com.cyrarix.elementdefense.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.cyrarix.elementdefense.debug.MemoryLogger;
import com.cyrarix.elementdefense.lite.R;

import java.util.HashMap;
import java.util.Random;

public class SoundManager implements MediaPlayer.OnCompletionListener {
    private Context context;
    /**
     * musicPlayer holds the current music track and effectPlayer the latest one-off effect;
     * starting a new one of either kind releases the one held before.
     */
    MediaPlayer musicPlayer, effectPlayer;
    private SoundPool soundPool;
    /**
     * Maps a raw resource id to its SoundPool id for the three UI sounds; empty when effects were
     * off at initPools and null after releasePools.
     */
    private HashMap uiSoundIds;
    /**
     * One row per attack index 0 to 14, each sized by voiceCounts once loaded; row 10 is the melee
     * row that loadAttackGroup swaps every wave.
     */
    private int[][] attackSoundIds;
    /**
     * Stays -1 until the first wave loads a death sound, and playSound skips any id that is not
     * positive.
     */
    int creepSoundId;
    int lastDeathCategory;

    /**
     * Tick of the last play per sound kind, compared against getRateLimitTicks; every elemental
     * attack index shares lastAttackTick.
     */
    private int lastAttackTick, lastMeleeTick, lastRangeTick, lastWizardTick, lastDeathTick;
    /**
     * Melee group now held in row 10; it starts at 0, but the first load runs anyway because the
     * row is still empty then.
     */
    private int loadedAttackGroup;

    private AudioManager audioManager;
    /**
     * Read once in the constructor and used as the upper clamp in adjustVolume.
     */
    private int maxVolume;

    private boolean soundEnabled;
    private boolean sfxOn;
    private boolean musicEnabled;
    /**
     * Relative volumes set by configure, where the louder of the two channels is 1.0.
     */
    private float musicVolume;
    private float sfxVolume;
    boolean fastForward;
    private boolean repeatMusic;
    int currentWave;
    private Random random;
    /**
     * pendingMusic is set when a random pick chose silence, and musicStartWave records the wave
     * that silence began on.
     */
    private boolean pendingMusic;
    private int musicStartWave;
    private static final String TAG = SoundManager.class.getName();

    public SoundManager(Context context, boolean soundEnabled, float playerSfxVolume, float playerMusicVolume) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        random = new Random();
        this.repeatMusic = true;
        configure(soundEnabled, playerSfxVolume, playerMusicVolume);
    }

    private void startMediaPlayer(int rawResourceId, boolean isSfx) {
        // Music needs musicEnabled and effects need sfxOn. Both kinds are stored in musicPlayer,
        // and the player held there before is stopped and released first.
        if ((!isSfx && musicEnabled) || isSfx && sfxOn) {
            releasePlayer(musicPlayer);
            // MediaPlayer.create returns a prepared player, which is why start can follow without
            // a prepare call.
            musicPlayer = MediaPlayer.create(context, rawResourceId);
            musicPlayer.setVolume(isSfx ? sfxVolume : musicVolume, isSfx ? sfxVolume : musicVolume);
            // Completion goes to onCompletion, which chains the next pick only for the player held
            // in musicPlayer.
            musicPlayer.setOnCompletionListener(this);
            musicPlayer.start();
        }
    }

    private void releasePlayer(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            // Any failure while stopping or releasing is logged and not rethrown; the field the
            // caller passed keeps pointing at the released player.
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            } catch (Throwable t) {
                Log.e(TAG, "Error cleaning mediaPlayer", t);
            }
        }
    }

    private void playRandomMusic(boolean reduced) {
        // reduced removes the silence option: nextInt(2) yields only the two tracks, while
        // nextInt(3) makes index 2, silence, one pick in three on average.
        int randomIndex = random.nextInt(reduced ? 2 : 3);
        if (randomIndex == 0) {
            playMusicResource(R.raw.music_cyrarix_nk);
        } else if (randomIndex == 1) {
            playMusicResource(R.raw.music_orange_planet);
        } else {
            // Silence for a while; music restarts two waves later
            musicStartWave = currentWave;
            pendingMusic = true;
        }
    }

    private void onVolumeChanged(int oldVolume, int newVolume) {
    }

    /**
     * Reloads only when the type changes, or on the first wave when lastDeathCategory is -1. The
     * previous id is unloaded first; the initial -1 is skipped.
     */
    private void loadCreepDeathSound(int category) {
        if (category != lastDeathCategory || lastDeathCategory < 0) {
            if (creepSoundId > 0) {
                soundPool.unload(creepSoundId);
            }
            if (category == 0) {
                creepSoundId = loadSound(R.raw.creep_death_squeak);
            } else if (category == 1) {
                creepSoundId = loadSound(R.raw.creep_death_growl);
            } else if (category == 2) {
                creepSoundId = loadSound(R.raw.creep_death_growl_bodyfall);
            } else if (category == 3) {
                creepSoundId = loadSound(R.raw.creep_death_demonic);
            } else if (category == 4) {
                creepSoundId = loadSound(R.raw.creep_death_scifi);
            }
            lastDeathCategory = category;
        }
    }

    /**
     * Maps a creep type to one of five death-sound categories using fixed lists; no type appears
     * in two lists, and unlisted types fall to 0. Example: type 30 gives 4, 40 gives 2, 19 gives
     * 1, 44 gives 3 and 8 gives 0.
     */
    private int getDeathSoundCategory(int creepType) {
        if ((creepType >= 29 && creepType <= 33) || creepType == 37) {
            return 4;
        }
        if (creepType == 40 || creepType == 42 || creepType == 53 || creepType == 56 || creepType == 47
                || creepType == 21 || creepType == 22 || creepType == 23 || creepType == 38 || creepType == 18
                || creepType == 36 || creepType == 35 || creepType == 52 || creepType == 0 || creepType == 1
                || creepType == 2 || creepType == 3) {
            return 2;
        }
        if (creepType == 19 || creepType == 41 || creepType == 25 || creepType == 57 || creepType == 16
                || creepType == 49 || creepType == 50 || creepType == 6 || creepType == 7 || creepType == 4
                || creepType == 5 || creepType == 55) {
            return 1;
        }
        if (creepType == 44 || creepType == 58 || creepType == 45 || creepType == 46) {
            return 3;
        }
        return 0;
    }

    /**
     * Group 1 swaps the third melee variant for a metal hit for the listed types; every other type
     * uses group 0.
     */
    private int getMeleeGroup(int creepType) {
        if (creepType == 50 || creepType == 22 || creepType == 23 || creepType == 42 || creepType == 57
                || creepType == 15) {
            return 1;
        }
        return 0;
    }

    private void loadAttackGroup(int group) {
        // The first call allocates row 10 with voiceCounts[10] = 3 slots and always loads; later
        // calls return when the group is unchanged, otherwise they unload the three current ids
        // before reloading.
        if (attackSoundIds[10].length == 0) {
            attackSoundIds[10] = new int[voiceCounts[10]];
        } else if (loadedAttackGroup == group) {
            return;
        } else {
            for (int i = 0; i < attackSoundIds[10].length; i++) {
                soundPool.unload(attackSoundIds[10][i]);
            }
        }
        // Both groups fill all three slots, matching voiceCounts[10], so a random pick in
        // playMeleeAttack always lands on a loaded id.
        if (group == 0) {
            attackSoundIds[10][0] = loadSound(R.raw.attack_melee_flesh_0);
            attackSoundIds[10][1] = loadSound(R.raw.attack_melee_flesh_1);
            attackSoundIds[10][2] = loadSound(R.raw.attack_melee_flesh_2);
        } else if (group == 1) {
            attackSoundIds[10][0] = loadSound(R.raw.attack_melee_flesh_0);
            attackSoundIds[10][1] = loadSound(R.raw.attack_melee_flesh_1);
            attackSoundIds[10][2] = loadSound(R.raw.attack_melee_metal_1);
        }
        loadedAttackGroup = group;
    }

    private int loadSound(int rawResourceId) {
        return soundPool.load(context, rawResourceId, 1); // priority = 1
    }

    /**
     * Up to 10 SoundPool streams at once. lastDeathCategory -1 forces a death-sound load on the first
     * wave. Rows start empty and fill on demand; only ranged (12) and wizard (14) are preloaded.
     * With sfxOn false, attackSoundIds stays null and no UI sounds load, so every play path checks
     * sfxOn first.
     */
    private void initPools() {
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
        uiSoundIds = new HashMap(15);
        lastDeathCategory = -1;
        creepSoundId = -1;
        if (sfxOn) {
            attackSoundIds = new int[15][0];
            loadAttackSounds(12);
            loadAttackSounds(14);
            loadUiSounds();
        }
    }

    private void playMusicResource(int rawResourceId) {
        startMediaPlayer(rawResourceId, false);
    }

    private void initMusic() {
    }

    private void playResourceSound(int rawResourceId) {
        if (sfxOn) {
            try {
                releasePlayer(effectPlayer);
                // Only one such effect plays at a time: the previous effectPlayer is stopped and
                // released first, cutting it off.
                effectPlayer = MediaPlayer.create(context, rawResourceId);
                effectPlayer.setVolume(sfxVolume, sfxVolume);
                effectPlayer.setOnCompletionListener(this);
                effectPlayer.start();
            } catch (Throwable t) {
                Log.e(TAG, "Error playing resourceSoundId " + rawResourceId, t);
            }
        }
    }

    private void releasePools() {
        // sfxOn is cleared before the pool is nulled, so every play method returns early instead
        // of reaching soundPool.
        sfxOn = false;
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        uiSoundIds = null;
        releasePlayer(effectPlayer);
    }

    private void stopMusic() {
        // Clearing musicEnabled also makes resumeMusic and later random picks start nothing until
        // configure enables music again.
        musicEnabled = false;
        releasePlayer(musicPlayer);
    }

    /**
     * Minimum tick gap between two plays of the same sound kind: 60 in fast forward, 10 otherwise.
     */
    private int getRateLimitTicks() {
        return fastForward ? 60 : 10;
    }

    public void loadUiSounds() {
        MemoryLogger.logNativeHeap();
        // The raw resource ids double as map keys, which is how playUpgradeSound, playGoldSound
        // and playInvalidAction find their SoundPool ids.
        int[] uiSoundResources = new int[]{R.raw.tower_upgrade, R.raw.commons_gold, R.raw.commons_invalid_action};
        for (int i = 0; i < uiSoundResources.length; i++) {
            int rawResourceId = uiSoundResources[i];
            uiSoundIds.put(rawResourceId, loadSound(rawResourceId));
        }
        MemoryLogger.logNativeHeap();
    }

    /**
     * Loads every variant of one attack index into its row, allocating the row once with
     * voiceCounts[index] slots; each branch fills exactly that many. Index 10 is melee, loaded per
     * wave by loadAttackGroup, so here it only logs. Returns at once when effects are off, since
     * attackSoundIds may be null then.
     */
    public void loadAttackSounds(int attackIndex) {
        if (!sfxOn) {
            return;
        }
        if (attackIndex == 10) {
            MemoryLogger.logMemory();
            return;
        }
        if (attackIndex == 12) {
            if (attackSoundIds[12].length == 0) {
                attackSoundIds[12] = new int[voiceCounts[attackIndex]];
            }
            attackSoundIds[attackIndex][0] = loadSound(R.raw.attack_range_release_0);
            attackSoundIds[attackIndex][1] = loadSound(R.raw.attack_range_release_1);
            attackSoundIds[attackIndex][2] = loadSound(R.raw.attack_range_release_2);
        } else if (attackIndex == 0) {
            if (attackSoundIds[attackIndex].length == 0) {
                attackSoundIds[attackIndex] = new int[voiceCounts[attackIndex]];
            }
            attackSoundIds[attackIndex][0] = loadSound(R.raw.attack_earth_0);
        } else if (attackIndex == 1) {
            if (attackSoundIds[attackIndex].length == 0) {
                attackSoundIds[attackIndex] = new int[voiceCounts[attackIndex]];
            }
            attackSoundIds[attackIndex][0] = loadSound(R.raw.attack_earth_upg_0);
            attackSoundIds[attackIndex][1] = loadSound(R.raw.attack_earth_upg_1);
        } else if (attackIndex == 2) {
            if (attackSoundIds[attackIndex].length == 0) {
                attackSoundIds[attackIndex] = new int[voiceCounts[attackIndex]];
            }
            attackSoundIds[attackIndex][0] = loadSound(R.raw.attack_fire_0);
            attackSoundIds[attackIndex][1] = loadSound(R.raw.attack_fire_1);
        } else if (attackIndex == 3) {
            if (attackSoundIds[attackIndex].length == 0) {
                attackSoundIds[attackIndex] = new int[voiceCounts[attackIndex]];
            }
            attackSoundIds[attackIndex][0] = loadSound(R.raw.attack_fire_upg_0);
            attackSoundIds[attackIndex][1] = loadSound(R.raw.attack_fire_upg_1);
        } else if (attackIndex == 4) {
            if (attackSoundIds[attackIndex].length == 0) {
                attackSoundIds[attackIndex] = new int[voiceCounts[attackIndex]];
            }
            attackSoundIds[attackIndex][0] = loadSound(R.raw.attack_water_0);
        } else if (attackIndex == 5) {
            if (attackSoundIds[attackIndex].length == 0) {
                attackSoundIds[attackIndex] = new int[voiceCounts[attackIndex]];
            }
            attackSoundIds[attackIndex][0] = loadSound(R.raw.attack_water_upg_0);
            attackSoundIds[attackIndex][1] = loadSound(R.raw.attack_water_upg_1);
        } else if (attackIndex == 6) {
            if (attackSoundIds[attackIndex].length == 0) {
                attackSoundIds[attackIndex] = new int[voiceCounts[attackIndex]];
            }
            attackSoundIds[attackIndex][0] = loadSound(R.raw.attack_air_0);
            attackSoundIds[attackIndex][1] = loadSound(R.raw.attack_air_1);
            attackSoundIds[attackIndex][2] = loadSound(R.raw.attack_air_2);
        } else if (!(attackIndex == 7 || attackIndex == 8)) {
            if (attackIndex == 9) {
                if (attackSoundIds[attackIndex].length == 0) {
                    attackSoundIds[attackIndex] = new int[voiceCounts[attackIndex]];
                }
                attackSoundIds[attackIndex][0] = loadSound(R.raw.attack_darkness_upg_0);
            } else if (attackIndex == 14) {
                if (attackSoundIds[attackIndex].length == 0) {
                    attackSoundIds[attackIndex] = new int[voiceCounts[attackIndex]];
                }
                attackSoundIds[attackIndex][0] = loadSound(R.raw.attack_wizard_0);
                attackSoundIds[attackIndex][1] = loadSound(R.raw.attack_wizard_1);
            }
        }
        MemoryLogger.logMemory();
    }

    public void onWaveUpdate(int waveNumber, int creepType) {
        // Every throttle restarts from 0 each wave. creepType chooses both the melee group and the
        // death sound.
        currentWave = waveNumber;
        lastMeleeTick = 0;
        lastRangeTick = 0;
        lastWizardTick = 0;
        lastAttackTick = 0;
        lastDeathTick = 0;
        if (sfxOn) {
            loadAttackGroup(getMeleeGroup(creepType));
            loadCreepDeathSound(getDeathSoundCategory(creepType));
        }
        // Example: silence picked at wave 5 sets musicStartWave to 5; wave 6 gives a gap of 1 and
        // waits, and wave 7 gives 2 and starts a reduced pick, which always chooses a track.
        if (pendingMusic && waveNumber - musicStartWave >= 2) {
            pendingMusic = false;
            playRandomMusic(true);
        }
        MemoryLogger.logMemory();
    }

    public void adjustVolume(boolean increase) {
        // Steps the system music stream by one, clamped to 0 and maxVolume, and FLAG_SHOW_UI shows
        // the system volume bar. Example: at 15 of 15, increase sets 15 again.
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (increase) {
            int newVolume = currentVolume + 1;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume >= maxVolume ? maxVolume : newVolume,
                    AudioManager.FLAG_SHOW_UI);
            onVolumeChanged(currentVolume, newVolume);
        } else {
            int newVolume = currentVolume - 1;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume <= 0 ? 0 : newVolume,
                    AudioManager.FLAG_SHOW_UI);
            onVolumeChanged(currentVolume, newVolume);
        }
    }

    public void configure(boolean soundEnabled, float playerSfxVolume, float playerMusicVolume) {
        // With soundEnabled false nothing else changes: sfxOn, musicEnabled and the volumes keep
        // their earlier values.
        this.soundEnabled = soundEnabled;
        if (soundEnabled) {
            // Both volumes at zero switch sound off entirely even though it was requested.
            if (playerSfxVolume == 0.0f && playerMusicVolume == 0.0f) {
                this.soundEnabled = false;
            } else if (playerSfxVolume == 0.0f && playerMusicVolume > 0.0f) {
                // Music only: it plays at full volume, and no pool is built since sfxOn is false.
                sfxOn = false;
                musicEnabled = true;
                musicVolume = 1.0f;
                initMusic();
            } else if (playerSfxVolume > 0.0f && playerMusicVolume == 0.0f) {
                // sfxOn is set before initPools because initPools loads sounds only when it is
                // true.
                sfxOn = true;
                musicEnabled = false;
                sfxVolume = 1.0f;
                initPools();
            } else {
                sfxOn = true;
                musicEnabled = true;
                initPools();
                initMusic();
                // The louder channel plays at 1.0 and the other keeps its ratio to it. Example:
                // sfx 0.8 and music 0.4 give sfxVolume 1.0 and musicVolume 0.5.
                if (playerSfxVolume >= playerMusicVolume) {
                    sfxVolume = 1.0f;
                    musicVolume = playerMusicVolume / playerSfxVolume;
                } else {
                    musicVolume = 1.0f;
                    sfxVolume = playerSfxVolume / playerMusicVolume;
                }
            }
        }
    }

    public void playMusicTrack() {
        playRandomMusic(true);
    }

    public void playMeleeAttack(int tick) {
        // A sound plays only when more than getRateLimitTicks ticks have passed: with
        // lastMeleeTick 100 and limit 10, tick 110 is skipped and 111 plays a random one of the
        // three melee variants.
        if (sfxOn && tick - lastMeleeTick > getRateLimitTicks()) {
            lastMeleeTick = tick;
            playSound(attackSoundIds[10][random.nextInt(voiceCounts[10])], 0);
        }
    }

    public void playWizardAttack(int tick, int variant) {
        if (sfxOn && tick - lastWizardTick > getRateLimitTicks()) {
            lastWizardTick = tick;
            // One of the two wizard variants, preloaded by initPools, is picked at random.
            playSound(attackSoundIds[14][random.nextInt(voiceCounts[14])], 0);
        }
    }

    /**
     * After this every flag is off, so all play and music methods do nothing until configure runs
     * again.
     */
    public void shutdown() {
        soundEnabled = false;
        stopMusic();
        releasePools();
    }

    public void playRangeAttack(int tick) {
        if (sfxOn && tick - lastRangeTick > getRateLimitTicks()) {
            lastRangeTick = tick;
            playSound(attackSoundIds[12][random.nextInt(voiceCounts[12])], 0);
        }
    }

    public void playAttackSound(int tick, int attackIndex) {
        // All elemental indices share one throttle, so several towers firing within the window
        // give a single sound.
        if (sfxOn && tick - lastAttackTick > getRateLimitTicks()) {
            // Row 7 loads nothing, so index 7 plays the air sounds of index 6.
            if (attackIndex == 7) {
                attackIndex = 6;
            }
            lastAttackTick = tick;
            // Priority 1 ranks above the 0 of other attack sounds when the pool's ten streams are
            // busy; UI sounds use 2.
            playSound(attackSoundIds[attackIndex][random.nextInt(voiceCounts[attackIndex])], 1);
        }
    }

    public void pauseMusic() {
        // The player is released rather than paused, so resumeMusic starts a new random track, not
        // the old position.
        if (musicEnabled) {
            releasePlayer(musicPlayer);
        }
    }

    public void playCreepDeath(int tick) {
        if (sfxOn && tick - lastDeathTick > getRateLimitTicks()) {
            lastDeathTick = tick;
            playSound(creepSoundId, 0);
        }
    }

    public void playSound(int soundId, int priority) {
        // soundId > 0 skips slots that were never loaded, which hold 0, and the initial
        // creepSoundId of -1.
        if (sfxOn && soundId > 0) {
            // Plays once (loop 0) at normal rate 1.0 with both channels at sfxVolume.
            soundPool.play(soundId, sfxVolume, sfxVolume, priority, 0, 1.0f);
        }
    }

    public void resumeMusic() {
        if (musicEnabled) {
            playRandomMusic(true);
        }
    }

    public void playUpgradeSound(int upgradeLevel) {
        if (sfxOn) {
            // The map stores boxed ints, and the lookup needs loadUiSounds to have run, which
            // initPools does when sfxOn is true.
            playSound(((Integer) uiSoundIds.get(R.raw.tower_upgrade)).intValue(), 2);
        }
    }

    public void onPause() {
    }

    /** The game is over: the music stops. */
    public void playGameOver() {
        stopMusic();
    }

    public void playMusicOnWave(int waveNumber) {
        playMusicTrack();
    }

    public void playInvalidAction() {
        if (sfxOn) {
            playSound(((Integer) uiSoundIds.get(R.raw.commons_invalid_action)).intValue(), 2);
        }
    }

    public void onInvalidAction() {
        if (sfxOn) {
            playInvalidAction();
        }
    }

    public void playGoldSound() {
        if (sfxOn) {
            playSound(((Integer) uiSoundIds.get(R.raw.commons_gold)).intValue(), 2);
        }
    }

    public void playDragonIncoming() {
        if (sfxOn) {
            playResourceSound(R.raw.dragon_inc);
        }
    }

    public void playDragonAttack() {
        if (sfxOn) {
            playResourceSound(R.raw.dragon_attack_out);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Only musicPlayer chains the next pick, and that pick is not reduced, so it may choose
        // silence; completions of effectPlayer are ignored.
        if (mediaPlayer == musicPlayer) {
            releasePlayer(mediaPlayer);
            if (repeatMusic && musicEnabled) {
                playRandomMusic(false);
            }
        }
    }

    /**
     * Number of sound variants per attack index 0 to 14, which sizes each row of attackSoundIds
     * and bounds its random pick; it is zero at 7, 8, 11 and 13, where nothing loads.
     */
    private static final int[] voiceCounts;
    private static final int[] spareA;
    private static final int[] spareB;
    static {
        voiceCounts = new int[]{1, 2, 2, 2, 1, 2, 3, 0, 0, 1, 3, 0, 3, 0, 2};
        spareA = new int[15];
        spareB = new int[15];
    }
}
