package com.fenlezo.qiaoxuan.im.view;

import android.widget.LinearLayout;

/**
 *  联想问题的view
 */
public class AssociationItem extends LinearLayout {
    /**
     * Protected, so only subclasses can create it; it hands LinearLayout a null Context.
     */
    protected AssociationItem() {
        super(null);
    }
}
