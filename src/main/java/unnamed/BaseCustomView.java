package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view made of one inflated layout: subclasses inflate it into rootView, look its views up and
 * attach it to a container of a screen.
 */
public class BaseCustomView {
    protected static final int visible = View.VISIBLE;
    protected Context context;
    protected View rootView;

    public BaseCustomView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public void attachTo(Activity activity, int containerId) {
        ((ViewGroup) activity.findViewById(containerId)).addView(rootView);
    }
}
