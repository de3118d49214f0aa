/*
 * A mutable holder for one int value that callers can share and change in place.
 */
package unnamed;

public class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
