/*
 * Shows a paged list of customer reviews, with the shared menu drawer and a cart badge in the
 * action bar. onCreate requests the first page through a JsonConnector at offset _start, and that
 * page is drawn in changeUI. Later pages are requested from JsonConnService by the load-more
 * button and arrive in updateService. Both paths end in fetchRow, which appends rows and moves
 * _start forward by 25 so the next request asks for the following page. updateService also
 * receives the category list when it had to be fetched, and rebuilds the drawer from it.
 */
package ekim.cart.gamecardsvn;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFeedback extends AppCompatActivity implements initActivity,View.OnClickListener{

	private ActionBarDrawerToggle mDrawerToggle;
	private ViewGroup actionBarLayout;
	private ImageView main_menu;
	private TextView cart_count;
	private MenuDrawer md;
	
	private JsonConnector conn;
	private LinearLayout feedback_list;
	private Button loadmore;
	/**
	 * Offset sent with the next review request; only fetchRow moves it forward, and only after a
	 * page has been appended.
	 */
	private int _start = 0;
	private CartSetup cs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_feedback);
		// Sets the shared Define.CURACT to this activity; onResume sets it again so it points here
		// after the user returns from another screen.
		Define.CURACT = this;
		actionBarLayout = Utilities.CustomActionBar(this,R.layout.general_action_bar,false);
		main_menu = actionBarLayout.findViewById(R.id.main_menu_icon);
		main_menu.setOnClickListener(this);
		cart_count = actionBarLayout.findViewById(R.id.cart_icon);
		cart_count.setOnClickListener(this);
		md = new MenuDrawer(this,savedInstanceState);
		// onPostCreate, onConfigurationChanged and onOptionsItemSelected all use this toggle, so
		// the drawer must be built before them.
		mDrawerToggle = md.getmDrawerToggle();
		
		feedback_list = findViewById(R.id.feedback_list);
		loadmore = findViewById(R.id.btnLoadmore);
		loadmore.setOnClickListener(this);
		
		conn = new JsonConnector("android/getReview");
		try{
			// Categories are fetched only when none are stored; the reply comes back through
			// updateService.
			if(Utilities.getCategories(this) == null){
			       Intent startServiceIntent = new Intent(ListFeedback.this, JsonConnService.class);
			       JSONObject pairData = new JSONObject();
			       pairData.put("_token", Utilities.getToken(this));
			       startServiceIntent.putExtra("PairData", pairData.toString());
			       startServiceIntent.putExtra("ScriptName", "android/getGCCategories");
			       startService(startServiceIntent);
			}
			
			JSONObject pairData = new JSONObject();
			pairData.put("_token", Utilities.getToken(this));
			// The first request always asks for offset 0, because _start has not moved yet.
			pairData.put("start", _start);
			conn.setPairData(pairData);
			conn.Request(this);
		}catch (Exception e) {
			e.printStackTrace();
		}
		mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Define.CURACT = this;
		md.CloseDrawer();
		// A new CartSetup is made on every resume, so the badge shows the cart quantity at that
		// moment.
		cs = new CartSetup(this);
		cs.showCartQty(cart_count);
		mTracker.setScreenName("Activity: " + getClass().getSimpleName());
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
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
	      	   return mDrawerToggle.onOptionsItemSelected(item);
	   }
	
	/**
	 * Static, so every instance of this activity shares it; it is set at the end of onCreate and
	 * used in onResume.
	 */
	private static Tracker mTracker;
	
	@Override
	public void changeUI() {
		String data = conn.getReturnRequest();
		try{
			JSONObject info = new JSONObject(data);
			// A missing or zero count leaves the list empty and the load-more button as the layout
			// defines it.
			if(info.has("count") && info.getInt("count") > 0){
				fetchRow(info.getJSONArray("items"),info.getInt("count"));
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void updateService(String data) {
		try {
			JSONObject info = new JSONObject(data);
			// The service answers both the category request and the load-more request through this
			// method, so the categories key tells which reply arrived.
			if(info.has("categories")){
				Utilities.storageCategories(this,info.getJSONArray("categories").toString());
				// The drawer is rebuilt without saved state so its menu shows the newly stored
				// categories, and the toggle is replaced to match it.
				md = new MenuDrawer(this,null);
				mDrawerToggle = md.getmDrawerToggle();
			}else{
				if(info.has("count") && info.getInt("count") > 0){
					fetchRow(info.getJSONArray("items"),info.getInt("count"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == main_menu.getId()){
			if (md.isDrawerOpened()) {
				md.CloseDrawer();
			} else {
				md.OpenDrawer();
			}
		}else if(v.getId() == cart_count.getId()){
			Intent cartIntent = new Intent(this, ViewCart.class);
			startActivity(cartIntent);
		}else if(v.getId() == loadmore.getId()){
			try{
		       Intent startServiceIntent = new Intent(ListFeedback.this, JsonConnService.class);
		       JSONObject pairData = new JSONObject();
		       pairData.put("_token", Utilities.getToken(this));
		       // _start already holds the next offset, because fetchRow moved it forward when the
		       // previous page was shown.
		       pairData.put("start", _start);
		       startServiceIntent.putExtra("PairData", pairData.toString());
		       startServiceIntent.putExtra("ScriptName", "android/getReview");
		       startService(startServiceIntent);
		    }catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void fetchRow(JSONArray items,int count){
		LayoutInflater inflator = getLayoutInflater();
		try{
			for (int i = 0; i < items.length(); i++) {
				// Each review gets a new row added to feedback_list, so pages build up rather than
				// replace each other.
				View feedback_item = inflator.inflate(R.layout.feedback_item, null, false);
				ImageView country_flag_icon = feedback_item.findViewById(R.id.country_flag_icon);
				ImageView feedback_star = feedback_item.findViewById(R.id.feedback_star);
				TextView user_name = feedback_item.findViewById(R.id.user_name);
				TextView feedback_content = feedback_item.findViewById(R.id.feedback_content);
				TextView feedback_date = feedback_item.findViewById(R.id.feedback_date);
				
				// The review fields sit inside a rating object. A missing field throws, the outer
				// catch ends the loop, earlier rows stay, and the paging step below is skipped.
				JSONObject item = items.getJSONObject(i).getJSONObject("rating");
				
				user_name.setText(item.getString("reviewer") + " - " + item.getString("state"));
				feedback_content.setText(item.getString("message"));
				feedback_date.setText(item.getString("date"));
				// Lowercased to match the asset file name, e.g. residence "US" opens flags/us.gif.
				String countryCode = item.getString("residence").toLowerCase();
				// A country without a flag asset leaves the flag empty; the row and the rest still show.
				try {
					InputStream flag = getAssets().open("flags/" + countryCode + ".gif");
					Drawable flagDrawable = Drawable.createFromStream(flag, null);
					flag.close();
					country_flag_icon.setImageDrawable(flagDrawable);
				} catch (IOException e) {
					e.printStackTrace();
				}
				feedback_star.setImageDrawable(Utilities.getRatingStar(this, item.getDouble("average")));
				feedback_list.addView(feedback_item);
			}
			// With count 60: the first page gives 25 < 60, so the button shows 25/60 and _start
			// becomes 25. The next gives 50/60 and _start 50. Then 75 >= 60 hides the button.
			int next_start = _start + 25;
			if(next_start < count){
				loadmore.setVisibility(ImageView.VISIBLE);
				loadmore.setText(getString(R.string.load_more) + " " + next_start + "/" + count);
				_start += 25;
			}else
				loadmore.setVisibility(ImageView.INVISIBLE);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
