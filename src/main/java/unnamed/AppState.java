package unnamed;

/**
 * Facts about the running app and its user that the chat side sends along (Tao800Application.appConfig).
 */
public class AppState {
    public String appName = "";
    public String platform = "";
    public String versionName = "";
    public String deviceId = "";
    public boolean loggedIn;
    public String userId = "";
    public String extraInfo = "";
}
