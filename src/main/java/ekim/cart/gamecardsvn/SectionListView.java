/*
 * A ListView with only the layout-inflation constructor, so it can be declared in XML but cannot
 * be built from code with just a Context.
 */
package ekim.cart.gamecardsvn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The ListView that shows a SectionListAdapter's rows (GetOrders' section_list_order).
 */
public class SectionListView extends ListView {
    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
