package com.fenlezo.qiaoxuan.im.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 *  联想问题的view
 */
public class AssociationItem extends LinearLayout {
    /**
     * Protected, so only subclasses can create it, with the Context the view lives in.
     */
    protected AssociationItem(Context context) {
        super(context);
    }
}
