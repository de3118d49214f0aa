package unnamed;

/**
 * An item known by an id.
 */
public interface Identifiable {
    String getID();
}
