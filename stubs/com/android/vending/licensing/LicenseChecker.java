// Stand-in for the market licensing library's checker. It stands for the licence server, which
// cannot be reached here, so every check is refused.
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
   public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
   }

   /** Always answers "not licensed". */
   public void checkAccess(LicenseCheckerCallback callback) {
      // Calls back at once, without consulting the policy or binding to the licensing service as
      // the library's checker does.
      callback.b();
   }
}
