/*
 * Click listener for the menu's quit button; finishing the activity closes the main menu.
 */
package com.cyrarix.elementdefense;

import android.view.View;

class QuitClickListener implements View.OnClickListener{
   final ElementDefenseBaseActivity activity;

   QuitClickListener(ElementDefenseBaseActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      activity.finish();
   }
}
