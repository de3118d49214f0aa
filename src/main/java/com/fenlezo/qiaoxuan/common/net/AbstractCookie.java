package com.fenlezo.qiaoxuan.common.net;

import android.os.Parcelable;

/**
 * A cookie of the app's server: name, value, domain and path. Subclasses hold the fields and
 * write them to a Parcel; callers read them through getName/getValue/getDomain/getPath.
 */
public abstract class AbstractCookie implements Parcelable {

    protected abstract String getCookieName();

    protected abstract String getCookieValue();

    public abstract String getDomain();

    public abstract String getPath();

    public String getName() {
        return getCookieName();
    }

    public String getValue() {
        return getCookieValue();
    }
}
