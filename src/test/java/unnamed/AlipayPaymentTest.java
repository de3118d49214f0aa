package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** How an Alipay answer becomes the pay code the page's receiver reads (1 paid, 2 failed, 3 cancelled). */
@RunWith(RobolectricTestRunner.class)
public class AlipayPaymentTest {

    private final List<Integer> codes = new ArrayList<>();

    private AlipayPayment payment(String payInfo, String expectedOrder) throws Exception {
        AlipayPayment payment = new AlipayPayment(Robolectric.buildActivity(Activity.class).get());
        payment.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        });
        assertEquals(expectedOrder, payment.buildOrderInfo(payInfo));
        return payment;
    }

    @Test
    public void onlyAnAnswerSignedByTheServersKeyIsPaid() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String content = "out_trade_no=\"42\"&total_fee=\"9.90\"&success=\"true\"";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(content.getBytes("utf-8"));
        String signed = content + "&sign_type=\"RSA\"&sign=\"" + Base64.encodeToString(signer.sign(), Base64.NO_WRAP) + "\"";

        AlipayPayment withKey = payment("{\"successful\":\"1\",\"pub_key\":\"" + Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP)
                + "\",\"payment_info\":{\"partner\":\"2088\",\"seller\":\"shop@example\",\"out_trade_no\":\"42\",\"subject\":\"茶\",\"body\":\"茶\","
                + "\"total_fee\":\"9.90\",\"notify_url\":\"https://n.example\",\"sign\":\"a+b=\",\"sign_type\":\"RSA\"}}",
                "partner=\"2088\"&seller=\"shop@example\"&out_trade_no=\"42\"&subject=\"茶\"&body=\"茶\"&total_fee=\"9.90\""
                        + "&notify_url=\"https://n.example\"&sign=\"a%2Bb%3D\"&sign_type=\"RSA\"");
        withKey.handleResult("9000", "", signed);
        withKey.handleResult("9000", "", signed.replace("9.90", "0.01"));
        withKey.handleResult("6001", "用户中途取消", "");
        // Without the server's key nothing can be verified: even 9000 is a failure.
        payment("{\"successful\":\"1\",\"payment_info\":{\"orderStr\":\"app_id=1&sign=x\"}}", "app_id=1&sign=x").handleResult("9000", "", signed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 2, 3, 2), codes);
    }
}
