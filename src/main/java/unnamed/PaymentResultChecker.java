/*
 * Decides the outcome of an Alipay result string of the form
 * resultStatus={..};memo={..};result={..}. getResultStatus returns 0 on a parse error and 1 by
 * default. It returns 2 for status 9000 when an RSA signature verifies against the Base64 X.509
 * public key, 3 for 6001 and 4 for any other status.
 */
package unnamed;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class PaymentResultChecker {
    private String publicKey;
    private String resultString;

    public PaymentResultChecker(String resultString, String publicKey) {
        super();
        this.resultString = resultString;
        this.publicKey = publicKey;
    }

    /**
     * Checks a SHA1withRSA signature over the UTF-8 bytes of data; any decoding, key or signature
     * error gives false.
     */
    public static boolean verify(String data, String sign, String rsaPublicKey) {
        boolean verified = false;
        try {
            // 得到公钥的实例
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64.decode(rsaPublicKey, Base64.DEFAULT);
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            // 要验证数字签名的实例
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(publicKey);
            signature.update(data.getBytes("utf-8"));

            verified = signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return verified;
    }

    public static JsonObjectWrapper parseResult(String str, String separator) {
        JsonObjectWrapper jsonObject = new JsonObjectWrapper();
        try {
            // An item's key is the text before its first =, and its value is everything after it,
            // so sign="a=b" keeps "a=b". An item with no = throws on substring, which stops
            // parsing and keeps the entries read so far.
            for (String item : str.split(separator)) {
                String[] keyValue = item.split("=");
                jsonObject.putString(keyValue[0], item.substring(keyValue[0].length() + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    int getResultStatus() {
        int result = 1;
        try {
            JsonObjectWrapper jsonObject = parseResult(resultString, ";");

            String resultStatus = jsonObject.getStringOrJson("resultStatus");
            // Strips the surrounding braces, so {9000} becomes 9000.
            resultStatus = resultStatus.substring(1, resultStatus.length() - 1);

            if ("6001".equals(resultStatus)) {
                result = 3;
            } else if ("9000".equals(resultStatus)) {
                // 判断resultStatus 为9000则代表支付成功
                // 获取result
                String result2 = jsonObject.getStringOrJson("result");
                result2 = result2.substring(1, result2.length() - 1);
                // &sign_type= 之前的部分是待验签的内容
                int signTypeIndex = result2.indexOf("&sign_type=");
                // For the result a=1&sign_type="RSA"&sign="xyz", the signed content is a=1. With
                // no &sign_type=, the index is -1, substring throws and the status becomes 0.
                String resultContent = result2.substring(0, signTypeIndex);

                JsonObjectWrapper jsonResult = parseResult(result2, "&");

                String sign_type = jsonResult.getStringOrJson("sign_type").replace("\"", "");
                // 获取的sign是用双引号括起来的，先去掉双引号
                String sign = jsonResult.getStringOrJson("sign").replace("\"", "");
                // 仅 RSA 类型且验签通过才视为成功
                if (sign_type.equalsIgnoreCase("RSA") && verify(resultContent, sign, this.publicKey)) {
                    result = 2;
                }
            } else {
                result = 4;
            }
        } catch (Exception e) {
            e.printStackTrace();

            result = 0;
        }

        return result;
    }
}
