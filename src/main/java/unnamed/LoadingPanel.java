/*
 * A loading panel that switches one inflated layout between a loading spinner with a random brand
 * tip, an error text, and failure layouts for server error, network error, no data and partial
 * failure. Showing the spinner or calling hideLoading hides every failure layout.
 * showLoadingWithName posts its view changes through the caller's Handler. The other methods
 * change views directly, so they must run on the UI thread.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.utils.LogUtil;
import com.fenlezo.qiaoxuan.common.views.LoadingView;

public class LoadingPanel extends BaseCustomView {
    public RelativeLayout loadFailureLayout;
    public RelativeLayout loadNoDataLayout;
    public RelativeLayout loadPartFailureLayout;//部分加载失败
    public ImageView failureImage;

    private LinearLayout loadingLayout;
    private TextView loadingText;
    private TextView errorText;
    private boolean isLoading;

    private ImageView cancelButton;

    private LoadingView loadingView;
    public TextView brandTipText;
    public String[] brandTips;

    public LoadingPanel(Context context) {
        super(context);
        initViews();
    }

    /**
     * The error text starts hidden and appears only through showError.
     */
    public void initViews() {
        view = View.inflate(context, R.layout.im_progresslinview, null);
        loadingLayout = (LinearLayout) view.findViewById(R.id.pro_ing_lin);
        loadingText = (TextView) view.findViewById(R.id.loading);
        errorText = (TextView) view.findViewById(R.id.pro_error_text);
        errorText.setVisibility(View.GONE);
        failureImage = (ImageView) findView(R.id.load_failure_img);
        loadFailureLayout = (RelativeLayout) findView(R.id.load_failure);
        loadNoDataLayout = (RelativeLayout) findView(R.id.load_no_date);
        loadPartFailureLayout = (RelativeLayout) findView(R.id.load_part_failure);
        cancelButton = (ImageView) findView(R.id.img_stats_cancel);
        // This close button hides only the partial-failure layout.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPartFailureLayout.setVisibility(View.GONE);
            }
        });
        loadingView = (LoadingView) findView(R.id.loading_view);
        brandTipText = (TextView) findView(R.id.tv_brand_tip);
    }

    public void setRandomBrandTip() {
        brandTips = context.getResources().getStringArray(R.array.im_brand_tips);
        // Math.random is in [0,1), so with 5 tips the index ranges from 0 to 4; an empty array
        // makes index 0 throw.
        int position = (int) (Math.random() * brandTips.length);
        brandTipText.setText(brandTips[position]);
    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        loadingView.setLoading(false);
        errorText.setVisibility(View.GONE);
        hideFailureViews();
    }

    public void showLoadingWithName(final String loadingName, Handler mHandler) {
        // The flag is set at once, before the posted view changes run.
        isLoading = true;
        mHandler.post(new Runnable() {
                          @Override
                          public void run() {
                              loadingLayout.setVisibility(View.VISIBLE);
                              loadingView.setLoading(true);
                              setRandomBrandTip();
                              errorText.setVisibility(View.GONE);
                              // The loading name is applied only when ChannelHelper.initRequired
                              // is false; otherwise the old text stays.
                              if (!ChannelHelper.initRequired) {
                                  loadingText.setText(loadingName);
                              }
                              hideFailureViews();
                              LogUtil.d("setLoadingName");
                          }
                      }
        );
    }

    /**
     * Unlike the spinner paths, this leaves the failure layouts as they are.
     */
    public void showError(final String error) {
        isLoading = false;
        loadingLayout.setVisibility(View.GONE);
        loadingView.setLoading(false);

        errorText.setVisibility(View.VISIBLE);
        if (!ChannelHelper.initRequired) {
            errorText.setText(error);
        }
    }

    private void hideFailureViews() {
        loadFailureLayout.setVisibility(View.GONE);
        loadNoDataLayout.setVisibility(View.GONE);
        loadPartFailureLayout.setVisibility(View.GONE);
    }

    /**
     * Hides only the spinner; the error text and failure layouts keep their state, unlike in
     * hideLoading.
     */
    public void hideLoadingState() {
        loadingLayout.setVisibility(View.GONE);
        loadingView.setLoading(false);
    }

    /**
     * Server and network errors share loadFailureLayout and differ only in the image.
     */
    public void showServerError() {
        hideLoadingState();
        loadFailureLayout.setVisibility(View.VISIBLE);
        failureImage.setImageResource(R.drawable.app_server_error);
    }

    public void showNetworkError() {
        hideLoadingState();
        loadFailureLayout.setVisibility(View.VISIBLE);
        failureImage.setImageResource(R.drawable.app_net_no);
    }
}
