/*
 * Drives the real game screen inside Robolectric. The constructor starts GameActivity, swaps the
 * render thread's surface for a BitmapSurface and calls surfaceCreated so the game threads start.
 * Tests send input with touch, tap, dragToCell, build and tapButton, each of which dispatches
 * MotionEvents to the activity and drains the main looper. Time runs either on the game thread,
 * waited on with await, or on the test thread once ticks has stopped that thread. Once ticks has
 * run, the clock never returns to the thread. frame renders a picture for screenshots, and the
 * Cleanup rule stops the threads of every host after each test.
 */
package com.cyrarix.elementdefense.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cyrarix.elementdefense.activity.GameActivity;
import com.cyrarix.elementdefense.lite.R;
import com.cyrarix.elementdefense.view.GameView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import org.junit.rules.ExternalResource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper that plays the host's part for the game screen: it starts GameActivity, creates the
 * surface, waits for the game threads, and draws a frame of the board on a bitmap.
 */
public class GameHost {
   public final ActivityController<GameActivity> controller;
   public final GameActivity activity;
   public final GameView view;
   public final GameStateThread game;
   public final GameThread screen;
   private final BitmapSurface surface;

   /**
    * Static, so it is shared by all tests in the JVM; Cleanup empties it so one test's threads do
    * not outlive it.
    */
   private static final List<GameHost> started = new ArrayList<>();

   /** A test rule that stops the game threads of the hosts a test started. */
   public static class Cleanup extends ExternalResource {
      @Override
      protected void after() {
         for (GameHost host : started) {
            // ExternalResource runs after() whether the test passed or failed, so the threads stop
            // either way.
            host.view.stopThreads();
         }
         started.clear();
      }
   }

   private GameHost(Intent intent) {
      // the host's media player plays every sound file as 100 ms long
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
      // setup() takes the activity through create, start, resume and visible, so the view has its
      // size before the bitmap surface is built from it.
      controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
      activity = controller.get();
      view = activity.findViewById(R.id.gameView);
      surface = new BitmapSurface(view.getHolder(), view.getWidth(), view.getHeight());
      // Swapped in before surfaceCreated, so the render thread draws into the bitmap from its
      // first frame.
      view.getRenderThread().surfaceHolder = surface;
      view.surfaceCreated(view.getHolder());
      // Registered as soon as the threads start, so Cleanup still stops them if a later line
      // throws.
      started.add(this);
      game = view.getGameThread();
      screen = game.session;
   }

   /** A new game on the given map and difficulty, left at the new-game info box. */
   public static GameHost newGame(int map, int difficulty) {
      Intent intent = new Intent();
      intent.putExtra("INIT_FLAG", 1);
      intent.putExtra("MAP_ID", map);
      intent.putExtra("DIFFICULTY", difficulty);
      GameHost host = new GameHost(intent);
      // Phase 2 is the value the menu's Resume restores in GameMenuTest; newGame returns only once
      // the game has reached it.
      host.await(() -> host.game.phase == 2);
      return host;
   }

   /** The game the menu's Resume button opens. */
   public static GameHost resume() {
      // The empty intent carries no INIT_FLAG, map or difficulty extras, unlike newGame, and the
      // caller must wait for phase 2 itself.
      return new GameHost(new Intent());
   }

   /** Runs the main looper until the condition holds; fails after 60 s. */
   public void await(BooleanSupplier condition) {
      // Uses a wall-clock deadline because the condition usually depends on the game and render
      // threads, not only on looper work.
      long end = System.currentTimeMillis() + 60000;
      while (!condition.getAsBoolean()) {
         // Each pass drains work posted to the main looper, then sleeps 10 ms so the game threads
         // can move on.
         shadowOf(Looper.getMainLooper()).idle();
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out");
         }
         try {
            Thread.sleep(10);
         } catch (InterruptedException e) {
            throw new AssertionError(e);
         }
      }
      // A last drain runs anything posted while the condition became true, before the test checks
      // the result.
      shadowOf(Looper.getMainLooper()).idle();
   }

   /**
    * Takes the game clock over from the game thread: stops that thread and runs its frames from
    * the test, as run() does, each one on a drawn frame.
    */
   public void ticks(int count) throws InterruptedException {
      // Only the first call finds the thread alive. Stopping and joining it first means
      // updateFrame is never run by two threads on the same state.
      if (game.isAlive()) {
         game.setRunning(false);
         game.join();
      }
      for (int i = 0; i < count; i++) {
         game.tickSnapshot = true;
         game.updateFrame();
      }
      // Drains work the frames posted to the main thread, such as toasts, so tests can check it at
      // once.
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** Runs frames until the condition holds; fails after the given number. */
   public void ticksUntil(BooleanSupplier condition, int limit) throws InterruptedException {
      // The condition is checked before each frame. With a limit of 400, at most 400 frames run
      // and the 401st check fails.
      for (int i = 0; !condition.getAsBoolean(); i++) {
         if (i == limit) {
            throw new AssertionError("not reached in " + limit + " frames");
         }
         ticks(1);
      }
   }

   /** Takes the clock over and every creep away, so the next frames clear the wave as the given one. */
   public void endWaveAs(int wave) throws InterruptedException {
      // ticks(0) runs no frame; it only stops the game thread, so the changes below are made with
      // no thread running.
      ticks(0);
      game.gameState.kills = wave;
      for (Creep creep : game.gameState.towers) {
         // Every creep is put into state 5, whether it is walking or not.
         creep.state = 5;
      }
   }

   /** A touch on the screen, given to the window as the device would. */
   public void touch(int action, float x, float y) {
      MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
      // The event goes to the activity rather than the view, so the window's whole touch path is
      // used; it is recycled because obtain takes it from a pool.
      activity.dispatchTouchEvent(event);
      event.recycle();
      shadowOf(Looper.getMainLooper()).idle();
   }

   public void tap(float x, float y) {
      touch(MotionEvent.ACTION_DOWN, x, y);
      touch(MotionEvent.ACTION_UP, x, y);
   }

   /** Drags from (x, y) to the point that makes the board cell (row, col) the drop target. */
   public void dragToCell(float x, float y, int row, int col) {
      Cell cell = game.gameState.tiles[row][col];
      // The current scroll and the screen's dragOffsetX/Y are added to the cell's laneX and
      // centerY, so the point the screen takes as the drop target falls on that cell.
      float toX = game.gameState.scrollX + cell.laneX + screen.dragOffsetX;
      float toY = game.gameState.scrollY + cell.centerY + screen.dragOffsetY;
      touch(MotionEvent.ACTION_DOWN, x, y);
      touch(MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
      touch(MotionEvent.ACTION_MOVE, toX, toY);
      touch(MotionEvent.ACTION_UP, toX, toY);
   }

   /** Drags a tower from its side panel button (10, 12 or 14) onto a board cell. */
   public void build(int type, int row, int col) {
      // Any type other than 10 or 12 falls through to buttonY2, so an unknown type is dragged from
      // the third button.
      int buttonY = type == 10 ? screen.buttonY0 : type == 12 ? screen.buttonY1 : screen.buttonY2;
      dragToCell(screen.viewWidth - screen.unit * 3, buttonY + screen.buttonSize / 2, row, col);
   }

   /** Taps the tower menu's button for the given type (100 sells, 101 goes back). */
   public void tapButton(int type) {
      for (Enemy button : game.towerView.currentSet.enemies) {
         if (button.type == type) {
            // Only ACTION_DOWN is sent for a menu button, with no matching UP; a type missing from
            // the current set fails the test below.
            touch(MotionEvent.ACTION_DOWN, button.centerX, button.centerY);
            return;
         }
      }
      throw new AssertionError("no button " + type);
   }

   /** The board, HUD and panels as the render thread draws them, with the visible overlays on top. */
   public Bitmap frame() throws InterruptedException {
      // A redraw is flagged before waiting on nextFrame, so the bitmap shows the current state
      // rather than an older frame.
      screen.needsRedraw = true;
      Bitmap bitmap = surface.nextFrame();
      Canvas canvas = new Canvas(bitmap);
      // The overlays are painted in this order, each over the last, so xpScreenView ends up on
      // top; null entries are skipped.
      AbstractOverlayView[] overlays = {game.wavePreviewView, game.newGameInfoView, game.elementalSelectView, game.towerView,
            game.xpScreenView};
      for (AbstractOverlayView overlay : overlays) {
         if (overlay != null) {
            overlay.draw(canvas);
         }
      }
      return bitmap;
   }
}
