package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the app's own dialogs: a dialog without title on a transparent window. When it is
 * created (first show()) it calls initViews() and then loadData().
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadData();
    }

    /**
     * 初始化视图
     */
    protected abstract void initViews();

    /**
     * 填充数据
     */
    protected abstract void loadData();
}
