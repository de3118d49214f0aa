/*
 * Reverses encoding through CipherUtil. d only decrypts, while e decrypts, Base64-decodes with
 * flag 0 and builds a string in the default charset.
 */
package com.ta.utdid2.device;

import unnamed.Base64Util;
import unnamed.CipherUtil;
import unnamed.StringChecks;

public class e {
    public e() {
    }

    public String d(String text) {
        return CipherUtil.decrypt(text);
    }

    public String e(String text) {
        String result = null;
        String decrypted = CipherUtil.decrypt(text);
        // Returns null when decryption yields an empty string or decoding throws
        // IllegalArgumentException.
        if(!StringChecks.isEmpty(decrypted)) {
            try {
                byte[] decoded = Base64Util.decode(decrypted, 0);
                result = new String(decoded);
            } catch (IllegalArgumentException ignored) {
                ;
            }
        }

        return result;
    }
}
