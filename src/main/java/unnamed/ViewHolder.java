/*
 * Wraps one inflated list-item layout. The constructor inflates layoutId and stores the holder as
 * the root view's tag. findView caches child views by id, so a view that has already been found is
 * returned without another findViewById. The setters return this so calls can be chained, and
 * getConvertView hands back the root.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    private final SparseArray<View> views;
    private View convertView;
    private final Context context;
    private int position;
    private int layoutId;

    public ViewHolder(Context context, ViewGroup parent, int layoutId,
                      int position) {
        this.context = context;
        this.position = position;
        this.layoutId = layoutId;
        this.views = new SparseArray<View>();
        // Passing false means parent only supplies layout parameters; the inflated view is not
        // added to it here.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        convertView.setTag(this);
    }

    /**
     * 通过viewId获取控件
     */
    public <T extends View> T getView(int viewId) {
        return findView(viewId);
    }

    public TextView getTextView(int viewId) {
        return findView(viewId);
    }

    public ViewHolder setText2(int viewId, String str) {
        TextView tv = findView(viewId);
        tv.setText(emptyIfNull(str));
        return this;
    }

    public ViewHolder setTextOrHide(int viewId, String str) {
        TextView tv = findView(viewId);
        // Null and "" both hide the text with INVISIBLE, which keeps its space in the layout,
        // unlike GONE.
        if ("".equals(emptyIfNull(str))) {
            tv.setVisibility(View.INVISIBLE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(emptyIfNull(str));
        }
        return this;
    }

    public ViewHolder setTextAndToggleViews(int viewId, int tvId, int vis, String str) {
        View toggleView = findView(viewId);
        TextView tv = findView(tvId);
        // Only vis == 0 hides both views; any other value, such as 8, shows both and sets the
        // text.
        if (vis == 0) {
            tv.setVisibility(View.GONE);
            toggleView.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(emptyIfNull(str));
            toggleView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ViewHolder setImageUrl(int viewId,
                                  String url) {
        ImageView view = findView(viewId);
        // A null or empty url shows the bundled placeholder drawable instead of loading anything.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.setImageUrl(view, url);
        } else {
            view.setImageResource(R.drawable.default_img_deal_grid_s);
        }
        return this;
    }

    public ViewHolder setImage(int viewId, int imgId,
                               String url) {
        ImageView view = findView(viewId);
        // -10086 means no resource id was given, so the url is loaded instead
        if (-10086 != imgId) {
            ImageLoader.setImageResource(view, imgId);
        } else {
            ImageLoader.setImageUrl(view, url);
        }
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }


    public ViewHolder setOnClickListener2(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int viewId) {
        // A missing or null cache entry triggers findViewById again, and its result is cached even
        // when null. The unchecked cast means a caller asking for the wrong view type gets a
        // ClassCastException at the call site.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    private String emptyIfNull(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }
}
