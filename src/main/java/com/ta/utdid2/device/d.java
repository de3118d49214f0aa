/*
 * Thin wrapper over CipherUtil: the byte overload Base64-encodes with flag 2 and then encrypts,
 * the string overload encrypts directly, and d decrypts.
 */
package com.ta.utdid2.device;

import unnamed.Base64Util;
import unnamed.CipherUtil;

public class d {
    public d() {
    }

    public String c(byte[] bytes) {
        String encoded = Base64Util.encode(bytes, 2);
        return CipherUtil.encrypt(encoded);
    }

    public String c(String text) {
        return CipherUtil.encrypt(text);
    }

    public String d(String text) {
        return CipherUtil.decrypt(text);
    }
}
