package unnamed;

import java.util.List;

/**
 * One tab of the self-service bar: type 0 opens its sub items, 2 selects its label, 3 its value.
 */
public class ServiceTabItem {
    private String label;
    private int type;
    private String value;
    private List<ServiceTabItem> subItems;

    public ServiceTabItem(String label, int type) {
        this.label = label;
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public List<ServiceTabItem> getSubItems() {
        return subItems;
    }
}
