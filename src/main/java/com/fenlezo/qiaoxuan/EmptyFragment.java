package com.fenlezo.qiaoxuan;

import android.support.v4.app.Fragment;

/**
 * 一个空的Fragment
 */
public class EmptyFragment extends Fragment{

}
