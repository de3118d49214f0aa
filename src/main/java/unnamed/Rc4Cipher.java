/*
 * Encrypts a string with the RC4 stream cipher and returns the result as lowercase hex.
 * createKeyBox builds the 256-entry permutation from the key, rc4Crypt runs the keystream over the
 * data bytes, and toHex prints each byte as two hex digits.
 */
package unnamed;

public class Rc4Cipher {

    public static String encrypt(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        byte[] encrypted = rc4Encrypt(data, key);
        // Returns null when either input is null, or when an empty key is used with non-empty
        // data.
        return encrypted == null ? null : toHex(bytesToString(encrypted));
    }

    private static String toHex(String input) {
        StringBuilder sb = new StringBuilder("");
        int b;
        for (int i = 0; i < input.length(); i++) {
            // The mask undoes the sign extension from bytesToString: byte -1 becomes char 0xFFFF,
            // masking gives 255, printed as "ff"; a value of 5 is padded to "05".
            b = (0x00FF & (int) input.charAt(i));
            String s = Integer.toHexString(b);
            if (s.length() == 1) {
                s = "0" + s;
            }
            sb.append(s);
        }
        return sb.toString();
    }

    private static String bytesToString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length);
        for (int data : b) {
            sb.append((char) data);
        }
        return sb.toString();
    }

    public static byte[] rc4Encrypt(String dataStr, String keyStr) {
        if (dataStr == null || keyStr == null) {
            return null;
        }
        // getBytes uses the platform default charset, so the same text can give different bytes
        // under another charset.
        return rc4Crypt(dataStr.getBytes(), keyStr);
    }

    private static byte[] rc4Crypt(byte[] data, String pass) {
        byte[] box = createKeyBox(pass);
        // An empty key with empty data is allowed: the loop never runs and an empty array is
        // returned.
        if (box == null && data.length > 0) {
            return null;
        }
        byte[] code = new byte[data.length];
        int i = 0;
        int j = 0;

        for (int a = 0; a < data.length; ++a) {
            ++i;
            i &= 255;
            j += 255 & (box != null ? box[i] : 0);
            j &= 255;
            byte temp = box[i];
            box[i] = box[j];
            box[j] = temp;
            int k = 255 & (255 & (box[i] & 255) + (box[j] & 255));
            code[a] = (byte) (data[a] ^ box[k]);
        }

        return code;
    }

    private static byte[] createKeyBox(String pass) {
        byte[] passBytes = pass.getBytes();
        byte[] box = new byte[256];

        int i;
        for (i = 0; i < box.length; ++i) {
            box[i] = (byte) i;
        }

        if (passBytes.length == 0) {
            return null;
        } else {
            i = 0;
            int j = 0;

            for (int a = 0; i < 256; ++i) {
                // Key bytes are used in a cycle; with a 3-byte key, indexes 0, 1, 2, 0, 1 and so
                // on are mixed into j.
                j += 255 & (box[i] & 255) + (passBytes[a] & 255);
                j &= 255;
                byte temp = box[i];
                box[i] = box[j];
                box[j] = temp;
                ++a;
                a %= passBytes.length;
            }

            return box;
        }
    }
}
