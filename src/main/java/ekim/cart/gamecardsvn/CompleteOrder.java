/*
 * Shows the order-completion screen, picking one of several layouts from the launch intent's
 * "driver" string and "pordstatus" int extras. onCreate empties the cart, starts a category fetch
 * when none is stored, and adds the chosen view to the container. It then clears the stored order
 * keys and the shared voucher map, and saves the new balance when one is passed. The MenuDrawer is
 * built last; onPostCreate, onConfigurationChanged and onOptionsItemSelected rely on that toggle.
 * updateService stores categories that arrive later and rebuilds the drawer, and Back always opens
 * Home.
 */
package ekim.cart.gamecardsvn;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class CompleteOrder extends AppCompatActivity implements OnClickListener, initActivity{
	
	private LinearLayout Container;
	 private CartSetup cs;
	 private Intent launchIntent;
	 private MenuDrawer md;
	 private ViewGroup actionBarLayout;
	 private ImageView main_menu;
	 private TextView cart_count;
	 private ActionBarDrawerToggle mDrawerToggle;
	 /**
	  * Static, so every instance shares one tracker; it is assigned in onCreate and read in
	  * onResume to send a screen-view hit.
	  */
	 private static Tracker mTracker;

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_complete_order);
	        Define.CURACT=this;
	        actionBarLayout=Utilities.CustomActionBar(this,R.layout.general_action_bar,false);
	        main_menu=actionBarLayout.findViewById(R.id.main_menu_icon);
	        main_menu.setOnClickListener(this);
	        cart_count=actionBarLayout.findViewById(R.id.cart_icon);
	        Container=findViewById(R.id.CompleteOrder_Container);
	        cs=new CartSetup(this);
	        // The cart is emptied as soon as this screen opens, so the badge is reset to "0" to
	        // match.
	        cs.emptyCart();
	        cart_count.setOnClickListener(this);
	         cart_count.setText("0");
	         // The cast requires the application class to be AnalyticsApplication.
	         mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
	        try{
	        // Categories are requested only when none are stored; the reply comes back through
	        // updateService.
	        if(Utilities.getCategories(this)==null){
				
				Intent serOpen = new Intent(this, JsonConnService.class);
				JSONObject pdata=new JSONObject();
				pdata.put("_token", Utilities.getToken(this));
				serOpen.putExtra("PairData", pdata.toString());
				serOpen.putExtra("ScriptName","android/getGCCategories");
			 
				startService(serOpen);
			}
	        LayoutInflater layoutInflater=getLayoutInflater();
	       
	        View vi=null;
	        launchIntent=getIntent();
	        // Defaults to 0 when the extra is absent, which matches none of the status branches
	        // below.
	        int orderStatus=launchIntent.getIntExtra("pordstatus", 0);
	        String html="";
			// If the "driver" extra is missing, equals throws here; the catch below swallows it
			// and onResume then finishes the activity.
			if(launchIntent.getStringExtra("driver").equals("generic")){
				html="<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><title>Kết thúc đặt hàng</title></head><body>"+launchIntent.getStringExtra("pay_instruction")+"</body></html>";
				vi=layoutInflater.inflate(R.layout.layout_order_generic_completed, null,false);
				WebView wvView=vi.findViewById(R.id.dsp_complete_order);
				WebSettings ws=wvView.getSettings();
				// Narrow screens get a smaller font: a width of 480 gives 12, a width of 720 gives
				// 14.
				if(Utilities.getSize(this, "width")<=480){
					ws.setDefaultFontSize(12);
				}else{
					ws.setDefaultFontSize(14);
				}
				ws.setDefaultTextEncodingName("utf-8");
				// The HTML is loaded as data with a null base URL; "utf-8" here matches the meta
				// charset in the wrapper.
				wvView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				Button btn_order_history=vi.findViewById(R.id.btn_order_history);
				btn_order_history.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(CompleteOrder.this,OrderOnList.class);
						CompleteOrder.this.startActivity(intent);
						
						
					}
				});
				
			}else if(launchIntent.getStringExtra("driver").equals("balance")){
				
				// With the balance driver, status 90 shows the waiting layout and its history
				// button opens OrderOnTab with tab 1; any other status shows the completed layout.
				if(orderStatus==90){
					vi=layoutInflater.inflate(R.layout.layout_order_balance_waiting, null,false);
					Button btn_order_history=vi.findViewById(R.id.btn_order_history);
					btn_order_history.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(CompleteOrder.this,OrderOnTab.class);
							intent.putExtra("tabselected", 1);
							CompleteOrder.this.startActivity(intent);
							
							
						}
					});
					
				}else{
				vi=layoutInflater.inflate(R.layout.layout_order_balance_completed, null,false);
				TextView new_balance=vi.findViewById(R.id.new_balance);
				new_balance.setText(this.getResources().getString(R.string.current_balance_title)+" "+launchIntent.getStringExtra("newbalance"));
				// update user info with the new balance
				Utilities._setUserInfo(this, new JSONObject("{\"balance\":\""+launchIntent.getStringExtra("newbalance")+"\",\"class\":\""+launchIntent.getStringExtra("class")+"\",\"spent\":\""+launchIntent.getStringExtra("spent")+"\"}"));
				// refresh menu drawer
				md=new MenuDrawer(this,null);
				// The drawer is rebuilt after _setUserInfo so it reads the updated balance.
				mDrawerToggle=md.getmDrawerToggle();
				Button btn_get_order=vi.findViewById(R.id.btn_get_order);
				btn_get_order.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i=new Intent(CompleteOrder.this,ViewOrderDetail.class);
						i.putExtra("id", Integer.parseInt(launchIntent.getStringExtra("pordid")));
						CompleteOrder.this.startActivity(i);
						
					}
				});
				
				
				
				}
				
			}else{
				
				 html="<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><title>Kết thúc đặt hàng</title></head><body>"+launchIntent.getStringExtra("html")+"</body></html>";
				// For other drivers only statuses 95, 80 and 90 produce a view; any other value
				// calls finish and leaves vi null.
				if(orderStatus==95){
			vi=layoutInflater.inflate(R.layout.layout_order_completed, null, false);
			WebView wv=vi.findViewById(R.id.viewHtml);
			WebSettings wvs=wv.getSettings();
			if(Utilities.getSize(this, "width")<=480){
				wvs.setDefaultFontSize(12);
			}else{
				wvs.setDefaultFontSize(14);
			}
			wvs.setDefaultTextEncodingName("utf-8");
			wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			Button btn_view_code=vi.findViewById(R.id.btn_view_code);
			btn_view_code.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent(CompleteOrder.this,ViewOrderDetail.class);
					i.putExtra("id", Integer.parseInt(launchIntent.getStringExtra("pordid")));
					CompleteOrder.this.startActivity(i);
					
					
				}
			});
				}else if(orderStatus==80||orderStatus==90){
					vi=layoutInflater.inflate(R.layout.layout_order_wait, null, false);
					WebView wv=vi.findViewById(R.id.viewHtml);
					WebSettings wvs=wv.getSettings();
					if(Utilities.getSize(this, "width")<=480){
						wvs.setDefaultFontSize(12);
					}else{
						wvs.setDefaultFontSize(14);
					}
					wvs.setDefaultTextEncodingName("utf-8");
					wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
					Button btn_order_history=vi.findViewById(R.id.btn_order_histoty);
					btn_order_history.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(CompleteOrder.this,OrderOnList.class);
							CompleteOrder.this.startActivity(intent);
							
							
						}
					});
					Button btn_upload_doc=vi.findViewById(R.id.btn_upload_doc);
					btn_upload_doc.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(CompleteOrder.this,MyDocument.class);
							CompleteOrder.this.startActivity(intent);
							
							
						}
					});
					
					// For connect24 the buttons at indexes 2 and 1 are removed, leaving the
					// history button, which is then centred vertically.
					if(launchIntent.getStringExtra("driver").equals("connect24")){
						LinearLayout container=vi.findViewById(R.id.btn_container);
						// Index 2 goes first; removing 1 first would shift the old child 2 down to
						// index 1.
						container.removeViewAt(2);
						container.removeViewAt(1);
						LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)btn_order_history.getLayoutParams();
						params.gravity=Gravity.CENTER_VERTICAL;
						btn_order_history.setLayoutParams(params);
					}
					
				}else{
					finish();
				}
				
				
			}
			
			// vi stays null on the finish branch, so nothing is added.
			if(vi != null) Container.addView(vi);
			// The stored payment id, order id and post id are blanked so the next checkout starts
			// without them.
			cs.setCartHistory("PORDPAYID", "", true);
			cs.setCartHistory("PORDID", "", true);
			cs.setCartHistory("FBPOSTID", "", true);
			// VOUCHER_CODE is the shared voucher map in Define; clearing it drops the voucher used
			// by the finished order.
			if(!Define.VOUCHER_CODE.isEmpty()){
				Define.VOUCHER_CODE.clear();
			}
			// Runs for any driver that sends "newbalance", so the balance branch writes the user
			// info twice; the thread then pauses one second before the drawer is built.
			if(launchIntent.hasExtra("newbalance")){
			Utilities._setUserInfo(this, new JSONObject("{\"balance\":\""+launchIntent.getStringExtra("newbalance")+"\",\"class\":\""+launchIntent.getStringExtra("class")+"\",\"spent\":\""+launchIntent.getStringExtra("spent")+"\"}"));
			Thread.sleep(1000);
			}
	        
	        }catch(Exception e){
	        	e.printStackTrace();
	        	System.out.println("Complete Order err: "+e.getMessage());
	        	
	        }
	        
	      //initial for menu drawer
			md=new MenuDrawer(this,savedInstanceState);
	         mDrawerToggle=md.getmDrawerToggle();
	        
	    }

	   

		@Override
		protected void onResume() {
			super.onResume();
			Define.CURACT=this;
			// An intent without a "driver" extra closes the screen on its first resume.
			if(!launchIntent.hasExtra("driver")){
				this.finish();
			}
			md.CloseDrawer();
			mTracker.setScreenName("Activity: " + getClass().getSimpleName());
	        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}



		@Override
		protected void onPostCreate(Bundle savedInstanceState) {
			super.onPostCreate(savedInstanceState);
			mDrawerToggle.syncState();
		}

		/**
		 * for animation drawer toggle
		 */
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			mDrawerToggle.onConfigurationChanged(newConfig);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			return mDrawerToggle.onOptionsItemSelected(item);
		}
	    
		

		@Override
		public void onClick(View v) {
			// Views are matched by id, since both the menu icon and the cart badge use this
			// activity as their listener.
			if(v.getId()==main_menu.getId()){
				
					if(md.isDrawerOpened()){
						md.CloseDrawer();
					}else{
						md.OpenDrawer();
					}
				
			}else if(v.getId()==cart_count.getId()){
				Intent intent=new Intent(this,ViewCart.class);
				startActivity(intent);
			}
			
			
		}

		@Override
		public void changeUI() {
			
		}

		@Override
		public void updateService(String data) {
			
		try {
			JSONObject jget=new JSONObject(data);
			// Only a reply carrying "categories" is handled; other payloads are ignored, and parse
			// errors are printed and dropped.
			if(jget.has("categories"))
			{
				Utilities.storageCategories(CompleteOrder.this, jget.getJSONArray("categories").toString());
					
					// refresh menu drawer
					
	                md=new MenuDrawer(CompleteOrder.this,null);
	                // The new drawer replaces the old one, so later toggle calls use the drawer
	                // built from the fresh categories.
	                mDrawerToggle=md.getmDrawerToggle();
					
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			}
		}
		
		@Override
		public void onBackPressed() {
			// Back opens Home instead of returning to the checkout screens; super is not called,
			// so this activity stays on the stack.
			Intent intent=new Intent(this,Home.class);
			startActivity(intent);
			return;
		}
	    
	  }
