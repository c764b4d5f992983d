/*
 * Runs the game simulation on its own thread. run paces frames to frameIntervalMs and calls
 * updateFrame, which runs startGame once in phase 0; in phase 2 it advances creeps, towers,
 * attacks and the dragon while gameState.spawnCount is 2, or counts down while it is 6 or 1.
 * Creeps are held in gameState.towers and walk cell by cell along their own copies of
 * gameState.spawnLists; on each cell change refreshCreepTowers links them with towers in rings 1
 * and 2, which puts those towers into activeTowers for updateCurrentTower to cycle through aiming,
 * firing and reload. Fired TowerState objects fly or animate and deal damage through attackCreep,
 * scaled by elementMultiplier. Path recomputes run as PathfindingTask on pathTimer, with
 * pathCheckIdle true while none is pending. Fields such as currentCreep, currentTower, index and
 * keyIterator are working variables written by several methods, so a helper that sets one changes
 * it for its caller.
 */
package com.cyrarix.elementdefense.game;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.cyrarix.elementdefense.ElementDefenseApplication;
import com.cyrarix.elementdefense.activity.GameActivity;
import com.cyrarix.elementdefense.data.ElementCatalog;
import com.cyrarix.elementdefense.data.LevelLayouts;
import com.cyrarix.elementdefense.data.TowerFactory;
import com.cyrarix.elementdefense.debug.MemoryLogger;
import com.cyrarix.elementdefense.exception.StorageException;
import com.cyrarix.elementdefense.geometry.FloatPoint;
import com.cyrarix.elementdefense.lite.R;
import com.cyrarix.elementdefense.names.GameNames;
import com.cyrarix.elementdefense.trophy.TrophyStore;
import com.cyrarix.elementdefense.xp.XpUpgrades;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;

/**
 * Construction links this thread into messageHandler.game and the session before it starts. The
 * setters for cellSize, density and screen size, and then initialize, need to run before start:
 * initialize derives towerRange from cellSize, and startGame uses the xpManager and random that
 * initialize creates.
 */
public class GameStateThread extends Thread {
  private static final String TAG = GameStateThread.class.getName();

  protected Context context;
  protected Resources resources;
  protected SurfaceHolder surfaceHolder;
  protected GameUiHandler messageHandler;
  /**
   * Phase 0 runs startGame once and then waits for ready and pathCheckIdle, 1 only sleeps 500 ms
   * per frame, and 2 advances the game. setPhase is the only method here that assigns it.
   */
  int phase;

  /**
   * Volatile so that a call to setRunning from another thread is seen by the run loop, which then
   * stops after the frame in progress.
   */
  protected volatile boolean running;

  /**
   * Start time and length of the current frame in uptimeMillis, measured around updateFrame in run
   * to size the sleep that follows.
   */
  protected long frameStartMs;
  protected long frameDurationMs;

  /**
   * Target frame length, set to 50 ms by initialize. Fast-forward aims for a sixth of it, which
   * integer division makes 8 ms.
   */
  protected long frameIntervalMs;

  /**
   * Asynchronous recompute scheduled on pathTimer. A finished, cancelled or failed task is
   * replaced by a new PathfindingTask, since a Java TimerTask can be scheduled only once.
   */
  PathfindingTask pathTask;
  /**
   * Separate instance that placeTower uses synchronously through tryBlock, apart from the pathTask
   * that runs on the timer.
   */
  PathfindingTask pathCheckTask;

  /**
   * ready is set by startGame as its last step, and started keeps updateFrame from calling
   * startGame twice; setPhase(0) clears both.
   */
  boolean ready;
  boolean started;

  /**
   * Element of the first creep of the current wave; attackCreep passes it to elementMultiplier as
   * a fallback for the creep element.
   */
  int waveElement;
  /**
   * Set to 4 when state 6 begins and lowered by one every 20 running frames. State 6 or 1 moves on
   * to 2 once it reaches 0 and advanceReady is set.
   */
  int countdown;
  /**
   * True while no asynchronous path request is outstanding. schedulePathCheck clears it and
   * onPathTaskFinished sets it; creeps that meet a blocked cell only ask for a new check while it
   * is true.
   */
  boolean pathCheckIdle;
  /**
   * Second condition, together with countdown, for leaving states 6 and 1; advanceLevel clears it
   * at each new wave.
   */
  boolean advanceReady;
  /**
   * Frames spent in phase 2 since the last setGameState. Dragon health gain and the 20-frame
   * countdown steps are keyed off it.
   */
  int tickCount;
  private boolean paused;
  /**
   * Same object as session.gameState until newGame replaces it; startGame then copies the current
   * reference back to the session.
   */
  GameState gameState;
  /**
   * Working slots written by several methods: updateFrame, updateCreeps, findNearestCreep and
   * retargetTower all assign currentCreep, and spawnAttack writes attackCandidate and
   * scannedAttack.
   */
  private Creep currentCreep;
  private TowerState currentAttack;
  TowerState attackCandidate;
  TowerState scannedAttack;
  /**
   * Width, height and offset maps keyed by Creep.encodeId. initCreep reads every frame size from
   * them, so the cache must exist before any creep is refreshed.
   */
  SpriteLayoutCache spriteCache;
  /**
   * Tower that updateCurrentTower steps; updateFrame and refreshTowerTargets set it before each
   * use.
   */
  Tower currentTower;
  /**
   * Towers keyed by id that have at least one creep in their projectiles list. refreshCreepTowers
   * adds to it, while removeTowerFromCreep and setTowerState(4) take towers out; updateFrame steps
   * every tower in it once per running frame.
   */
  HashMap activeTowers;

  SoundManager soundManager;
  /**
   * Frames per point of dragon health while the dragon waits. setDragonGainInterval makes it 30 -
   * 2 * gameState.score, so 24 at score 3.
   */
  int dragonGainInterval;
  /**
   * Refund fraction for removeTower, 1 - score / 10: score 2 gives 0.8, so a tower that cost 100
   * returns 80.
   */
  float costScale;
  /**
   * Set during wave setup to 2500 plus 500 per point of gameState.score.
   */
  int bonusCap;

  XpUpgrades xpManager;
  SpriteMetrics effectSettings;

  TrophyStore trophyManager;
  protected int screenWidth;
  protected int screenHeight;
  protected int density;
  protected int cellSize;
  /**
   * Fourteen cells in pixels, fixed in initialize from cellSize. It serves as the vertical offset
   * for critical-hit texts and chain points.
   */
  int towerRange;
  int flavor;
  boolean fastForward;
  /**
   * run copies tickPending into tickSnapshot at the start of each frame and clears tickPending
   * after a frame that saw it set. Sprite steps in moveCreep and advanceDragonFrame wait for
   * tickSnapshot, while updateAttackAnimation and updateDragon read tickPending itself.
   */
  boolean tickPending;
  protected boolean tickSnapshot;
  /**
   * restored makes startGame treat the start as a new game and lets grantXp score the game still
   * in memory. loadedFromSave decides whether saved objects get relinked and whether a fresh game
   * state is built.
   */
  boolean restored;
  boolean loadedFromSave;
  /**
   * Wave numbers from ElementCatalog.getLevelValues for this level; isUnlockWave searches this
   * array for the upcoming wave.
   */
  int[] unlockWaves;
  WavePreviewView wavePreviewView;
  XpScreenView xpScreenView;
  NewGameInfoView newGameInfoView;
  ElementalSelectView elementalSelectView;
  TowerView towerView;

  /**
   * One entry point and one exit point per path index, built by buildSpawnPaths; a creep's
   * spawnIndex picks its pair.
   */
  PathPoint[] spawnPoints;
  PathPoint[] exitPoints;

  GameThread session;

  Tower selectedTower;
  /**
   * Towers out of range of every creep that still need frames to finish their attack cycle.
   * updateFrame drops a tower once it is back in state 0 with active set, or once it is in
   * activeTowers again.
   */
  ArrayList idleTowers;

  /**
   * Set to 1 after a loss in adjustLives and to 2 after the winning wave in onWaveCleared; both
   * paths set it before xpScreenView.computeXp.
   */
  int endState;

  Creep2 dragon;
  /**
   * Half the primary hit, dealt to the other creeps in the attack's cell.
   */
  int splashDamage;
  /**
   * Dragon health after each reset to state 0, taken from the INITIAL_DRAGON_DAMAGE upgrade.
   * strikeWithDragon deals the dragon's current health as damage.
   */
  int initialDragonDamage;

  Random random;

  Toast blockPathToast;

  TowerTable towerTable;

  /**
   * Cells where a placement was refused for blocking the path. Every entry is cleared when a tower
   * is removed, because a freed cell can make those placements possible.
   */
  boolean[][] blockedCells;

  /**
   * Loop and arithmetic scratch for updateFrame, refreshTowerTargets and moveCreep. index is
   * shared by both creep loops in updateFrame and by refreshTowerTargets.
   */
  int index;
  int loopGuard;
  int stepIndex;
  int maxRow;
  int maxCol;
  int gridRows;
  int gridCols;
  /**
   * Per-row scale factor from computePathFractions. Creep speeds, projectile steps and dragon
   * velocity are all multiplied by it.
   */
  float[] pathFractions;
  float speedBudget;
  float remainingMove;
  float segmentMove;
  float dx;
  float dy;
  float ratio;
  Cell nextCell;

  /**
   * Scratch values for attackCreep.
   */
  int damageAmount;
  float damageMultiplier;
  Iterator keyIterator;

  /**
   * Created by startGame; schedulePathCheck runs pathTask on it with zero delay.
   */
  Timer pathTimer;
  EventBroadcaster eventBroadcaster = new EventBroadcaster();
  /**
   * Chooses between the prompt to load the backup and the final failure message in showLoadError.
   */
  boolean backupAvailable;
  /**
   * Read from preferences. When set, onWaveCleared picks the unlocked element itself instead of
   * entering state 5.
   */
  boolean randomElementals;

  // Audio settings
  boolean audioEnabled;
  float soundVolume;
  float musicVolume;

  public GameStateThread(SurfaceHolder surfaceHolder, Context context, GameUiHandler messageHandler, GameThread gameSession) {
    super("GameStateThread-" + System.currentTimeMillis());
    this.surfaceHolder = surfaceHolder;
    this.messageHandler = messageHandler;
    this.messageHandler.game = this;
    this.context = context;
    this.resources = context.getResources();
    this.session = gameSession;
    // gameState is taken from the session before setGame, so both refer to the same object until
    // newGame replaces it.
    this.gameState = gameSession.gameState;
    gameSession.setGame(this);
    this.activeTowers = new HashMap();
    this.idleTowers = new ArrayList();
  }

  private void tickCreeps() {
    updateCreeps();
  }

  /**
   * Refreshes each creep's sprite metrics and health bar through initCreep and then its drawn
   * position. gameState.towers holds Creep objects.
   */
  private void updateCreeps() {
    for (int i = 0; i < gameState.towers.size(); i++) {
      currentCreep = gameState.towers.get(i);
      initCreep(currentCreep);
      currentCreep.updatePosition();
    }
  }

  /**
   * Dragon frame states: 0 waits and gains 1 health every dragonGainInterval ticks, up to 2500. 1 flies
   * in until startX reaches velocityY. 2 strikes. 3 flies off the right edge and then returns to
   * 0, where setDragonState resets health to initialDragonDamage.
   */
  private void updateDragon() {
    dragon = gameState.player;
    // variant counts frames since the last setDragonState, which resets it to 0.
    dragon.variant++;
    if (dragon.frame == 0) {
      if (tickCount % dragonGainInterval == 0 && dragon.health < 2500) dragon.health++;
    } else if (dragon.frame == 1) {
      advanceDragonFrame(dragon);
      if (dragon.startX >= dragon.velocityY) {
        setDragonState(dragon, 2);
      }
      // The incoming sound plays on the 40th frame of the fly-in, as counted by variant.
      if (dragon.variant == 40) soundManager.playDragonIncoming();
    } else if (dragon.frame == 2) {
      advanceDragonFrame(dragon);
      // On the first tick of state 2 the dragon hits its cell and ring 1 for its full health.
      // moveSpeed then counts strike rounds until it reaches frameCounts[2] - 1.
      if (dragon.variant == 1) {
        strikeWithDragon(dragon);
      } else if (tickPending && dragon.waypointIndex >= TowerTable.frameTicksFor(2)) {
        dragon.waypointIndex = 0;
        if (dragon.moveSpeed < (TowerTable.frameCounts[2] - 1)) dragon.moveSpeed++;
        else {
          dragon.moveSpeed = -1;
          dragon.waypointIndex = 0;
          setDragonState(dragon, 3);
        }
      }
      dragon.waypointIndex++;
    } else if (dragon.frame == 3) {
      advanceDragonFrame(dragon);
      // The dragon leaves once startX is past boardWidth plus the margin between its first frame
      // width and pathX[0]. moveDragonToCell starts it the same margin to the left of zero.
      if (dragon.startX > session.boardWidth + (dragon.frameWidths[0] - dragon.pathX[0])) {
        setDragonState(dragon, 0);
      }
    }
  }

  /**
   * Steps currentTower through its cycle: state 0 reloads and searches for a target, 1 waits 5
   * frames, 2 fires, 3 waits 5 frames and restores the reload length, and 4 marks a removed tower,
   * which is left alone. setTowerState zeroes cooldownTimer and the tail of this method counts it
   * to 1 in the same frame, so "cooldownTimer > 4" is first true on the fifth frame after a
   * change.
   */
  private void updateCurrentTower() {
    if (currentTower == null) {
      return;
    }

    if (currentTower.subLevel == 0) {
      // projectileType acts as the reload length here. Counting from 0, a value of 10 means the
      // tower searches for a target on the 11th frame. This branch returns before the aiming and
      // key update below.
      if (currentTower.cooldownTimer < currentTower.projectileType) {
        currentTower.cooldownTimer++;
        updateTowerAttacks(currentTower);
        return;
      }

      if (currentTower.target != null) {
        // A kept target must still be in state 1 and inside the tower's square; otherwise the
        // nearest valid creep is chosen.
        if (currentTower.target.state != 1 || !towerCanTarget(currentTower, currentTower.target)) {
          retargetTower(currentTower);
        }
      } else {
        retargetTower(currentTower);
      }

      if (currentTower.target != null) setTowerState(currentTower, 1);
    } else if (currentTower.subLevel == 1) {
      if (currentTower.cooldownTimer > 4) setTowerState(currentTower, 2);
    } else if (currentTower.subLevel == 2) {
      // Type 4 fires on frame 4 of state 2 and stays in state 2 until its attack is no longer in
      // use (active) or 20 frames pass. Type 5 holds to 20 frames and types 1 and 3 to 8. Every
      // other type fires and moves on as soon as cooldownTimer passes 4.
      if (currentTower.type == 4) {
        if (currentTower.cooldownTimer == 4) {
          towerAttack(currentTower);
        }
        if (currentTower.cooldownTimer > 4 && (currentTower.active || currentTower.cooldownTimer > 20)) {
          setTowerState(currentTower, 3);
        }
      } else if (currentTower.type == 5) {
        if (currentTower.cooldownTimer == 4) {
          towerAttack(currentTower);
        } else if (currentTower.cooldownTimer >= 20) {
          setTowerState(currentTower, 3);
        }
      } else if (currentTower.type == 1 || currentTower.type == 3) {
        if (currentTower.cooldownTimer == 4) {
          towerAttack(currentTower);
        } else if (currentTower.cooldownTimer >= 8) {
          setTowerState(currentTower, 3);
        }
      } else if (currentTower.cooldownTimer > 4) {
        towerAttack(currentTower);
        setTowerState(currentTower, 3);
      }
    } else if (currentTower.subLevel == 3) {
      if (currentTower.cooldownTimer > 4) {
        // The next reload length comes from TowerCosts.cooldowns for the tower type.
        currentTower.projectileType = TowerCosts.cooldowns[currentTower.type];
        setTowerState(currentTower, 0);
      }
    } else if (currentTower.subLevel >= 4) {
      return;
    }

    // advanceCreepCell sets cellChanged and updateFrame clears it before each creep moves, so the
    // tower re-aims only in frames where its target entered a new cell.
    if (currentTower.target != null && currentTower.target.cellChanged) {
      aimTower(currentTower, currentTower.target);
    }

    // The key is recomputed after aiming, since facing may have changed.
    currentTower.key = Tower.keyOf(currentTower);
    currentTower.cooldownTimer++;
    updateTowerAttacks(currentTower);
  }

  /**
   * Fills gameState.groupTypes with the five values 29 to 33 in random order by drawing without
   * replacement. Each pass picks an index below the remaining count and removes that entry, so
   * five draws use every value exactly once.
   */
  private void shuffleElementals() {
    ArrayList remaining = new ArrayList(5);
    remaining.add(29);
    remaining.add(30);
    remaining.add(31);
    remaining.add(32);
    remaining.add(33);

    gameState.groupTypes = new int[5];
    int i = 0;
    int remainingCount = 5;
    while (remainingCount > 0) {
      int index = random.nextInt(remainingCount);
      gameState.groupTypes[i] = (Integer) remaining.get(index);
      remaining.remove(index);
      remainingCount--;
      i++;
    }
  }

  /**
   * Runs when updateFrame removes the last creep. A wave count of 50 or more ends the game as a
   * win with endState 2 and state 3. Otherwise, when the next wave unlocks an element, either
   * state 5 is entered and the method returns without finishLevel, or, with randomElementals set,
   * a choice is made here; finishLevel then starts the next wave.
   */
  private void onWaveCleared() {
    eventBroadcaster.notifyListeners(4, gameState.kills, null);
    unlockTowerIfNeeded();
    checkTrophies();
    // Fast-forward is switched off at every wave end.
    setFastForward(false);
    if (gameState.kills >= 50) {
      onGameWon();
      endState = 2;
      xpScreenView.computeXp();
      setGameState(3);
      return;
    }
    if (isNextLevelUnlocked()) {
      if (!randomElementals) {
        setGameState(5);
        return;
      }
      pickUnlockedTower();
    }
    finishLevel();
  }

  /**
   * PERFECT trophies need musicOn, which any loss in adjustLives clears.
   */
  private void checkTrophies() {
    if (gameState.musicOn) {
      if (gameState.kills == 10) awardTrophy("PERFECT_10");
      else if (gameState.kills == 30) awardTrophy("PERFECT_30");
      else if (gameState.kills == 50) awardTrophy("PERFECT_50");
    }

    // getKind is given gameState.lives, kills and score; only the results 57 and 56 earn a trophy
    // here.
    int crowns = SpawnEntry.getKind(gameState.lives, gameState.kills, gameState.score, this);
    if (crowns == 57) awardTrophy("WARRIOR");
    else if (crowns == 56) awardTrophy("LUCIFER");
  }

  /**
   * placeTower clears soundOn when it places type 14 and clears vibrateOn for every other type.
   * PURIST therefore needs a game with no type-14 placement, and WIZARD one in which every
   * placement was type 14.
   */
  private void onGameWon() {
    awardTrophy("GAME_WINNER");
    if (gameState.soundOn) awardTrophy("PURIST");
    else if (gameState.vibrateOn) awardTrophy("WIZARD");
  }

  private void unlockTowerIfNeeded() {
    // ElementCatalog.contains decides, from the level and the wave count, whether this wave
    // unlocks the element held in gameState.selectedElement.
    if (ElementCatalog.contains(gameState.lives, gameState.kills)) {
      unlockElement(gameState.selectedElement);
      showMessage("Unlocked " + GameNames.elementUpgradeNames[gameState.selectedElement] + " tower!");
    }
  }

  /**
   * Builds the choice from the element pairs 0/1, 2/3, 4/5 and 6/7, adding at most the first
   * undefeated index of each pair; pairs 2/3 and 4/5 count only in layout one. Example:
   * defeated[0] true, defeated[1] false and defeated[6] false give a pool of 1 and 6, from which
   * one is drawn at random.
   */
  private void pickUnlockedTower() {
    ArrayList pool = new ArrayList(4);
    if (!gameState.defeated[0]) pool.add(0);
    else if (!gameState.defeated[1]) pool.add(1);

    if (ElementDefenseApplication.isLayoutOne(flavor)) {
      if (!gameState.defeated[2]) pool.add(2);
      else if (!gameState.defeated[3]) pool.add(3);
      if (!gameState.defeated[4]) pool.add(4);
      else if (!gameState.defeated[5]) pool.add(5);
    }

    if (!gameState.defeated[6]) pool.add(6);
    else if (!gameState.defeated[7]) pool.add(7);
    gameState.selectedElement = (Integer) pool.get(random.nextInt(pool.size()));
  }

  private void sendUpdateMessage() {
    // The preview for the current wave count is loaded before the message (what 2, arg1 2) is
    // posted to the UI handler, so the view already has its data when the message is handled.
    wavePreviewView.loadWave(gameState.kills);
    Message msg = new Message();
    msg.what = 2;
    msg.arg1 = 2;
    messageHandler.sendMessage(msg);
  }

  /**
   * Unlinks towers and creeps before a new wave. Each tower's projectiles list is emptied through
   * removeTowerFromCreep, each cell's pendingAttack goes back to -1, cells holding creeps get
   * leaveCell calls, and both tower sets are emptied. Every inner loop stops after 30 passes, and
   * any Throwable is logged so that advanceLevel carries on.
   */
  private void cleanupWaveData() {
    try {
      for (int i = 0; i < gameState.monsters.size(); i++) {
        Tower tower = gameState.monsters.get(i);
        int loopCount = 0;
        while (tower.projectiles.size() > 0) {
          loopCount++;
          if (loopCount > 30) break;
          removeTowerFromCreep((Creep) tower.projectiles.get(0), tower);
        }
      }
      for (int i = 0; i < gameState.tiles.length; i++) {
        int loopCount = 0;
        for (int j = 0; j < gameState.tiles[i].length; j++) {
          Cell cell = gameState.tiles[i][j];
          cell.pendingAttack = -1;

          while (cell.creeps.size() > 0 && ++loopCount <= 30) {
            leaveCell(currentCreep);
          }
          loopCount = 0;
        }
      }

      if (activeTowers.size() > 0) activeTowers.clear();
      if (idleTowers.size() > 0) idleTowers.clear();
    } catch (Throwable t) {
      Log.e(TAG, "Error on cleanupWaveData", t);
    }
  }

  /**
   * Order matters: initWaveGrid sets gridRows, gridCols and pathFractions, which the ring building
   * and creep speed updates in the next two steps read.
   */
  private void initWave() {
    initWaveGrid();
    initCellNeighbors();
    finishWaveInit();
  }

  private void initWaveGrid() {
    gridRows = this.gameState.tiles.length;
    gridCols = this.gameState.tiles[0].length;
    maxRow = this.gridRows - 1;
    maxCol = this.gridCols - 1;
    // Array.newInstance with two dimensions yields the same boolean[gridRows][gridCols] as a
    // direct allocation, with every entry false.
    blockedCells = (boolean[][]) Array.newInstance(boolean.class, new int[]{this.gridRows, this.gridCols});
    this.spriteCache = new SpriteLayoutCache(this);
    this.towerTable = new TowerTable(this);
    this.costScale = 1.0F - this.gameState.score / 10.0F;
    this.bonusCap = this.gameState.score * 500 + 2500;
    setDragonGainInterval(this.gameState.kills);
    initialDragonDamage = ((Integer) xpManager.getValue("INITIAL_DRAGON_DAMAGE")).intValue();
    // A saved game keeps the dragon health it was stored with; only a new game starts from the
    // upgrade value.
    if (!this.loadedFromSave) this.gameState.player.health = this.initialDragonDamage;
    this.soundManager = new SoundManager(this.context, this.audioEnabled, this.soundVolume, this.musicVolume);
    // A saved game resumes mid-level, so the wave sounds and the attack sounds for every defeated
    // element are loaded here rather than one by one as elements unlock.
    if (this.loadedFromSave) {
      this.soundManager.onWaveUpdate(this.gameState.kills, SpawnEntry.getKind(this.gameState.lives, this.gameState.kills, this.gameState.score, this));
      boolean[] defeated = this.session.gameState.defeated;
      for (int i = 0; i < defeated.length; i++) {
        if (defeated[i]) this.soundManager.loadAttackSounds(i);
      }
    }
    this.unlockWaves = ElementCatalog.getLevelValues(this.gameState.lives);
    // buildSpawnPaths and computePathFractions come last because they index tiles using the grid
    // size set above.
    buildSpawnPaths();
    computePathFractions();
  }

  /**
   * Divides each row's cell height, measured in column 0, by that of the bottom row. The bottom
   * row gets 1.0, and a row whose cells are 30 high against a 40-high bottom row gets 0.75.
   */
  private void computePathFractions() {
    pathFractions = new float[this.gridRows];
    float totalPathHeight = this.gameState.tiles[this.gridRows - 1][0].bottomY - this.gameState.tiles[this.gridRows - 1][0].topY;
    for (int i = 0; i < this.gameState.tiles.length; i++) {
      float pathHeight = this.gameState.tiles[i][0].bottomY - this.gameState.tiles[i][0].topY;
      pathFractions[i] = (pathHeight / totalPathHeight);
    }
  }

  private void initCellNeighbors() {
    // Saved creeps, towers and attacks carry grid indices and ids, which must be turned back into
    // references before rings are built and targets refreshed.
    if (this.loadedFromSave) linkCreepsToCells();
    for (int i = 0; i < this.gridRows; i++) {
      for (int j = 0; j < this.gridCols; j++) {
        Cell cell = this.gameState.tiles[i][j];
        cell.rings = new HashMap(4);
        // Rings 1 and 2 are precomputed for every cell: refreshCreepTowers reads both on each cell
        // change, and strikeWithDragon reads ring 1.
        for (int r = 1; r <= 2; r++) {
          collectRing(cell, r);
        }
      }
    }
  }

  /**
   * Rebuilds object links from saved indices and ids. Negative indices mean no cell, and ids are
   * looked up in gameState.towers through findCreepById, which yields null when the creep is gone.
   */
  private void linkCreepsToCells() {
    for (int i = 0; i < this.gameState.towers.size(); i++) {
      Creep creep = this.gameState.towers.get(i);

      if (creep.cellRow >= 0 && creep.cellCol >= 0) {
        creep.cell = this.gameState.tiles[creep.cellRow][creep.cellCol];
        creep.cell.creeps.add(creep);
      }

      if (creep.prevRow >= 0 && creep.prevCol >= 0) {
        creep.prevCell = this.gameState.tiles[creep.prevRow][creep.prevCol];
      }
    }

    for (int i = 0; i < this.gameState.monsters.size(); i++) {
      Tower tower = this.gameState.monsters.get(i);
      // Each tower finds its cell through getSlotRow and getSlotColumn, and the cell is pointed
      // back at the tower.
      tower.slot = this.gameState.tiles[tower.getSlotRow()][tower.getSlotColumn()];
      tower.slot.tower = tower;

      if (tower.target != null) {
        tower.target = findCreepById(tower.target.id);
      }

      ArrayList buffs = tower.buffs;
      if (buffs != null) {
        Iterator buffIterator = buffs.iterator();
        while (buffIterator.hasNext()) {
          Object obj = buffIterator.next();

          TowerState attack = (TowerState) obj;
          // attack.cost holds the id of the attack's creep, and ranges holds the ids for the
          // creeps array, with a negative value for an empty entry.
          if (attack.cost >= 0) {
            attack.creep = findCreepById(attack.cost);
          }

          if (attack.ranges != null) {
            attack.creeps = new Creep[attack.ranges.length];
            for (int c = 0; c < attack.ranges.length; c++) {
              if (attack.ranges[c] >= 0) {
                attack.creeps[c] = findCreepById(attack.ranges[c]);
              }
            }
          }

          // An in-use attack (column 1) that has a cell rejoins that cell's attacks. One without a
          // cell is set back to unused and its tower's active flag is recomputed.
          if (attack.gridX >= 0 && attack.gridY >= 0) {
            attack.tile = this.gameState.tiles[attack.gridX][attack.gridY];
            if (attack.column == 1) {
              attack.tile.attacks.add(attack);
            }
          } else if (attack.column == 1) {
            attack.column = 0;
            attack.level.active = isTowerIdle(attack.level);
          }
        }
      }
    }

    Creep2 dragon = this.gameState.player;
    // dragon.layer and dragon.state serve as the row and column of the dragon's cell.
    if (dragon != null && dragon.layer >= 0 && dragon.state >= 0) {
      dragon.position = this.gameState.tiles[dragon.layer][dragon.state];
    }
  }

  /**
   * Runs after cells are linked, because creep speeds need pathFractions and refreshTowerTargets
   * needs rings. A dragon saved mid-flight either gets its bitmaps back or, lacking a cell,
   * returns to state 0.
   */
  private void finishWaveInit() {
    for (int i = 0; i < this.gameState.towers.size(); i++) {
      updateCreepSpeed(this.gameState.towers.get(i));
    }

    if (this.gameState.towers.size() > 0) {
      this.waveElement = this.gameState.towers.get(0).element;
    }

    refreshTowerTargets();
    applyTowerDamage();

    if (this.gameState.player.frame > 0) {
      if (this.gameState.player.position != null) {
        loadDragonBitmaps(this.gameState.player, new ScreenScaler(this.maxRow, this.density));
      } else {
        setDragonState(this.gameState.player, 0);
      }
    }
  }

  /**
   * Adds each tower's upgrade bonus. bonusDamage is the base damage times the upgrade multiplier
   * for the tower's type group, rounded, so base 20 at 0.15 gives 3 and totalDamage 23. Types
   * outside the listed groups keep whatever bonusDamage they already had.
   */
  private void applyTowerDamage() {
    for (int i = 0; i < this.gameState.monsters.size(); i++) {
      Tower tower = this.gameState.monsters.get(i);
      float base;
      if (tower.type == 10 || tower.type == 11) {
        base = tower.baseDamage;
        tower.bonusDamage = Math.round(((Float) xpManager.getValue("MELEE_DAMAGE")).floatValue() * base);
      } else if (tower.type == 12 || tower.type == 13) {
        base = tower.baseDamage;
        tower.bonusDamage = Math.round(((Float) xpManager.getValue("RANGE_DAMAGE")).floatValue() * base);
        // Types 12 and 13 also store a critical chance in attackSpeed and a critical factor in
        // cost; attackCreep uses both for type 13.
        tower.attackSpeed = ((Float) xpManager.getValue("RANGE_CRITICAL_CHANCE")).floatValue();
        tower.cost = ((Integer) xpManager.getValue("RANGE_CRITICAL_FACTOR")).intValue();
      } else if (tower.type == 14) {
        base = tower.baseDamage;
        tower.bonusDamage = Math.round(((Float) xpManager.getValue("WIZARD_DAMAGE")).floatValue() * base);
      } else if (tower.type == 0 || tower.type == 1) {
        base = tower.baseDamage;
        tower.bonusDamage = Math.round(((Float) xpManager.getValue("EARTH_DAMAGE")).floatValue() * base);
      } else if (tower.type == 2 || tower.type == 3) {
        base = tower.baseDamage;
        tower.bonusDamage = Math.round(((Float) xpManager.getValue("FIRE_DAMAGE")).floatValue() * base);
      } else if (tower.type == 4 || tower.type == 5) {
        base = tower.baseDamage;
        tower.bonusDamage = Math.round(((Float) xpManager.getValue("WATER_DAMAGE")).floatValue() * base);
      } else if (tower.type == 6 || tower.type == 7) {
        base = tower.baseDamage;
        tower.bonusDamage = Math.round(((Float) xpManager.getValue("AIR_DAMAGE")).floatValue() * base);
      } else if (tower.type == 8 || tower.type == 9) {
        base = tower.baseDamage;
        tower.bonusDamage = Math.round(((Float) xpManager.getValue("DARKNESS_DAMAGE")).floatValue() * base);
      }
      tower.totalDamage = tower.baseDamage + tower.bonusDamage;
    }

    // The UNLOCK_DARKNESS upgrade sets indices 8 and 9 of defeated directly, replacing any saved
    // values.
    boolean darkUnlocked = ((Boolean) xpManager.getValue("UNLOCK_DARKNESS")).booleanValue();
    this.gameState.defeated[8] = darkUnlocked;
    this.gameState.defeated[9] = darkUnlocked;

    if (!this.loadedFromSave) this.soundManager.loadAttackSounds(9);
  }

  /**
   * Rebuilds creep-tower links from scratch, since force mode skips the comparison with old links.
   * It then queues in idleTowers each tower that is mid-cycle and already in activeTowers.
   */
  private void refreshTowerTargets() {
    for (this.index = 0; this.index < this.gameState.towers.size(); this.index++) {
      refreshCreepTowers(this.gameState.towers.get(this.index), true);
    }

    for (this.index = 0; this.index < this.gameState.monsters.size(); this.index++) {
      this.currentTower = this.gameState.monsters.get(this.index);
      if (this.currentTower.subLevel != 0 && activeTowers.get(this.currentTower.id) != null) {
        this.idleTowers.add(this.currentTower);
      }
    }
  }

  /**
   * Places each path's entry and exit on a cell edge chosen by side. With side 2 the entry uses
   * the left edge and the exit the right edge, side 6 reverses this, and sides 0 and 4 use the top
   * and bottom edges in the same way. outerX and outerY push the point offset pixels along that
   * axis, and entry points also record the cell centre.
   */
  private void buildSpawnPaths() {
    int pathCount = ElementCatalog.pathCount(this.gameState.lives);
    this.spawnPoints = new PathPoint[pathCount];
    this.exitPoints = new PathPoint[pathCount];

    for (int i = 0; i < pathCount; i++) {
      PathPoint waypoint = ElementCatalog.createStartPoint(this.cellSize, this.gameState.lives, i);
      Cell cell = this.gameState.tiles[waypoint.row][waypoint.col];
      if (waypoint.side == 2) {
        waypoint.x = cell.getLeft();
        waypoint.y = cell.getCenterY();
        waypoint.outerX = waypoint.x - waypoint.offset;
        waypoint.outerY = waypoint.y;
      } else if (waypoint.side == 6) {
        waypoint.x = cell.getRight();
        waypoint.y = cell.getCenterY();
        waypoint.outerX = waypoint.x + waypoint.offset;
        waypoint.outerY = waypoint.y;
      } else if (waypoint.side == 0) {
        waypoint.y = cell.getTop();
        waypoint.x = cell.getCenterX();
        waypoint.outerX = waypoint.x;
        waypoint.outerY = waypoint.y + waypoint.offset;
      } else if (waypoint.side == 4) {
        waypoint.y = cell.getBottom();
        waypoint.x = cell.getCenterX();
        waypoint.outerX = waypoint.x;
        waypoint.outerY = waypoint.y - waypoint.offset;
      }
      waypoint.centerX = cell.getCenterX();
      waypoint.centerY = cell.getCenterY();
      this.spawnPoints[i] = waypoint;
    }

    for (int i = 0; i < pathCount; i++) {
      PathPoint waypoint = ElementCatalog.createEndPoint(this.cellSize, this.gameState.lives, i);
      Cell cell = this.gameState.tiles[waypoint.row][waypoint.col];

      if (waypoint.side == 2) {
        waypoint.x = cell.getRight();
        waypoint.y = cell.getCenterY();
        waypoint.outerX = waypoint.x + waypoint.offset;
        waypoint.outerY = waypoint.y;
      } else if (waypoint.side == 6) {
        waypoint.x = cell.getLeft();
        waypoint.y = cell.getCenterY();
        waypoint.outerX = waypoint.x - waypoint.offset;
        waypoint.outerY = waypoint.y;
      } else if (waypoint.side == 0) {
        waypoint.y = cell.getBottom();
        waypoint.x = cell.getCenterX();
        waypoint.outerX = waypoint.x;
        waypoint.outerY = waypoint.y - waypoint.offset;
      } else if (waypoint.side == 4) {
        waypoint.y = cell.getTop();
        waypoint.x = cell.getCenterX();
        waypoint.outerX = waypoint.x;
        waypoint.outerY = waypoint.y + waypoint.offset;
      }

      this.exitPoints[i] = waypoint;
    }
  }

  /**
   * Marks the activity as being in an error state before finishing it.
   */
  final void exitToMenu() {
    ((GameActivity) this.context).inErrorState = true;
    ((GameActivity) this.context).finish();
  }

  /**
   * Finds the state-1 creep nearest to nearby by Manhattan distance, among those within one row
   * and one column of it, skipping the attack's main target and any creep already in the chain. A
   * null nearby returns null, so once one link is missing every later link is null too.
   */
  private Creep findNearestCreep(TowerState attack, Creep nearby) {
    if (nearby != null) {
      float minDistance = Integer.MAX_VALUE;
      Creep closest = null;
      for (int i = 0; i < gameState.towers.size(); i++) {
        currentCreep = gameState.towers.get(i);

        if (currentCreep.state == 1
          && currentCreep.id != attack.creep.id
          && (attack.creeps[0] == null || currentCreep.id != attack.creeps[0].id)
          && (attack.creeps[1] == null || currentCreep.id != attack.creeps[1].id)
          && (attack.creeps[2] == null || currentCreep.id != attack.creeps[2].id)
          && isCreepInRange(currentCreep, nearby, 1)) {
          float distance = Math.abs(currentCreep.posX - nearby.posX) + Math.abs(currentCreep.posY - nearby.posY);
          if (closest == null || distance < minDistance) {
            closest = currentCreep;
            minDistance = distance;
          }
        }
      }
      return closest;
    }
    return null;
  }

  private void showDialog(AlertDialog.Builder builder) {
    // Dialogs have to be shown on the main thread, so the builder is handed to a runnable posted
    // on the main looper.
    new Handler(Looper.getMainLooper()).post(new DialogShower(this, builder));
  }

  private void damageCreepsInCell(Cell cell, int amount) {
    if (cell != null) {
      // damageCreep never removes a creep from cell.creeps, so dealing damage while iterating
      // leaves the list unchanged.
      Iterator iterator = cell.creeps.iterator();
      while (iterator.hasNext()) {
        Creep creep = (Creep) iterator.next();
        if (creep != null) damageCreep(creep, amount);
      }
    }
  }

  /**
   * Only creeps in state 1 take damage. Health at 0 or less moves the creep to state 3 with an
   * empty bar; otherwise the bar is resized.
   */
  private void damageCreep(Creep creep, int amount) {
    if (creep.state == 1) {
      creep.health -= amount;
      if (creep.health <= 0) {
        changeCreepState(creep, 3);
        creep.barFill = 0.0f;
      } else {
        updateCreepHealthBar(creep);
      }
    }
  }

  /**
   * Finds the towers whose square reaches the creep's cell: a tower in ring r counts when its
   * splashRadius is at least r, so radius 1 covers ring 1 and radius 2 covers both rings. Without
   * force, existing links are reconciled first: removed towers are dropped, towers still in range
   * stay and leave the candidate map, and the rest are unlinked. The remaining candidates are
   * linked both ways, and towers not yet active join activeTowers.
   */
  private void refreshCreepTowers(Creep creep, boolean force) {
    HashMap candidates = new HashMap();

    if (creep.cell != null) {
      for (int r = 1; r <= 2; r++) {
        ArrayList ring = (ArrayList) creep.cell.rings.get(r);
        for (int i = 0; i < ring.size(); i++) {
          if (((Cell) ring.get(i)).tower != null && ((Cell) ring.get(i)).tower.splashRadius >= r) {
            candidates.put(((Cell) ring.get(i)).tower.id, ((Cell) ring.get(i)).tower);
          }
        }
      }
    }

    if (!force && creep.prevCell != null) {
      for (int j = 0; j < creep.towersInRange.size(); j++) {
        Tower tower = (Tower) creep.towersInRange.get(j);
        if (tower.subLevel >= 4) {
          // j-- keeps the index on the element that shifted into this slot; the same holds for the
          // removal below.
          creep.towersInRange.remove(tower);
          j--;
        } else if (candidates.get(tower.id) != null) {
          candidates.remove(tower.id);
        } else {
          removeTowerFromCreep(creep, tower);
          j--;
        }
      }
    }

    keyIterator = candidates.keySet().iterator();
    while (keyIterator.hasNext()) {
      Tower tower = (Tower) candidates.get(keyIterator.next());
      tower.projectiles.add(creep);
      creep.towersInRange.add(tower);
      // A tower enters activeTowers once, however many creeps it picks up.
      if (activeTowers.get(tower.id) == null) {
        activeTowers.put(tower.id, tower);
        onTowerActivated(tower);
      }
    }
  }

  /**
   * baseLevel 1 is a projectile. count 0 means it is in flight, hitTarget sets count to 1, and the
   * projectile lingers until count reaches radius before detaching, with type 4 following its
   * creep meanwhile. baseLevel 2 plays an animation on the creep's cell.
   */
  private void updateAttack(TowerState attack) {
    if (attack.baseLevel == 1) {
      if (attack.count == 0) moveAttack(attack);
      else if (attack.count >= attack.radius) detachAttack(attack);
      else {
        attack.count++;
        if (attack.type == 4 && attack.creep != null) {
          attack.range = attack.creep.posX;
          attack.speed = attack.creep.posY;
        }
      }
    } else if (attack.baseLevel == 2) {
      updateAttackAnimation(attack);
    }
  }

  /**
   * Writes -delta into slowOffset of every creep in the attack's cell; moveCreep resets slowOffset
   * to 0 whenever a creep steps its sprite frame.
   */
  private void slowCreeps(TowerState attack, float delta) {
    Iterator iterator = attack.tile.creeps.iterator();
    while (iterator.hasNext()) {
      Creep creep = (Creep) iterator.next();
      if (creep != null) {
        creep.slowOffset = -delta;
      }
    }
  }

  /**
   * Keeps each in-use attack listed only in the attacks of the cell it is over.
   */
  private void moveAttackToCell(TowerState attack, Cell cell) {
    attack.tile.attacks.remove(attack);
    attack.tile = cell;
    attack.tile.attacks.add(attack);
  }

  /**
   * Adds a point one cell beside the creep, across its heading. Creeps moving along rows
   * (direction 2 or 6) get a vertical shift and others a horizontal one; modes 0 and 2 shift by
   * -cellSize and mode 1 by +cellSize, so chain links alternate sides.
   */
  private void addAttackPoint(TowerState attack, Creep creep, int mode) {
    if (creep != null) {
      if (creep.direction == 6 || creep.direction == 2) {
        attack.points.add(new FloatPoint(creep.posX, creep.posY + ((mode == 0 || mode == 2) ? -cellSize : cellSize)));
      } else {
        attack.points.add(new FloatPoint(creep.posX + ((mode == 0 || mode == 2) ? -cellSize : cellSize), creep.posY));
      }
    }
  }

  /**
   * Picks one of three dialogs. A StorageException offers retry or abort; when backupAvailable is
   * set, the failure ends with an OK; any other failure asks whether to load the backup.
   */
  private void showLoadError(Exception e) {
    if (e instanceof StorageException) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
      builder.setMessage("Last game was saved on SD card but SD card is not available. Please check if it is present and not mounted to a PC.")
        .setCancelable(true).setPositiveButton("Retry", new ResumeClickListener(this)).setNegativeButton("Abort", new BackClickListener(this))
        .setOnCancelListener(new BackCancelListener(this));
      showDialog(builder);
    } else if (backupAvailable) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
      builder.setMessage("We're sorry. Backup savegame could not be loaded either. Please visit support.example to discuss issues, read FAQ or report a bug.")
        .setCancelable(true).setPositiveButton("OK", new CloseClickListener(this)).setOnCancelListener(new DismissCancelListener(this));
      showDialog(builder);
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
      builder.setMessage("We're sorry. Savegame could not be loaded. Should last backup be loaded instead?")
        .setCancelable(true).setPositiveButton("Yes", new QuitClickListener(this))
        .setNegativeButton("No, abort", new RetryClickListener(this)).setOnCancelListener(new PauseCancelListener(this));
      showDialog(builder);
    }
    e.printStackTrace();
  }

  /**
   * nextFloat lies in [0, 1), so a probability of 0.25 succeeds about a quarter of the time and a
   * probability of 1 always succeeds.
   */
  private boolean rollChance(float probability) {
    return this.random.nextFloat() <= probability;
  }

  /**
   * Chebyshev distance on grid indices: cells (3,5) and (4,7) differ by 1 row and 2 columns, so
   * they are within range 2 but not range 1.
   */
  private boolean isCreepInRange(Creep creep, Creep other, int range) {
    if (currentCreep.state == 1) {
      int dr = creep.cell.row - other.cell.row < 0 ? -(creep.cell.row - other.cell.row) : creep.cell.row - other.cell.row;
      int dc = creep.cell.col - other.cell.col < 0 ? -(creep.cell.col - other.cell.col) : creep.cell.col - other.cell.col;
      return dr <= range && dc <= range;
    }
    return false;
  }

  /**
   * The tower covers a square of side 2 * splashRadius + 1 around its cell, 5 by 5 for radius 2.
   */
  private boolean isTowerInRange(Tower tower, Cell cell) {
    int dr = tower.slot.row - cell.row < 0 ? -(tower.slot.row - cell.row) : tower.slot.row - cell.row;
    int dc = tower.slot.col - cell.col < 0 ? -(tower.slot.col - cell.col) : tower.slot.col - cell.col;
    return dr <= tower.splashRadius && dc <= tower.splashRadius;
  }

  private boolean towerCanTarget(Tower tower, Creep creep) {
    if (creep.state == 1) return isTowerInRange(tower, creep.cell);
    return false;
  }

  /**
   * State 0 puts the creep off-grid at its spawn, 1 steps it onto the grid, 2 charges lives as it
   * leaves, 3 pays its bounty when it is killed, and 4 is the next 20-frame stage before
   * updateFrame sets 5 for removal. Except for a failed entry to state 1, the state is then stored
   * and the sprites refreshed.
   */
  private void changeCreepState(Creep creep, int state) {
    if (state == 0) {
      creep.offGrid = true;
      PathPoint spawn = spawnPoints[creep.spawnIndex];
      // The path is cloned so the creep can consume it without changing the shared list in
      // gameState.spawnLists.
      creep.path = (ArrayList) gameState.spawnLists.get(creep.spawnIndex).clone();
      // The start position is pushed offset pixels outside the spawn cell on the given side, and
      // the first target is the first path cell.
      if (spawn.side == 0) {
        creep.posX = gameState.tiles[spawn.row][spawn.col].midX;
        creep.posY = gameState.tiles[spawn.row][spawn.col].centerY + spawn.offset;
        creep.targetY = ((Cell) creep.path.get(0)).centerY;
        creep.targetX = ((Cell) creep.path.get(0)).laneX;
        creep.cellRow = spawn.row;
        creep.cellCol = spawn.col;
      } else if (spawn.side == 2) {
        creep.posX = gameState.tiles[spawn.row][spawn.col].leftX - spawn.offset;
        creep.posY = gameState.tiles[spawn.row][spawn.col].centerY;
        creep.targetX = ((Cell) creep.path.get(0)).laneX;
        creep.targetY = ((Cell) creep.path.get(0)).centerY;
        creep.cellRow = spawn.row;
        creep.cellCol = spawn.col;
      } else if (spawn.side == 4) {
        creep.posX = gameState.tiles[spawn.row][spawn.col].midX;
        creep.posY = gameState.tiles[spawn.row][spawn.col].centerY - spawn.offset;
        creep.targetY = ((Cell) creep.path.get(0)).centerY;
        creep.targetX = ((Cell) creep.path.get(0)).laneX;
        creep.cellRow = spawn.row;
        creep.cellCol = spawn.col;
      } else if (spawn.side == 6) {
        creep.posX = gameState.tiles[spawn.row][spawn.col].right + spawn.offset;
        creep.posY = gameState.tiles[spawn.row][spawn.col].centerY;
        creep.targetX = ((Cell) creep.path.get(0)).laneX;
        creep.targetY = ((Cell) creep.path.get(0)).centerY;
        creep.cellRow = spawn.row;
        creep.cellCol = spawn.col;
      }
      creep.direction = spawn.side;
      creep.baseX = creep.posX;
      creep.baseY = creep.posY;
      refreshCreep(creep);
      creep.updatePosition();
    } else if (state == 1) {
      // Event 3 packs the id and the wave count together: id 7 in wave 12 gives 712.
      eventBroadcaster.notifyListeners(3, creep.id * 100 + gameState.kills, null);
      creep.offGrid = false;
      // If the first cell cannot be entered, the state is not stored. The creep stays in state 0,
      // and moveCreep retries the entry on later frames.
      if (!advanceCreepCell(creep)) {
        return;
      }
    } else if (state == 2) {
      creep.cellRow = exitPoints[creep.spawnIndex].row;
      creep.offGrid = true;
      // Lives lost on exit: 3 for types up to 7, 5 for types 56 and 57, and 1 otherwise. Once the
      // creep reaches its exit target, moveCreep returns it to state 0, so it comes round again
      // from its spawn.
      if (creep.type <= 7) {
        adjustLives(-3);
      } else if (creep.type != 56 && creep.type != 57) {
        adjustLives(-1);
      } else {
        adjustLives(-5);
      }
    } else if (state == 3) {
      creep.direction = 0;
      creep.frame = 0;
      creep.offGrid = true;
      creep.deathTicks = 0;
      // The bounty is added both to gameState.difficulty through addGold and to
      // gameState.waveNumber through addScore.
      addGold(creep.bounty);
      addScore(creep.bounty);
      session.floatingTexts.add(new FloatingText("+" + creep.bounty, creep.posX, creep.posY, session.goldTextPaint));
      soundManager.playCreepDeath(tickCount);
      eventBroadcaster.notifyListeners(9, creep.id, null);
    } else if (state == 4) {
      creep.offGrid = true;
      creep.deathTicks = 0;
    }
    creep.state = state;
    initCreep(creep);
  }

  /**
   * Unlinks both ways. A tower left with no creeps moves from activeTowers to idleTowers so it can
   * finish the cycle it is in.
   */
  private void removeTowerFromCreep(Creep creep, Tower tower) {
    tower.projectiles.remove(creep);
    if (tower.projectiles.size() <= 0) {
      activeTowers.remove(Integer.valueOf(tower.id));
      idleTowers.add(tower);
    }
    creep.towersInRange.remove(tower);
  }

  // Advances the attack's animation; frame 1 deals the damage
  private void updateAttackAnimation(TowerState attack) {
    // A stage lasts radius frames and advances only on a tickPending frame; after the last stage
    // the attack wraps to 0 and detaches. The checks below see the new stage, so stage 0 after a
    // detach still applies type 1's slow.
    attack.frameTick++;
    if (tickPending && attack.frameTick >= attack.radius) {
      attack.frameTick = 0;
      if (attack.stage < attack.maxLevel - 1) {
        attack.stage++;
        updateAttackSprite(attack);
      } else {
        attack.stage = 0;
        detachAttack(attack);
      }
      if (attack.stage == 1) {
        attackCreep(attack.creep, attack.level, attack, 1.0F);
      }
      // Type 1 sets slowOffset to two, four and then two cells across stages 0 to 2; type 3 does
      // so once, at stage 2.
      if (attack.type == 1) {
        if (attack.stage == 0) {
          slowCreeps(attack, cellSize * 2);
        } else if (attack.stage == 1) {
          slowCreeps(attack, cellSize * 4);
        } else if (attack.stage == 2) {
          slowCreeps(attack, cellSize * 2);
        }
      } else if (attack.type == 3 && attack.stage == 2) {
        slowCreeps(attack, cellSize * 2);
      }
      if (attack.type == 6 || attack.type == 7) {
        updateChainAttack(attack);
      }
      if (attack.type == 5) {
        updateWaveAttack(attack);
      }
    }
  }

  /**
   * baseLevel 1 starts a projectile at the tower's sprite offset with a per-frame step of bonus *
   * pathFraction * 0.2 * cellSize, so bonus 5 on a 1.0 row with 20-pixel cells moves 20 pixels a
   * frame. baseLevel 2 sits on the creep's cell; a creep with no cell leaves tile null, and
   * spawnAttack then skips activation.
   */
  private void launchAttack(TowerState attack, Creep creep) {
    if (attack.baseLevel == 1) {
      attack.tile = attack.level.slot;
      attack.gridX = attack.tile.row;
      attack.gridY = attack.tile.col;
      attack.facing = attack.level.facing;
      attack.spriteKey = TowerState.spriteKeyOf(attack);
      attack.step = attack.bonus * pathFractions[attack.gridX] * 0.2F * cellSize;
      attack.range = ((Integer) towerTable.dxMap.get(attack.spriteKey)).intValue() + attack.tile.laneX;
      attack.speed = ((Integer) towerTable.dyMap.get(attack.spriteKey)).intValue() + attack.tile.centerY;
      attack.height = cellSize * 5;
      if (attack.type == 12 || attack.type == 13) {
        attack.trailX = attack.range;
        attack.trailY = attack.speed;
      }
      attack.creep = creep;
      attack.targetX = creep.posX;
      attack.targetY = creep.posY;
    } else if (attack.baseLevel == 2) {
      attack.creep = creep;
      attack.tile = creep.cell;
      if (attack.tile == null) {
        return;
      }
      attack.gridX = attack.tile.row;
      attack.gridY = attack.tile.col;
      attack.stage = 0;
      attack.facing = 0;
      attack.spriteKey = TowerState.spriteKeyOf(attack);
      updateAttackSprite(attack);
    }
    // Type 4 starts a fresh trail at the launch point.
    if (attack.type == 4) {
      if (attack.points == null) {
        attack.points = new ArrayList(16);
      } else {
        attack.points.clear();
      }
      attack.trailX = attack.range;
      attack.trailY = attack.speed;
    }
    // Chain types begin with two points above the tower. Type 7 also picks up to three further
    // creeps, each the nearest to the previous link.
    if (attack.type == 6 || attack.type == 7) {
      if (attack.points == null) {
        attack.points = new ArrayList(7);
      } else {
        attack.points.clear();
      }
      attack.points.add(new FloatPoint(attack.level.slot.right, -cellSize));
      attack.points.add(new FloatPoint(attack.level.slot.laneX, attack.level.slot.centerY - 2.5F * towerRange));
      if (attack.type == 7) {
        if (attack.creeps == null) {
          attack.creeps = new Creep[3];
        }
        attack.creeps[0] = findNearestCreep(attack, attack.creep);
        attack.creeps[1] = findNearestCreep(attack, attack.creeps[0]);
        attack.creeps[2] = findNearestCreep(attack, attack.creeps[1]);
      }
    }
  }

  /**
   * Only attacks in use (column 1) advance; spare TowerState objects stay in buffs for spawnAttack
   * to reuse.
   */
  private void updateTowerAttacks(Tower tower) {
    for (int i = 0; i < tower.buffs.size(); i++) {
      currentAttack = (TowerState) tower.buffs.get(i);
      if (currentAttack != null && currentAttack.column == 1) {
        updateAttack(currentAttack);
      }
    }
  }

  /**
   * Always restarts cooldownTimer. State 4 takes the tower out of both sets, so updateFrame stops
   * stepping it.
   */
  private void setTowerState(Tower tower, int state) {
    tower.cooldownTimer = 0;
    tower.subLevel = state;
    if (state == 4) {
      idleTowers.remove(tower);
      activeTowers.remove(tower.id);
    }
  }

  // Picks one of eight facings from the offset between tower and creep
  private void aimTower(Tower tower, Creep creep) {
    dx = creep.posX - tower.slot.laneX;
    dy = creep.posY - tower.slot.centerY;
    // Screen y grows downward, so facing 0 means the creep is above the tower, 2 to its right, 4
    // below and 6 to its left; odd values are diagonals.
    if (dy == 0.0F) {
      if (dx < 0.0F) {
        tower.facing = 6;
      } else {
        tower.facing = 2;
      }
    } else if (dx == 0.0F) {
      if (dy < 0.0F) {
        tower.facing = 0;
      } else {
        tower.facing = 4;
      }
    } else {
      // ratio compares the horizontal offset to the vertical one. Below 0.5 counts as straight up
      // or down, above 2 as straight left or right, and anything between as a diagonal. Example:
      // dx 30 and dy -10 give 3 and facing 2; dx 10 and dy -10 give 1 and facing 1.
      ratio = Math.abs(dx / dy);
      if (dx < 0.0F && dy < 0.0F) {
        if (ratio < 0.5F) {
          tower.facing = 0;
        } else if (ratio > 2.0F) {
          tower.facing = 6;
        } else {
          tower.facing = 7;
        }
      } else if (dx > 0.0F && dy < 0.0F) {
        if (ratio < 0.5F) {
          tower.facing = 0;
        } else if (ratio > 2.0F) {
          tower.facing = 2;
        } else {
          tower.facing = 1;
        }
      } else if (dx > 0.0F && dy > 0.0F) {
        if (ratio < 0.5F) {
          tower.facing = 4;
        } else if (ratio > 2.0F) {
          tower.facing = 2;
        } else {
          tower.facing = 3;
        }
      } else if (ratio < 0.5F) {
        tower.facing = 4;
      } else if (ratio > 2.0F) {
        tower.facing = 6;
      } else {
        tower.facing = 5;
      }
    }
  }

  /**
   * The dragon's current health is dealt as damage to its cell and to the cells of ring 1, up to
   * eight, fewer at edges. Those cells get pendingAttack 0, which cleanupWaveData later sets back
   * to -1. moveSpeed 0 starts the strike-round count that updateDragon advances.
   */
  private void strikeWithDragon(Creep2 dragon) {
    dragon.moveSpeed = 0;
    damageCreepsInCell(dragon.position, dragon.health);
    dragon.position.pendingAttack = 0;
    for (Cell cell : (ArrayList<Cell>) dragon.position.rings.get(1)) {
      damageCreepsInCell(cell, dragon.health);
      cell.pendingAttack = 0;
    }
  }

  /**
   * Only a better result counts: the current gameState.score must exceed the stored value for this
   * trophy on this level. Points are the trophy's value times score, so a 10-point trophy at score
   * 3 adds 30. A stored 0 shows the new-trophy text; otherwise the improved text is shown.
   */
  private void awardTrophy(String trophy) {
    int difficulty = gameState.score;
    if (difficulty > trophyManager.getCount(trophy, gameState.lives)) {
      int points = TrophyStore.getTrophyPoints(trophy) * difficulty;
      if (trophyManager.getCount(trophy, gameState.lives) == 0) {
        showMessageAt("New Trophy won: " + TrophyStore.getDisplayName(trophy) + " (+" + points + ")", 1);
      } else {
        showMessageAt("Trophy improved: " + TrophyStore.getDisplayName(trophy) + " (+" + points + ")", 1);
      }
      trophyManager.recordCount(this.context, trophy, gameState.lives, difficulty);
      gameState.trophyPoints = points + gameState.trophyPoints;
    }
  }

  /**
   * Writes creepState by precedence: 2 is always written, 1 is refused over 2, and 0 is refused
   * over 2 or on a cell holding a tower. Returns whether a write happened.
   */
  private boolean trySetCellState(Cell cell, int state) {
    boolean changed;
    if (state == 2) {
      cell.creepState = state;
      changed = true;
    } else if (state == 1) {
      if (cell.creepState == 2) {
        changed = false;
      } else {
        cell.creepState = state;
        changed = true;
      }
    } else if (state == 0) {
      if (cell.creepState == 2) {
        changed = false;
      } else if (cell.tower != null) {
        changed = false;
      } else {
        cell.creepState = state;
        changed = true;
      }
    } else {
      changed = false;
    }
    return changed;
  }

  /**
   * Bar fill is (barWidth - 2) * health / maxHealth, truncated. Width 30 with 40 of 100 health
   * fills 11 and picks yellow, since 0.4 lies in [0.33, 0.66).
   */
  private void updateCreepHealthBar(Creep creep) {
    float fraction = (float) creep.health / creep.maxHealth;
    creep.barFill = (int) ((creep.barWidth - 2.0F) * fraction);
    if (fraction < 0.33F) {
      creep.barPaint = session.redTextPaint;
    } else if (fraction < 0.66F) {
      creep.barPaint = session.yellowPaint;
    } else {
      creep.barPaint = session.greenPaint;
    }
  }

  /**
   * Stage 1 adds a point above the tower and one beside the main target. For type 7, stages 2 to 4
   * add points at the three chain creeps and hit them through attackCreep with factors 0.7, 0.5
   * and 0.3; any factor other than 1 suppresses splash there.
   */
  private void updateChainAttack(TowerState attack) {
    if (attack.stage == 1) {
      attack.points.add(new FloatPoint(attack.level.slot.right, attack.level.slot.centerY - towerRange * 3));
      addAttackPoint(attack, attack.creep, 0);
    } else if (attack.type == 7) {
      if (attack.stage == 2) {
        addAttackPoint(attack, attack.creeps[0], 1);
        if (attack.creeps[0] != null) {
          attackCreep(attack.creeps[0], attack.level, attack, 0.7F);
        }
      } else if (attack.stage == 3) {
        addAttackPoint(attack, attack.creeps[1], 2);
        if (attack.creeps[1] != null) {
          attackCreep(attack.creeps[1], attack.level, attack, 0.5F);
        }
      } else if (attack.stage == 4) {
        addAttackPoint(attack, attack.creeps[2], 1);
        if (attack.creeps[2] != null) {
          attackCreep(attack.creeps[2], attack.level, attack, 0.3F);
        }
      }
    }
  }

  /**
   * Types 10 and 11 hit the target directly, with no TowerState, and play the melee sound; every
   * other type launches an attack object.
   */
  private void towerAttack(Tower tower) {
    if (tower.type != 10 && tower.type != 11) {
      spawnAttack(tower, tower.target);
    } else {
      attackCreep(tower.target, tower, null, 1.0F);
      soundManager.playMeleeAttack(tickCount);
    }
  }

  /**
   * Reuses the first spare TowerState (column 0) or adds a new one. A tower holds at most four,
   * since creation stops once buffs has more than three. The attack is activated only if
   * launchAttack gave it a cell.
   */
  private void spawnAttack(Tower tower, Creep creep) {
    if (creep != null) {
      attackCandidate = null;
      for (int i = 0; i < tower.buffs.size(); i++) {
        scannedAttack = (TowerState) tower.buffs.get(i);
        if (scannedAttack.column == 0) {
          attackCandidate = scannedAttack;
          break;
        }
      }
      if (attackCandidate == null) {
        if (tower.buffs.size() > 3) {
          return;
        }
        attackCandidate = new TowerState(tower);
        attackCandidate.column = 0;
        tower.buffs.add(attackCandidate);
      }
      launchAttack(attackCandidate, creep);
      if (attackCandidate.tile != null) {
        activateAttack(attackCandidate);
      }
    }
  }

  /**
   * Writes pathState by precedence, 4 over 2 over 3 over 1, refusing a state when the cell holds
   * one ranked above it. 0 is also refused while the cell has a tower or creeps, but it may
   * replace 2 or 1.
   */
  private boolean trySetPathState(Cell cell, int state) {
    boolean changed;
    if (state == 4) {
      cell.pathState = state;
      changed = true;
    } else if (state == 2) {
      if (cell.pathState == 4) {
        changed = false;
      } else {
        cell.pathState = state;
        changed = true;
      }
    } else if (state == 3) {
      if (cell.pathState == 4) {
        changed = false;
      } else if (cell.pathState == 2) {
        changed = false;
      } else {
        cell.pathState = state;
        changed = true;
      }
    } else if (state == 1) {
      if (cell.pathState == 4) {
        changed = false;
      } else if (cell.pathState == 2) {
        changed = false;
      } else if (cell.pathState == 3) {
        changed = false;
      } else {
        cell.pathState = state;
        changed = true;
      }
    } else if (state == 0) {
      if (cell.pathState == 4) {
        changed = false;
      } else if (cell.pathState == 3) {
        changed = false;
      } else if (cell.tower != null) {
        changed = false;
      } else if (cell.creeps != null && cell.creeps.size() > 0) {
        changed = false;
      } else {
        cell.pathState = state;
        changed = true;
      }
    } else {
      changed = false;
    }
    return changed;
  }

  // Collects the cells lying exactly at the given distance around a cell
  private void collectRing(Cell cell, int radius) {
    // Keeps cells whose row or column offset equals radius, skipping the centre and cells outside
    // the grid. An interior cell gets 8 for radius 1 and 16 for radius 2; a corner cell gets 3 and
    // 5.
    ArrayList ring = new ArrayList(radius * 8);
    for (int dRow = radius * -1; dRow <= radius; dRow++) {
      int row = cell.row + dRow;
      if (row >= 0 && row < gridRows) {
        for (int dCol = radius * -1; dCol <= radius; dCol++) {
          int col = cell.col + dCol;
          if (col >= 0 && col < gridCols && (dRow != 0 || dCol != 0) && (Math.abs(dRow) == radius || Math.abs(dCol) == radius)) {
            ring.add(gameState.tiles[row][col]);
          }
        }
      }
    }
    cell.rings.put(radius, ring);
  }

  /**
   * Called only while the creep is frozen; it stays frozen until both freezeTicks and shockTicks
   * have run out.
   */
  private void updateFreeze(Creep creep) {
    if (creep.freezeTicks > 0) {
      creep.freezeTicks--;
    }
    if (creep.shockTicks > 0) {
      creep.shockTicks--;
    }
    if (creep.freezeTicks == 0 && creep.shockTicks == 0) {
      creep.frozen = false;
    }
  }

  private void updateWaveAttack(TowerState attack) {}

  /**
   * Looks only at the creeps linked to the tower, held in its projectiles list. State-1 creeps
   * that left its square are unlinked along the way, and the Manhattan-nearest remaining one
   * becomes the target, or null if none is left. Creeps in other states stay listed.
   */
  private void retargetTower(Tower tower) {
    float minDistance = Integer.MAX_VALUE;
    Creep closest = null;
    for (int i = 0; i < tower.projectiles.size(); i++) {
      currentCreep = (Creep) tower.projectiles.get(i);
      if (currentCreep.state == 1) {
        if (!towerCanTarget(tower, currentCreep)) {
          tower.projectiles.remove(currentCreep);
          currentCreep.towersInRange.remove(tower);
          i--;
        } else {
          float distance = Math.abs(currentCreep.posX - tower.slot.laneX) + Math.abs(currentCreep.posY - tower.slot.centerY);
          if (closest == null || distance < minDistance) {
            closest = currentCreep;
            minDistance = distance;
          }
        }
      }
    }
    tower.target = closest;
    if (tower.target != null) {
      aimTower(tower, closest);
    }
  }

  /**
   * Each effect counts down, and in the frame one expires effectiveSpeed is recomputed from the
   * others. With none left, effectsActive is cleared and moveCreep falls back to the base speed.
   */
  private void updateEffects(Creep creep) {
    if (creep.burnTicks > 0) {
      creep.burnTicks--;
      if (creep.burnTicks == 0) {
        updateEffectiveSpeed(creep);
      }
    }
    if (creep.slowTicks > 0) {
      creep.slowTicks--;
      if (creep.slowTicks == 0) {
        updateEffectiveSpeed(creep);
      }
    }
    if (creep.poisonTicks > 0) {
      creep.poisonTicks--;
      if (creep.poisonTicks == 0) {
        updateEffectiveSpeed(creep);
      }
    }
    if (creep.burnTicks == 0 && creep.slowTicks == 0 && creep.poisonTicks == 0) {
      creep.effectsActive = false;
    }
  }

  /**
   * Homing projectile: it tracks a creep below state 3 and otherwise flies to the last known
   * point. It hits when the straight-line distance is below one step. Otherwise the step is split
   * by each axis's share of the Manhattan distance, so deltaX 30, deltaY -10 and step 8 give 6
   * pixels along x and 2 along y.
   */
  private void moveAttack(TowerState attack) {
    if (attack.creep != null && attack.creep.state < 3) {
      attack.targetX = attack.creep.posX;
      attack.targetY = attack.creep.posY;
    } else if (attack.creep == null) {
      Log.e(TAG, "Attack creep null");
    }
    // range and speed hold the projectile's current x and y.
    float deltaX = attack.targetX - attack.range;
    float deltaY = attack.targetY - attack.speed;
    float absX = Math.abs(deltaX);
    float absY = Math.abs(deltaY);
    if (Math.hypot(absX, absY) < attack.step) {
      hitTarget(attack);
    } else {
      float total = absX + absY;
      float shareX = absX / total;
      float shareY = absY / total;
      float stepX = shareX * attack.step;
      float stepY = shareY * attack.step;
      // Type 4 keeps its last five positions as a trail, with trailX and trailY at the oldest.
      if (attack.type == 4) {
        attack.points.add(new FloatPoint(attack.range, attack.speed));
        if (attack.points.size() > 5) {
          attack.points.remove(0);
          attack.trailX = ((FloatPoint) attack.points.get(0)).x;
          attack.trailY = ((FloatPoint) attack.points.get(0)).y;
        }
      }
      float trailOffsetX;
      float trailOffsetY;
      // Types 12 and 13 place a trail point behind the head, three cells back along x and 2.5
      // cells along y, scaled by the same shares.
      if (attack.type != 12 && attack.type != 13) {
        trailOffsetX = 0.0F;
        trailOffsetY = 0.0F;
      } else {
        trailOffsetX = cellSize * 3 * shareX;
        trailOffsetY = shareY * (cellSize * 2.5F);
      }
      // Crossing a cell edge moves the attack to the next cell so the cells' attack lists stay
      // accurate, and reaching the grid border detaches it. Passing the target on an axis counts
      // as a hit.
      if (deltaX < 0.0F) {
        if (attack.range - stepX < attack.tile.leftX) {
          if (attack.tile.col == 0) {
            onAttackOutOfBounds(attack);
            return;
          }
          moveAttackToCell(attack, gameState.tiles[attack.tile.row][attack.tile.col - 1]);
        }
        attack.range -= stepX;
        if (attack.type == 12 || attack.type == 13) {
          attack.trailX = attack.range + trailOffsetX;
        }
        if (attack.range < attack.targetX) {
          hitTarget(attack);
        }
      } else if (deltaX > 0.0F) {
        if (attack.range + stepX > attack.tile.right) {
          if (attack.tile.col == maxCol) {
            onAttackOutOfBounds(attack);
            return;
          }
          moveAttackToCell(attack, gameState.tiles[attack.tile.row][attack.tile.col + 1]);
        }
        attack.range += stepX;
        if (attack.type == 12 || attack.type == 13) {
          attack.trailX = attack.range - trailOffsetX;
        }
        if (attack.range > attack.targetX) {
          hitTarget(attack);
        }
      }
      if (deltaY < 0.0F) {
        if (attack.speed - stepY < attack.tile.topY) {
          if (attack.tile.row == 0) {
            onAttackOutOfBounds(attack);
            return;
          }
          moveAttackToCell(attack, gameState.tiles[attack.tile.row - 1][attack.tile.col]);
        }
        attack.speed -= stepY;
        if (attack.type == 12 || attack.type == 13) {
          attack.trailY = trailOffsetY + attack.speed;
        }
        if (attack.speed < attack.targetY) {
          hitTarget(attack);
        }
      } else if (deltaY > 0.0F) {
        if (attack.speed + stepY > attack.tile.bottomY) {
          if (attack.tile.row == maxRow) {
            onAttackOutOfBounds(attack);
            return;
          }
          moveAttackToCell(attack, gameState.tiles[attack.tile.row + 1][attack.tile.col]);
        }
        attack.speed += stepY;
        if (attack.type == 12 || attack.type == 13) {
          attack.trailY = attack.speed - trailOffsetY;
        }
        if (attack.speed > attack.targetY) {
          hitTarget(attack);
        }
      }
    }
  }

  /**
   * True when none of the tower's attacks is in use, including when it has none.
   */
  private boolean isTowerIdle(Tower tower) {
    if (tower.buffs != null && tower.buffs.size() != 0) {
      for (int i = 0; i < tower.buffs.size(); i++) {
        if (((TowerState) tower.buffs.get(i)).column == 1) {
          return false;
        }
      }
      return true;
    }
    return true;
  }

  // Moves a creep by its current speed, in at most two segments per tick
  private void moveCreep(Creep creep) {
    // A frozen creep does not move and does not count down immuneTicks, so immunity only runs out
    // while the creep walks.
    if (!creep.frozen) {
      if (creep.immuneTicks > 0) {
        creep.immuneTicks--;
      }
      if (creep.effectsActive) {
        updateEffects(creep);
      }
      speedBudget = creep.effectsActive ? creep.effectiveSpeed : creep.speed;
      remainingMove = speedBudget;
      stepIndex = 0;
      // Two passes let a creep that reaches a target or a cell edge spend the leftover movement in
      // the new direction in the same frame: speed 5 with 3 pixels to the centre moves 3, turns,
      // then moves 2. Any remainder after the second pass is dropped.
      while (stepIndex < 2) {
        if (remainingMove > 0.0F) {
          // State 0 moves straight toward the grid until it passes entryX or entryY, then tries to
          // enter.
          if (creep.state == 0) {
            if (creep.direction == 0) {
              creep.posY -= remainingMove;
              remainingMove = 0.0F;
              if (creep.posY <= creep.entryY) {
                changeCreepState(creep, 1);
              }
            } else if (creep.direction == 2) {
              creep.posX += remainingMove;
              remainingMove = 0.0F;
              if (creep.posX >= creep.entryX) {
                changeCreepState(creep, 1);
              }
            } else if (creep.direction == 4) {
              creep.posY += remainingMove;
              remainingMove = 0.0F;
              if (creep.posY >= creep.entryY) {
                changeCreepState(creep, 1);
              }
            } else if (creep.direction == 6) {
              creep.posX -= remainingMove;
              remainingMove = 0.0F;
              if (creep.posX <= creep.entryX) {
                changeCreepState(creep, 1);
              }
            }
          } else if (creep.state == 1) {
            // On the grid a creep heads for the cell centre when its target equals that centre,
            // and for the cell edge otherwise. Vertical moves also shift x by upSlope or downSlope
            // for each pixel of y.
            if (creep.direction == 0) {
              if (creep.targetY == creep.cell.centerY) {
                if (creep.posY - creep.targetY > remainingMove) {
                  creep.posY -= remainingMove;
                  creep.posX += creep.cell.upSlope * remainingMove;
                  remainingMove = 0.0F;
                } else {
                  segmentMove = creep.posY - creep.targetY;
                  remainingMove -= segmentMove;
                  creep.posY = creep.targetY;
                  creep.posX += creep.cell.upSlope * segmentMove;
                  onTargetPointReached(creep);
                }
              } else if (creep.posY - creep.cell.topY > remainingMove) {
                creep.posY -= remainingMove;
                creep.posX += creep.cell.upSlope * remainingMove;
                remainingMove = 0.0F;
              } else {
                segmentMove = creep.posY - creep.cell.topY;
                remainingMove -= segmentMove;
                creep.posY = creep.cell.topY;
                creep.posX += creep.cell.upSlope * segmentMove;
                advanceCreepCell(creep);
              }
            } else if (creep.direction == 2) {
              if (creep.targetX == creep.cell.laneX) {
                if (creep.targetX - creep.posX > remainingMove) {
                  creep.posX += remainingMove;
                  remainingMove = 0.0F;
                } else {
                  remainingMove -= creep.targetX - creep.posX;
                  creep.posX = creep.targetX;
                  onTargetPointReached(creep);
                }
              } else if (creep.cell.right - creep.posX > remainingMove) {
                creep.posX += remainingMove;
                remainingMove = 0.0F;
              } else {
                remainingMove -= creep.cell.right - creep.posX;
                creep.posX = creep.cell.right;
                advanceCreepCell(creep);
              }
            } else if (creep.direction == 4) {
              if (creep.targetY == creep.cell.centerY) {
                if (creep.targetY - creep.posY > remainingMove) {
                  creep.posY += remainingMove;
                  creep.posX -= creep.cell.downSlope * remainingMove;
                  remainingMove = 0.0F;
                } else {
                  segmentMove = creep.targetY - creep.posY;
                  remainingMove -= segmentMove;
                  creep.posY = creep.targetY;
                  creep.posX -= creep.cell.downSlope * segmentMove;
                  onTargetPointReached(creep);
                }
              } else if (creep.cell.bottomY - creep.posY > remainingMove) {
                creep.posY += remainingMove;
                creep.posX -= creep.cell.downSlope * remainingMove;
                remainingMove = 0.0F;
              } else {
                segmentMove = creep.cell.bottomY - creep.posY;
                remainingMove -= segmentMove;
                creep.posY = creep.cell.bottomY;
                creep.posX -= creep.cell.downSlope * segmentMove;
                advanceCreepCell(creep);
              }
            } else if (creep.direction == 6) {
              if (creep.targetX == creep.cell.laneX) {
                if (creep.posX - creep.targetX > remainingMove) {
                  creep.posX -= remainingMove;
                  remainingMove = 0.0F;
                } else {
                  remainingMove -= creep.posX - creep.targetX;
                  creep.posX = creep.targetX;
                  onTargetPointReached(creep);
                }
              } else if (creep.posX - creep.cell.leftX > remainingMove) {
                creep.posX -= remainingMove;
                remainingMove = 0.0F;
              } else {
                remainingMove -= creep.posX - creep.cell.leftX;
                creep.posX = creep.cell.leftX;
                advanceCreepCell(creep);
              }
            }
          } else if (creep.state == 2) {
            // State 2 walks straight to the exit target and then returns to state 0.
            if (creep.direction == 0) {
              creep.posY -= remainingMove;
              remainingMove = 0.0F;
              if (creep.posY <= creep.targetY) {
                changeCreepState(creep, 0);
              }
            } else if (creep.direction == 2) {
              creep.posX += remainingMove;
              remainingMove = 0.0F;
              if (creep.posX >= creep.targetX) {
                changeCreepState(creep, 0);
              }
            } else if (creep.direction == 4) {
              creep.posY += remainingMove;
              remainingMove = 0.0F;
              if (creep.posY >= creep.targetY) {
                changeCreepState(creep, 0);
              }
            } else if (creep.direction == 6) {
              creep.posX -= remainingMove;
              remainingMove = 0.0F;
              if (creep.posX <= creep.targetX) {
                changeCreepState(creep, 0);
              }
            }
          }
        }
        stepIndex++;
      }
      // The walk frame cycles 0 to 3, stepping on a tickSnapshot frame once spriteFrames frames
      // have passed; each step re-anchors baseX and baseY and clears slowOffset.
      creep.frameTick++;
      if (tickSnapshot && creep.frameTick >= creep.spriteFrames) {
        creep.frameTick = 0;
        if (creep.frame < 3) {
          creep.frame++;
        } else {
          creep.frame = 0;
        }
        creep.baseX = creep.posX;
        creep.baseY = creep.posY;
        creep.slowOffset = 0.0F;
      }
      creep.updatePosition();
      return;
    }
    updateFreeze(creep);
  }

  /**
   * count 1 starts the linger that updateAttack counts up to radius.
   */
  private void hitTarget(TowerState attack) {
    attackCreep(attack.creep, attack.level, attack, 1.0F);
    attack.count = 1;
  }

  private void onTowerActivated(Tower tower) {}

  private void onAttackOutOfBounds(TowerState attack) {
    detachAttack(attack);
  }

  private void onTowerRemoved(Tower tower) {}

  /**
   * Under pathLocked nothing happens. If the next path cell has a nonzero creepState, the creep
   * turns back toward its own cell centre and may schedule a path check. Otherwise it moves into
   * the next cell, registers there, raises that cell's pathState to at least 1, and takes a hit
   * from the cell's waterAttack if there is one.
   */
  private boolean advanceCreepCell(Creep creep) {
    boolean advanced;
    if (creep.pathLocked) {
      Log.d(TAG, "creepReachedNextGameCell aborted due to pathUpdate lock. Id = " + creep.id);
      advanced = false;
    } else if (creep.state == 1 && creep.path.size() > 0 && ((Cell) creep.path.get(0)).creepState != 0) {
      if (pathCheckIdle) {
        schedulePathCheck(creep);
      }
      // The next cell is blocked: turn around
      if (creep.direction == 0) {
        creep.direction = 4;
      } else if (creep.direction == 2) {
        creep.direction = 6;
      } else if (creep.direction == 4) {
        creep.direction = 0;
      } else if (creep.direction == 6) {
        creep.direction = 2;
      }
      creep.targetX = creep.cell.laneX;
      creep.targetY = creep.cell.centerY;
      advanced = false;
    } else {
      leaveCell(creep);
      creep.prevCell = creep.cell;
      // An empty path means the creep has walked off its last cell, so it switches to state 2.
      if (creep.path.isEmpty()) {
        creep.cell = null;
        changeCreepState(creep, 2);
      } else {
        creep.cell = (Cell) creep.path.get(0);
        creep.cellRow = creep.cell.row;
        creep.cellCol = creep.cell.col;
        creep.path.remove(0);
        creep.cell.creeps.add(creep);
        if (creep.cell.pathState < 1) {
          creep.cell.pathState = 1;
        }
        // Speed and sprite sizes both depend on cellRow, so only a vertical move needs
        // refreshCreep.
        if (creep.direction == 0 || creep.direction == 4) {
          refreshCreep(creep);
        }
        if (creep.cell.waterAttack != null) {
          enterWaterCell(creep);
        }
      }
      creep.cellChanged = true;
      // A non-force refresh reconciles the creep's towers with those that reach its new cell.
      refreshCreepTowers(creep, false);
      advanced = true;
    }
    return advanced;
  }

  /**
   * Only pathState 1 drops back to 0 when the last creep leaves; higher states stay.
   */
  private void leaveCell(Creep creep) {
    if (creep.cell != null) {
      creep.cell.creeps.remove(creep);
      if (creep.cell.creeps.isEmpty() && creep.cell.pathState == 1) {
        creep.cell.pathState = 0;
      }
    }
  }

  /**
   * Type 0 is anchored to the creep, types 5, 6 and 7 keep their coordinates, and every other type
   * is anchored to its cell, each offset by the towerTable entries for its sprite key.
   */
  private void updateAttackSprite(TowerState attack) {
    attack.spriteKey = TowerState.spriteKeyOf(attack);
    attack.keyB = TowerState.altKeyOfUnit(attack);
    if (attack.flying) {
      attack.trailKey = TowerState.fullKeyOf(attack);
      attack.effectKey2 = TowerState.shortKeyOf(attack);
    }
    if (attack.type == 0) {
      attack.range = ((Integer) towerTable.dxMap.get(attack.spriteKey)).intValue() + attack.creep.posX;
      attack.speed = ((Integer) towerTable.dyMap.get(attack.spriteKey)).intValue() + attack.creep.posY;
      if (attack.flying) {
        attack.trailX = ((Integer) towerTable.dxMap.get(attack.trailKey)).intValue() + attack.creep.posX;
        attack.trailY = attack.creep.posY + ((Integer) towerTable.dyMap.get(attack.trailKey)).intValue();
      }
    } else if (attack.type != 6 && attack.type != 7 && attack.type != 5) {
      attack.range = ((Integer) towerTable.dxMap.get(attack.spriteKey)).intValue() + attack.tile.laneX;
      attack.speed = ((Integer) towerTable.dyMap.get(attack.spriteKey)).intValue() + attack.tile.centerY;
      if (attack.flying) {
        attack.trailX = ((Integer) towerTable.dxMap.get(attack.trailKey)).intValue() + attack.tile.laneX;
        attack.trailY = attack.tile.centerY + ((Integer) towerTable.dyMap.get(attack.trailKey)).intValue();
      }
    }
  }

  /**
   * Vertical arrivals snap x to the target. A path head equal to the current cell is simply
   * consumed. If the next cell is blocked, a path check may be requested; if instead the current
   * cell is blocked and a previous cell exists, the current cell is pushed back onto the path and
   * the creep heads for the previous cell. The new direction follows the row or column comparison
   * and refreshes the sprite only when it changes. With an empty path, a creep on its exit cell
   * aims offset pixels past the exit edge, and a creep with no cell respawns.
   */
  private void onTargetPointReached(Creep creep) {
    if (creep.direction == 0 || creep.direction == 4) {
      creep.posX = creep.targetX;
    }
    if (creep.pathLocked) {
      Log.d(TAG, "creepReachedNextTargetPoint aborted due to pathUpdate lock. Id = " + creep.id);
    } else if (!creep.path.isEmpty()) {
      nextCell = (Cell) creep.path.get(0);
      if (nextCell.equals(creep.cell)) {
        creep.path.remove(0);
      } else {
        if (nextCell.creepState != 0) {
          if (pathCheckIdle) {
            schedulePathCheck(creep);
          }
        } else if (creep.cell.creepState != 0 && creep.prevCell != null) {
          if (!creep.pathLocked) {
            creep.path.add(0, creep.cell);
          }
          nextCell = creep.prevCell;
        }
        if (creep.cell.row < nextCell.row) {
          if (creep.direction != 4) {
            creep.direction = 4;
            refreshCreepView(creep);
          } else {
            creep.direction = 4;
          }
          creep.targetY = nextCell.centerY;
          creep.targetX = nextCell.laneX;
        } else if (creep.cell.row > nextCell.row) {
          if (creep.direction != 0) {
            creep.direction = 0;
            refreshCreepView(creep);
          } else {
            creep.direction = 0;
          }
          creep.targetY = nextCell.centerY;
          creep.targetX = nextCell.laneX;
        } else if (creep.cell.col < nextCell.col) {
          if (creep.direction != 2) {
            creep.direction = 2;
            refreshCreepView(creep);
          } else {
            creep.direction = 2;
          }
          creep.targetX = nextCell.laneX;
          creep.targetY = nextCell.centerY;
        } else if (creep.cell.col > nextCell.col) {
          if (creep.direction != 6) {
            creep.direction = 6;
            refreshCreepView(creep);
          } else {
            creep.direction = 6;
          }
          creep.targetX = nextCell.laneX;
          creep.targetY = nextCell.centerY;
        }
      }
    } else if (creep.cell != null) {
      if (creep.cell.row == exitPoints[creep.spawnIndex].row && creep.cell.col == exitPoints[creep.spawnIndex].col) {
        if (exitPoints[creep.spawnIndex].side == 0) {
          creep.targetY = creep.cell.topY - exitPoints[creep.spawnIndex].offset;
          creep.targetX = creep.cell.edgeX;
          creep.direction = 0;
        } else if (exitPoints[creep.spawnIndex].side == 2) {
          creep.targetX = creep.cell.right + exitPoints[creep.spawnIndex].offset;
          creep.direction = 2;
        } else if (exitPoints[creep.spawnIndex].side == 4) {
          creep.targetY = creep.cell.bottomY + exitPoints[creep.spawnIndex].offset;
          creep.targetX = creep.cell.midX;
          creep.direction = 4;
        } else if (exitPoints[creep.spawnIndex].side == 6) {
          creep.targetX = creep.cell.leftX - exitPoints[creep.spawnIndex].offset;
          creep.direction = 6;
        }
      }
    } else {
      changeCreepState(creep, 0);
    }
  }

  /**
   * Marks the attack as in use, lists it in its cell and marks the tower busy. For a type-5 tower
   * the attack also becomes the cell's waterAttack, which hits creeps entering the cell through
   * enterWaterCell.
   */
  private void activateAttack(TowerState attack) {
    attack.column = 1;
    attack.tile.attacks.add(attack);
    attack.level.active = false;
    if (attack.level.type == 5) {
      attack.tile.waterAttack = attack;
    }
    if (attack.level.type != 14 && attack.level.type != 8) {
      if (attack.level.type != 12 && attack.level.type != 13) {
        soundManager.playAttackSound(tickCount, attack.level.type);
      } else {
        soundManager.playRangeAttack(tickCount);
      }
    } else {
      soundManager.playWizardAttack(tickCount, attack.level.type);
    }
  }

  private void refreshCreep(Creep creep) {
    updateCreepSpeed(creep);
    initCreep(creep);
  }

  /**
   * Reverses activateAttack. waterAttack is cleared only if it still points at this attack.
   */
  private void detachAttack(TowerState attack) {
    if (attack.level.type == 5 && attack.tile.waterAttack != null && attack.equals(attack.tile.waterAttack)) {
      attack.tile.waterAttack = null;
    }
    attack.tile.attacks.remove(attack);
    attack.column = 0;
    attack.level.active = isTowerIdle(attack.level);
    attack.count = 0;
  }

  /**
   * Adds to gameState.waveNumber, which grantXp passes to XpUpgrades.sum.
   */
  private void addScore(int delta) {
    this.gameState.waveNumber += delta;
  }

  private void refreshCreepView(Creep creep) {
    this.initCreep(creep);
  }

  /**
   * Changes gameState.gold and clears musicOn on any loss. Game over fires only on the step from
   * above 0 to 0 or less, and only when MemoryLogger.logCount is 0. Gold 2 with delta -3 gives -1
   * and ends the game; later losses start from 0 or less and cannot trigger it again.
   */
  private void adjustLives(int delta) {
    if (delta < 0) {
      gameState.musicOn = false;
    }
    gameState.gold += delta;
    if (gameState.gold <= 0 && gameState.gold - delta > 0 && MemoryLogger.logCount == 0) {
      endState = 1;
      xpScreenView.computeXp();
      soundManager.playGameOver();
      setGameState(3);
    }
  }

  /**
   * Base speed is baseHp * pathFraction of the creep's row * 0.24 * cellSize, so baseHp 2 on a
   * 0.75 row with 40-pixel cells moves 14.4 pixels a frame.
   */
  private void updateCreepSpeed(Creep creep) {
    creep.speed = creep.baseHp * pathFractions[creep.cellRow] * 0.24F * cellSize;
    if (creep.effectsActive) {
      updateEffectiveSpeed(creep);
    }
  }

  /**
   * gameState.difficulty holds the spendable amount; every change is followed by a UI message and
   * event 5.
   */
  private void addGold(int delta) {
    gameState.difficulty += delta;
    Message msg = new Message();
    msg.what = 0;
    msg.arg1 = 1;
    messageHandler.sendMessage(msg);
    eventBroadcaster.notifyListeners(5, gameState.difficulty, null);
  }

  /**
   * Effect factors multiply together: speed 10 with slow 0.5 and poison 0.8 gives 4.
   */
  private void updateEffectiveSpeed(Creep creep) {
    creep.effectiveSpeed = creep.speed;
    if (creep.burnTicks > 0) {
      creep.effectiveSpeed *= effectSettings.burnSpeedFactor;
    }
    if (creep.slowTicks > 0) {
      creep.effectiveSpeed *= effectSettings.slowSpeedFactor;
    }
    if (creep.poisonTicks > 0) {
      creep.effectiveSpeed *= effectSettings.poisonSpeedFactor;
    }
  }

  /**
   * Hits with factor 0.5, which attackCreep treats as no splash.
   */
  private void enterWaterCell(Creep creep) {
    attackCreep(creep, creep.cell.waterAttack.level, creep.cell.waterAttack, 0.5F);
    applyTowerEffect(creep, creep.cell.waterAttack.level);
  }

  private boolean isUnlockWave(int wave) {
    for (int i = 0; i < unlockWaves.length; i++) {
      if (unlockWaves[i] == wave) {
        return true;
      }
    }
    return false;
  }

  /**
   * Linear search; returns null when no creep has the id.
   */
  private Creep findCreepById(int id) {
    for (int i = 0; i < gameState.towers.size(); i++) {
      if (gameState.towers.get(i).id == id) {
        return gameState.towers.get(i);
      }
    }
    return null;
  }

  /**
   * Awards XP for the previous game only when its id is known. After a restore it uses the
   * in-memory totals; otherwise the saved summary counts only if its first value equals
   * xpManager.getGameId. Any exception is swallowed so the start goes on.
   */
  private void grantXp() {
    try {
      if (xpManager.getGameId() >= 0L) {
        long gameId;
        long xp;
        if (restored) {
          gameId = gameState.playTime;
          xp = XpUpgrades.sum(gameState.waveNumber, gameState.difficulty, gameState.trophyPoints);
        } else {
          long[] saved = new LoadGameTask(this).readSaveSummary();
          if (xpManager.getGameId() == saved[0]) {
            gameId = saved[0];
            xp = saved[1];
          } else {
            gameId = -1L;
            xp = 0L;
          }
        }
        if (gameId >= 0L && xp > 0L) {
          xpManager.addXp(this.context, xp);
          showMessage(xp + " xp points rewarded.");
        }
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Defaults apply when a key is absent: audio on, random elementals off, sound 0.6, music 0.4.
   */
  private void loadOptions() {
    SharedPreferences preferences = this.context.getSharedPreferences("prefs_options", Context.MODE_PRIVATE);
    audioEnabled = preferences.getBoolean("audioEnabled", true);
    randomElementals = preferences.getBoolean("randomElementals", false);
    soundVolume = preferences.getFloat("soundVolume", 0.6F);
    musicVolume = preferences.getFloat("musicVolume", 0.4F);
  }

  /**
   * Centres the loading bitmap: one 300 pixels wide on an 800-pixel screen sits at x 250.
   */
  private void prepareBackground() {
    session.splashBitmap = session.bitmapLoader.loadLoadingScreen();
    session.splashX = (screenWidth - session.splashBitmap.getWidth()) / 2;
    session.splashY = (screenHeight - session.splashBitmap.getHeight()) / 2;
    session.showSplash = true;
    session.needsRedraw = true;
  }

  private void releaseBackground() {
    session.showSplash = false;
    if (session.splashBitmap != null) {
      // recycle frees the bitmap's pixel memory, so the field is nulled to keep the bitmap from
      // being drawn again.
      session.splashBitmap.recycle();
      session.splashBitmap = null;
    }
  }

  /**
   * Attacker element 0 is neutral. Element 5 deals 0.5 against 5 and 1.5 against every other
   * element, including defender 0. Defender 0 is otherwise neutral. Elements 1 to 4 form a cycle
   * in which each doubles against one element and halves against the one that beats it: 2 beats 1,
   * 1 beats 4, 4 beats 3, and 3 beats 2. Attacker 1 on defender 4 gives 2.0 and on defender 2
   * gives 0.5.
   */
  protected float elementMultiplier(int defenderElement, int attackerElement) {
    if (attackerElement == 0) return 1;
    else if (attackerElement == 5) {
      return defenderElement == 5 ? 0.5f : 1.5f;
    } else if (defenderElement == 0) return 1;
    else if (attackerElement == 2) {
      if (defenderElement == 1) return 2f;
      if (defenderElement == 3) return 0.5f;
    } else if (attackerElement == 1) {
      if (defenderElement == 4) return 2f;
      if (defenderElement == 2) return 0.5f;
    } else if (attackerElement == 3) {
      if (defenderElement == 2) return 2f;
      if (defenderElement == 4) return 0.5f;
    } else if (attackerElement == 4) {
      if (defenderElement == 3) return 2f;
      if (defenderElement == 1) return 0.5f;
    }
    return 1;
  }

  /**
   * cellSize must be set first, because towerRange is derived from it. setPhase(0) here touches no
   * sound, which matters because soundManager is only created later, in initWaveGrid.
   */
  public void initialize() {
    flavor = ((ElementDefenseApplication) this.context.getApplicationContext()).layoutType;
    frameIntervalMs = 50L;
    setPhase(0);
    blockPathToast = Toast.makeText(this.context.getApplicationContext(), "Must not block path to exit", Toast.LENGTH_SHORT);
    towerRange = cellSize * 14;
    random = new Random();
    xpManager = new XpUpgrades(this.context);
    effectSettings = new SpriteMetrics(xpManager);
    trophyManager = new TrophyStore(this.context);
  }

  /**
   * Listeners hear the new phase before it is stored. Entering 2 after a pause only resumes the
   * music; the first entry releases the loading screen and enters state 4 for a new game, or the
   * stored spawnCount for a saved one. Phase 1 marks the pause and resets touchMode 1 to 0.
   */
  protected void setPhase(int phase) {
    eventBroadcaster.notifyListeners(0, phase, null);
    if (phase == 0) {
      started = false;
      ready = false;
      pathCheckIdle = false;
      session.needsRedraw = true;
    }
    if (phase == 2) {
      if (paused) {
        soundManager.resumeMusic();
        paused = false;
      } else {
        releaseBackground();
        if (!loadedFromSave) {
          setGameState(4);
        } else {
          setGameState(gameState.spawnCount);
        }
      }
    } else if (phase == 1) {
      paused = true;
      soundManager.pauseMusic();
      session.needsRedraw = true;
      if (session.touchMode == 1) {
        session.touchMode = 0;
      }
    }
    this.phase = phase;
  }

  /**
   * Silently ignores cells off the grid, cells with pathState above 0 and types the player cannot
   * afford. The synchronous tryBlock check refuses a cell that would cut the path, showing a toast
   * and marking blockedCells. On success the cost is paid, the cell is marked and an asynchronous
   * recompute is requested.
   */
  protected void placeTower(int row, int col, int type) {
    if (row < 0 || row >= this.gridRows || col < 0 || col >= this.gridCols) return;
    if (this.gameState.tiles[row][col].pathState > 0) return;
    if (this.gameState.difficulty < getTowerCost(type)) return;
    if (!this.pathCheckTask.tryBlock(this.gameState.tiles[row][col])) {
      this.blockPathToast.show();
      this.blockedCells[row][col] = true;
      return;
    }
    addGold(-getTowerCost(type));
    trySetCellState(this.gameState.tiles[row][col], 1);
    trySetPathState(this.gameState.tiles[row][col], 2);

    Tower newTower = TowerFactory.createTower(type, this.gameState.tiles[row][col], this.xpManager);
    this.gameState.tiles[row][col].tower = newTower;
    this.gameState.monsters.add(newTower);
    this.session.toastTime = System.currentTimeMillis();

    // While spawnCount is 0, the first tower placed starts the state 6 countdown.
    if (this.gameState.spawnCount == 0) {
      sendUpdateMessage();
      setGameState(6);
      this.session.bitmapLoader.recycleArrows();
    }

    this.gameState.selectedTile = null;
    this.gameState.wave = newTower;
    requestPathRecompute();

    // These flags feed the PURIST and WIZARD checks in onGameWon.
    if (type == 14) this.gameState.soundOn = false;
    else this.gameState.vibrateOn = false;
  }

  /**
   * Only a waiting dragon (frame 0) can be sent. It starts left of the board by its sprite margin
   * and flies at 1.2 * cellSize * pathFraction per frame, which is 48 pixels on a 1.0 row with
   * 40-pixel cells. It stops at velocityY, which lies 100 pixels short of the cell's laneX less
   * the sprite width and offset.
   */
  protected void moveDragonToCell(int row, int col, Creep2 dragon) {
    if (row < 0 || row >= this.gridRows || col < 0 || col >= this.gridCols) return;
    Cell cell = this.gameState.tiles[row][col];
    if (cell == null || dragon.frame != 0) return;

    Creep2 dragonCreep = this.gameState.player;
    dragonCreep.position = cell;
    loadDragonBitmaps(dragonCreep, new ScreenScaler(this.maxRow, this.density));
    dragonCreep.pathIndex = 0;
    dragonCreep.startX = 0.0f - (dragonCreep.frameWidths[0] - dragonCreep.pathX[0]);
    dragonCreep.startY = dragonCreep.position.centerY;
    dragonCreep.velocityX = 1.1999999F * cellSize * pathFractions[dragonCreep.position.row];
    dragonCreep.moveSpeed = -1;
    dragonCreep.velocityY = cell.laneX - (dragonCreep.frameWidths[0] + dragonCreep.pathX[0]) + -100.0F;
    setDragonState(dragonCreep, 1);
  }

  protected void selectTowerAt(Cell cell) {
    if (cell != null) {
      this.selectedTower = cell.tower;
      if (this.selectedTower != null) {
        this.towerView.showFor(this.selectedTower);
      }
    }
  }

  /**
   * States 0 to 2 load four walk frames, states 3 and 4 a single frame, and state 5 or above
   * returns early. Every key includes cellRow, so sprites follow the row. barWidth comes out as
   * the width of the direction-2, frame-0 sprite, and the bar's y offset is frame 0's offset less
   * one cell.
   */
  protected void initCreep(Creep creep) {
    int state = creep.state;
    if (state < 3) {
      for (int i = 0; i < 4; i++) {
        int key = Creep.encodeId(creep.cellRow, creep.type, creep.direction, 0, i);
        creep.widths[i] = (Integer) spriteCache.widthMap.get(key);
        creep.heights[i] = (Integer) spriteCache.heightMap.get(key);
        creep.frameOffsetX[i] = (Float) spriteCache.dxMap.get(key);
        creep.frameOffsetY[i] = (Float) spriteCache.dyMap.get(key);
      }
    } else {
      if (state >= 5) return;
      int key = Creep.encodeId(creep.cellRow, creep.type, creep.direction, state, 0);
      creep.widths[0] = (Integer) spriteCache.widthMap.get(key);
      creep.heights[0] = (Integer) spriteCache.heightMap.get(key);
      creep.frameOffsetX[0] = (Float) spriteCache.dxMap.get(key);
      creep.frameOffsetY[0] = (Float) spriteCache.dyMap.get(key);
      creep.slowOffset = 0.0F;
    }

    int width2 = (Integer) spriteCache.widthMap.get(Creep.encodeId(creep.cellRow, creep.type, 2, 0, 0));
    creep.barWidth = (((Integer) spriteCache.widthMap.get(Creep.encodeId(creep.cellRow, creep.type, 2, 0, 0))).intValue() + width2) / 2;
    creep.offsetY = creep.frameOffsetY[0] - cellSize;
    creep.offsetX = -(creep.barWidth / 2.0F);
    updateCreepHealthBar(creep);
  }

  /**
   * Applies the tower type's effect unless the creep's element is excluded. Type 0 sets burnTicks
   * unless the element is 2, type 1 freezeTicks unless 2, type 3 shockTicks unless 3, types 4 and
   * 5 slowTicks unless 4 (type 5 with upgradedSlowTicks), and type 9 poisonTicks unless 5. Freeze
   * and shock are refused while immuneTicks runs, and they reset it when they land.
   */
  protected void applyTowerEffect(Creep creep, Tower tower) {
    if (tower.type == 0) {
      if (creep.element != 2) {
        creep.burnTicks = effectSettings.burnTicks;
        creep.effectsActive = true;
      }
    } else if (tower.type == 1) {
      if (creep.immuneTicks <= 0 && creep.element != 2) {
        creep.immuneTicks = effectSettings.immuneTicks;
        creep.freezeTicks = effectSettings.freezeTicks;
        creep.frozen = true;
      }
    } else if (tower.type == 3) {
      if (creep.immuneTicks <= 0 && creep.element != 3) {
        creep.immuneTicks = effectSettings.immuneTicks;
        creep.shockTicks = effectSettings.shockTicks;
        creep.frozen = true;
      }
    } else if (tower.type == 4) {
      if (creep.element != 4) {
        creep.slowTicks = effectSettings.slowTicks;
        creep.effectsActive = true;
      }
    } else if (tower.type == 5) {
      if (creep.element != 4) {
        creep.slowTicks = effectSettings.upgradedSlowTicks;
        creep.effectsActive = true;
      }
    } else if (tower.type == 9 && creep.element != 5) {
      creep.poisonTicks = effectSettings.poisonTicks;
      creep.effectsActive = true;
    }
  }

  /**
   * Damage is totalDamage times elementMultiplier for the creep's element against tower.range,
   * truncated: 40 at 2.0 gives 80, and a type-13 critical with factor 3 makes it 240 and shows the
   * number. splashFactor does not scale the damage; it only allows splash when it equals 1. Splash
   * deals half the damage to every other creep in the attack's cell for towers with canHitAir set.
   */
  protected void attackCreep(Creep creep, Tower tower, TowerState attack, float splashFactor) {
    if (creep.state == 1) {
      damageAmount = tower.totalDamage;
      damageMultiplier = elementMultiplier(creep != null ? creep.element : this.waveElement, tower.range);
      damageAmount = (int) (damageAmount * damageMultiplier);

      if (tower.type == 13 && rollChance(tower.attackSpeed)) {
        damageAmount *= tower.cost;
        this.session.floatingTexts.add(new FloatingText("+" + damageAmount, tower.slot.laneX, tower.slot.centerY - towerRange, this.session.redTextPaint));
      }

      damageCreep(creep, damageAmount);
      applyTowerEffect(creep, tower);

      if (!tower.canHitAir || splashFactor != 1.0f) return;

      splashDamage = damageAmount / 2;
      Iterator iterator = attack.tile.creeps.iterator();
      while (iterator.hasNext()) {
        Creep splashCreep = (Creep) iterator.next();
        if (splashCreep != null && !splashCreep.equals(creep)) {
          damageCreep(splashCreep, splashDamage);
          applyTowerEffect(splashCreep, tower);
        }
      }
    }
  }

  /**
   * Only the completion of the current task counts, and results from replaced tasks are ignored.
   * pathCheckIdle set to true means no request is outstanding.
   */
  protected void onPathTaskFinished(PathfindingTask task) {
    if (this.pathTask.equals(task)) {
      this.pathCheckIdle = true;
      // A TimerTask runs only once, so the next request needs a fresh object.
      this.pathTask = new PathfindingTask(this);
    }
  }

  /**
   * Refunds the cost times costScale, frees the cell, clears every blockedCells mark and requests
   * a recompute. Creeps still linked to the tower drop it on their next cell change, because
   * refreshCreepTowers removes towers in state 4.
   */
  protected void removeTower(Tower tower) {
    int cost = getScaledCost(tower.type);

    this.session.floatingTexts.add(new FloatingText("+" + cost, tower.slot.laneX, tower.slot.topY, this.session.goldTextPaint));
    setTowerState(tower, 4);

    this.selectedTower = null;
    this.gameState.wave = null;
    this.gameState.selectedTile = tower.slot;
    tower.slot.tower = null;
    tower.slot.creepState = 0;
    tower.slot.pathState = 0;
    clearBlockedCells();
    this.gameState.monsters.remove(tower);
    this.gameState.difficulty = cost + this.gameState.difficulty;
    this.soundManager.playGoldSound();
    requestPathRecompute();
  }

  /**
   * Charges only the cost difference, puts the old tower in state 4 and takes its in-use attacks
   * out of their cells, then installs the new tower in the same cell. Creeps drop the old tower
   * the same way as after removeTower.
   */
  protected void upgradeTower(Tower tower, int newType) {
    setTowerState(tower, 4);
    Tower newTower = TowerFactory.createTower(newType, this.gameState.tiles[tower.slot.row][tower.slot.col], this.xpManager);

    this.gameState.difficulty -= getTowerCost(newType) - getTowerCost(tower.type);
    tower.slot.tower = newTower;
    this.gameState.monsters.remove(tower);
    this.gameState.monsters.add(newTower);

    Iterator iterator = tower.buffs.iterator();
    while (iterator.hasNext()) {
      TowerState state = (TowerState) iterator.next();
      if (state.column == 1) state.tile.attacks.remove(state);
    }

    iterator = tower.buffs.iterator();
    while (iterator.hasNext()) {
      TowerState obj = (TowerState) iterator.next();
    }

    this.session.targetTower = newTower;
    this.soundManager.playUpgradeSound(newType);
  }

  /**
   * Moves by velocityX each frame. The sprite frame cycles 0 to 4 every three frames, stepping
   * only on tickSnapshot frames.
   */
  protected void advanceDragonFrame(Creep2 dragon) {
    dragon.startX += dragon.velocityX;

    dragon.animTick++;

    if (tickSnapshot && dragon.animTick >= 3) {
      dragon.animTick = 0;
      if (dragon.pathIndex < 4) dragon.pathIndex++;
      else dragon.pathIndex = 0;
    }

    dragon.updatePosition();
  }

  /**
   * Each change restarts variant. Returning to 0 restores health to initialDragonDamage, and
   * entering 2 plays the attack sound.
   */
  protected void setDragonState(Creep2 dragon, int state) {
    dragon.variant = 0;
    if (state == 0) dragon.health = this.initialDragonDamage;
    else if (state == 2) soundManager.playDragonAttack();
    dragon.frame = state;
  }

  /**
   * Scales the five frames for the dragon's row through the scaler, keeping the width, height and
   * offsets of each frame, and recycles each source bitmap once its scaled copy is made. The frame
   * array is allocated on the first call; later calls ask the loader to recycle instead.
   */
  protected void loadDragonBitmaps(Creep2 dragon, ScreenScaler scaler) {
    if (this.session.dragonFrames == null) this.session.dragonFrames = new Bitmap[5];
    else this.session.bitmapLoader.recycleExtra();

    int row = dragon.position.row;
    if (dragon.frameWidths == null) dragon.frameWidths = new int[5];
    if (dragon.frameHeights == null) dragon.frameHeights = new int[5];
    if (dragon.pathX == null) dragon.pathX = new float[5];
    if (dragon.pathY == null) dragon.pathY = new float[5];

    for (int i = 0; i < 5; i++) {
      Bitmap drawable = this.session.bitmapLoader.loadDrawable("dragon_" + i);
      int frameWidth = drawable.getWidth();
      int frameHeight = drawable.getHeight();

      float baseOffsetX = scaler.scale(Creep2.offsetX[i]);
      float baseOffsetY = scaler.scale(Creep2.offsetY[i]);
      dragon.pathX[i] = scaler.scaleWithOffset(baseOffsetX, frameWidth, row);
      dragon.pathY[i] = scaler.scaleWithOffset(baseOffsetY, frameHeight, row);

      int scaledWidth = scaler.adjustForHeight(frameWidth, row);
      int scaledHeight = scaler.adjustForHeight(frameHeight, row);
      dragon.frameWidths[i] = scaledWidth;
      dragon.frameHeights[i] = scaledHeight;

      this.session.dragonFrames[i] = Bitmap.createScaledBitmap(drawable, scaledWidth, scaledHeight, false);
      drawable.recycle();
    }

    dragon.maxHealth = scaler.scale(-200.0f);
  }

  protected void showMessage(String message) {
    showMessageAt(message, 0);
  }

  /**
   * Toasts need the UI thread, so the message is run through runOnUiThread.
   */
  protected void showMessageAt(String message, int duration) {
    ((GameActivity) this.context).runOnUiThread(new ToastRunnable(this, message, duration));
  }

  /**
   * soundManager stays null until initWaveGrid runs.
   */
  public void setSoundEnabled(boolean enabled) {
    if (soundManager != null) {
      soundManager.adjustVolume(enabled);
    }
  }

  /**
   * Setup runs in order: splash screen, path timer, package check, choice between a new and a
   * saved game, view wiring, initWave and path tasks, with ready set last so updateFrame waits for
   * all of it. The activity is finished unless the package name is one of the two expected ones. A
   * load failure shows a dialog and returns before ready, which leaves phase 0 waiting.
   */
  protected void startGame() {
    prepareBackground();
    this.pathTimer = new Timer("PathFinderTimer");
    String packageName = this.context.getApplicationContext().getPackageName();
    if (!packageName.equals("com.cyrarix.elementdefense.full") && !packageName.equals("com.cyrarix.elementdefense.lite")) {
      ((GameActivity) this.context).finish();
    }
    if (this.restored) {
      this.loadedFromSave = false;
    } else {
      this.loadedFromSave = ((GameActivity) this.context).getInitFlag() != 1;
      loadOptions();
    }
    if (!this.loadedFromSave) {
      grantXp();
      startLevelFromOptions();
    } else {
      try {
        new LoadGameTask(this).load();
        // A saved game whose id differs from the one xpManager holds gets a new id, and
        // gameState.waveNumber is reset to zero.
        if (this.gameState.playTime != this.xpManager.getGameId()) {
          this.gameState.waveNumber = 0;
          this.gameState.playTime = System.currentTimeMillis();
          this.xpManager.setGameId(this.context, this.gameState.playTime);
        }
      } catch (Exception e) {
        showLoadError(e);
        return;
      }
    }
    this.session.gameState = this.gameState;
    wavePreviewView = (WavePreviewView) ((GameActivity) this.context).findViewById(R.id.wavePreviewView);
    wavePreviewView.attachGame(this);
    xpScreenView = (XpScreenView) ((GameActivity) this.context).findViewById(R.id.xpScreenView);
    xpScreenView.attachGame(this);
    newGameInfoView = (NewGameInfoView) ((GameActivity) this.context).findViewById(R.id.newGameInfoView);
    newGameInfoView.attachGame(this);
    initWave();
    if (this.pathTask == null) this.pathTask = new PathfindingTask(this);
    this.pathCheckTask = new PathfindingTask(this);
    // A new game builds its paths synchronously and sets pathCheckIdle, so phase 0 can move on. A
    // loaded game schedules a full recompute instead.
    if (this.loadedFromSave) {
      requestPathRecompute();
    } else {
      buildPathMap();
      this.pathCheckIdle = true;
    }
    this.session.prepareLevel();
    tickCreeps();
    MemoryLogger.logMemory();
    // A logCount of 1 unlocks every element.
    if (MemoryLogger.logCount == 1) unlockAllElements();
    MemoryLogger.logMemory();
    this.ready = true;
  }

  /**
   * Every switch restarts tickCount. State 6 sets a countdown of 4, which is four 20-frame steps
   * or about 4 seconds at 50 ms a frame, and starts music on wave 1. State 1 has no countdown, so
   * it leaves as soon as advanceReady is set. States 3, 5 and 4 post messages to the UI handler,
   * and listeners get event 1, twice for state 2.
   */
  protected void setGameState(int state) {
    tickCount = 0;
    if (state == 6) {
      countdown = 4;
      if (this.gameState.kills == 1 && !this.loadedFromSave)
        soundManager.playMusicOnWave(this.gameState.lives);
      else if (this.gameState.kills == 1 && this.loadedFromSave)
        soundManager.playMusicTrack();
    } else if (state == 1) {
      countdown = 0;
    } else if (state == 3) {
      Message msg = new Message();
      msg.what = 2;
      msg.arg1 = 4;
      messageHandler.sendMessage(msg);
    } else if (state == 5) {
      elementalSelectView.refreshOptions();
      Message msg = new Message();
      msg.what = 2;
      msg.arg1 = 3;
      messageHandler.sendMessage(msg);
    } else if (state == 4) {
      Message msg = new Message();
      msg.what = 2;
      msg.arg1 = 5;
      messageHandler.sendMessage(msg);
    }
    this.gameState.spawnCount = state;
    eventBroadcaster.notifyListeners(1, state, null);
    if (state == 2) {
      eventBroadcaster.notifyListeners(1, 2, null);
    } else if (state == 5) {
      eventBroadcaster.notifyListeners(7, this.gameState.kills, null);
    } else if (state == 3) {
      eventBroadcaster.notifyListeners(8, -1, null);
    }
  }

  /**
   * Builds a fresh state for a level: gameState.lives holds the level number and score holds the
   * difficulty. difficulty gets the first start value plus the BONUS_START_GOLD upgrade, and gold
   * gets the second start value. Tiles are loaded for the screen density, the values in groupTypes
   * are shuffled, and the new playTime becomes xpManager's game id.
   */
  protected void newGame(int levelNumber, int difficulty) {
    this.gameState = new GameState();
    this.gameState.playTime = System.currentTimeMillis();
    this.gameState.lives = levelNumber;
    this.gameState.score = difficulty;
    this.gameState.monsters.clear();
    this.gameState.towers.clear();
    this.gameState.spawnLists.get(0).clear();
    this.gameState.difficulty = ElementCatalog.getStartValue(levelNumber, 0) + ((Integer) this.xpManager.getValue("BONUS_START_GOLD")).intValue();
    this.gameState.waveNumber = 0;
    this.gameState.gold = ElementCatalog.getStartValue(levelNumber, 1);
    this.gameState.player = new Creep2();
    this.gameState.tiles = LevelLayouts.loadLayout(levelNumber, density);
    shuffleElementals();
    this.gameState.kills = 0;
    this.xpManager.setGameId(this.context, this.gameState.playTime);
  }

  /**
   * A request triggered by a creep is dropped while a task runs, whereas a full recompute (null
   * creep) cancels the running task and takes its place. If scheduling throws
   * IllegalStateException, one retry with a fresh task follows; a second failure is logged and
   * skipped.
   */
  protected void schedulePathCheck(Creep creep) {
    if (this.pathTask == null) this.pathTask = new PathfindingTask(this);
    if (this.pathTask.running) {
      if (creep != null) return;
      this.pathTask.cancelled = true;
      this.pathTask.cancel();
      this.pathTask = new PathfindingTask(this);
    }

    this.pathTask.target = creep;
    this.pathCheckIdle = false;

    try {
      this.pathTimer.schedule(this.pathTask, 0L);
    } catch (IllegalStateException e) {
      this.pathTask.cancelled = true;
      this.pathTask.cancel();
      this.pathTask = new PathfindingTask(this);
      this.pathTask.target = creep;
      this.pathCheckIdle = false;

      try {
        this.pathTimer.schedule(this.pathTask, 0L);
      } catch (Exception ex2) {
        Log.e(TAG, "checkPathAsync failed twice with IllegalStateException for pathFinderTimerTask! Skipping for now.", ex2);
      }
    }
  }

  public void setRunning(boolean running) {
    this.running = running;
  }

  /**
   * A negative previousType means there is no previous tower. Upgrading from a type costing 50 to
   * one costing 120 gives 70; building new gives 120.
   */
  protected int costDifference(int type, int previousType) {
    return this.getTowerCost(type) - (previousType < 0 ? 0 : this.getTowerCost(previousType));
  }

  /**
   * Phase 0 calls startGame exactly once. Later frames wait until startGame has set ready and no
   * pathfinding request is outstanding (pathCheckIdle) before switching to phase 2.
   */
  protected void updateFrame() {
    if (phase == 0) {
      if (!started) {
        started = true;
        startGame();
      } else if (ready && pathCheckIdle)
        setPhase(2);
    } else if (phase == 2) {
      tickCount++;
      // Creeps below state 3 move. States 3 and 4 each last 20 frames before moving on, and creeps
      // in state 5 are unlinked and removed in the next loop.
      if (gameState.spawnCount == 2) {
        for (index = 0; index < gameState.towers.size(); index++) {
          currentCreep = gameState.towers.get(index);
          currentCreep.cellChanged = false;
          if (currentCreep.state < 3) {
            moveCreep(currentCreep);
          } else if (currentCreep.state == 3) {
            currentCreep.deathTicks++;
            if (currentCreep.deathTicks >= 20) {
              changeCreepState(currentCreep, 4);
            }
          } else if (currentCreep.state == 4) {
            currentCreep.deathTicks++;
            if (currentCreep.deathTicks >= 20) {
              changeCreepState(currentCreep, 5);
            }
          }
          currentCreep.key = Creep.encodeCreepId(currentCreep);
        }

        // Removing a creep unlinks it from every tower, with a guard against an endless loop, and
        // from its cell; the last removal triggers onWaveCleared.
        for (index = 0; index < gameState.towers.size(); index++) {
          if (gameState.towers.get(index).state == 5) {
            currentCreep = gameState.towers.get(index);
            loopGuard = 0;
            while (currentCreep.towersInRange.size() > 0) {
              removeTowerFromCreep(currentCreep, (Tower) currentCreep.towersInRange.get(0));
              if (loopGuard > 45) {
                Log.e(TAG, "Should never happen: removing creep from towers' range on its death. While loop never finishes.");
                break;
              }
              loopGuard++;
            }
            leaveCell(currentCreep);
            gameState.towers.remove(index);
            if (gameState.towers.size() == 0) onWaveCleared();
          }
        }

        // Steps every tower that has creeps in range.
        keyIterator = activeTowers.keySet().iterator();
        while (keyIterator.hasNext()) {
          currentTower = (Tower) activeTowers.get(keyIterator.next());
          updateCurrentTower();
        }

        // Towers out of range keep running their cycle until they are back in state 0 with active
        // set. A tower that is in activeTowers again is dropped here, because the loop above
        // already steps it.
        for (int i = 0; i < idleTowers.size(); i++) {
          if (activeTowers.get(((Tower) idleTowers.get(i)).id) == null) {
            currentTower = (Tower) idleTowers.get(i);
            updateCurrentTower();
            if (currentTower.subLevel == 0 && currentTower.active) {
              idleTowers.remove(i--);
              onTowerRemoved(currentTower);
            }
          } else idleTowers.remove(i--);
        }
        updateDragon();
      } else if (gameState.spawnCount != 0) {
        // In countdown state 6 a message is also posted before switching to state 2; in both
        // countdown states the dragon keeps moving.
        if (gameState.spawnCount == 6) {
          if (tickCount >= 20) {
            tickCount = 0;
            countdown--;
          }
          if (countdown <= 0 && advanceReady) {
            Message msg = new Message();
            msg.what = 3;
            msg.arg1 = 2;
            messageHandler.sendMessage(msg);
            setGameState(2);
          }
          updateDragon();
        } else if (gameState.spawnCount == 1) {
          if (tickCount >= 20) {
            tickCount = 0;
            countdown--;
          }
          if (countdown <= 0 && advanceReady) {
            setGameState(2);
          }
          updateDragon();
        }
      }
      if (towerView.visible) towerView.update();
      session.needsRedraw = true;
    } else if (phase == 1) {
      try {
        Thread.sleep(500L);
      } catch (InterruptedException ignored) {
      }
    }
  }

  /**
   * dragonGainInterval is 30 - 2 * score: 30 at score 0 and 20 at score 5.
   */
  protected void setDragonGainInterval(int kills) {
    this.dragonGainInterval = 30 - this.gameState.score * 2;
  }

  public void setFastForward(boolean fastForward) {
    this.soundManager.fastForward = fastForward;
    this.fastForward = fastForward;
  }

  protected void startLevelFromOptions() { newGame(((GameActivity) this.context).getMapId(), ((GameActivity) this.context).getDifficulty()); }

  /**
   * Outside layout one, indices 2 to 5, 8 and 9 are skipped. Unlocking marks the index in defeated
   * and loads its tower sprites and attack sounds.
   */
  protected void unlockElement(int index) {
    if ((!ElementDefenseApplication.isLayoutOne(this.flavor) && (index == 2 || index == 3 || index == 4 || index == 5 || index == 8 || index == 9))) return;
    this.gameState.defeated[index] = true;
    session.bitmapLoader.loadTowerSprites(index);
    soundManager.loadAttackSounds(index);
  }

  protected int getTowerCost(int type) { return TowerCosts.costs[type]; }

  protected void unlockAllElements() {
    for (int i = 0; i <= 9; i++) {
      unlockElement(i);
    }
  }

  /**
   * The refund is rounded: cost 75 at scale 0.8 gives 60.
   */
  protected int getScaledCost(int type) { return Math.round(getTowerCost(type) * this.costScale); }

  /**
   * advanceLevel first raises the wave count and spawns the wave, the preview then loads that
   * wave, and state 6 starts the countdown.
   */
  protected void finishLevel() {
    advanceLevel();
    sendUpdateMessage();
    setGameState(6);
  }

  public void setScreenWidth(int width) {
    this.screenWidth = width;
  }

  /**
   * Checks kills + 1 because advanceLevel raises the count only afterwards.
   */
  protected boolean isNextLevelUnlocked() { return isUnlockWave(this.gameState.kills + 1); }

  /**
   * Past 50 only the counter and label change. Otherwise a running path task is cancelled, old
   * links are cleared, paths are built synchronously, the wave is spawned, sprites and sounds are
   * loaded, and each creep's speed and sprites are set before positions are refreshed. The spawn
   * must yield at least one creep, since the first creep's type and element are read.
   */
  protected void advanceLevel() {
    this.advanceReady = false;
    this.gameState.kills++;
    this.session.updateLevelLabel();
    if (this.gameState.kills <= 50) {
      this.setDragonGainInterval(this.gameState.kills);
      if (this.pathTask.running) {
        this.pathTask.cancelled = true;
        this.pathTask.cancel();
        this.pathTask = new PathfindingTask(this);
      }

      this.cleanupWaveData();
      this.buildPathMap();
      WaveSpawner.spawnWave(this.cellSize, this.gameState.towers, this.gameState.tiles, this.gameState.lives, this.gameState.score, this.gameState.kills, this);
      this.eventBroadcaster.notifyListeners(6, -1, null);
      this.updateWaveIcons();
      this.soundManager.onWaveUpdate(this.gameState.kills, this.gameState.towers.get(0).type);
      this.waveElement = this.gameState.towers.get(0).element;

      for (int i = 0; i < this.gameState.towers.size(); i++) {
        this.refreshCreep(this.gameState.towers.get(i));
      }

      this.updateCreeps();
    }
  }

  public void setScreenHeight(int height) {
    this.screenHeight = height;
  }

  /**
   * Collects the distinct creep types in spawn order and loads sprites for each, flagging the
   * first and the last.
   */
  protected void updateWaveIcons() {
    ArrayList seen = new ArrayList(2);

    for (int i = 0; i < this.gameState.towers.size(); i++) {
      if (!seen.contains(this.gameState.towers.get(i).type)) {
        seen.add(this.gameState.towers.get(i).type);
      }
    }

    for (int i = 0; i < seen.size(); i++) {
      this.session.bitmapLoader.loadCreepSprites((Integer) seen.get(i), i == 0, i == seen.size() - 1);
    }
  }

  public void setDensity(int density) {
    this.density = density;
  }

  /**
   * Builds one path list per path index synchronously, using a fresh PathfindingTask.
   */
  protected void buildPathMap() {
    PathfindingTask finder = new PathfindingTask(this);
    if (this.gameState.spawnLists == null) {
      this.gameState.spawnLists = new HashMap(ElementCatalog.pathCount(this.gameState.lives));
    }

    for (int i = 0; i < ElementCatalog.pathCount(this.gameState.lives); i++) {
      this.gameState.spawnLists.put(i, finder.pathForCreep(this.gameState.lives, i));
    }
  }

  public void setCellSize(int cellSize) {
    this.cellSize = cellSize;
  }

  /**
   * A null creep marks a full recompute, which schedulePathCheck never drops.
   */
  protected void requestPathRecompute() {
    this.schedulePathCheck((Creep) null);
  }

  public GameState getGameState() {
    return this.gameState;
  }

  public PathfindingTask getPathTask() {
    return this.pathTask;
  }

  public Timer getPathTimer() {
    return this.pathTimer;
  }

  /**
   * soundManager may still be null here if the wave setup has not run.
   */
  public void pause() {
    if (this.soundManager != null) {
      this.soundManager.shutdown();
    }
  }

  /**
   * Holds the game still. The save itself runs in GameActivity.onPause, which the caller's finish
   * brings about.
   */
  protected void saveGame(int slot) {
    pauseGame();
  }

  public void pauseGame() {
    this.setPhase(1);
  }

  public void resumeGame() {
    this.setPhase(2);
  }

  /**
   * Restarts the activity for the same map and difficulty with INIT_FLAG 1, the value startGame
   * compares getInitFlag against when choosing a new game.
   */
  public void relaunchGame() {
    Intent intent = new Intent();
    intent.setComponent(new ComponentName(this.context.getPackageName(), GameActivity.class.getName()));
    Bundle data = new Bundle();
    data.putInt("INIT_FLAG", 1);
    data.putInt("MAP_ID", this.gameState.lives);
    data.putInt("DIFFICULTY", this.gameState.score);
    intent.putExtras(data);
    ((GameActivity) this.context).startActivity(intent);
  }

  /**
   * tickSnapshot holds tickPending fixed for the whole frame, and tickPending is cleared only
   * after a frame that saw it set. A frame that overruns frameIntervalMs is followed at once by
   * the next; otherwise the loop sleeps the remainder, or in fast-forward only up to a sixth of
   * the interval. An OutOfMemoryError is logged and passed to recoverFromOom, and the loop goes
   * on.
   */
  @Override
  public void run() {
    while (this.running) {
      try {
        this.frameStartMs = SystemClock.uptimeMillis();
        this.tickSnapshot = this.tickPending;
        this.updateFrame();
        this.frameDurationMs = SystemClock.uptimeMillis() - this.frameStartMs;
        if (this.tickSnapshot) {
          this.tickPending = false;
        }

        // thread timing guard
        if (this.frameDurationMs >= this.frameIntervalMs) {
          continue;
        }

        if (!this.fastForward) {
          try {
            Thread.sleep(this.frameIntervalMs - this.frameDurationMs);
          } catch (InterruptedException ex) {
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
          }
        } else if (this.frameDurationMs < this.frameIntervalMs / 6L) {
          try {
            Thread.sleep(this.frameIntervalMs / 6L - this.frameDurationMs);
          } catch (InterruptedException ex) {
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
          }
        }
      } catch (OutOfMemoryError ex) {
        Log.e(TAG, "GST: Out of memory error caught! Reducing media sizes.");
        this.recoverFromOom();
      }
    }
  }

  public int getDensity() {
    return this.density;
  }

  protected void recoverFromOom() {
    MemoryLogger.logMemory();
  }

  protected void toggleFastForward() {
    this.setFastForward(!this.fastForward);
  }

  /**
   * Resets every refusal mark that placeTower set.
   */
  protected void clearBlockedCells() {
    for (int i = 0; i < blockedCells.length; i++) {
      for (int j = 0; j < blockedCells[i].length; j++) {
        blockedCells[i][j] = false;
      }
    }
  }

}
