package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PermissionTipDialog extends BaseDialog {

    Context context;

    public PermissionTipDialog(Context context, int theme) {
        super(context);
        this.context = context;

    }


    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {

    }

    /**
     * Collects the message, the buttons and the cancelable flag. Nothing is inflated until
     * create().
     */
    public static class Builder {
        private Context context;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveClickListener;
        private DialogInterface.OnClickListener negativeClickListener;
        private boolean cancelable;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置消息内容
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }


        public Builder setCancelable(boolean flag) {
            this.cancelable = flag;
            return this;
        }

        /**
         * 设置底部按钮
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveButtonText = text;
            positiveClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeButtonText = text;
            negativeClickListener = listener;
            return this;
        }

        /**
         * Each call inflates a new layout and builds a new dialog. A section stays at its layout
         * default unless its value was set, so a null message or button text leaves that part
         * untouched.
         */
        public PermissionTipDialog create() {
            View view = LayoutInflater.from(context).inflate(R.layout.permission_tip_dialog, null);
            final PermissionTipDialog dialog = new PermissionTipDialog(context, R.style.custom_dialog);
            LinearLayout dialogContent = (LinearLayout) view.findViewById(R.id.dialog_content);
            View lineView = view.findViewById(R.id.v_line);
            LinearLayout bottomView = (LinearLayout) view.findViewById(R.id.bottom_ll);
            TextView positiveButtonTextView = (TextView) view.findViewById(R.id.positiveButton);
            TextView negativeButtonTextView = (TextView) view.findViewById(R.id.negativeButton);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //设置Message
            if (message != null) {
                dialogContent.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.message)).setText(message);
            }
            //设置positiveButton按钮
            if (positiveButtonText != null) {
                lineView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                positiveButtonTextView.setVisibility(View.VISIBLE);
                positiveButtonTextView.setText(positiveButtonText);
                // Dismisses first, then calls the listener with BUTTON_POSITIVE. A null listener
                // just closes the dialog.
                positiveButtonTextView.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (positiveClickListener != null) {
                        positiveClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            if (negativeButtonText != null) {
                lineView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                negativeButtonTextView.setVisibility(View.VISIBLE);
                negativeButtonTextView.setText(negativeButtonText);
                // Same as the positive button, but reports BUTTON_NEGATIVE.
                negativeButtonTextView.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (negativeClickListener != null) {
                        negativeClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            //设置按钮 不显示按钮，即没有按钮的样式
            if (positiveButtonText != null && negativeButtonText != null) {
                view.findViewById(R.id.v_dialog_divider).setVisibility(View.VISIBLE);
            } else if (positiveButtonText == null && negativeButtonText == null) {
                view.findViewById(R.id.bottom_ll).setVisibility(View.GONE);
                view.findViewById(R.id.v_line).setVisibility(View.GONE);
            }
            // The same flag controls both back-key cancel and touch-outside cancel.
            dialog.setCancelable(cancelable);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(cancelable);
            DialogUtil.adjustDialogWindow(dialog, context);
            return dialog;
        }

        /**
         * Builds a fresh dialog on every call, so calling show() twice opens two dialogs.
         */
        public PermissionTipDialog show() {
            PermissionTipDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
