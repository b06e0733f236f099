/*
 * A plain mutable pair of a list item and its section name. SectionListAdapter compares the names
 * to decide where headers go.
 */
package ekim.cart.gamecardsvn;

/**
 * An item of a sectioned list and the section it stands under.
 */
public class SectionListItem {
    public Object item;
    public String section;

    public SectionListItem(Object item, String section) {
        this.item = item;
        this.section = section;
    }
}
