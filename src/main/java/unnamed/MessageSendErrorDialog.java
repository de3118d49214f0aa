/*
 * A confirm/cancel dialog for a failed message send. When a listener is set, each button calls it
 * and the dialog stays open unless the listener dismisses it. Without a listener, either button
 * just dismisses the dialog.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class MessageSendErrorDialog extends Dialog implements View.OnClickListener {
    private OnSendErrorClickListener clickListener;
    private Activity activity;

    public MessageSendErrorDialog(Activity activity) {
        super(activity, R.style.dialog_style);
        this.activity = activity;
        initContentView();
    }

    private void initContentView() {
        setContentView(R.layout.im_layout_message_send_error);
        findViewById(R.id.tv_message_send_error_cancel).setOnClickListener(this);
        findViewById(R.id.tv_message_send_error_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.tv_message_send_error_cancel) {//取消
            if (clickListener != null) {
                clickListener.onCancelClick();
            } else {
                dismissIfSafe();
            }
        } else if (id == R.id.tv_message_send_error_ok) {//确定
            if (clickListener != null) {
                clickListener.onConfirmClick();
            } else {
                dismissIfSafe();
            }
        }
    }

    public interface OnSendErrorClickListener {
        void onCancelClick();

        void onConfirmClick();
    }

    /**
     * Dismisses only while the activity is not finishing and the dialog is showing.
     */
    public void dismissIfSafe() {
        if (!activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    /**
     * Passing null restores the default dismiss-on-click behaviour.
     */
    public void setOperationListener(OnSendErrorClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
