package unnamed;

/**
 * Callback the chat screen hands to its rows and lists: test gets the call's values and answers
 * whether it handled them.
 */
public interface VarargPredicate<T> {
    boolean test(T... args);
}
