/*
 * Runs the main menu: onCreate wires the navigation and quit buttons, and the first onResume
 * either starts a background license check or enables the menu at once, depending on the
 * application's layout type. The splash is sized once on the first window focus change, when view
 * heights are known, rebuilt on each later resume and released on pause. License results reach the
 * UI thread through the handler made here, and onCreateDialog builds the dialogs they request.
 */
package com.cyrarix.elementdefense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.cyrarix.elementdefense.activity.AbstractMenuActivity;
import com.cyrarix.elementdefense.activity.GameActivity;
import com.cyrarix.elementdefense.activity.NewGameWizardActivity;
import com.cyrarix.elementdefense.activity.OptionsActivity;
import com.cyrarix.elementdefense.lite.R;
import com.cyrarix.elementdefense.trophy.TrophyHallActivity;
import com.cyrarix.elementdefense.xp.XpActivity;

public abstract class ElementDefenseBaseActivity extends AbstractMenuActivity {
   static final byte[] saltBytes;

   static {
      /* placeholder: replace with an app-specific random salt */
      saltBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
   }
   private static final String TAG = ElementDefenseBaseActivity.class.getName();

   ImageView backgroundView;
   LinearLayout     menuLayout;
   int screenWidth, screenHeight;
   /**
    * Target splash size in pixels; updateSplashSize computes it once and applySplash reuses it on
    * every resume.
    */
   int backgroundWidth, backgroundHeight;
   /**
    * Set once sizing has run; both onWindowFocusChanged and onResume check it.
    */
   boolean backgroundSized;

   Button   newGameButton;
   Button   resumeButton;
   Button   optionsButton;
   Button   xpButton;
   Button   trophyButton;
   TextView licenseText;
   String   versionName;

   /**
    * Created in onResume on the UI thread before the task starts, so callback results can be
    * posted back to that thread.
    */
   Handler handler;
   LicenseChecker licenseChecker;
   LicenseCheckerCallback licenseCallback;

   /**
    * True from onCreate until the first onResume, so the license check runs once per activity
    * instance.
    */
   private boolean   checkLicenseOnResume;
   private SharedPreferences prefs;
   private BitmapDrawable    splashDrawable;
   private Bitmap            splashBitmap;

   /**
    * Every button except resume is enabled; resume follows the saved flag validSaveGameExists,
    * which is false when absent. Runs after a licensed result or when no check is needed.
    */
   final void updateMenuButtons() {
      newGameButton.setEnabled(true);
      resumeButton.setEnabled(prefs.getBoolean("validSaveGameExists", false));
      optionsButton.setEnabled(true);
      xpButton.setEnabled(true);
      trophyButton.setEnabled(true);
   }

   // Fits the splash into the screen width or the height left above three button rows, keeping its aspect ratio.
   private void updateSplashSize() {
      Display display = getWindowManager().getDefaultDisplay();
      screenWidth = display.getWidth();
      screenHeight = display.getHeight();
      // Room is reserved for three button rows of this height.
      int buttonRowHeight = findViewById(R.id.mainMenuFirstButtonRowLayout).getHeight();
      int freeHeight = screenHeight - (buttonRowHeight * 3);
      splashBitmap = loadSplashBitmap();
      // Example: an 810 px wide screen gives width 800 and scaleWidth 1.0. With freeHeight 300,
      // scaleHeight is 1.25, so width limits the size.
      int width = screenWidth - 10;
      // Each scale compares the available space with 800 by 240; the smaller one decides which
      // side limits the size.
      float scaleWidth = width / 800.0f;
      float scaleHeight = freeHeight / 240.0f;
      // A zero freeHeight would give scaleHeight 0 and a zero-height splash, so that case fits
      // width instead.
      if (scaleWidth < scaleHeight || freeHeight == 0) {
         backgroundWidth = width;
         // Height follows the bitmap's own aspect ratio, e.g. a 400 x 120 bitmap at width 800
         // gives 240.
         backgroundHeight = Math.round((float) backgroundWidth / splashBitmap.getWidth() * splashBitmap.getHeight());
      }
      else {
         backgroundHeight = freeHeight;
         // Height-limited case, e.g. freeHeight 200 with a 400 x 120 bitmap gives width
         // round(666.7) = 667.
         backgroundWidth = Math.round((float) backgroundHeight / splashBitmap.getHeight() * splashBitmap.getWidth());
      }
      backgroundSized = true;
   }

   private void applySplash() {
      splashBitmap = loadSplashBitmap();
      // Scaled without filtering; the scaled copy replaces splashBitmap, so onPause recycles the
      // bitmap actually on screen.
      splashBitmap = Bitmap.createScaledBitmap(splashBitmap, backgroundWidth, backgroundHeight, false);
      splashDrawable = new BitmapDrawable(getResources(), splashBitmap);
      backgroundView.setBackgroundDrawable(splashDrawable);
   }

   private Bitmap loadSplashBitmap() {
      return BitmapLoader.load("commons_main_splash", this);
   }

   @Override
   public void onCreate(Bundle icicle) {
      super.onCreate(icicle);

      // The cast needs ElementDefenseApplication as the manifest's application class; the layout
      // type must be copied in before onResume reads it.
      ElementDefenseApplication application = (ElementDefenseApplication) getApplicationContext();
      application.initFromActivity(this);

      setContentView(R.layout.main);

      prefs = getSharedPreferences("prefs_save", Context.MODE_PRIVATE);
      this.versionName = "(v?)";
      try {
         this.versionName = "v" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
      }
      catch (PackageManager.NameNotFoundException e) {
         Log.e(TAG, "BASE TIMES: Cannot read versionName", e);
      }

      setNavigationButton(R.id.mainMenuButtonNewGame, NewGameWizardActivity.class, null);
      setNavigationButton(R.id.mainMenuButtonResumeLastGame, GameActivity.class, null);
      setNavigationButton(R.id.mainMenuButtonOptions, OptionsActivity.class, null);
      setNavigationButton(R.id.mainMenuButtonXP, XpActivity.class, null);
      setNavigationButton(R.id.mainMenuButtonTrophyHall, TrophyHallActivity.class, null);

      this.newGameButton = (Button) findViewById(R.id.mainMenuButtonNewGame);
      this.resumeButton = (Button) findViewById(R.id.mainMenuButtonResumeLastGame);
      this.optionsButton = (Button) findViewById(R.id.mainMenuButtonOptions);
      this.xpButton = (Button) findViewById(R.id.mainMenuButtonXP);
      this.trophyButton = (Button) findViewById(R.id.mainMenuButtonTrophyHall);
      this.licenseText = (TextView) findViewById(R.id.mainMenuTextCheckingLicense);

      Button quitButton = (Button) findViewById(R.id.mainMenuButtonQuit);
      quitButton.setOnClickListener(new QuitClickListener(this));

      this.backgroundView = (ImageView) findViewById(R.id.mainMenuBackground);
      this.menuLayout = (LinearLayout) findViewById(R.id.mainMenuLayoutLinear);

      this.checkLicenseOnResume = true;
   }

   /**
    * Layout type 1 turns on the license check in onResume.
    */
   public abstract int getLayoutType();

   @Override
   protected Dialog onCreateDialog(int id) {
      // Id 0 comes from a not-licensed response; any other id, such as 1 from an application
      // error, adds the network hint.
      final boolean bRetry = id != 0;
      String alertText = "Your license for this app could not be verified. You can purchase a license below.";
      if (bRetry) {
         alertText = "Your license for this app could not be verified (network access required at times). If not already done you can purchase a license below.";
      }
      return new AlertDialog.Builder(this)
         .setTitle("Application not licensed")
         .setMessage(alertText)
         .setPositiveButton("Purchase app on market", new PurchaseClickListener(this))
         .setNegativeButton("Quit", new QuitDialogClickListener(this))
         .create();
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Frees the splash memory while hidden. onResume rebuilds it through applySplash once sizing
      // is done; before the first focus change there is no splash yet.
      menuLayout.setVisibility(View.INVISIBLE);
      // Detached before recycling, since drawing a recycled bitmap fails.
      backgroundView.setBackgroundDrawable(null);
      if (splashBitmap != null) splashBitmap.recycle();
      splashDrawable = null;
      splashBitmap = null;
   }

   @Override
   protected void onResume() {
      super.onResume();

      // False before the first focus change, in which case onWindowFocusChanged builds the splash
      // instead.
      if (backgroundSized) {
         applySplash();
      }

      menuLayout.setVisibility(View.VISIBLE);

      if (this.checkLicenseOnResume) {
         ElementDefenseApplication application = (ElementDefenseApplication) getApplicationContext();
         // The menu is updated only when the callback answers.
         if (application.hasLayoutOne()) {
            handler = new Handler();
            LicenseCheckTask task = new LicenseCheckTask(this);
            task.execute(this);
         }
         else {
            // Other layout types skip licensing: the checking text is cleared and the menu is
            // enabled at once.
            licenseText.setText("");
            updateMenuButtons();
         }

         this.checkLicenseOnResume = false;
      }
      else {
         // Later resumes only refresh the resume button, since a game played meanwhile can change
         // the saved flag.
         this.resumeButton.setEnabled(prefs.getBoolean("validSaveGameExists", false));
      }
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);

      if (!backgroundSized) {
         updateSplashSize();
         applySplash();
      }
   }

}
