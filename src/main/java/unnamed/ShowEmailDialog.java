/*
 * Shows the current user's email in a full-screen dialog with a close icon.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

/**
 * 显示邮箱的小dialog
 *
 */
public class ShowEmailDialog extends Dialog {

  private Context context;
  private ImageView closeButton;
  private TextView emailView;

  public ShowEmailDialog(@NonNull Context context) {
    super(context, R.style.custom_dialog);
    // initViews must run first so closeButton exists when bindListeners sets its click handler.
    this.context = context;
    initViews();
    bindListeners();
  }

  private void initViews() {
    Window window = this.getWindow();
    // Zero padding and MATCH_PARENT size stretch the window over the whole screen.
    window.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    lp.gravity = Gravity.CENTER;  //居中显示
    window.setAttributes(lp);

    setContentView(R.layout.layer_show_email_dialog);
    // Unlike the bind dialog, touching outside the content closes this one.
    setCanceledOnTouchOutside(true);
    closeButton = (ImageView) this.findViewById(R.id.img_close);
    emailView = (TextView) this.findViewById(R.id.email_text);
    // The address is read once at construction, so a later change to the user's email is not shown
    // in this instance.
    emailView.setText(Tao800Application.getCurrentUser().getEmail());

  }

  private void bindListeners() {
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isShowing()) {
          dismiss();
        }
      }
    });
  }


}
