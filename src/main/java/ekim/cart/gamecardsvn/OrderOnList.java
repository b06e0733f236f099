/*
 * Shows orders split into pending, completed and cancelled sections, with the shared action bar,
 * menu drawer, cart count, live support and an analytics screen hit. onCreate starts background
 * requests through JsonConnService: one for categories when none are stored, and one for orders of
 * each status 1, 0 and 2. The JSON replies are handled in updateService. A categories reply is
 * stored and the drawer is rebuilt. An order reply adds one row per order to the section that
 * matches its status. Tapping a row opens ViewOrderDetail with that order's id.
 */
package ekim.cart.gamecardsvn;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderOnList 
extends AppCompatActivity
implements View.OnClickListener, initActivity {
 /**
  * Static, so every instance shares one tracker; it is assigned in onCreate before onResume uses
  * it.
  */
 private static Tracker mTracker;
 private ActionBarDrawerToggle mDrawerToggle;
 private MenuDrawer md;
 private ImageView main_menu;
 private TextView cart_count;
 private LinearLayout layoutPending, layoutComplete, layoutCancel;
     @Override
 protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_on_list);
      // Records this screen as the current activity in a shared static field; onResume sets it
      // again so it points back here after another screen was shown.
      Define.CURACT = this;
      ViewGroup actionBarLayout = Utilities.CustomActionBar(OrderOnList.this, R.layout.general_action_bar, false);  
      main_menu = actionBarLayout.findViewById(R.id.main_menu_icon);
      main_menu.setOnClickListener(this);
      cart_count = actionBarLayout.findViewById(R.id.cart_icon);
      cart_count.setOnClickListener(this);
      md = new MenuDrawer(this, savedInstanceState);
      mDrawerToggle = md.getmDrawerToggle();
      DisplayLiveSupport lsp = new DisplayLiveSupport(this);
      lsp.loadLiveSupport();
      mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
      // Categories are requested only while none are stored.
      if (Utilities.getCategories(this) == null)
          exeQueryData("category","");
      // One request per status. Each reply adds rows only to the section named by its own status
      // field, so the order in which replies are handled does not change where rows go.
      exeQueryData("orderlist","1");
      exeQueryData("orderlist","0");
      exeQueryData("orderlist","2");
      // updateService adds rows to these three layouts, so they must be found before any order
      // reply is handled.
      layoutPending = findViewById(R.id.layoutPending);
      layoutComplete = findViewById(R.id.layoutComplete);
      layoutCancel = findViewById(R.id.layoutCancel);
 }
 
     
 @Override
 protected void onResume()
 {
      super.onResume();
            Define.CURACT = this;
            CartSetup cs = new CartSetup(this);
            cs.showCartQty(cart_count);
            // A drawer left open on leaving the screen is closed on return.
            if(this.md.isDrawerOpened()){
                  this.md.CloseDrawer();
            }
            // Google Analytics
            mTracker.setScreenName("Activity: " + this.getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
 }
 
 
 @Override
 protected void onPostCreate(Bundle savedInstanceState) {
  super.onPostCreate(savedInstanceState);
  // Brings the drawer toggle icon in line with the drawer's restored state.
  mDrawerToggle.syncState();
 }

 @Override
 public void onConfigurationChanged(Configuration newConfig) {
  super.onConfigurationChanged(newConfig);
  mDrawerToggle.onConfigurationChanged(newConfig);
 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  // Pass the event to ActionBarDrawerToggle, if it returns
  // true, then it has handled the app icon touch event
  return mDrawerToggle.onOptionsItemSelected(item);
 }


 @Override
 public void onClick(View v) {
      // Clicks are told apart by view id: the menu icon toggles the drawer and the cart icon opens
      // ViewCart.
      if(v.getId() == main_menu.getId()){
            if(md.isDrawerOpened()){
                  md.CloseDrawer();
            }else{
                  md.OpenDrawer();
            } 
      }else if(v.getId() == cart_count.getId()){
            Intent intent = new Intent(OrderOnList.this, ViewCart.class);
            startActivity(intent);
      }
 }


@Override
public void updateService(String value) {
    try {
        // Two reply shapes are handled: one holding "categories", and an order reply holding
        // "status", "countall" and other keys read as objects that each carry an "orders" array.
        JSONObject obj = new JSONObject(value);
        System.out.print(value);
        if(obj.has("categories")){
            Utilities.storageCategories(this, obj.getJSONArray("categories").toString());
            // The drawer and its toggle are rebuilt so the menu can use the newly stored
            // categories.
            md = new MenuDrawer(this, null);
            mDrawerToggle = md.getmDrawerToggle();
        } else if(obj.has("status") && obj.length() > 0){
        	JSONArray orders;
            // JSONObject key order is not defined, so the keys are collected and sorted to walk
            // them in a fixed order.
            Iterator<String> keys = obj.keys();
            List<String> orderType = new ArrayList<String>();
            
            while( keys.hasNext() ){
                String key = keys.next();
                orderType.add(key);
            }
            Collections.sort(orderType);
            // Starting two below the size leaves out the last key in sorted order. With only
            // "countall" and "status", the size is 2 and i is 0, so the not-found label is added
            // and the loop then visits only "countall", which it skips.
            int i = orderType.size()-2;
            if (i == 0) {
                  // No item found
            	TextView notfound = new TextView(this);
            	notfound.setTextColor(getResources().getColor(android.R.color.black));
            	notfound.setText(getResources().getString(R.string.order_not_found));
            	// Status 1 goes to pending, 0 to completed and 2 to cancelled; any other value
            	// places the label nowhere.
            	if(obj.getString("status").equals("1")) {
            		layoutPending.addView(notfound);
            	}
            	if(obj.getString("status").equals("0")) {
            		layoutComplete.addView(notfound);
            	}
            	if(obj.getString("status").equals("2")) {
            		layoutCancel.addView(notfound);
              	}
            }
	          // Keys are walked from the highest index down, so groups appear in reverse sorted
	          // key order.
	          for (; i >= 0; i--) {
	        	  String key = orderType.get(i);
	        	  if(!key.equals("countall")){
	           	     JSONObject json_obj = obj.getJSONObject(key);
	           	     // An empty object is skipped. A non-empty one without an "orders" array
	           	     // throws, and the catch below ends handling of the whole reply.
	           	     if(json_obj.length() > 0){
			              orders = json_obj.getJSONArray("orders");
			              for (int n = 0; n < orders.length(); n++) {
			            	  LayoutInflater layoutInflater = getLayoutInflater();
			         	      // Inflated with no parent, so the row root's layout attributes are
			         	      // dropped and addView later gives it the section's default layout
			         	      // params.
			         	      View orderRow = layoutInflater.inflate(R.layout.order_list_view, null);
			         	      
			                  LinearLayout vlist_container = orderRow.findViewById(R.id.order_list_con);
			                  
			                  ImageView order_list_device = orderRow.findViewById(R.id.lst_ord_device);
			                  
			                  TextView order_no = orderRow.findViewById(R.id.lst_ord_no);
			                  TextView order_total = orderRow.findViewById(R.id.lst_ord_total);
			                  TextView order_time = orderRow.findViewById(R.id.lst_ord_time);
			                  int orderNo = 0;
			               
			                  
			                  String imgurl = "";
			                  // Source "4" uses the desktop icon, "7" mobile, "2" android and "3"
			                  // ios; any other value leaves imgurl empty, and the layout's own
			                  // image stays.
			                  if(orders.getJSONObject(n).getString("pordsrc").equals("4")){
			                    imgurl = "device/ico_desktop.png"; 
			                  }else if(orders.getJSONObject(n).getString("pordsrc").equals("7")){
			                    imgurl = "device/ico_mobile.png"; 
			                  }else if(orders.getJSONObject(n).getString("pordsrc").equals("2")){
			                	  imgurl = "device/ico_android.png"; 
			                  }else if(orders.getJSONObject(n).getString("pordsrc").equals("3")){
			                	  imgurl = "device/ico_ios.png"; 
			                  }
			                  if(!imgurl.equals("")) {
			                        order_list_device.setImageDrawable(Utilities.getDrawableFromAssets(this, imgurl));
			                  }
	
			                  order_no.setText(getResources().getString(R.string.order_no_label) + ": #" + orders.getJSONObject(n).getString("orderno"));
			                  order_total.setText(orders.getJSONObject(n).getString("orderprice"));
			                  order_time.setText(getResources().getString(R.string.lbl_created_time) + " " + orders.getJSONObject(n).getString("time"));
			                  orderNo = orders.getJSONObject(n).getInt("id");
			                  // Copied into a final local so the click listener captures this
			                  // row's id.
			                  final int orderId = orderNo;
			         
			                  vlist_container.setOnClickListener(new View.OnClickListener() {
			                        @Override
			                        public void onClick(View v) {
			                              Intent intent = new Intent(OrderOnList.this, ViewOrderDetail.class);
			                              intent.putExtra("id", orderId);
			                              startActivity(intent);
			                        }
			                  });
			         
			                  // Highlight orders whose "used" flag is 0
			                  if(orders.getJSONObject(n).getInt("used") == 0) {
			                        vlist_container.setBackgroundColor(getResources().getColor(R.color.ord_yellow));
			                        order_no.setTextColor(getResources().getColor(R.color.ord_orange));
			                        order_total.setTextColor(getResources().getColor(R.color.ord_orange));
			                        order_time.setTextColor(getResources().getColor(R.color.ord_orange));
			                  }
	
			              	// Same status-to-section mapping as the not-found label above.
			              	if(obj.getString("status").equals("1")) {
		                  		layoutPending.addView(orderRow);
			              	}
			              	if(obj.getString("status").equals("0")) {
		                  		layoutComplete.addView(orderRow);
			              	}
			              	if(obj.getString("status").equals("2")) {
		                  		layoutCancel.addView(orderRow);
			              	}
			              }
		            }
	          }
          }
        }
    } catch (Exception e) {
    	e.printStackTrace();
    }
}


@Override
public void changeUI() {
    
}

private void exeQueryData(String type, String status){
    // Each call makes its own AsyncTask, and execute passes type and status as params[0] and
    // params[1].
    new AsyncTask<String, Void, String>(){
        @Override
        protected String doInBackground(String... params) {
            // Only "category" fetches categories; any other type, including "orderlist", requests
            // orders.
            if(params[0].equals("category")){
                try {
                   Intent msgIntent = new Intent(OrderOnList.this, JsonConnService.class);
                   JSONObject passData = new JSONObject();
                 passData.put("_token", Utilities.getToken(OrderOnList.this));
                   msgIntent.putExtra("PairData", passData.toString());
                   msgIntent.putExtra("ScriptName", "android/getGCCategories");
                 startService(msgIntent);
                 // AsyncTask.execute runs tasks one after another on a single thread, so this
                 // one-second sleep delays the start of the next queued request.
                 Thread.sleep(1000);
               } catch (Exception e) {
                   e.printStackTrace();
               }
            }else{     
                try {                                
                      Intent msgIntent = new Intent(OrderOnList.this, JsonConnService.class);
                      msgIntent.putExtra("ScriptName", "android/getOrders2");
                      JSONObject passData = new JSONObject();
                      passData.put("_token", Utilities.getToken(OrderOnList.this));
                      // Each order request sends a limit of 30 together with the status from
                      // params[1].
                      passData.put("limit", "30");
                      passData.put("status", params[1]);
                    msgIntent.putExtra("PairData", passData.toString());
                      startService(msgIntent);
                      Thread.sleep(1000);
                } catch (Exception e) {
                   System.out.println("Get orders request err: " + e.getMessage());
                }
            }
            // Nothing is returned or handled on completion; the service's reply is dealt with in
            // updateService.
            return null;
           }
    }.execute(type, status);
}
}
