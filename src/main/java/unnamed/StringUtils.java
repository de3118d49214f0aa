/*
 * Small static helpers for strings: emptiness checks, reading a stream into text, positional %s
 * substitution, splitting, joining and hex encoding. Each method stands alone. isEmpty is also
 * what PrefStore uses to decide whether a file name was given.
 */
package unnamed;

import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;

public class StringUtils {
    /**
     * Treats null, "", the text "null" and "/" as empty. AppUtils.isEmptyOrNull does not count
     * "/".
     */
    public static boolean isEmpty(String string) {
        return string == null
                || string.length() == 0
                || "null".equals(string)
                || "".equals(string)
                || String.valueOf('/').equals(string);
    }

    public static boolean isEmptyArray(Object... args) {
        return args == null || args.length <= 0;
    }

    private static String readStream(final InputStream inputStream) throws IOException {
        String inputStreamString;
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder builder = new StringBuilder();
        // readLine strips \n or \r\n, and each line is written back with \n. So line endings
        // become \n, and non-empty output always ends in a newline. Bytes are decoded with the
        // platform default charset.
        while ((inputStreamString = bufferedReader.readLine()) != null) {
            builder.append(inputStreamString).append("\n");
        }
        inputStreamReader.close();
        bufferedReader.close();
        return builder.toString();
    }

    public static String readStreamToString(final InputStream inputStream) throws IOException {
        return readStream(inputStream);
    }

    /**
     * Splits on the literal %s and appends args[i] after the i-th piece. Placeholders beyond the
     * args vanish and extra args are ignored, so format("a%sb%sc", 1) gives "a1bc". Other %
     * sequences are left alone, and a string with no %s comes back unchanged.
     */
    public static String format(String format, Object... args) {
        // The -1 limit keeps trailing empty pieces, so a format ending in %s still gets its last
        // argument: "a%s" splits into ["a", ""].
        String[] arr = format.split("%s", -1);
        if (arr.length >= 2) {
            StringBuilder buffer = new StringBuilder();
            int argsLength = args.length;
            for (int i = 0; i< arr.length; ++i) {
                buffer.append(arr[i]);
                if (i < argsLength) {
                    buffer.append(args[i]);
                }
            }
            format = buffer.toString();
        }
        return format;
    }

    /**
     * Unlike isEmpty, "/" counts as a value here.
     */
    public static boolean isNullOrEmpty(@Nullable final String string) {
        return string == null || string.length() == 0 || "null".equals(string);
    }

    /**
     * sign is a regular expression, so characters like . or ? must be escaped. Returns the text
     * before the first match: ("a.b", "\\.") gives "a". The input comes back unchanged if nothing
     * matches or if it is empty by isEmpty.
     */
    public static String substringBefore(String string, String sign) {
        if (!isEmpty(string)) {
            String[] arr = string.split(sign, -1);
            if (arr.length >= 2) {
                string = arr[0];
            }
        }
        return string;
    }

    /**
     * Joins the items with separator between them: [a, b] with ", " gives "a, b". An empty
     * collection gives "".
     */
    public static String join(Collection<String> list, String separator) {
        String res;
        if (list.size() == 0) {
            res = "";
        } else {
            StringBuilder sb=new StringBuilder();
            for (String sid : list) {
                sb.append(sid).append(separator);
            }
            if (sb.length() > 0){
                // drop the trailing separator, whatever its length
                sb.delete(sb.length() - String.valueOf(separator).length(), sb.length());
            }
            res = sb.toString();
        }
        return res;
    }

    /**
     * byte 数组转成 hex 字符串
     */
    public static String bytesToHex(byte[] rawBytes) {
        StringBuilder szBuilder = new StringBuilder("");
        for (byte rawByte : rawBytes) {
            // Bytes are signed, so adding 256 maps -128..-1 to 128..255; -1 becomes 255 and prints
            // as ff.
            int v = rawByte;
            if (v < 0) {
                v += 256;
            }
            // Pads single hex digits so every byte takes two lowercase characters: 10 gives 0a.
            if (v < 16) {
                szBuilder.append("0");
            }
            szBuilder.append(Integer.toHexString(v));
        }
        return szBuilder.toString();
    }
}
