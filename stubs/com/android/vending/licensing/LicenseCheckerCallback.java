// Stand-in for the market licensing library's callback interface, under the names the app calls.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
   /** Licensed. */
   void a();

   /** Not licensed. */
   void b();

   /**
    * No stub here calls this, whereas the library reports package and UID errors through it.
    */
   void applicationError(ApplicationErrorCode errorCode);
}
