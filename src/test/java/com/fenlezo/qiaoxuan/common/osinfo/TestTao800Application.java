package com.fenlezo.qiaoxuan.common.osinfo;

import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric: the JVM has no native libraries for Fresco's SoLoader to find, so it
 * runs in its test mode; everything else is Tao800Application's own start.
 */
public class TestTao800Application extends Tao800Application {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
