/*
 * Bottom dialog in which the user rates a customer-service agent as good, normal or bad, stored as
 * level "2", "1" or "0"; only "bad" requires a written comment. The arguments supply the agent's
 * nickname and jid, whether the agent is already evaluated, an isFinish flag, and the origin type.
 * Submitting goes through AppraisePresenter, which calls back onSessionStart and onSessionEnd to
 * show and hide a loading dialog, and onNetworkChanged with the outcome. On success the dialog
 * closes, marks the contact as evaluated, and notifies the result listener and then the success
 * listener. Closing or cancelling notifies the dismiss listener with isFinish instead.
 */
package com.fenlezo.qiaoxuan.im.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlezo.qiaoxuan.im.config.IMConstant;
import com.fenlezo.qiaoxuan.im.domain.MessageContact;

import unnamed.AppraisePresenter;
import unnamed.XmppManager;
import unnamed.EmojiParser;
import unnamed.ImSessionContract;
import com.fenlezo.qiaoxuan.R;
import unnamed.TransparentMessageDialog;

public class ServiceAppraiseDialogFragment extends DialogFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, ImSessionContract.ImSessionView {

    ImageView closeButton;
    RadioGroup radioGroup;
    TextView sayText;
    EditText appraiseEdit;
    Button commitButton;
    TextView descText;

    /**
     * This "2" never takes effect through initViews, because resetState clears the level to "" and
     * disables commit until a rating is checked.
     */
    private String selectedLevel = "2";
    private String content = "";
    private String nickname = null;
    private String serviceJid = null;
    private boolean isEvaluated = false;
    private boolean isFinish = false;
    /**
     * Stays -1 until onCreateView reads "extra_from". Bundle.getInt returns 0 when that key is
     * absent.
     */
    private int fromType = -1;

    private TransparentMessageDialog loadingDialog;

    private ImSessionContract.ImSessionPresenter presenter;

    private OnAppraiseDismissListener dismissListener;

    private OnAppraiseSuccessListener successListener;

    private OnAppraiseResultListener resultListener;

    public void setSuccessListener(OnAppraiseSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setDismissListener(OnAppraiseDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setResultListener(OnAppraiseResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.im_dialog_common_bottomAnim);
    }

    @Override
    public void onStart() {
        super.onStart();
        //解决dialog宽度无法填充满屏幕宽度的问题
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        // Cancelling by back key or outside touch takes the same path as the close button: it
        // sends the "serviceclose" message when opened from EVALUATE_CLICK, dismisses, and reports
        // isFinish to the dismiss listener.
        getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (fromType == IMConstant.ServiceEvaluateType.EVALUATE_CLICK.ordinal()) {
                    // Builds and confirms a message with text "serviceclose" and type 3 through
                    // EmojiParser.MessageBuilder.
                    new EmojiParser.MessageBuilder()
                            .setText("serviceclose")
                            .setType(3)
                            .onConfirm();
                }
                dismissDialog();
                if (dismissListener != null) {
                    dismissListener.onDismiss(isFinish);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_dialog_server_appraise, container, true);
        // The arguments must be read before initViews, because the nickname decides whether the
        // highlighted greeting is shown.
        nickname = getArguments().getString("extra_nickname");
        serviceJid = getArguments().getString("extra_service_jid");
        isEvaluated = getArguments().getBoolean("extra_isevaluated");
        isFinish = getArguments().getBoolean("extra_isfinish");
        fromType = getArguments().getInt("extra_from");
        initViews(view);
        bindListeners();
        // Created after the views exist, and released in onDestroyView, so its callbacks stop once
        // the view is gone.
        presenter = new AppraisePresenter(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.release();
        }
    }

    private void initViews(View view) {
        closeButton = (ImageView) view.findViewById(R.id.ib_close);
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        sayText = (TextView) view.findViewById(R.id.tv_say);
        appraiseEdit = (EditText) view.findViewById(R.id.et_appraise);
        commitButton = (Button) view.findViewById(R.id.btn_commit);
        descText = (TextView) view.findViewById(R.id.tv_desc);
        // Runs before the listeners are bound, so clearCheck here does not trigger
        // onCheckedChanged and re-enable commit.
        resetState();
        if (!TextUtils.isEmpty(nickname)) {
            String text = getString(R.string.im_appraise_service_say, nickname);
            SpannableString spanString = new SpannableString(text);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#151515"));
            // The span assumes the formatted string puts the nickname at index 2; for nickname
            // "Amy" it colors characters 2 to 4, with end index 5 exclusive.
            spanString.setSpan(span, 2, nickname.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sayText.setText(spanString);
        }
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.ib_close == v.getId()) {
            if (fromType == IMConstant.ServiceEvaluateType.EVALUATE_CLICK.ordinal()) {
                new EmojiParser.MessageBuilder()
                        .setText("serviceclose")
                        .setType(3)
                        .onConfirm();
            }
            dismissDialog();
            if (dismissListener != null) {
                dismissListener.onDismiss(isFinish);
            }
        } else if (R.id.btn_commit == v.getId()) {
            // isEvaluated comes only from the arguments, so a repeat submit is refused only if the
            // caller passed true.
            if (!isEvaluated) {
                // Good and normal send an empty comment. Bad sends the trimmed text and stops with
                // a toast, without sending a request, if the text is empty.
                if ("2".equals(selectedLevel) || "1".equals(selectedLevel)) {
                    content = "";
                } else if ("0".equals(selectedLevel)) {
                    content = appraiseEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(getActivity(), R.string.im_appraise_commit_null, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The sender is the current user's jid from the XmppManager singleton, and the
                // receiver is the agent's jid from the arguments.
                presenter.sendSessionRequest(XmppManager.getInstance().getJid(), serviceJid, selectedLevel, content);
                // Builds and confirms a message with text "servicerefer" and type 2, right after
                // the request is handed to the presenter and before its result arrives.
                if (fromType == IMConstant.ServiceEvaluateType.EVALUATE_CLICK.ordinal()) {
                    new EmojiParser.MessageBuilder()
                            .setText("servicerefer")
                            .setType(2)
                            .onConfirm();
                }
            } else {
                Toast.makeText(getActivity(), R.string.im_appraise_commit_again, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void dismissDialog() {
        if (getDialog() == null || !getDialog().isShowing()) {
            return;
        }
        getDialog().dismiss();
    }

    @Override
    public void onSessionStart() {
        // The loading dialog is created once and reused; cancelling it calls
        // presenter.startSession().
        if (loadingDialog == null) {
            loadingDialog = new TransparentMessageDialog(getActivity());
            loadingDialog.setTitle(getString(R.string.im_appraise_commit_loading));
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    presenter.startSession();
                }
            });
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            // After show, the window gets no dim, no padding and a transparent background, so only
            // the dialog's own content is visible.
            Window window = loadingDialog.getWindow();
            window.setDimAmount(0f);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @Override
    public void onSessionEnd() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onNetworkChanged(boolean status) {
        // true means the submit succeeded. On false, only a failure toast is shown and the dialog
        // stays open for another attempt.
        if (status) {
            Toast.makeText(getActivity(), R.string.im_appraise_commit_succeed, Toast.LENGTH_SHORT).show();
            dismissDialog();
            // Marking the cached contact lets other screens see the agent as evaluated; a missing
            // contact is skipped.
            MessageContact contact = XmppManager.getInstance().getContact(serviceJid);
            if (contact != null) {
                contact.setEvaluated(true);
            }
            // The result listener always runs before the success listener.
            if (resultListener != null) {
                resultListener.onResult(isFinish);
            }
            if (successListener != null) {
                successListener.onSuccess();
            }
        } else {
            Toast.makeText(getActivity(), R.string.im_appraise_commit_failure, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts the form into its empty state: no level chosen, comment box and greeting hidden, and
     * commit greyed out and disabled.
     */
    private void resetState() {
        selectedLevel = "";
        appraiseEdit.setVisibility(View.GONE);
        sayText.setVisibility(View.GONE);
        descText.setText(R.string.im_appraise_service_default);
        radioGroup.clearCheck();
        commitButton.setBackgroundColor(Color.parseColor("#cccccc"));
        commitButton.setEnabled(false);
        commitButton.setClickable(false);
    }

    private void showGoodState() {
        selectedLevel = "2";
        appraiseEdit.setVisibility(View.GONE);
        sayText.setVisibility(View.GONE);
        descText.setText(R.string.im_appraise_service_good_desc);
    }

    private void showNormalState() {
        selectedLevel = "1";
        appraiseEdit.setVisibility(View.GONE);
        sayText.setVisibility(View.GONE);
        descText.setText(R.string.im_appraise_service_normal_desc);
    }

    /**
     * Only the bad rating shows the comment box and the greeting, which matches the rule that bad
     * requires text.
     */
    private void showBadState() {
        selectedLevel = "0";
        appraiseEdit.setVisibility(View.VISIBLE);
        sayText.setVisibility(View.VISIBLE);
        descText.setText(R.string.im_appraise_service_bad_desc);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Any check change enables commit in red before the chosen state is applied. An id other
        // than the three buttons leaves selectedLevel unchanged.
        commitButton.setBackgroundColor(Color.parseColor("#e60044"));
        commitButton.setEnabled(true);
        commitButton.setClickable(true);
        if (checkedId == R.id.rb_good) {
            showGoodState();
        } else if (checkedId == R.id.rb_normal) {
            showNormalState();
        } else if (checkedId == R.id.rb_bad) {
            showBadState();
        }
    }

    public interface OnAppraiseDismissListener {
        void onDismiss(boolean isFinish);
    }

    public interface OnAppraiseSuccessListener {
        void onSuccess();
    }

    public interface OnAppraiseResultListener {
        void onResult(boolean isFinish);
    }
}
