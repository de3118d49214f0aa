/*
 * ListAdapter that also reports the section count, the items per section, and a view per section.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface SectionListAdapter extends ListAdapter {
    int getSectionCount();

    int getSectionItemCount(int sectionPosition);

    View getSectionView(int sectionPosition, View convertView, ViewGroup parent);
}
