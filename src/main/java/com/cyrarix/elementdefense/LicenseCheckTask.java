package com.cyrarix.elementdefense;

import android.os.AsyncTask;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.ServerManagedPolicy;

/**
 * Builds the checker off the UI thread. params[0] must be the activity, as onResume passes it.
 * Results reach the UI only through the activity's handler.
 */
class LicenseCheckTask extends AsyncTask<ElementDefenseBaseActivity, Void, Void> {
   final ElementDefenseBaseActivity activity;

   LicenseCheckTask(ElementDefenseBaseActivity activity) {
      super();
      this.activity = activity;
   }

   @Override
   protected Void doInBackground(ElementDefenseBaseActivity... params) {
      String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

      activity.licenseCallback = new LicenseCheckCallback(activity);

      activity.licenseChecker = new LicenseChecker(
         params[0],
         new ServerManagedPolicy(params[0], new AESObfuscator(ElementDefenseBaseActivity.saltBytes, activity.getPackageName(), deviceId)),
         "BASE64_PUBLIC_KEY_PLACEHOLDER");

      activity.licenseChecker.checkAccess(activity.licenseCallback);
      return null;
   }
}
