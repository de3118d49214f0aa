package unnamed;

/**
 * Posted once a login has finished (BaseUserAct, after the user and cookies are saved). Login
 * pages finish on it, LoginStateListener tells the chat, and pages waiting on login reload.
 */
public class LoginEvent {
}
