/*
 * Shows one reusable bottom toast banner about waiting for customer service, and only while the
 * app is in the foreground. Type 0 shows a plain tip. Types 1 and 2 colour the text from index 8
 * onward and make it clickable. A click on type 1 hides the banner and opens the wait screen. A
 * click on type 2 hides it, registers the servicer contact with XmppManager, then opens a chat.
 * The application and the single SuperToast are static state shared across calls. The toast is
 * created on first use and reused until dismissToast drops it.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Application;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.utils.LogUtil;
import com.fenlezo.qiaoxuan.im.domain.MessageContact;

public class IMWaitToastHelper {
    private final static String TAG = IMWaitToastHelper.class.getSimpleName();
    /**
     * Set on every showWaitToast call; createToast uses it as the context and for screen metrics.
     */
    private static Application application;

    /**
     * Created lazily by showToastWithAction and set back to null only by dismissToast, so the next
     * show builds a fresh toast.
     */
    private static SuperToast currentToast;

    private static String currentTab = "main";
    private static String previousTab = "main";

    static void hideCurrentToast() {
        dismissToast();
    }

    private static void resetState() {
    }


    private IMWaitToastHelper() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void showWaitToast(final Application app, int type, final OrderContext orderContext, final String username) {
        application = app;
        Log.d(TAG, "showIMWaitToast isAppIsInBackground =" + AppUtils.isAppInBackground(application));
        // In the background nothing is shown, and even an invalid type does not throw.
        if (!AppUtils.isAppInBackground(application)) {
            switch (type) {
                case 0:
                    showToastWithAction(app.getString(R.string.im_wait_continue_tip), null);
                    break;
                case 1:
                    final String oneWayString = app.getString(R.string.im_wait_continue_one);
                    SpannableString oneWaySpannableString = new SpannableString(oneWayString);
                    // Colours characters 8 to the end in #4FA1FA. For a 12-character string, the
                    // last four are coloured; a string shorter than 8 makes setSpan throw.
                    oneWaySpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4FA1FA")), 8, oneWayString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    showToastWithAction(oneWaySpannableString, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideCurrentToast();
                            resetState();
                            // Status 1 passes the sale info; any other status passes the order
                            // info.
                            if (isOneWayType(orderContext.getStatus())) {
                                ImNavigator.startWaitFromApplication(Tao800Application.getInstance(), orderContext.getToken(), false, orderContext.getType(), orderContext.getSaleInfo(), orderContext.getRemark());
                            } else {
                                ImNavigator.startWaitFromApplication(Tao800Application.getInstance(), orderContext.getToken(), false, orderContext.getType(), orderContext.getOrderInfo(), orderContext.getRemark());
                            }
                        }
                    });
                    break;
                case 2:
                    final String continueGo = app.getString(R.string.im_wait_continue_go);
                    SpannableString continueGoSpannableString = new SpannableString(continueGo);
                    continueGoSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4FA1FA")), 8, continueGo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    showToastWithAction(continueGoSpannableString, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideCurrentToast();
                            resetState();
                            addServicerContact(username, orderContext);
                        }
                    });
                    break;
                default:
                    // Reached only in the foreground with a type other than 0, 1 or 2.
                    throw new RuntimeException("waitType range should be 0~2");

            }
        }
    }

    private static boolean isOneWayType(int status) {
        return 1 == status;
    }

    private static void addServicerContact(String username, OrderContext orderContext) {
        String userPart = username;
        // Strips an existing domain so it is not doubled, e.g. "abc@" plus the domain becomes
        // "abc" before the domain is appended again.
        if (userPart.contains(ImApiUrls.domain)) {
            userPart = userPart.split("@")[0];
        }
        String jid = userPart + "@" + ImApiUrls.domain;
        // An existing contact is reused and marked as servicer with chatFor 4, which becomes 1 for
        // a one-way status before the chat opens.
        if (XmppManager.getInstance().containsContact(jid)) {
            MessageContact contact = XmppManager.getInstance().getContact(jid);
            contact.setJid(jid);
            contact.setServicer(true);
            XmppManager.getInstance().addServicer(contact);
            contact.chatFor = 4;
            contact.groupid = orderContext.getType();
            contact.data = orderContext.getServerData();

            if (isOneWayType(orderContext.getStatus())) {
                contact.chatFor = 1;
                ImNavigator.startChatFromApplication(Tao800Application.getInstance(), contact.getJid(), contact.groupid, contact.chatFor, orderContext.getSaleInfo(), orderContext.getRemark());
            } else {
                ImNavigator.startChatFromApplication(Tao800Application.getInstance(), contact.getJid(), contact.groupid, contact.chatFor, orderContext.getOrderInfo(), orderContext.getRemark());
            }
            return;
        }

        MessageContact contact = new MessageContact(0);
        contact.setJid(jid);
        contact.setServicer(true);
        contact.chatFor = 4;
        contact.groupid = orderContext.getType();
        contact.data = orderContext.getServerData();

        // In this branch, a non-one-way status opens the chat through startChatWithOrderFromApp
        // without chatFor, unlike the existing-contact branch.
        if (addContact(contact)) {
            if (isOneWayType(orderContext.getStatus())) {
                contact.chatFor = 1;
                ImNavigator.startChatFromApplication(Tao800Application.getInstance(), contact.getJid(), contact.groupid, contact.chatFor, orderContext.getSaleInfo(), orderContext.getRemark());
            } else {
                ImNavigator.startChatWithOrderFromApp(Tao800Application.getInstance(), contact.getJid(), contact.groupid, orderContext.getOrderInfo(), orderContext.getRemark());
            }

        } else {
            LogUtil.i(TAG, "添加好友失败！");
        }
    }

    /**
     * Stores the contact, registers it as a servicer if flagged, stores it again by jid if it is
     * still not found, and always returns true.
     */
    private static boolean addContact(MessageContact chatTargetContact) {
        XmppManager.getInstance().putContact(chatTargetContact);

        if (chatTargetContact.isServicer()) {
            XmppManager.getInstance().addServicer(chatTargetContact);
        }

        if (!XmppManager.getInstance().containsContact(chatTargetContact.getJid())) {
            XmppManager.getInstance().putContact(chatTargetContact.getJid(), chatTargetContact);
        }
        return true;
    }

    /**
     * Reuses the one toast view. It replaces the message text and click listener each time; a null
     * listener leaves type 0 unclickable.
     */
    private static void showToastWithAction(CharSequence charSequence, final View.OnClickListener listener) {
        if (currentToast == null) {
            createToast();
        }
        View view = currentToast.getView();
        TextView textView = (TextView) view.findViewById(R.id.message);
        textView.setText(charSequence);
        textView.setOnClickListener(listener);

        ImageButton imageButton = (ImageButton) view.findViewById(R.id.ib_close);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentToast.cancel();
            }
        });
        // cancelAll clears the queue and removes any shown toast view first, including this reused
        // one, so it can be added again at once.
        SuperToast.cancelAll();
        currentToast.show();
    }

    private static void dismissToast() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }

    private static void createToast() {
        // Metrics are refreshed before screenWidth is read for the width below.
        DisplayUtils.updateScreenMetrics(application);
        currentToast = new SuperToast(application);
        // 5000 ms is the largest duration SuperToast keeps.
        currentToast.setDuration(5000);
        // Bottom-aligned 59 dp up, and 30 dp narrower than the screen, e.g. 1080 px at density 3
        // gives 990 px.
        currentToast.setPosition(Gravity.BOTTOM, 0, DisplayUtils.dpToPx(application, 59.0F));
        currentToast.setWidth(DisplayUtils.screenWidth - DisplayUtils.dpToPx(application, 30.0F));

    }
}
