package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window helpers shared by the dialogs.
 */
public class DialogUtil {

    /**
     * Centres the dialog's window and makes it 80% of the screen width; the height follows the
     * content. Works before and after show(); a dialog may set its own width afterwards.
     */
    public static void adjustDialogWindow(Dialog dialog, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (dm.widthPixels * 0.8f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    /** Shows the dialog unless its activity is finishing or gone. */
    public static void showSafely(Dialog dialog, Activity activity) {
        if (dialog != null && !activity.isFinishing() && !activity.isDestroyed() && !dialog.isShowing()) {
            dialog.show();
        }
    }
}
