/*
 * A transparent-style dialog that shows only a title and does not close on an outside touch;
 * setTitle returns the dialog for chaining.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

public class TransparentMessageDialog extends Dialog {

    private TextView titleView;

    public TransparentMessageDialog(@NonNull Context context) {
        super(context, R.style.im_dialog_transparent);
        initView();
    }

    private void initView() {
        setContentView(R.layout.im_custom_transparent_dialog);
        setCanceledOnTouchOutside(false);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * A String argument selects this overload; titleView exists from the constructor onward.
     */
    public TransparentMessageDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }
}
