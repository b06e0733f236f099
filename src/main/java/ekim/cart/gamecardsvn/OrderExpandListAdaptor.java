/*
 * Feeds an ExpandableListView from a list of ListParent entries, each giving a group title and a
 * list of child strings. Every group and child row becomes a button that opens the shipping
 * address editor for the address given at construction. Views are inflated once and reused through
 * convertView, and positions serve directly as ids. The newAddr flag colours group titles red.
 * Callers can also build up a separate height total with addExpandHeight and read it back with
 * getExpandHeight.
 */
package ekim.cart.gamecardsvn;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class OrderExpandListAdaptor extends BaseExpandableListAdapter {
	/**
	 * The list is kept as passed in, so the adapter reads whatever the caller's list holds at the
	 * time each view is built.
	 */
	private ArrayList<ListParent> lParent; 
	private LayoutInflater inflater;
	private int expandHeight;
	private Activity act;
	private Address curAddr;
	private boolean newAddr;
	@SuppressWarnings("deprecation")
	public OrderExpandListAdaptor(Context context, ArrayList<ListParent> list, Address addr, boolean newAddr) {
		lParent =  list; 
		inflater = LayoutInflater.from(context); 	
		expandHeight = 0;
		// The context must be an Activity or this cast throws; the activity is needed to build the
		// dialog and to read colours.
		act = (Activity)context;
		curAddr = addr;
		this.newAddr = newAddr;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<String> chList = lParent.get(groupPosition).getArrayChildren(); 
		return chList.get(childPosition);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.expandlist_order_group_item, parent, false);
		}
		TextView tv = convertView.findViewById(R.id.tvGroup);
		if(this.newAddr){
			// The red colour is applied only when the adapter was built with newAddr true.
			tv.setTextColor(act.getResources().getColor(R.color.stockred));
		}
		tv.setText(getGroup(groupPosition).toString());
		// Each bind sets a fresh listener, so a reused row view still opens the editor for this
		// adapter's curAddr.
		setItemClick(convertView);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.expandlist_order_child_item, parent, false);
        }
        TextView tv = convertView.findViewById(R.id.tvChild);
        tv.setText(lParent.get(groupPosition).getArrayChildren().get(childPosition));
        setItemClick(convertView);
        return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return lParent.get(groupPosition).getArrayChildren().size(); 
	}

	@Override
	public Object getGroup(int groupPosition) {
		return lParent.get(groupPosition).getTitle();
	}

	@Override
	public int getGroupCount() {
		return lParent.size();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart in every group, so the first child of each group has id 0.
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	    super.registerDataSetObserver(observer);
	}
	
	// Any tap on a group or child row opens the shipping address editor
	private void setItemClick(View v){
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditShippingAddrDialog dlgEdit = new EditShippingAddrDialog(act, curAddr);
				// The dialog is centred and stretched to fill both screen dimensions before it is
				// shown.
				dlgEdit.getWindow().getAttributes().gravity = Gravity.CENTER;		
				dlgEdit.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				dlgEdit.show();		
			}
		});
	}

	/**
	 * Adds to a running total. Calls with 40 and then 60 leave 100.
	 */
	public void addExpandHeight(int expandHeight) {
		// The added amount is also printed to standard output, and negative values lower the
		// total.
		System.out.println(expandHeight);
		this.expandHeight += expandHeight;
	}

	public int getExpandHeight() {
		return expandHeight;
	}

}
