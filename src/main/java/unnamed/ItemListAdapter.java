/*
 * Adapts a list of ItemViewFactory objects to an AdapterView, letting each item build its own row
 * from the host context, the inflater, the current mode and the LoadTask config. View type counts
 * come from the config's cached item and are widened for load modes 2 and 3. The list is only held
 * by reference: setItems replaces it, and a null list reads as empty.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ItemListAdapter<ViewItemObj extends ItemViewFactory> extends BaseAdapter {
    
    protected List<ViewItemObj> items;
    
    /**
     * 1 for single-column rows and 2 for grid cells, as set by GridLoadController.
     */
    protected int mode = 1;
    
    protected ChatViewFactory host;
    
    LoadTask config;
    
    protected LayoutInflater inflater;
    
    public ItemListAdapter(ChatViewFactory host, LoadTask config) {
        this.host = host;
        this.config = config;
        this.inflater = LayoutInflater.from(host.getContext());
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }
    
    @Override
    public Object getItem(int position) {
        // With no list this returns the boxed Integer 0 rather than null.
        return items == null ? 0 : items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ItemViewFactory item = items.get(position);
        // For a null item the recycled convertView, possibly null, is returned unchanged.
        if (item != null) {
            // A null view from the item is turned into an exception so it goes through the same
            // logging as a thrown one. In both cases an empty placeholder view is returned.
            try {
                view = item.getView(host.getContext(), position, convertView, parent, inflater, mode, config);
                if (view == null) {
                    throw new RuntimeException("201502061953" + item);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                view = new View(host.getContext());
            }
        }
        return view;
    }
    
    @Override
    public int getItemViewType(int position) {
        ItemViewFactory item = items.get(position);
        int type = item != null ? item.getItemViewType(position) : super.getItemViewType(position);
        return type;
    }
    
    @Override
    public int getViewTypeCount() {
        if (config.getCache() != null) {
            ItemViewFactory instance = config.getCache();
            // Load modes 2 and 3 add one extra type in mode 1 and two in mode 2. Example: a cache
            // reporting 3 types with mode 2 gives 5. Any other mode in those load modes falls
            // through to the superclass count.
            if (config.loadMode == 2 || config.loadMode == 3) {
                if (1 == mode) {
                    return instance.getViewTypeCount() + 1;
                } else if (2 == mode) {
                    return instance.getViewTypeCount() + 2;
                }
            } else {
                return instance.getViewTypeCount();
            }
        }
        return super.getViewTypeCount();
    }
    
    public List<ViewItemObj> getItems() {
        return items;
    }
    
    public void setItems(List<ViewItemObj> items) {
        this.items = items;
    }
}
