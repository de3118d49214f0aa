/*
 * Mutable pair of an int count and an int offset, both starting at 0, each with plain accessors.
 */
package unnamed;

public class Counter {
    int count;
    int offset = 0;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
