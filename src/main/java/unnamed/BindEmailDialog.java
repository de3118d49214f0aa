/*
 * Collects an email address typed twice in a full-screen dialog, checks it and posts it to the
 * bind endpoint. Both text fields report their changes to the dialog itself, which shows a
 * mismatch tip while both fields are filled and differ. The bind button runs its checks in a fixed
 * order and only then calls submitBind. The submitBind callback shows the server's message, stores
 * the address locally on status 32 and dismisses the dialog.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定邮箱dialog
 */
public class BindEmailDialog extends Dialog implements TextWatcher {

  private Context context;
  private ImageView closeButton;
  private TextView firstEmailView;
  private TextView secondEmailView;
  private TextView tipView;
  private TextView bindButton;

  /**
   * Views must be found in initViews before bindListeners attaches listeners to them, so these two
   * calls keep this order.
   */
  public BindEmailDialog(@NonNull Context context) {
    super(context, R.style.custom_dialog);
    this.context = context;
    initViews();
    bindListeners();
  }

  private void initViews() {
    Window window = this.getWindow();
    // Zero decor padding plus MATCH_PARENT width and height let the layout fill the whole screen
    // instead of the dialog theme's inset box.
    window.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    lp.gravity = Gravity.CENTER;  //居中显示
    window.setAttributes(lp);

    setContentView(R.layout.layer_bind_email_dialog);
    // Outside taps do not dismiss the dialog; the close icon and the request callback are the
    // places that call dismiss.
    setCanceledOnTouchOutside(false);
    closeButton = (ImageView) this.findViewById(R.id.img_close);
    firstEmailView = (TextView) this.findViewById(R.id.first_line_email);
    secondEmailView = (TextView) this.findViewById(R.id.second_line_email);
    tipView = (TextView) this.findViewById(R.id.email_check_tip);
    bindButton = (TextView) this.findViewById(R.id.bind_btn);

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
    this.firstEmailView.addTextChangedListener(this);
    this.secondEmailView.addTextChangedListener(this);

    bindButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Checks run empty, then format, then equality, and each stops with its own toast, so a
        // mismatch is only reported once both addresses are well formed.
        if (AppUtils.isEmptyOrNull(secondEmailView.getText().toString()) || AppUtils.isEmptyOrNull(firstEmailView.getText().toString())) {
          AppUtils.showToast(context, "请填写邮箱信息");
          return;
        }
        if (!ValidationUtils.isValidEmail(secondEmailView.getText().toString()) || !ValidationUtils.isValidEmail(firstEmailView.getText().toString())) {
          AppUtils.showToast(context, "邮箱格式不正确");
          return;
        }
        if (!secondEmailView.getText().toString().equals(firstEmailView.getText().toString())) {
          AppUtils.showToast(context, "两次输入不一致，请重新输入");
          return;
        }
        submitBind();
      }
    });

  }


  private void submitBind() {
    // Reading the second field is enough because the click handler only gets here when both fields
    // hold equal text.
    final String emailStr = secondEmailView.getText().toString();
    Map<String, Object> paramsMap = new HashMap<>();
    paramsMap.put("mail", emailStr);
    RequestOptions options = new RequestOptions();
    options.setForceRefresh(true);
    options.setBodyParams(paramsMap);
    NetworkWorker.getInstance().postAsync(ApiUrls.bindMailUrl, new NetworkWorker.ResultCallback() {
      @Override
      public void onResult(int status, String responseString) {
        // Only a non-200 status with an empty body counts as failure here; a non-200 reply with a
        // body is still parsed. Parse errors are printed and ignored, and in every branch the
        // dialog is dismissed afterwards.
        if (status != 200 && TextUtils.isEmpty(responseString)) {
          AppUtils.showToast(context, "绑定失败，请稍后再试");
        } else {
          try {
            JsonObjectWrapper responseObject = new JsonObjectWrapper(responseString);
            if (responseObject.hasKey("data")) {
              JsonObjectWrapper data = responseObject.optObject("data");
              ApiStatus apiStatus = new ApiStatus(data.optObject("checkResponse"));
              AppUtils.showToast(context, apiStatus.description);
              // Only status 32 from checkResponse writes the new address into the local user
              // record; any other status just shows its description.
              if (apiStatus.status == 32) {
                UserDao.getInstance().updateEmail(emailStr);
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }

        }
        dismiss();
      }
    }, options);
  }

  private void updateTipVisibility() {
    if (!AppUtils.isEmptyOrNull(secondEmailView.getText().toString()) && !AppUtils.isEmptyOrNull(firstEmailView.getText().toString()) && !secondEmailView.getText().toString().equals(firstEmailView.getText().toString())) {
      tipView.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE rather than GONE keeps the tip's space, so the layout does not jump as the user
      // types.
      tipView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    // Runs after every edit in either field, since both fields share this watcher.
    updateTipVisibility();
  }
}
