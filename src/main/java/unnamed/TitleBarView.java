package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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

    /**
     * Views are looked up during construction, so the setters work right after it.
     */
    public TitleBarView(Context context, OnBackClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initViews();
    }

    public void initViews() {

        // Inflated without a parent, so the root's XML layout params are not applied by any
        // container here.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.im_include_title,null);

        rightImage = (ImageView)findViewById(R.id.img_right);
        collectionImage = (ImageView)findViewById(R.id.img_collection);
        backButton = (ImageView)findViewById(R.id.img_back);
        titleText = (TextView)findViewById(R.id.tv_title_name);
        selectBar = (LinearLayout)findViewById(R.id.v_select_bar);
        containerLayout = (RelativeLayout)findViewById(R.id.rly_title_view_container);
        myMessageText = (TextView)findViewById(R.id.tv_mymessage);
    }

    public void setTitle(String title){

        titleText.setText(title);
    }

    /**
     * Setting an image also makes the button visible, but clicks are handled only after
     * showBackButton.
     */
    public void setBackImage(int resId){

        backButton.setVisibility(visible);
        backButton.setImageResource(resId);
    }

    public void showBackButton(){

        backButton.setVisibility(visible);
        // Each call replaces the previous click handler. The constructor's listener is called
        // without a null check, so it must be non-null before this is used.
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
}
