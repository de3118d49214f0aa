/*
 * Static entry point for lightweight event reporting. configure installs key mappings and the
 * header path, report maps an event name and queues it with its fields on one shared ReportQueue,
 * and flush asks that queue to upload. The DeviceInfoProvider set here supplies the header for
 * each upload, so it must be set before the first upload; otherwise that upload fails and its
 * records stay queued.
 */
package unnamed;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ReportManager {
    private static final Map<String, String> keyMappings = new HashMap<>();
    private static String header;
    private static DeviceInfoProvider infoProvider;
    private static final ReportQueue reporter = new ReportQueue();
    private static final Map<String, String> valueMappings = new HashMap<>();

    /**
     * Both maps are replaced, not merged; header becomes the URL path that follows the mobile
     * host.
     */
    public static void configure(Map<String, String> keyMaps, Map<String, String> valueMaps, String newHeader) {
        keyMappings.clear();
        keyMappings.putAll(keyMaps);
        valueMappings.clear();
        valueMappings.putAll(valueMaps);
        header = newHeader;
    }

    public static String getHeader() {
        return header;
    }

    public static DeviceInfoProvider getInfoProvider() {
        return infoProvider;
    }

    public static void setInfoProvider(DeviceInfoProvider infoProvider) {
        ReportManager.infoProvider = infoProvider;
    }

    /**
     * Unmapped names pass through unchanged, and an empty result becomes "_".
     */
    private static String mapKey(String key) {
        String name = keyMappings.get(key);
        if (name != null) {
            key = name;
        }
        return StringUtils.isEmpty(key) ? "_" : key;
    }

    public static void report(Context context, String eventName, String... fields) {
        try {
            reporter.add(mapKey(eventName), Arrays.asList(fields));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void flush() {
        reporter.flush();
    }

    /**
     * Returns the hex of the MD5 digest of a fixed prefix plus the input; ReportQueue uses it as
     * the key of the joined upload data. An empty string comes back if MD5 is unavailable.
     */
    public static String md5Key(String eventName) {
        try {
            return StringUtils.bytesToHex(MessageDigest.getInstance(new String(new char[]{'M', 'D', '5'})).digest(("SALT_PLACEHOLDER_" + eventName).getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
