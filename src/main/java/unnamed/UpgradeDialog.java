/*
 * Shows a confirm/cancel dialog from a layout resource. Either button first calls the matching
 * UpgradeListener method, if a listener was given, and then dismisses the dialog.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class UpgradeDialog extends Dialog {

    private Context context;
    private TextView titleView;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView messageView;

    private UpgradeListener listener;

    public UpgradeDialog(Context context, UpgradeListener listener) {
        super(context, R.style.dialog_style);
        this.context = context;
        this.listener = listener;
        initView();
    }

    /**
     * Called from the constructor. A button missing from the layout gets no click handler.
     */
    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layer_dialog_upgrade, null);
        // Only outside touches are blocked. A back-key cancel closes the dialog without calling
        // either listener method.
        setCanceledOnTouchOutside(false);
        setContentView(view);
        titleView = (TextView) view.findViewById(R.id.dialog_upgrade_title);
        cancelButton = (TextView) view.findViewById(R.id.cancel_btn);
        confirmButton = (TextView) view.findViewById(R.id.confirm_btn);
        messageView = (TextView) view.findViewById(R.id.dialog_message);
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                    dismiss();
                }
            });
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                    dismiss();
                }
            });
        }
    }

    /**
     * Each method runs before the dialog is dismissed.
     */
    public static interface UpgradeListener {
        /**
         * 取消（更新）
         */
        void onCancel();

        /**
         * 确认（更新）
         */
        void onConfirm();
    }
}
