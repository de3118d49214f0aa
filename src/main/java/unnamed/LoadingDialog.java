/*
 * Shows a loading spinner dialog with a tip line. Settings made before showing are kept in fields
 * and applied in show(). show() does nothing when the owning Activity is finishing. dismiss()
 * stops the spinner and clears the tip, so the next show() falls back to the default text unless
 * setTip is called again.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.views.LoadingView;

public class LoadingDialog extends Dialog {

    private Context context;
    private TextView tipView;
    private LoadingView loadingView;
    private String tip;
    private Window window;
    /**
     * The override below only stores this value; show() passes it to Dialog, so changes after
     * show() take effect on the next show.
     */
    private boolean canceledOnTouchOutside = false;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog_style);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.layer_loading_dialog_small);
        tipView = (TextView) findViewById(R.id.tv_brand_tip);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
    }

    /**
     * 设置提示文字
     *
     * @param string
     */
    public void setTip(String string) {
        tip = string;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean b) {
        canceledOnTouchOutside = b;
    }

    @Override
    public void show() {
        // Skipping the show for a finishing Activity avoids adding a window to an Activity that is
        // going away.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        loadingView.setLoading(true);
        updateTip();
        super.setCanceledOnTouchOutside(canceledOnTouchOutside);
        applyWindowStyle();
        super.show();
    }

    @Override
    public void dismiss() {
        try {
            // Exceptions from dismissing are printed and swallowed. If super.dismiss throws, the
            // spinner keeps running and the tip is kept.
            super.dismiss();
            loadingView.setLoading(false);
            tip = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTip() {
        // A null or empty tip shows the fixed brand text instead.
        if (AppUtils.isEmptyOrNull(tip)) {
            tipView.setText("巧选VIP");
        } else {
            tipView.setText(tip);
        }
    }

    public void applyWindowStyle() {
        window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.LoadingDialogAnimation);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own background
            // shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }
}
