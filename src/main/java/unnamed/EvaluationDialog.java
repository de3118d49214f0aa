/*
 * Two-button prompt built on Dialog. The constructor inflates the layout and wires both buttons,
 * and a click reports "false" or "true" to the VarargPredicate. setDialogTitle can be chained
 * right after construction because the views already exist.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * 评价提示对话框, 点击按钮时回调 "true" 或 "false"
 */
public class EvaluationDialog extends Dialog {

    private VarargPredicate listener = null;
    private TextView titleText;
    private TextView cancelButton;
    private TextView confirmButton;

    private Context context;
    
    public EvaluationDialog(Context context, VarargPredicate listener) {
        super(context, R.style.dialog_style);
        this.listener = listener;
        this.context = context;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.im_dialog_evaluation);
        // Outside touches do not close the dialog. A back press still cancels a Dialog by default
        // and sends no answer.
        setCanceledOnTouchOutside(false);
        
        titleText = (TextView) findViewById(R.id.wish_dialog_title);

        cancelButton = (TextView) findViewById(R.id.wish_dialog_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel answers only while the dialog is showing and then dismisses it. Confirm
                // dismisses first and answers after.
                if (isShowing()) {
                    if (listener != null) {
                        listener.test("false");
                    }
                    dismiss();
                }
            }
        });

        confirmButton = (TextView) findViewById(R.id.wish_dialog_confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.test("true");
                }
            }
        });
    }
    
    public EvaluationDialog setDialogTitle(String title) {
    	titleText.setText(title);
    	return EvaluationDialog.this;
    }
}
