/*
 * Posted after a not-licensed result; dialog id 0 selects the plain not-licensed message.
 */
package com.cyrarix.elementdefense;

class ShowNotLicensedDialogRunnable implements Runnable{
   final LicenseCheckCallback callback;

   ShowNotLicensedDialogRunnable(LicenseCheckCallback callback) {
      this.callback = callback;
   }

   @Override
   public void run() {
      callback.activity.showDialog(0);
   }
}
