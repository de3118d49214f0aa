package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Base of the panels that inflate their own layout into view; callers add getRootView() to a
 * container of theirs.
 */
public class BaseCustomView {
    protected Context context;
    protected View view;

    public BaseCustomView(Context context) {
        this.context = context;
    }

    public View findView(int id) {
        return view.findViewById(id);
    }

    public View getRootView() {
        return view;
    }
}
