// Stand-in for the market licensing library's obfuscator; the refusing stand-in checker stores nothing.
package com.android.vending.licensing;

public class AESObfuscator {
   public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
   }
}
