package com.fenlezo.qiaoxuan.common.osinfo;

import com.facebook.soloader.SoLoader;

import unnamed.CookieDao;
import unnamed.UserDao;

/**
 * The app under Robolectric: the JVM has no native libraries for Fresco's SoLoader to find, so it
 * runs in its test mode; everything else is Tao800Application's own start. The app's statics (the
 * stored user, the cookies) outlive a test, so each test's app starts as a new install does: logged out.
 */
public class TestTao800Application extends Tao800Application {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        UserDao.getInstance().deleteUser();
        setCurrentUser(null);
        CookieDao.getInstance().clearCookies();
    }
}
