/*
 * Preference key names for instant-messaging state, such as common-problem time and jid,
 * customer-service online time and reminder flags; the fields are public and not final.
 */
package unnamed;

/**
 * Im preference keys
 */
public class ImPrefKeys {
    public static String currentTimeAndJidKey = "im_common_problem_current_time_and_jid";
    public static String csOnlineTimeKey = "im_cs_is_online_time";
    public static String offlineReminderKey = "im_reminder_of_offline";
    public static String serverOnlineReminderKey = "im_reminder_of_server_online";
    public static String longNoResponseTimeKey = "im_time_of_longtime_no_response";
}
