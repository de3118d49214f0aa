/*
 * Shows a notice that at most the given number of photos can be chosen. The constructor builds the
 * view at once with that count in the title. Touches outside do not close it, and the confirm
 * button dismisses it.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * 超出最多可选图片张数的提示对话框
 */
public class MaxPhotoDialog extends Dialog {

    public MaxPhotoDialog(Context context, int max) {
        super(context, R.style.dialog_style);
        setMaxCount(max);
    }

    private void setMaxCount(int max) {
        setContentView(R.layout.layer_exceed_max_num_dialog);
        setCanceledOnTouchOutside(false);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_submit = (TextView) findViewById(R.id.tv_submit);
        // With max = 9 the title reads "你最多只能选择9张图片".
        tv_title.setText("你最多只能选择" + max + "张图片");
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
