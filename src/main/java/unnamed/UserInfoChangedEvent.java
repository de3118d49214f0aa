package unnamed;

/**
 * Posted when the current user's profile has changed; SettingActivity reloads nickname, phone and
 * portrait.
 */
public class UserInfoChangedEvent {
}
