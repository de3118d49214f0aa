package unnamed;

/**
 * A callback that takes any arguments and answers true or false; each caller decides what the
 * arguments and the answer mean.
 */
public interface VarargPredicate {
    boolean test(Object... args);
}
