/*
 * Adapts a list of search recommendations to an adapter-backed list view, one keyword per row, and
 * forwards row taps to a single OnRecommendClickListener. setRecommends copies the given items
 * into the adapter's own list, which getView reads through getRecommends.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.search.model.SearchRecommend;

import java.util.ArrayList;
import java.util.List;

public class SearchRecommendAdapter extends BaseAdapter {

    private ArrayList<SearchRecommend> recommends = new ArrayList<>();
    private Activity activity;

    public SearchRecommendAdapter(Activity activity){
        this.activity = activity;
    }

    public List<SearchRecommend> getRecommends(){              
        return recommends;
    }
    public void setRecommends(List<SearchRecommend> recommends){
        // Replaces the contents rather than the list object, so the reference returned by
        // getRecommends stays the same.
        if(this.recommends == null){
            this.recommends = new ArrayList<>();
        }
        this.recommends.clear();
        this.recommends.addAll(recommends);
    }
    @Override
    public int getCount() {
        return recommends == null ? 0 : recommends.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Integer 0 instead of an item when the list is null.
        return recommends == null ? 0 : recommends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled: a new view is inflated and its TextView cached in a ViewHolder tag
        // only when no old view is passed in.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from (activity).inflate(R.layout.list_item_search_recommend, null);
            holder.keywordView = (TextView) convertView.findViewById(R.id.tv_item_search_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.keywordView.setText(getRecommends().get(position).keyword);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The size check guards against the list having shrunk between binding this row
                // and the tap.
                if(getRecommends().size() > position){
                    listener.onRecommendClick(getRecommends().get(position).keyword,position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView keywordView;
    }
    public interface OnRecommendClickListener{
        void onRecommendClick(String keyword,int position);
    }

    public OnRecommendClickListener listener;
    public void setListener(OnRecommendClickListener listener) {
        this.listener = listener;
    }
}
