/*
 * Builds a title bar from the im_include_title layout and adds it to an Activity container through
 * attachTo. It exposes setters for the title, colors and back button. The constructor inflates the
 * layout and looks up every child view, so the setters work right after construction.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 自定义 标题栏
 */

public class TitleBarView extends BaseCustomView {

    private ImageView rightImage;
    private ImageView backButton;
    private TextView titleText;
    private LinearLayout selectBar;
    private TextView myMessageText;
    private RelativeLayout containerLayout;
    private ImageView collectionImage;
    private Context context;
    private OnBackClickListener listener;

    public TitleBarView(Context context, OnBackClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initViews();
    }

    public void initViews() {

        // Inflated with no parent, so the bar stays detached until attachTo adds it to a
        // container.
        view = LayoutInflater.from(context).inflate(R.layout.im_include_title,null);

        rightImage = (ImageView)findView(R.id.img_right);
        collectionImage = (ImageView)findView(R.id.img_collection);
        backButton = (ImageView)findView(R.id.img_back);
        titleText = (TextView)findView(R.id.tv_title_name);
        selectBar = (LinearLayout)findView(R.id.v_select_bar);
        containerLayout = (RelativeLayout)findView(R.id.rly_title_view_container);
        myMessageText = (TextView)findView(R.id.tv_mymessage);
    }

    public void setTitle(String title){

        titleText.setText(title);
    }

    public void setBackImage(int resId){

        // Shows the back image without a click handler. Only showBackButton connects the click to
        // the listener.
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(resId);
    }

    public void showBackButton(){

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onBackClick();
            }
        });
    }

    public interface OnBackClickListener{

        void onBackClick();
    }

    public void setBarColor(int color){

        containerLayout.setBackgroundColor(color);
    }

    public void setTitleColor(int color){

        titleText.setTextColor(color);
    }

    /**
     * The id must name a ViewGroup in the activity's current layout. A view can have only one
     * parent, so attaching the same bar twice throws IllegalStateException.
     */
    public void attachTo(Activity activity, int containerId){

        ((ViewGroup) activity.findViewById(containerId)).addView(view);
    }
}
