package com.fenlezo.qiaoxuan;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow looks the tab widget up in the activity, which fails for a tab
 * host built before it is attached (MainTabHost); this one, with its tab spec, lets TabHost's real
 * code run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
