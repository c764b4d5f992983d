/*
 * Receives license results and posts each one to the activity's handler: a() marks the application
 * licensed and enables the menu, b() asks for the not-licensed dialog, and applicationError asks
 * for the retry dialog. Nothing is posted once the activity is finishing.
 */
package com.cyrarix.elementdefense;

import com.android.vending.licensing.ApplicationErrorCode;
import com.android.vending.licensing.LicenseCheckerCallback;

class LicenseCheckCallback implements LicenseCheckerCallback {
   final ElementDefenseBaseActivity activity;

   LicenseCheckCallback(ElementDefenseBaseActivity baseActivity) {
      this.activity = baseActivity;
   }

   @Override
   public void applicationError(ApplicationErrorCode errorCode) {
      if (!activity.isFinishing()) {
         activity.handler.post(new ShowNetworkErrorDialogRunnable(this));
      }
   }

   @Override
   public void a() {
      if (!activity.isFinishing()) {
         ElementDefenseApplication application = (ElementDefenseApplication) activity.getApplicationContext();
         application.licensed = true;
         activity.handler.post(new ResetMenuRunnable(this));
      }
   }

   @Override
   public void b() {
      if (!activity.isFinishing()) {
         activity.handler.post(new ShowNotLicensedDialogRunnable(this));
      }
   }
}
