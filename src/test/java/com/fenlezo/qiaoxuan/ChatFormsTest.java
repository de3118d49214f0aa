/*
 * Exercises the chat's leave-a-message and suggestion forms against the stub server. A
 * CustomerServiceTest instance first logs a user in to the chat, and its offline() runs after each
 * test. Each form is submitted once empty, which should only show a toast, and once filled. Its
 * loading view is then stopped by hand and the test waits for the page to finish. It ends by
 * reading what the stub backend stored.
 */
package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenlezo.qiaoxuan.common.views.LoadingView;
import com.fenlezo.qiaoxuan.im.activitys.IMFunctionSuggestionActivity;
import com.fenlezo.qiaoxuan.im.activitys.IMServiceMessageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.StubServer;

/** The chat's forms (leave a message, suggestion) against the stub, for a user logged in to the chat. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatFormsTest {
    /**
     * Borrowed for its login-to-chat helper and its teardown; the instance's state lives only for
     * this test.
     */
    private final CustomerServiceTest service = new CustomerServiceTest();

    @After
    public void offline() {
        service.offline();
    }

    @Test
    public void youLeaveAMessageOrASuggestionOnlyWithTheFormFilled() throws Exception {
        StubServer server = Harness.server();
        service.contactService("13800000001");
        // An explicit intent that still carries the open-service link as its data, as the app's
        // link would.
        Intent leave = new Intent(RuntimeEnvironment.getApplication(), IMServiceMessageActivity.class)
                .setData(Uri.parse("qiaoxuan://m.qiaoxuan.com/mid/im/open/service"));
        Activity form = Robolectric.buildActivity(IMServiceMessageActivity.class, leave).setup().get();
        form.findViewById(R.id.btn_im_customer_service_msg_commit).performClick();
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());
        // the categories come from the server
        ViewGroup categories = form.findViewById(R.id.layer_im_customer_service_spinner_content);
        // Each poll clicks the category field again, because the list fills only after the server
        // answers.
        Harness.idleUntil(() -> {
            form.findViewById(R.id.layer_im_customer_service_msg).performClick();
            return categories.getChildCount() > 0;
        });
        // The second row is picked; the assertion below expects it to be 物流问题.
        categories.getChildAt(1).findViewById(R.id.tv_im_service_message_spinner_item).performClick();
        ((EditText) form.findViewById(R.id.edt_im_customer_service_msg_content)).setText("快递三天没有更新了");
        form.findViewById(R.id.btn_im_customer_service_msg_commit).performClick();
        // the sending dialog's dots never end under Robolectric
        ((LoadingView) ShadowDialog.getLatestDialog().findViewById(R.id.loading_view)).setLoading(false);
        Harness.idleUntil(form::isFinishing);
        // The first stored message; its userJid is built from the chat user's id and the test
        // domain.
        Map<String, String> left = server.backend.imService.leaveMessages.get(0);
        assertEquals("物流问题", left.get("category"));
        assertEquals("1_100001@" + CustomerServiceTest.DOMAIN, left.get("userJid"));

        // Started with no intent; the page needs no link data.
        Activity suggestion = Robolectric.buildActivity(IMFunctionSuggestionActivity.class).setup().get();
        suggestion.findViewById(R.id.btn_im_function_suggestion_submit).performClick();
        assertEquals("请输入意见内容再提交！", ShadowToast.getTextOfLatestToast());
        ((EditText) suggestion.findViewById(R.id.edt_im_function_suggestion_content)).setText("希望能按价格筛选");
        suggestion.findViewById(R.id.btn_im_function_suggestion_submit).performClick();
        ((LoadingView) suggestion.findViewById(R.id.loading_im_function_suggestion)).setLoading(false);
        Harness.idleUntil(suggestion::isFinishing);
        assertEquals("希望能按价格筛选", server.backend.imService.suggestions.get(0).get("content"));
    }
}
