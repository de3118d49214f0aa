/*
 * Pairs a label string with an int count; both fields are public and set by the constructor.
 */
package unnamed;

/**
 * 标签-个数对
 */
public class LabelCount {
    public int count = 0;
    public String label;

    public LabelCount(String label, int count){
        this.label=label;
        this.count=count;
    }
}
