/*
 * Leave-a-message form for customer service. The user picks a category from an animated overlay
 * list, writes at least 5 characters, optionally adds an 11-character phone number, and submits.
 * Categories, nickname and jid come from a network lookup when isUriHandled() is true, otherwise
 * from intent extras. Both routes feed parseCategories, which fills the list that the overlay is
 * built from when it is first opened. Submit validates locally, shows a non-cancelable loading
 * dialog and posts the form; success finishes the screen, and anything else shows a failure toast
 * and hides the dialog.
 */
package com.fenlezo.qiaoxuan.im.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.utils.LogUtil;
import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.RequestOptions;
import unnamed.JsonArrayWrapper;
import unnamed.JsonObjectWrapper;
import unnamed.NetworkWorker;
import unnamed.RequestParams;
import unnamed.PrefStore;
import unnamed.StringUtils;
import unnamed.ApiUrls;
import unnamed.LoadingDialog;
import com.fenlezo.qiaoxuan.R;
import unnamed.ImApiUrls;
import unnamed.XmppManager;

/**
 * im 客服留言功能
 */
public class IMServiceMessageActivity extends FaceBaseActivity_1 implements View.OnClickListener{

    /**
     * Form inputs and the overlay parts. Clicking spinnerBg closes the overlay, and spinnerContent
     * holds one CategoryItemView per category.
     */
    EditText contentEdit,contactEdit;
    TextView categoryView;
    LinearLayout categoryLayer,spinnerContent;
    LinearLayout spinnerContentMain;
    RelativeLayout spinnerBg, backLayer;
    Button commitButton;
    private Context context;
    private LoadingDialog loadingDialog;
    /**
     * Filled by parseCategories; showCategorySpinner reads it only when it first builds the rows.
     */
    ArrayList<String> categories = new ArrayList<>();
    /**
     * Sent as userJid and buyerName on submit; they hold empty strings until loadUserInfo or
     * loadFromIntent sets them.
     */
    private String userJid = "";
    private String nickName = "";
    /**
     * Holds the buyer array turned back into JSON text, which parseCategories then parses.
     */
    private String buyerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_layer_service_message);
        context = this;
        initViews();

        // isUriHandled comes from the base activity. True selects the network lookup; false reads
        // everything from intent extras.
        if (isUriHandled()) {
            loadUserInfo();
        }
        else {
            loadFromIntent();
        }
    }

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.edt_im_customer_service_msg_content);
        contactEdit = (EditText) findViewById(R.id.edt_im_customer_service_msg_contact);
        categoryView = (TextView) findViewById(R.id.tv_im_customer_service_msg);
        categoryLayer = (LinearLayout) findViewById(R.id.layer_im_customer_service_msg);
        spinnerContent = (LinearLayout) findViewById(R.id.layer_im_customer_service_spinner_content);
        spinnerBg = (RelativeLayout) findViewById(R.id.layer_im_customer_service_spinner_bg);
        spinnerContentMain = (LinearLayout) findViewById(R.id.layer_im_customer_service_spinner_content_main);
        backLayer = (RelativeLayout) findViewById(R.id.layer_im_customer_service_msg_back);
        commitButton = (Button) findViewById(R.id.btn_im_customer_service_msg_commit);

        categoryLayer.setOnClickListener(this);
        spinnerBg.setOnClickListener(this);
        spinnerContentMain.setOnClickListener(this);
        backLayer.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    /**
     * Requests the leave-message switch data; only responsecode "_200" leads to parsing
     * data.buyer. Any exception while reading the reply is printed and leaves categories as they
     * were.
     */
    private void loadUserInfo() {
        RequestParams params = new RequestParams();
        XmppManager.getInstance().appendCommonParams(params);

        NetworkWorker.getInstance().getAsync(
                ApiUrls.buildUrl(params.build(), ImApiUrls.leaveMessageSwitchUrl),
                new NetworkWorker.ResultCallback() {

                    @Override
                    public void onResult(
                            int code, String response) {

                        LogUtil.d("tester-----status = "+code+",result = "+response);
                        try {
                            JsonObjectWrapper json = new JsonObjectWrapper(response);
                            String responsecode = json.getStringOrJson("responsecode");

                            if ("_200".equals(responsecode)) {
                                JsonObjectWrapper data = new JsonObjectWrapper(json.getStringOrJson("data"));
                                if(data!=null){
                                    // getArrayOrEmpty means a missing buyer field still yields
                                    // text. For example, an empty array gives "[]", which is not
                                    // empty, so parseCategories shows no toast and the list stays
                                    // empty.
                                    buyerName = data.getArrayOrEmpty("buyer").toString();
                                    parseCategories(StringUtils.isEmpty(buyerName) ? "" : buyerName);
                                }
                            }
                        }
                        catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                });

        // These are set right after the request is issued, not in its callback, so they hold
        // values even if the lookup fails.
        nickName = PrefStore.getString2("NICK_NAME_SETTING");
        userJid = XmppManager.getInstance().getJid();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        //返回
        if (id == R.id.layer_im_customer_service_msg_back) {
            finish();

        }
        //提交
        else if (id == R.id.btn_im_customer_service_msg_commit) {
            //提交
            String category = categoryView.getText().toString();

            // Checks run in order and stop at the first failure: placeholder category, empty
            // content, fewer than 5 characters, then a non-empty phone whose length is not 11. For
            // example, "abcd" fails the third check, and a 10-character phone fails the last one.
            // The phone check counts characters only.
            if ("请选择".equals(category)) {
                Toast.makeText(context, "请选择问题类型", Toast.LENGTH_SHORT).show();
            }
            else if (StringUtils.isEmpty(contentEdit.getText().toString())) {
                //检测空
                Toast.makeText(context, "请描述您的问题，5~300字之间", Toast.LENGTH_SHORT).show();
            }
            else if (contentEdit.getText().toString().length() < 5) {
                //检测字数
                Toast.makeText(context, "请检查字数，5~300字之间", Toast.LENGTH_SHORT).show();

            }
            else if (!StringUtils.isEmpty(contactEdit.getText().toString())      //检测填写手机号
                    && (contactEdit.getText().toString().length() != 11)) {
                Toast.makeText(context, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            }
            else {

                // The loading dialog is created once and reused. It can't be cancelled by back or
                // an outside touch, so it stays until the failure path dismisses it or the screen
                // finishes.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(context);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setCanceledOnTouchOutside(false);
                }
                loadingDialog.show();
                RequestOptions mRequestOptions = new RequestOptions();
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userJid", userJid);
                params.put("buyerName", nickName);
                // phoneNo takes the typed number first, then the logged-in user's stored number,
                // and is left out when neither is present.
                if (!StringUtils.isEmpty(contactEdit.getText().toString())) {
                    params.put("phoneNo", contactEdit.getText().toString());
                }
                else if(Tao800Application.isLoggedIn() && !StringUtils.isEmpty(Tao800Application.getCurrentUser().getPhoneNumber())){
                    params.put("phoneNo", Tao800Application.getCurrentUser().getPhoneNumber());
                }
                // userType and messageChannel are fixed values sent with every message; the common
                // parameters are appended after all form fields.
                params.put("userType", "1");
                params.put("messageChannel", "2");
                params.put("messageDetail", contentEdit.getText().toString());
                params.put("category", categoryView.getText().toString());
                XmppManager.getInstance().appendCommonParams(params);
                mRequestOptions.setBodyParams(params);
                NetworkWorker.getInstance().postAsync(ImApiUrls.createLeaveMessageUrl, new NetworkWorker.ResultCallback() {

                    @Override
                    public void onResult(int code, String json) {
                        LogUtil.d("devuser IM客服留言", json);

                        // Success needs both HTTP 200 and responsecode "_200". A different status,
                        // another code or unparsable JSON all fall through to the failure toast,
                        // and hiding the dialog lets the user submit again.
                        if(HttpURLConnection.HTTP_OK == code){
                            try {
                                JsonObjectWrapper json2 = new JsonObjectWrapper(json);
                                if("_200".equals(json2.getString("responsecode"))){
                                    Toast.makeText(context, "提交成功，我们会尽快回复您！", Toast.LENGTH_SHORT).show();
                                    finish();
                                    return;
                                }
                            }catch (Exception e){
                                LogUtil.d(e.toString());
                            }
                        }
                            Toast.makeText(context, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();


                    }
                }, mRequestOptions);
            }
        }
        //选择类型
        else if (id == R.id.layer_im_customer_service_msg) {
            showCategorySpinner(categoryLayer);
        }
        //spinner 取消
        else if (id == R.id.layer_im_customer_service_spinner_bg) {
            // Tapping the background closes the overlay: each layer starts its exit animation and
            // is then set GONE. Clicks on the panel itself reach the empty branch below, so they
            // leave it open.
            spinnerBg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.im_anim_dialog_bg_out));
            spinnerBg.setVisibility(View.GONE);
            spinnerContentMain.startAnimation(AnimationUtils.loadAnimation(this, R.anim.im_anim_dialog_out));
            spinnerContentMain.setVisibility(View.GONE);
        }
        else if (id == R.id.layer_im_customer_service_spinner_content_main) {
        }

    }

    /**
     * Reads the nickname, jid and category JSON from extras. A missing category extra becomes "",
     * which makes parseCategories show its failure toast.
     */
    private void loadFromIntent() {

        Intent intent = getIntent();
        nickName = intent.getStringExtra("buyerName");
        userJid = intent.getStringExtra("userJid");
        parseCategories(StringUtils.isEmpty(
                intent.getStringExtra("im_service_message_buyer")) ? "" : intent
                .getStringExtra("im_service_message_buyer"));

    }

    @Override
    public int getPageType() {
        return 0;
    }

    /**
     * One row of the overlay list. Tapping its text writes the category into categoryView and
     * switches it to the chosen-value colour, so submit's placeholder check passes. It then closes
     * the overlay with the same animations as a background tap.
     */
    class CategoryItemView extends RelativeLayout {

        private TextView categoryText;

        public CategoryItemView(Context context, final String category) {
            super(context);
            bindCategory(context, category);
        }

        public void bindCategory(final Context context, final String category) {
            LayoutInflater.from(context).inflate(R.layout.im_item_im_service_message_spinner, this);
            categoryText = (TextView) findViewById(R.id.tv_im_service_message_spinner_item);
            categoryText.setText(category);
            categoryText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // 赋值
                    categoryView.setText(category);
                    categoryView.setTextColor(getResources().getColor(R.color.im_category_deal_right_view_text_color));
                    // 消失dialog
                    spinnerBg.startAnimation(AnimationUtils.loadAnimation(context,
                            R.anim.im_anim_dialog_bg_out));
                    spinnerBg.setVisibility(View.GONE);
                    spinnerContentMain.startAnimation(AnimationUtils.loadAnimation(context,
                            R.anim.im_anim_dialog_out));
                    spinnerContentMain.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Empty input only shows a toast and keeps the current list. Otherwise the list is cleared and
     * refilled with the array's strings in order. A parse error thrown before clear keeps the old
     * list, while one thrown inside the loop keeps the entries added so far.
     */
    public void parseCategories(String buyerItems) {
        if(StringUtils.isEmpty(buyerItems)){
            Toast.makeText(this, "获取留言分类失败", Toast.LENGTH_SHORT).show();
        }else {
            try {
                JsonArrayWrapper array = new JsonArrayWrapper(buyerItems);
                categories.clear();
                for (int i = 0; i < array.size(); i++) {
                    categories.add(i, array.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Rows are built only while spinnerContent has no children, so the first opening fixes the
     * contents and later changes to categories don't rebuild them. Every opening plays the enter
     * animations on both layers.
     */
    private void showCategorySpinner(View convertView) {
        if (spinnerContent.getChildCount() == 0 && categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                CategoryItemView view = new CategoryItemView(this, categories.get(i));
                spinnerContent.addView(view);
            }
        }
        spinnerBg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.im_anim_dialog_bg_in));
        spinnerBg.setVisibility(View.VISIBLE);
        spinnerContentMain.startAnimation(AnimationUtils.loadAnimation(this, R.anim.im_anim_dialog_in));
        spinnerContentMain.setVisibility(View.VISIBLE);
    }

}
