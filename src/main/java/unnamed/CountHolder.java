/*
 * A mutable box around one int, so callers can share and update a count.
 */
package unnamed;

public class CountHolder {
    public int value;

    public CountHolder(int value) {
        this.value = value;
    }
}
