package unnamed;

/**
 * Posted when the login screen is left with back, without logging in.
 */
public class LoginCancelEvent {
}
