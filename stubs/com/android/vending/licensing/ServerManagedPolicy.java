// Stand-in for the market licensing library's policy; the refusing stand-in checker needs no state.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
   /**
    * Stores nothing, whereas the library's policy reads its saved licence state from preferences.
    */
   public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
   }
}
