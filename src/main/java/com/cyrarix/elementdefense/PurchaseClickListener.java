/*
 * Handles the license dialog's positive button by starting an ACTION_VIEW intent for a market URI
 * built from the activity's package name.
 */
package com.cyrarix.elementdefense;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The license dialog's purchase button. It opens this app's page in the market.
 */
class PurchaseClickListener implements DialogInterface.OnClickListener {
   final ElementDefenseBaseActivity activity;

   PurchaseClickListener(ElementDefenseBaseActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // The activity serves both as the context that starts the intent and as the source of the
      // package id.
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
   }
}
