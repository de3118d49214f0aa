/*
 * Sends a user suggestion, with an optional contact line, to the IM server and closes with a
 * result on success. The user JID is read once in onCreate. A submit tap checks the content and
 * JID, shows a loading overlay with a random tip, and posts the form asynchronously. The callback
 * turns the reply into a message for onSubmitResult, which hides the overlay and then either
 * finishes with RESULT_OK or shows the message as a toast.
 */
package com.fenlezo.qiaoxuan.im.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlezo.qiaoxuan.common.views.LoadingView;
import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;

import java.util.HashMap;
import java.util.Map;

import unnamed.ImApiUrls;
import com.fenlezo.qiaoxuan.R;
import unnamed.XmppManager;
import unnamed.JsonObjectWrapper;
import unnamed.NetworkWorker;
import unnamed.RequestOptions;
import unnamed.StringUtils;

public class IMFunctionSuggestionActivity extends FaceBaseActivity_1 implements View.OnClickListener {

    private RelativeLayout brandTipLayout;
    private TextView brandTipText;
    private LoadingView loadingView;
    /**
     * Stays empty until loadUserJid runs; if the JID is still empty then, every submit fails with
     * a toast.
     */
    private String userJid = "";

    private EditText contentInput;
    private EditText contactInput;
    private Button submitButton;

    private RelativeLayout backLayout;

    /**
     * Reloaded on each call to showRandomBrandTip; tipIndex keeps the last chosen index and is -1
     * before any tip has been shown.
     */
    private String[] brandTips;
    private int tipIndex = -1;

    @Override
    public int getPageType() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_function_suggestion);
        initViews();
        loadUserJid();
    }

    private void initViews() {
        brandTipLayout = (RelativeLayout) findViewById(R.id.layer_brand_tip_layout_im_function_suggestion);
        brandTipText = (TextView) findViewById(R.id.tv_brand_tip_im_function_suggestion);
        loadingView = (LoadingView) findViewById(R.id.loading_im_function_suggestion);
        brandTipLayout.setVisibility(View.GONE);
        loadingView.setLoading(false);
        contentInput = (EditText)findViewById(R.id.edt_im_function_suggestion_content);
        contactInput = (EditText)findViewById(R.id.edt_im_function_suggestion_contect);
        submitButton = (Button)findViewById(R.id.btn_im_function_suggestion_submit);
        submitButton.setOnClickListener(this);
        backLayout = (RelativeLayout)findViewById(R.id.title_back_rl);
        backLayout.setOnClickListener(this);
    }

    private void loadUserJid() {
        userJid = XmppManager.getInstance().getJid();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_im_function_suggestion_submit) {
            // Only the content must be non-empty; the contact field is sent as typed, even when
            // empty.
            if (StringUtils.isEmpty(contentInput.getText().toString())) {
                showToast("请输入意见内容再提交！");
            } else if (StringUtils.isEmpty(userJid)){
                showToast("提交失败！");
            } else {
                brandTipLayout.setVisibility(View.VISIBLE);
                loadingView.setLoading(true);
                //brand tip
                showRandomBrandTip(brandTipText);
                Map<String,Object> suggestionSaveMap = new HashMap<String,Object>();
                suggestionSaveMap.put("userJid", userJid);
                // The fixed type "8" and XmppManager's common fields are sent in the POST body
                // along with the form fields.
                suggestionSaveMap.put("type", "8");
                suggestionSaveMap.put("content", contentInput.getText().toString());
                suggestionSaveMap.put("contact", contactInput.getText().toString());
                XmppManager.getInstance().appendCommonParams(suggestionSaveMap);
                //request server
                RequestOptions requst = new RequestOptions();
                requst.setBodyParams(suggestionSaveMap);
                NetworkWorker.getInstance().postAsync(ImApiUrls.insertSuggestionUrl, new NetworkWorker.ResultCallback() {
                    @Override
                    public void onResult(int status, String response) {
                        try {
                            JsonObjectWrapper resp = new JsonObjectWrapper(response);
                            // Only a responsecode of "_200" counts as success. Otherwise the
                            // server's errorinfo is shown, falling back to a generic failure text
                            // when it is empty. A reply that fails to parse also ends in the
                            // failure text.
                            if ("_200".equals(resp.getStringOrJson("responsecode"))) {
                                onSubmitResult("IMFunctionSuggestionResultSuccess");
                            } else {
                                String info = "".equals(resp.getStringOrJson("errorinfo")) ? "提交失败！" : resp.getStringOrJson("errorinfo");
                                onSubmitResult(info);
                            }
                        } catch (Exception e) {
                            onSubmitResult("提交失败！");
                        }
                    }
                }, requst);
            }
        } else if (id == R.id.title_back_rl) {
            // Hides the soft keyboard before closing the screen.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
            }
            finish();
        }

    }

    /**
     * The success key doubles as the message: it selects the success path and is returned to the
     * caller in the result extra. Any other string is shown as a toast, and the form stays open
     * for another try.
     */
    public void onSubmitResult(String msg) {
        brandTipLayout.setVisibility(View.GONE);
        loadingView.setLoading(false);
        if ("IMFunctionSuggestionResultSuccess".equals(msg)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
            }
            showToast("提交成功！");
            Intent result = new Intent();
            result.putExtra("IMFunctionSuggestionResultExtra", msg);
            setResult(RESULT_OK, result);
            finish();
        } else {
            showToast(msg);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void showRandomBrandTip(TextView brandTipText) {

        brandTips = getResources().getStringArray(R.array.im_brand_tips);
        // Math.random() is in [0, 1), so the index stays below the length: with 5 tips and 0.93,
        // 0.93 * 5 = 4.65, which truncates to 4. The array must not be empty, because zero tips
        // give index 0 and the lookup throws.
        tipIndex = (int) (Math.random()*brandTips.length);
        brandTipText.setText(brandTips[tipIndex]);

    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
