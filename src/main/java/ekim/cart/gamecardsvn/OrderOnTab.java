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

/**
 * Hosts three GetOrders activities as tabs, passing the status as an extra.
 */
public class OrderOnTab extends AppCompatActivity implements View.OnClickListener, initActivity {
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
		Define.CURACT = this;
		ViewGroup v = Utilities.CustomActionBar(OrderOnTab.this, R.layout.general_action_bar, false);  
		main_menu = v.findViewById(R.id.main_menu_icon);
		main_menu.setOnClickListener(this);
		cart_count = v.findViewById(R.id.cart_icon);
		cart_count.setOnClickListener(this);
		md = new MenuDrawer(this, savedInstanceState);
		mDrawerToggle = md.getmDrawerToggle();
		try {
            // The embedded activities follow this activity's lifecycle only through the dispatch
            // calls made here and in onResume, onPause and onDestroy.
            mLocalActivityManager = new LocalActivityManager(this, false);
            mLocalActivityManager.dispatchCreate(savedInstanceState);
            @SuppressWarnings("deprecation")
			TabHost tabs = findViewById(android.R.id.tabhost);
            tabs.setup(mLocalActivityManager);
            
            TabHost.TabSpec tab3 = tabs.newTabSpec("completed");
            tab3.setIndicator(getResources().getString(R.string.order_complete));
            Intent submit = new Intent(this, GetOrders.class);
            // Each tab's intent differs only in the status extra.
            submit.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            submit.putExtra("status", "completed");
            tab3.setContent(submit);
            
            TabHost.TabSpec tab4 = tabs.newTabSpec("waitship");
            tab4.setIndicator(getResources().getString(R.string.waiting_ship));         
            Intent request = new Intent(this, GetOrders.class);
            request.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            request.putExtra("status", "waitship");
            tab4.setContent(request);
            
            TabHost.TabSpec history = tabs.newTabSpec("canceled");
            history.setIndicator(getResources().getString(R.string.order_canceled));
            Intent done = new Intent(this, GetOrders.class);
            done.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            done.putExtra("status", "canceled");
            history.setContent(done);
            
            // The selected tab is added first so it is shown on start
            Intent intent = getIntent();
            if(intent.hasExtra("tabselected")){
                // A value of 1 puts the waiting-ship tab first and 2 puts the canceled tab first.
                // With any other value or no extra, the completed tab comes first.
                if(intent.getIntExtra("tabselected", 0) == 1){
                    tabs.addTab(tab4);
                    tabs.addTab(tab3);
                    tabs.addTab(history);
                }else if(intent.getIntExtra("tabselected", 0) == 2){
                    tabs.addTab(history);
                    tabs.addTab(tab3);
                    tabs.addTab(tab4);
                }else{
                    tabs.addTab(tab3);
                    tabs.addTab(tab4);
                    tabs.addTab(history);
                }
            }else{
                tabs.addTab(tab3);
                tabs.addTab(tab4);
                tabs.addTab(history);
            }
            // Categories are fetched only when none are stored. The response arrives in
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
         	// A failure during tab setup is logged and the activity continues without the
         	// remaining tabs.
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
		CartSetup cs = new CartSetup(this);
		cs.showCartQty(cart_count);
		if(this.md.isDrawerOpened()){
			this.md.CloseDrawer();
		}
        // Forwards resume to the embedded tab activities.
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
    
        // Passing isFinishing lets the embedded activities know whether they are being finished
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
	public void onClick(View arg0) {
		if(arg0.getId() == main_menu.getId()){
			if(md.isDrawerOpened()){
				md.CloseDrawer();
			}else{
				md.OpenDrawer();
			}	
		}else if(arg0.getId() == cart_count.getId()){
			Intent intent = new Intent(OrderOnTab.this, ViewCart.class);
			startActivity(intent);
		}
	}


	@Override
	public void updateService(String value) {
		try {
		    JSONObject obj = new JSONObject(value);
		    if(obj.has("categories")){
		     	Utilities.storageCategories(this, obj.getJSONArray("categories").toString());
		        // The drawer is recreated so the menu shows the categories just stored.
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
