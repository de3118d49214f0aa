/*
 * Stores one cookie's name, value, domain and path, and makes it Parcelable so it can be written
 * to a Parcel and rebuilt through CREATOR. The setters fill a fresh instance, and the getters
 * serve the overrides of AbstractCookie.
 */
package com.fenlezo.qiaoxuan.common.net;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SessionCookie
 * 表示服务器返回的cookie值，包含的cookie字段有cookie name,
 * cookie value, domain和path
 */
public class SessionCookie extends AbstractCookie {
    private String cookieName; // cookie name
    private String cookieValue; // cookie value
    private String domain; // cookie对应的域名
    private String path; // cookie对应的路径

    public SessionCookie() {
    }

    /*
    * Implement the Parcelable interface
    */
    public static final Parcelable.Creator<SessionCookie> CREATOR = new Parcelable.Creator<SessionCookie>() {
        @Override
        public SessionCookie createFromParcel(Parcel source) {
            return new SessionCookie(source);
        }

        @Override
        public SessionCookie[] newArray(int size) {
            return new SessionCookie[size];
        }
    };

    private SessionCookie(Parcel in) {
        super();
        readFromParcel(in);
    }

    @Override
    protected String getCookieName() {
        return cookieName;
    }

    public void setCookieName(String cookieName) {
        this.cookieName = cookieName;
    }

    @Override
    protected String getCookieValue() {
        return cookieValue;
    }

    public void setCookieValue(String cookieValue) {
        this.cookieValue = cookieValue;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cookieName);
        dest.writeString(this.cookieValue);
        dest.writeString(this.domain);
        dest.writeString(this.path);
    }

    private void readFromParcel(Parcel in) {
        cookieName = in.readString();
        cookieValue = in.readString();
        domain = in.readString();
        path = in.readString();
    }

    @Override
    public String toString() {
        // Prints every field, the cookie value included, under m-prefixed labels.
        return "SessionCookie{" +
                "mCookieName='" + cookieName + '\'' +
                ", mCookieValue='" + cookieValue + '\'' +
                ", mDomain='" + domain + '\'' +
                ", mPath='" + path + '\'' +
                '}';
    }
}
