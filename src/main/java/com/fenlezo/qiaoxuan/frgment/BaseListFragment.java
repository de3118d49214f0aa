/*
 * An empty Fragment subclass that adds no behaviour of its own.
 */
package com.fenlezo.qiaoxuan.frgment;

import android.app.Fragment;

public class BaseListFragment extends Fragment {
}
