/*
 * Wraps an ArrayAdapter and inserts a header row wherever the section changes between consecutive
 * items. indexRows builds a flat row map at construction and again on every change the linked
 * adapter reports, and every position-based method reads that map. As a result, positions here
 * differ from the linked adapter's. Headers get their own view type and are disabled. Item rows
 * take their view, type and enabled state from the linked adapter.
 */
package ekim.cart.gamecardsvn;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the items of a linked ArrayAdapter of SectionListItems with a header row
 * (R.layout.section_list_view) before each run of items of one section. Item rows come from the
 * linked adapter; a null item keeps the section of the row before it.
 */
public class SectionListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayAdapter<SectionListItem> linkedAdapter;
    /** One entry a row: the section's name for a header, else the item's position in linkedAdapter. */
    private final List<Object> rows = new ArrayList<Object>();

    public SectionListAdapter(LayoutInflater inflater, ArrayAdapter<SectionListItem> linkedAdapter) {
        this.inflater = inflater;
        this.linkedAdapter = linkedAdapter;
        // The observer keeps rows in step with the linked adapter. Without it, item entries would
        // point at stale indexes after the adapter changes.
        linkedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                indexRows();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                indexRows();
                notifyDataSetInvalidated();
            }
        });
        indexRows();
    }

    /**
     * Example: items whose sections are A, A, B, then a null item give rows [A, 0, 1, B, 2, 3].
     * The null item stays under B. The first non-null item always gets a header because current
     * starts null. A section that reappears after another one gets a second header.
     */
    private void indexRows() {
        rows.clear();
        String current = null;
        for (int i = 0; i < linkedAdapter.getCount(); i++) {
            SectionListItem item = linkedAdapter.getItem(i);
            if (item != null && !item.section.equals(current)) {
                current = item.section;
                rows.add(current);
            }
            rows.add(i);
        }
    }

    private boolean isHeader(int position) {
        return rows.get(position) instanceof String;
    }

    /** A header row showing section, reusing convertView when given. */
    private View getHeaderView(String section, View convertView, ViewGroup parent) {
        // A convertView that reaches this method is always a header view, because headers have
        // their own view type.
        View v = convertView != null ? convertView : inflater.inflate(R.layout.section_list_view, parent, false);
        ((TextView) v.findViewById(R.id.listTextView)).setText(section);
        return v;
    }

    public int getCount() {
        return rows.size();
    }

    public Object getItem(int position) {
        return isHeader(position) ? rows.get(position) : linkedAdapter.getItem((Integer) rows.get(position));
    }

    public long getItemId(int position) {
        // Row positions serve as ids, so an item's id changes whenever headers before it are added
        // or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type more than the linked adapter, reserved for headers. ListView sizes its view
        // recycling by this count.
        return linkedAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // headers take the type after the linked adapter's own ones
        return isHeader(position) ? linkedAdapter.getViewTypeCount() : linkedAdapter.getItemViewType((Integer) rows.get(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position) && linkedAdapter.isEnabled((Integer) rows.get(position));
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (isHeader(position)) {
            return getHeaderView((String) rows.get(position), convertView, parent);
        }
        return linkedAdapter.getView((Integer) rows.get(position), convertView, parent);
    }
}
