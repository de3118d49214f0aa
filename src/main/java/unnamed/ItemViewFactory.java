package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list item that builds its own row view.
 */
public interface ItemViewFactory {
    int getItemViewType(int position);

    int getViewTypeCount();

    View getView(Activity activity, int position, View convertView, ViewGroup parent,
                 LayoutInflater inflater, int mode, Object... extras);
}
