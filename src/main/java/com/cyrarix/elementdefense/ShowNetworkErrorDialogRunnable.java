/*
 * Posted after a license application error; dialog id 1 selects the retry wording in
 * onCreateDialog.
 */
package com.cyrarix.elementdefense;

class ShowNetworkErrorDialogRunnable implements Runnable {
   final LicenseCheckCallback callback;

   ShowNetworkErrorDialogRunnable(LicenseCheckCallback callback) {
      this.callback = callback;
   }

   @Override
   public void run() {
      callback.activity.showDialog(1);
   }
}
