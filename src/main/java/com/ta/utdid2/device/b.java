/*
 * Builds and caches a single object of type a for the process. The value comes from c's store
 * under the shared lock d, and IMEI and IMSI come from PhoneInfo. The static method a(a) joins
 * five fields into one string and returns their Adler32 checksum, which is set on the new object
 * before it is returned. b(Context) returns the cached object or builds it on first use.
 */
package com.ta.utdid2.device;

import android.content.Context;

import java.util.zip.Adler32;

import unnamed.PhoneInfo;
import unnamed.StringChecks;

public class b {
    private static a a = null;
    static final Object d = new Object();

    /**
     * Returns 0 for a null argument or an empty joined string. Otherwise it checksums the string's
     * bytes in the platform default charset.
     */
    static long a(a info) {
        if(info == null) {
            return 0L;
        } else {
            String joined = String.format("%s%s%s%s%s", new Object[]{info.getUtdid(), info.getDeviceId(), Long.valueOf(info.a()), info.getImsi(), info.getImei()});
            if(StringChecks.isEmpty(joined)) {
                return 0L;
            } else {
                Adler32 adler = new Adler32();
                adler.reset();
                adler.update(joined.getBytes());
                return adler.getValue();
            }
        }
    }

    private static a a(Context context) {
        if(context == null) {
            return null;
        } else {
            String value;
            // The lock d is package-visible, so the store read and object construction are
            // serialized with any other code in this package that takes d.
            synchronized(d) {
                c store = c.a(context);
                if(StringChecks.isEmpty(value = store.getValue())) {
                    return null;
                }

                // Only one trailing newline is removed.
                if(value.endsWith("\n")) {
                    value = value.substring(0, value.length() - 1);
                }

                a info = new a();
                long timestamp = System.currentTimeMillis();
                String imei = PhoneInfo.getImei(context);
                String imsi = PhoneInfo.getImsi(context);
                info.b(imei);
                info.setImei(imei);
                info.b(timestamp);
                info.setImsi(imsi);
                info.c(value);
                // The checksum is computed after all fields are set, so it covers the values just
                // assigned, including the current timestamp.
                long checksum = a(info);
                info.a(checksum);
                return info;
            }
        }
    }

    /**
     * A null build result is not cached, so a later call with a context tries again; a null
     * context with nothing cached returns null.
     */
    public static synchronized a b(Context context) {
        a info;
        if(a != null) {
            info = a;
        } else if(context != null) {
            info = a(context);
            a = info;
        } else {
            info = null;
        }

        return info;
    }

}
