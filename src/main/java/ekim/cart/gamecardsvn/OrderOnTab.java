/*
 * Shows orders in a tab host whose three tabs each embed a GetOrders activity, started with a
 * status extra of completed, waitship or canceled. A LocalActivityManager owns those embedded
 * activities, and this activity forwards its create, resume, pause and destroy steps to it. It
 * also sets up the shared action bar, menu drawer, cart count, live support and analytics. When no
 * categories are stored it requests them. updateService acts only on a categories reply, storing
 * it and rebuilding the drawer.
 */
package ekim.cart.gamecardsvn;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class OrderOnTab extends AppCompatActivity implements View.OnClickListener, initActivity {
	/**
	 * Static, so all instances share one tracker; it is set in onCreate and used on every
	 * onResume.
	 */
	private static Tracker mTracker;
    private ActionBarDrawerToggle mDrawerToggle;
    private MenuDrawer md;
    private ImageView main_menu;
    private LocalActivityManager mLocalActivityManager;
    private TextView cart_count;
    @SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_order_list);
		// Records this screen as the current activity in a shared static field; onResume sets it
		// again after returning from another screen.
		Define.CURACT = this;
		ViewGroup actionBarLayout = Utilities.CustomActionBar(OrderOnTab.this, R.layout.general_action_bar, false);  
		main_menu = actionBarLayout.findViewById(R.id.main_menu_icon);
		main_menu.setOnClickListener(this);
		cart_count = actionBarLayout.findViewById(R.id.cart_icon);
		cart_count.setOnClickListener(this);
		md = new MenuDrawer(this, savedInstanceState);
		mDrawerToggle = md.getmDrawerToggle();
		try {
            // The embedded activities follow this activity's lifecycle only through the dispatch
            // calls made here and in onResume, onPause and onDestroy.
            mLocalActivityManager = new LocalActivityManager(this, false);
            // The manager must receive dispatchCreate, with any saved state for the embedded
            // activities, before the tab host uses it to start them.
            mLocalActivityManager.dispatchCreate(savedInstanceState);
            @SuppressWarnings("deprecation")
			TabHost tabs = findViewById(android.R.id.tabhost);
            // Setting up with the manager lets tabs take an Intent as content; without it, adding
            // an intent-backed tab throws.
            tabs.setup(mLocalActivityManager);
            
            TabHost.TabSpec completedTab = tabs.newTabSpec("completed");
            completedTab.setIndicator(getResources().getString(R.string.order_complete));
            Intent completedIntent = new Intent(this, GetOrders.class);
            // All three tabs launch the same GetOrders class and differ only in the status extra,
            // which matches each tab's tag.
            completedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            completedIntent.putExtra("status", "completed");
            completedTab.setContent(completedIntent);
            
            TabHost.TabSpec waitShipTab = tabs.newTabSpec("waitship");
            waitShipTab.setIndicator(getResources().getString(R.string.waiting_ship));         
            Intent waitShipIntent = new Intent(this, GetOrders.class);
            waitShipIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            waitShipIntent.putExtra("status", "waitship");
            waitShipTab.setContent(waitShipIntent);
            
            TabHost.TabSpec canceledTab = tabs.newTabSpec("canceled");
            canceledTab.setIndicator(getResources().getString(R.string.order_canceled));
            Intent canceledIntent = new Intent(this, GetOrders.class);
            canceledIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            canceledIntent.putExtra("status", "canceled");
            canceledTab.setContent(canceledIntent);
            
            // The selected tab is added first so it is shown on start
            Intent intent = getIntent();
            if(intent.hasExtra("tabselected")){
                // A value of 1 puts the waiting-ship tab first and 2 puts the canceled tab first.
                // With any other value or no extra, the completed tab comes first.
                if(intent.getIntExtra("tabselected", 0) == 1){
                    tabs.addTab(waitShipTab);
                    tabs.addTab(completedTab);
                    tabs.addTab(canceledTab);
                }else if(intent.getIntExtra("tabselected", 0) == 2){
                    tabs.addTab(canceledTab);
                    tabs.addTab(completedTab);
                    tabs.addTab(waitShipTab);
                }else{
                    tabs.addTab(completedTab);
                    tabs.addTab(waitShipTab);
                    tabs.addTab(canceledTab);
                }
            }else{
                tabs.addTab(completedTab);
                tabs.addTab(waitShipTab);
                tabs.addTab(canceledTab);
            }
            // The categories request starts directly from onCreate, and the reply is handled in
            // updateService.
            if (Utilities.getCategories(this) == null){
                Intent msgIntent = new Intent(this, JsonConnService.class);
                JSONObject passData = new JSONObject();
                passData.put("_token", Utilities.getToken(this));
                msgIntent.putExtra("PairData", passData.toString());
                msgIntent.putExtra("ScriptName", "android/getGCCategories");
                startService(msgIntent);
            }
      } catch (Exception e) {
         	// A failure while building the tabs or the request is only logged, and onCreate goes
         	// on to live support and analytics.
         	System.out.println("Order List Err: "+e.getMessage());
          	e.printStackTrace();
      }
		DisplayLiveSupport lsp = new DisplayLiveSupport(this);
		lsp.loadLiveSupport();
		mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
	}
	
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onResume()
    {
        super.onResume();
    	Define.CURACT = this;
		// The cart count is refreshed on every resume so changes made on other screens show here.
		CartSetup cs = new CartSetup(this);
		cs.showCartQty(cart_count);
		if(this.md.isDrawerOpened()){
			this.md.CloseDrawer();
		}
        // The embedded tab activities are resumed after this activity.
        mLocalActivityManager.dispatchResume();
        // Google Analytics
        mTracker.setScreenName("Activity: " + this.getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onPause()
    {
        super.onPause();
    
        // Passing isFinishing tells the manager whether the embedded activities are finishing
        // along with this one.
        mLocalActivityManager.dispatchPause(isFinishing());
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Destroys the embedded tab activities with this one.
        mLocalActivityManager.dispatchDestroy(isFinishing());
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


	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		if(v.getId() == main_menu.getId()){
			if(md.isDrawerOpened()){
				md.CloseDrawer();
			}else{
				md.OpenDrawer();
			}	
		}else if(v.getId() == cart_count.getId()){
			Intent intent = new Intent(OrderOnTab.this, ViewCart.class);
			startActivity(intent);
		}
	}


	@Override
	public void updateService(String value) {
		try {
		    JSONObject obj = new JSONObject(value);
		    // Only a categories reply is acted on; any other reply is ignored.
		    if(obj.has("categories")){
		     	Utilities.storageCategories(this, obj.getJSONArray("categories").toString());
		        // The drawer and toggle are replaced so the menu shows the new categories, and
		        // later menu and configuration events go to the new toggle.
		        md = new MenuDrawer(this, null);
		        mDrawerToggle = md.getmDrawerToggle();
		    }
		   } catch (Exception e) {
		    e.printStackTrace();
       }
	}


	@Override
	public void changeUI() {
		
	}
      
}
