package unnamed;

/**
 * Posted after the login state has been cleared (SettingActivity). LoginStateListener tells the
 * chat.
 */
public class LogoutEvent {
}
