/*
 * Drives a game through GameHost and reads its sound state in two ways. The music comes from
 * SoundManager's musicPlayer field. The effects come from the private soundPool field, fetched by
 * reflection, whose Robolectric shadow records which raw resources were played. One test runs with
 * the stored options as they are. The other first writes audioEnabled false to prefs_options and
 * expects neither player to exist.
 */
package com.cyrarix.elementdefense.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.cyrarix.elementdefense.lite.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/** Music and effects follow the Audio option. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest {

   @Rule
   public final GameHost.Cleanup cleanup = new GameHost.Cleanup();

   /**
    * Reads the field by reflection, so renaming soundPool in SoundManager fails here at run time
    * with NoSuchFieldException, not at compile time.
    */
   private static SoundPool pool(GameHost host) throws Exception {
      Field field = SoundManager.class.getDeclaredField("soundPool");
      field.setAccessible(true);
      return (SoundPool) field.get(host.game.soundManager);
   }

   /**
    * Both tests start from this state and then tap the same point again before waiting for
    * waveNumber to rise; build places the tower at row 3, column 2, which the removal below relies
    * on.
    */
   private static GameHost firstWave() throws Exception {
      GameHost host = GameHost.newGame(0, 1);
      host.tap(300, 200);
      host.build(12, 3, 2);
      return host;
   }

   @Test
   public void withAudioOnAGamePlaysMusicAndItsEffects() throws Exception {
      GameHost host = firstWave();
      MediaPlayer music = host.game.soundManager.musicPlayer;
      assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
      // a new track ends the one still playing
      host.game.soundManager.playMusicTrack();
      assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
      // The old player is ended, not reused, so the field must be read again to follow the new
      // track.
      music = host.game.soundManager.musicPlayer;
      assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
      host.tap(300, 200);
      host.ticksUntil(() -> host.game.gameState.waveNumber > 0, 2000);
      SoundPool pool = pool(host);
      assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.creep_death_squeak));
      // Any one of the three attack release variants passes, since the test does not fix which one
      // is played.
      assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.attack_range_release_0) || shadowOf(pool).wasResourcePlayed(R.raw.attack_range_release_1)
            || shadowOf(pool).wasResourcePlayed(R.raw.attack_range_release_2));
      host.game.removeTower(host.game.gameState.tiles[3][2].tower);
      assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.commons_gold));

      // music now refers to the restarted player, so this checks that pausing through the
      // controller ends the current track.
      host.controller.pause();
      assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
   }

   @Test
   public void withAudioOffNothingPlays() throws Exception {
      // commit writes synchronously, so the game built next already reads audioEnabled as false.
      RuntimeEnvironment.getApplication().getSharedPreferences("prefs_options", Context.MODE_PRIVATE).edit()
            .putBoolean("audioEnabled", false).commit();
      GameHost host = firstWave();
      host.tap(300, 200);
      host.ticksUntil(() -> host.game.gameState.waveNumber > 0, 2000);
      // Neither player is created, even after a wave has run, so both fields stay null.
      assertNull(host.game.soundManager.musicPlayer);
      assertNull(pool(host));
   }
}
