/*
 * Lists the user's orders for one status, taken from the intent extra "status", inside a sectioned
 * list. onCreate sends an android/getOrders2 request through JsonConnService with a limit of 100.
 * The reply comes to updateService, which flattens the grouped orders into SectionListItem entries
 * titled by order number and shows them through SectionListAdapter wrapping StandardArrayAdapter.
 * Each row shows time, quantity, IP, price, payment, an optional reference number, a country flag
 * and a device icon, and a tap opens ViewOrderDetail. The "no orders" label is looked up in the
 * parent activity's layout, not this one.
 */
package ekim.cart.gamecardsvn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetOrders extends Activity implements initActivity {

	private SectionListAdapter sectionAdapter;
	private SectionListView listView;
	private StandardArrayAdapter arrayAdapter;
	private TextView lbl_order_not_found;
    private String status;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_orders);
        // Define.CURACT points at this screen, and onResume restores it when another screen has
        // taken it over.
        Define.CURACT = this;
        try {
        	// The label comes from the parent activity. Without a parent this throws, the error is
        	// caught, and no request is sent.
        	lbl_order_not_found = (TextView) getParent().findViewById(R.id.no_orders);
            Intent intent = getIntent();
            status = intent.getStringExtra("status");
            intent = new Intent(this, JsonConnService.class);
            intent.putExtra("ScriptName","android/getOrders2");
            JSONObject obj = new JSONObject();
            obj.put("_token", Utilities.getToken(this));
            obj.put("limit","100");
            // The status maps to a code: "completed" is 0, "waitship" is 1, and any other value is
            // 2.
            if ( status.equals("completed") ) {
                obj.put("status","0");
            } else if ( status.equals("waitship") ) {
                obj.put("status","1");
            } else {
                obj.put("status","2");
            }
            intent.putExtra("PairData", obj.toString());
            startService(intent);
        } catch (Exception e) {
            System.out.println("Get orders request err: " + e.getMessage());
        }
        // The tracker is kept in a static field shared by all instances.
        mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
    }

    @Override
    protected void onResume() {
    	super.onResume();
        // set current activity
        if ( Define.CURACT != this ) {
            Define.CURACT = this;
        }
    	// A screen view hit is sent on every resume, not only on creation.
    	mTracker.setScreenName("Activity: " + this.getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

	@Override
	public void updateService(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			if ( obj.length() > 0 ) {
                // The array size comes from "countall". Slots left unfilled stay null and are
                // skipped by getView's null check. More orders than "countall" overflow the array,
                // and the catch below then leaves the list unset.
                int count = Integer.parseInt(obj.getString("countall"));
                SectionListItem[] items = new SectionListItem[count];
                int j=0;
                Iterator<String> iterator = obj.keys();
                List<String> orderdates = new ArrayList<String>();
                while (iterator.hasNext()) {
                    orderdates.add(iterator.next());
                }
                // Keys are sorted as strings and walked from the end, so groups appear in
                // descending key order. "countall" and "status" are among the keys and are skipped.
                Collections.sort(orderdates);
                for(int i=orderdates.size()-1;i>=0;i--) {
                    String key = orderdates.get(i);
                    if ( !key.equals("countall") && !key.equals("status") ) {
                        JSONObject child = obj.getJSONObject(key);
                        if (child.length() > 0) {
                            JSONArray arr = child.getJSONArray("orders");
                            for (int k = 0; k < arr.length(); k++) {
                                String sectionTitle = getResources().getString(R.string.order_no_label) + ": #" + arr.getJSONObject(k).getString("orderno");
                                JSONObject payobj = arr.getJSONObject(k).getJSONObject("pay");
                                String[] ordinfo = null;
                                // The order info array holds id, order number, time, quantity, IP,
                                // price, pay provider, pay status, country and device source, in
                                // that order. "completed" adds the reference number at index 10,
                                // or "" when "pay" has no "refno".
                                if(status.equals("waitship") || status.equals("canceled")) {
                                    ordinfo = new String[]{arr.getJSONObject(k).getString("id"), arr.getJSONObject(k).getString("orderno"), arr.getJSONObject(k).getString("time"), arr.getJSONObject(k).getString("qty"), arr.getJSONObject(k).getString("ip"), arr.getJSONObject(k).getString("orderprice"), payobj.getString("provider"), payobj.getString("status"),arr.getJSONObject(k).getString("country"),arr.getJSONObject(k).getString("pordsrc")};
                                } else if ( status.equals("completed") ) {
                                    ordinfo = new String[]{arr.getJSONObject(k).getString("id"), arr.getJSONObject(k).getString("orderno"), arr.getJSONObject(k).getString("time"), arr.getJSONObject(k).getString("qty"), arr.getJSONObject(k).getString("ip"), arr.getJSONObject(k).getString("orderprice"), payobj.getString("provider"), payobj.getString("status"),arr.getJSONObject(k).getString("country"),arr.getJSONObject(k).getString("pordsrc"),(payobj.has("refno")) ? payobj.getString("refno") : ""};
                                }
                                items[j] = new SectionListItem(ordinfo, sectionTitle);
                                j++;
                            }
                        }
                    }
                }
				// A count of zero shows the label and sets no adapter.
				if ( count > 0 ) {
					arrayAdapter = new StandardArrayAdapter(this, R.id.ord_time, items);
					sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
				    listView = findViewById(R.id.section_list_order);
				    listView.setAdapter(sectionAdapter);
					lbl_order_not_found.setVisibility(View.INVISIBLE);
				} else {
					lbl_order_not_found.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			System.out.println("Update service in GetOrders err: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps its own reference to the items array so getView can read the item at each position
	 * directly.
	 */
	private class StandardArrayAdapter extends ArrayAdapter<SectionListItem> {
		private final SectionListItem[] items;
		
		public StandardArrayAdapter(final Context context, int textViewResourceId, final SectionListItem[] items) {
            // R.id.ord_time is passed as the text view id, but getView inflates and fills its own
            // row layout.
            super(context, textViewResourceId, items);
            this.items = items;
        }
    	
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            // The row layout is inflated once and its views are cached in the tag. A recycled row
            // reuses the holder.
            if (v == null) {
            	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.orders_tab_view, parent, false);
                holder = new ViewHolder();
                holder.ordtime = v.findViewById(R.id.ord_time);
                holder.quantity = v.findViewById(R.id.total_quantity);
                holder.ordip = v.findViewById(R.id.order_ip);
                holder.ordprice = v.findViewById(R.id.order_price);
                holder.ordpayname = v.findViewById(R.id.order_payment_name);
                holder.ordpaystatus = v.findViewById(R.id.order_payment_status);
                holder.ordrefno = v.findViewById(R.id.order_ref_no);
                holder.device_type = v.findViewById(R.id.device_type);
                holder.order_flag = v.findViewById(R.id.order_flag);
                holder.ordref_container = v.findViewById(R.id.ord_ref_container);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            final SectionListItem item = items[position];
            if (item != null) {
                try {
                    final String[] OrderInfo = (String[]) item.item;
                    holder.ordtime.setText(getResources().getString(R.string.created_date) + ": " + OrderInfo[2]);
                    holder.quantity.setText(OrderInfo[3] + " " + getResources().getString(R.string.prod_qty_title));
                    holder.ordip.setText(OrderInfo[4]);
                    holder.ordprice.setText(OrderInfo[5]);
                    holder.ordpayname.setText(OrderInfo[6]);
                    holder.ordpaystatus.setText("(" + OrderInfo[7] + ")");
                    // Only completed orders show a reference number. Other statuses collapse the
                    // reference row by setting its height to 0 and hiding it.
                    if ( status.equals("completed") ) {
                        holder.ordrefno.setText(OrderInfo[10]);
                    } else {
                        holder.ordref_container.getLayoutParams().height = 0;
                        holder.ordref_container.setVisibility(View.INVISIBLE);
                    }
                    // The listener is set again on each bind, so a recycled row opens the order it
                    // now shows. The id is parsed from index 0.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(GetOrders.this, ViewOrderDetail.class);
                            intent.putExtra("id", Integer.parseInt(OrderInfo[0]));
                            GetOrders.this.startActivity(intent);
                        }
                    });
                    // A recycled row drops the previous order's flag and icon first.
                    holder.order_flag.setImageDrawable(null);
                    holder.device_type.setImageDrawable(null);
                    // Flag asset is flags/<country in lowercase>.gif. A missing file throws, and
                    // the device icon for that row is then skipped.
                    InputStream ims = getAssets().open("flags/"+OrderInfo[8].toLowerCase()+".gif");
                    Drawable flag = Drawable.createFromStream(ims, null);
                    ims.close();
                    holder.order_flag.setImageDrawable(flag);
                    String os = "";
                    // Device source codes "4", "7", "2" and "3" choose an icon. Any other code
                    // leaves the icon cleared.
                    if ( OrderInfo[9].equals("4") ) { //Desktop
                        os = "device/ico_desktop.png";
                    } else if ( OrderInfo[9].equals("7") ) { //Mobile
                        os = "device/ico_mobile.png";
                    } else if ( OrderInfo[9].equals("2") ) { //Android
                        os = "device/ico_android.png";
                    } else if ( OrderInfo[9].equals("3") ) { //IOS
                        os = "device/ico_ios.png";
                    }
                    if ( !os.equals("") ) {
                        ims = getAssets().open(os);
                        Drawable device = Drawable.createFromStream(ims, null);
                        ims.close();
                        holder.device_type.setImageDrawable(device);
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
            return v;
        }

        /**
         * Caches one row's views so findViewById runs only when the row is first inflated.
         */
        private class ViewHolder {
        	private TextView ordtime;
        	private TextView quantity;
        	private TextView ordip;
        	private TextView ordprice;
        	private TextView ordpayname;
        	private TextView ordpaystatus;
        	private TextView ordrefno;
        	private ImageView device_type;
        	private ImageView order_flag;
            private LinearLayout ordref_container;
        }
	}
    
	@Override
	public void changeUI() {
	}
	
    /**
     * Static, so it is shared across instances and reassigned by each onCreate.
     */
    private static Tracker mTracker;
}
