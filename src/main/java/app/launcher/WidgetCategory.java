/*
 * Holds a category name and its widget items. The list starts empty rather than null, and setItems
 * replaces it by reference, so later changes to the passed list show up here.
 */
package app.launcher;

import java.util.ArrayList;
import java.util.List;

public class WidgetCategory {
    private String name;
    private List<WidgetItem> items = new ArrayList<WidgetItem>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<WidgetItem> getItems() {
        return items;
    }

    public void setItems(List<WidgetItem> items) {
        this.items = items;
    }
}
