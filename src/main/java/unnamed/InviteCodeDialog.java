/*
 * Shows a centered confirmation dialog with an inviter's avatar, nickname and invite code, and
 * reports which of two buttons was pressed. The constructor stores the context and invite data.
 * onCreate sizes the window, inflates the layout, looks up the views and only then fills them.
 * Each button click forwards to the registered ButtonCallback and then dismisses the dialog.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.login.act.InvitationCodeActivity;

public class InviteCodeDialog extends Dialog implements View.OnClickListener {
    TextView codeView;
    TextView nickNameView;
    ImageView headIconView;
    TextView positiveButton;
    ButtonCallback callback;
    TextView negativeButton;
    Context context;
    InvitationCodeActivity.InviteInfo inviteInfo;

    public InviteCodeDialog(@NonNull Context context, InvitationCodeActivity.InviteInfo inviteInfo) {
        super(context, R.style.dialog_style);
        this.context = context;
        this.inviteInfo = inviteInfo;
        DialogUtil.adjustDialogWindow(this, context);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = this.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // The width is 200 less than DisplayUtils.screenWidth, so 1080 gives 880, which leaves a
        // margin on each side of the centered window.
        lp.width = DisplayUtils.screenWidth - 200;
        win.setAttributes(lp);
        win.setGravity(Gravity.CENTER);
        // Views must be inflated and looked up before bindData, because bindData writes into them.
        inflateLayout();
        bindData();
    }

    protected void bindData() {
        if (inviteInfo == null) return;
        // If either the code or the nickname is empty, nothing is bound, not even the avatar, so
        // the views keep whatever the layout defines.
        if (StringUtils.isEmpty(inviteInfo.getInviteCode2()) || StringUtils.isEmpty(inviteInfo.getNickName2())) {
            return;
        }
        nickNameView.setText(inviteInfo.getNickName2());
        codeView.setText(inviteInfo.getInviteCode2());
        ImageLoader.displayImage(headIconView, inviteInfo.getImgUrl2(), ImageView.ScaleType.FIT_XY);
    }

    protected void inflateLayout() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.invite_people_confirm_dialog, null);
        setContentView(rootView);
        bindViews();
    }

    private void bindViews() {
        headIconView = (ImageView) findViewById(R.id.his_head_icon);
        nickNameView = (TextView) findViewById(R.id.his_nick_name);
        codeView = (TextView) findViewById(R.id.his_code);
        negativeButton = (TextView) findViewById(R.id.negativeButton);
        positiveButton = (TextView) findViewById(R.id.positiveButton);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    /**
     * Returns this so the call can be chained after the constructor. It must be called before
     * either button is clicked, since onClick invokes the callback directly.
     */
    public InviteCodeDialog setCallback(ButtonCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch fires the callback before dismissing, so the callback runs while the dialog
        // is still showing.
        if (id == R.id.negativeButton) {
            callback.onNegativeClick();
            dismiss();
        }
        if (id == R.id.positiveButton) {
            callback.onPositiveClick();
            dismiss();
        }
    }

    public interface ButtonCallback {
        void onNegativeClick();

        void onPositiveClick();
    }
}
