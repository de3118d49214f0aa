package unnamed;

/**
 * Posted after the bound phone number has been changed and the user saved again. The change page
 * and the WeChat verification page before it finish on it.
 */
public class PhoneChangedEvent {
}
