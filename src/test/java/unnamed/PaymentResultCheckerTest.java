/*
 * Checks how PaymentResultChecker turns an Alipay result string and a Base64 public key into a
 * status number: 2 for a 9000 result whose signature verifies, 1 for a 9000 result whose signature
 * fails, 3 for 6001, 4 for 4000, and 0 for a 9000 result with no signature fields. Signatures are
 * made with SHA1withRSA over the UTF-8 bytes of the content, using freshly generated 1024-bit
 * keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** The Alipay result rules that the pay job rests on: status codes and the RSA signature check. */
@RunWith(RobolectricTestRunner.class)
public class PaymentResultCheckerTest {

    /**
     * Only the content is signed; sign_type and the quoted sign are appended after it, inside the
     * result braces.
     */
    private static String result(String status, String content, String sign) {
        return "resultStatus={" + status + "};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"" + sign + "\"}";
    }

    @Test
    public void onlyASignatureFromTheKeyMakesAPaidResult() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        KeyPair other = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String content = "out_trade_no=\"42\"&total_fee=\"9.90\"&success=\"true\"";

        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(content.getBytes("utf-8"));
        String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        // Initialising again with the other key's private half starts a new signature over the
        // same content, so the result is a well-formed signature from the wrong key.
        signer.initSign(other.getPrivate());
        signer.update(content.getBytes("utf-8"));
        String foreign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertEquals(2, new PaymentResultChecker(result("9000", content, sign), publicKey).getResultStatus());
        assertEquals(1, new PaymentResultChecker(result("9000", content, foreign), publicKey).getResultStatus());
        assertEquals(1, new PaymentResultChecker(result("9000", content.replace("9.90", "0.01"), sign), publicKey).getResultStatus());
    }

    @Test
    public void cancelledOtherAndMalformedResults() {
        assertEquals(3, new PaymentResultChecker("resultStatus={6001};memo={};result={}", "key").getResultStatus());
        assertEquals(4, new PaymentResultChecker("resultStatus={4000};memo={};result={}", "key").getResultStatus());
        assertEquals(0, new PaymentResultChecker("resultStatus={9000};memo={};result={no sign type}", "key").getResultStatus());
    }
}
