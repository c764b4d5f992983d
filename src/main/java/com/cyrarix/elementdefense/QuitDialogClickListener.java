/*
 * Handles the Quit button of the license dialog by finishing the menu activity, whatever button
 * index arrives.
 */
package com.cyrarix.elementdefense;

import android.content.DialogInterface;

class QuitDialogClickListener implements DialogInterface.OnClickListener{
   final ElementDefenseBaseActivity activity;

   QuitDialogClickListener(ElementDefenseBaseActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      activity.finish();
   }
}
