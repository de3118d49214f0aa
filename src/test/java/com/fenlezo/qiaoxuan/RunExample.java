/*
 * Drives the app from the launcher through login and the tabs, then optionally a route, calling
 * screen at each step. screen idles the app, collects the shown texts, renders the decor view to a
 * PNG and prints a summary line. texts walks the view tree for that line. chat handles the
 * customer-service route separately, because that page needs an agent online and a second started
 * activity. The shot counter ties the file names to the order of the calls.
 */
package com.fenlezo.qiaoxuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;
import unnamed.AppRouter;

/**
 * The README's Run: starts the stub server and the app from its launcher, plays a new user through
 * the permission screen and phone login to home and its tabs (and -Droute=... if given; a phone the
 * stub doesn't know stops at the page that follows the login), and for each screen prints the texts
 * it shows and writes target/screens/NN-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunExample {

    /**
     * Pre-incremented in screen, so files number from 01 in call order: login 01, phone-login 02,
     * tab-home 03, tab-vip 04.
     */
    private int shot;

    private static void texts(View view, StringBuilder out) {
        // Returning here skips a hidden view's whole subtree, and empty TextViews add nothing, so
        // the line lists only visible text in depth-first child order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void screen(Activity activity, String what) throws Exception {
        // Several idle passes, not one, let work posted by earlier work run as well before the
        // capture.
        for (int i = 0; i < 25; i++) {
            Harness.idle();
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder();
        texts(root, out);
        File png = new File("target/screens", String.format("%02d-%s.png", ++shot, what));
        png.getParentFile().mkdirs();
        // The decor view must already be laid out; a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream file = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("SCREEN " + what + " (" + activity.getClass().getSimpleName() + ") -> " + png + "\n  " + out);
    }

    @Test
    public void run() throws Exception {
        StubServer server = Harness.server();
        System.out.println("stub server at " + server.baseUrl());
        Harness.newUser();
        Activity login = Harness.launch();
        screen(login, "login");
        login.findViewById(R.id.layer_login_with_phone).performClick();
        Activity phoneLogin = Harness.follow(login);
        String phone = System.getProperty("phone", "13800000001");
        ((EditText) phoneLogin.findViewById(R.id.phone_input)).setText(phone);
        phoneLogin.findViewById(R.id.countdown).performClick();
        Harness.idleUntil(() -> !phoneLogin.findViewById(R.id.countdown).isEnabled());
        ((EditText) phoneLogin.findViewById(R.id.yz_code_input)).setText(server.backend.smsCodes.get(phone)[0]);
        screen(phoneLogin, "phone-login");
        phoneLogin.findViewById(R.id.do_login_or_bind).performClick();
        Activity home = Harness.follow(phoneLogin);
        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        // With no tab host the login did not reach home, so the page it reached is captured and
        // the run ends there.
        if (tabs == null) {
            screen(home, "after-login");
            return;
        }
        // The names follow the tab widget's child order, indices 0 to 3.
        String[] names = {"home", "vip", "cart", "user"};
        for (int i = 0; i < names.length; i++) {
            tabs.getTabWidget().getChildTabViewAt(i).performClick();
            screen(home, "tab-" + names[i]);
        }
        String route = System.getProperty("route");
        if (route != null && !route.isEmpty()) {
            tabs.getTabWidget().getChildTabViewAt(0).performClick();
            AppRouter.openUrl(home, route);
            // The customer-service route needs the agent and a chat exchange, so it goes to chat
            // instead of a single capture.
            if (route.contains("/mid/im/open/service")) {
                chat(home);
            } else {
                screen(Harness.follow(home), "route");
            }
        }
    }

    /** 联系客服 with the agent stand-in online: the entrance, the chat it opens, and a text (-Dsay=) answered. */
    private void chat(Activity home) throws Exception {
        xmpp.Agent.start("3_servicer0001");
        Activity entrance = CustomerServiceTest.entrance(home).get();
        screen(entrance, "im-entrance");
        Intent[] next = new Intent[1];
        // Polls because the entrance starts the chat only after its own work; the array holds the
        // intent found inside the lambda.
        Harness.idleUntil(() -> (next[0] = shadowOf(entrance).getNextStartedActivity()) != null);
        String target = entrance.getPackageManager().resolveActivity(next[0], 0).activityInfo.name;
        // As with any start under Robolectric, the chat activity is built by hand from the
        // resolved class and the recorded intent.
        Activity chat = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), next[0]).setup().get();
        String say = System.getProperty("say", "你好");
        // Typing waits until the bottom input bar is shown.
        Harness.idleUntil(() -> chat.findViewById(R.id.bottom_lin).isShown());
        ((EditText) chat.findViewById(R.id.edit_t)).setText(say);
        chat.findViewById(R.id.send_button).performClick();
        // The capture waits for the agent's reply, the fixed prefix followed by what was sent.
        Harness.idleUntil(() -> ChatScreenTest.texts(chat, R.id.tv_chat_item_left_receive_message).contains("收到：" + say));
        screen(chat, "chat");
    }
}
