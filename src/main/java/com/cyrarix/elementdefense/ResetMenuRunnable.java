/*
 * Runs on the UI thread after a licensed result: clears the license-checking text and enables the
 * menu buttons.
 */
package com.cyrarix.elementdefense;

class ResetMenuRunnable implements Runnable{
   final LicenseCheckCallback callback;

   ResetMenuRunnable(LicenseCheckCallback callback) {
      this.callback = callback;
   }

   @Override
   public void run() {
      callback.activity.licenseText.setText("");
      callback.activity.updateMenuButtons();
   }
}
