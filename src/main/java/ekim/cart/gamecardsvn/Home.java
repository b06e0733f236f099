/*
 * Builds the catalog screen in onCreate, then fills it as answers come back through the
 * initActivity callbacks: updateService handles the category and news answers that onCreate asks
 * for through JsonConnService, and changeUI handles the JsonConnector product answer. The category
 * and token fields tie these together, since loadProducts reads both and updateService sets the
 * category when none was known. Define.CURACT is set to this screen on create and on resume. Both
 * receivers are registered in onResume and removed in onPause, so messages show only while the
 * screen is in front.
 */
package ekim.cart.gamecardsvn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Catalog screen: the products of a category (extra "category", else the first stored category)
 * with Buy, the latest news slider and the feedback entries.
 */
public class Home extends AppCompatActivity implements View.OnClickListener, initActivity {

	/**
	 * Static, so every Home instance shares it; it is the Tracker the application hands out.
	 */
	private static Tracker mTracker;
	private ActionBarDrawerToggle mDrawerToggle;
	private MenuDrawer md;
	private ImageView main_menu;
	private TextView cart_count, news_heading;
	private LinearLayout product_grid, slider_dot;
	private ViewPager latest_new_pager;
	private Button btn_fb_detail, btn_fb_write, btn_account;
	/**
	 * The connector of the last product request; changeUI reads its answer, so loadProducts must
	 * have set it first.
	 */
	private JsonConnector conn;
	/**
	 * Empty until a category is known; loadProducts is only called once it is non-empty.
	 */
	private String category = "";
	private String token;

	/** Messages pushed while this screen is shown (FirebaseMessagingServices). */
	private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Utilities.showMessage(Home.this, "message", intent.getStringExtra("subject"), intent.getStringExtra("message"), null);
		}
	};

	/** Messages sent through Utilities.displayMessage. */
	private final BroadcastReceiver displayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Utilities.showMessage(Home.this, "message", getString(R.string.app_name), intent.getStringExtra(Define.EXTRA_MESSAGE), null);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		Define.CURACT = this;
		ViewGroup actionBarLayout = Utilities.CustomActionBar(this, R.layout.general_action_bar, false);
		main_menu = actionBarLayout.findViewById(R.id.main_menu_icon);
		main_menu.setOnClickListener(this);
		cart_count = actionBarLayout.findViewById(R.id.cart_icon);
		cart_count.setOnClickListener(this);
		// The menu picks its customer-service phone by the signed-in user's country.
		String[] user = Utilities.getUserInfo(this);
		if (user != null) {
			// Index 7 of the user info is stored under CC before the MenuDrawer below is created.
			new CartSetup(this).setCartHistory("CC", user[7], false);
		}
		md = new MenuDrawer(this, savedInstanceState);
		mDrawerToggle = md.getmDrawerToggle();

		Intent intent = getIntent();
		// The drawer entry to highlight is 1 when the intent gives no position.
		md.setItemChecked(intent.getIntExtra("position", 1));
		// A token passed in the intent wins over the stored one.
		token = intent.hasExtra("_token") ? intent.getStringExtra("_token") : Utilities.getToken(this);

		product_grid = findViewById(R.id.product_grid);
		news_heading = findViewById(R.id.news_heading);
		latest_new_pager = findViewById(R.id.latest_new_pager);
		slider_dot = findViewById(R.id.slider_dot);
		btn_fb_detail = findViewById(R.id.btn_fb_detail);
		btn_fb_write = findViewById(R.id.btn_fb_write);
		btn_fb_detail.setOnClickListener(this);
		btn_fb_write.setOnClickListener(this);
		btn_account = findViewById(R.id.btn_account);
		btn_account.setOnClickListener(this);
		// Needs news_heading, so it runs after the views are found.
		resetAnimationText();

		new DisplayLiveSupport(this).loadLiveSupport();
		// The cast requires the app's Application class to be AnalyticsApplication.
		mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();

		try {
			// The chosen category, else the first stored one; with none stored the products are
			// asked for once the categories arrive (updateService).
			JSONArray categories = Utilities.getCategories(this);
			if (intent.hasExtra("category")) {
				category = intent.getStringExtra("category");
			} else if (categories != null && categories.length() > 0) {
				// The id may be a JSON number or string; toString turns either into the request
				// value.
				category = categories.getJSONObject(0).get("id").toString();
			}
			// Categories are fetched only when none are stored at all; a stored empty array is not
			// fetched again and leaves the category empty.
			if (categories == null) {
				startScript("android/getGCCategories", new JSONObject());
			}
			if (category.length() > 0) {
				loadProducts();
			}
			// News is asked for on every create, and CrawNewsService is started alongside it.
			startScript("android/getNewsList", new JSONObject());
			startService(new Intent(this, CrawNewsService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Define.CURACT = this;
		// Refreshed on every resume, so the count shows changes made while another screen was in
		// front.
		new CartSetup(this).showCartQty(cart_count);
		resetAnimationText();
		if (md.isDrawerOpened()) {
			md.CloseDrawer();
		}
		// Paired with the unregister calls in onPause, so both receivers are live only between
		// resume and pause.
		LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
		// From API 33 the export flag can be given; RECEIVER_NOT_EXPORTED keeps other apps from
		// delivering to this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(displayReceiver, new IntentFilter(Define.DISPLAY_MESSAGE_ACTION), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(displayReceiver, new IntentFilter(Define.DISPLAY_MESSAGE_ACTION));
		}
		// Each resume counts as one screen view named after the class, e.g. "Activity: Home".
		mTracker.setScreenName("Activity: " + this.getClass().getSimpleName());
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
		unregisterReceiver(displayReceiver);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Brings the drawer indicator in line with whether the drawer is open after restore.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item goes to the drawer toggle, which handles the home button and returns
		// false for anything else.
		return mDrawerToggle.onOptionsItemSelected(item);
	}

	/** Shows the latest news heading with the count of unread news. */
	public void resetAnimationText() {
		if (news_heading != null) {
			news_heading.setText(getString(R.string.latest_news_title) + Utilities.countLatestNews(this));
		}
	}

	@Override
	public void onClick(View view) {
		// Views are matched by id, so each listened view needs a distinct id.
		if (view.getId() == main_menu.getId()) {
			if (md.isDrawerOpened()) {
				md.CloseDrawer();
			} else {
				md.OpenDrawer();
			}
		} else if (view.getId() == cart_count.getId()) {
			startActivity(new Intent(this, ViewCart.class));
		} else if (view.getId() == btn_fb_detail.getId()) {
			startActivity(new Intent(this, ListFeedback.class));
		} else if (view.getId() == btn_fb_write.getId()) {
			startActivity(new Intent(this, WriteFeedback.class));
		} else if (view.getId() == btn_account.getId()) {
			startActivity(new Intent(this, AccountDetail.class));
		}
	}

	/**
	 * Every JsonConnService request carries the token inside its pair data; the service gets the
	 * script name and the data as a JSON string.
	 */
	private void startScript(String script, JSONObject pairData) throws Exception {
		Intent msgIntent = new Intent(this, JsonConnService.class);
		// This changes the caller's object by adding _token to it.
		pairData.put("_token", token);
		msgIntent.putExtra("PairData", pairData.toString());
		msgIntent.putExtra("ScriptName", script);
		startService(msgIntent);
	}

	private void loadProducts() throws Exception {
		// Replaces conn, so changeUI reads the answer of whichever connector was made last.
		conn = new JsonConnector("android/getProducts");
		JSONObject pairData = new JSONObject();
		pairData.put("_token", token);
		pairData.put("category", category);
		conn.setPairData(pairData);
		conn.Request(this);
	}

	/** Categories (stored, menu rebuilt) and the latest news (slider). */
	@Override
	public void updateService(String value) {
		try {
			// A reply starting with a bracket is taken as the news list; anything else must parse
			// as a JSON object.
			if (value.trim().startsWith("[")) {
				showNews(new JSONArray(value));
				return;
			}
			JSONObject obj = new JSONObject(value);
			if (obj.has("categories")) {
				Utilities.storageCategories(this, obj.getJSONArray("categories").toString());
				// The drawer is built again and its toggle replaced after the categories are
				// stored.
				md = new MenuDrawer(this, null);
				mDrawerToggle = md.getmDrawerToggle();
				JSONArray categories = obj.getJSONArray("categories");
				// Products load here only when onCreate had no category, e.g. on a first run with
				// nothing stored; otherwise they were already requested.
				if (category.length() == 0 && categories.length() > 0) {
					category = categories.getJSONObject(0).get("id").toString();
					loadProducts();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showNews(JSONArray news) throws Exception {
		// Any missing key other than date throws JSONException, which stops the whole list and
		// leaves the slider as it was.
		List<HashMap> newsList = new ArrayList<HashMap>();
		for (int i = 0; i < news.length(); i++) {
			JSONObject item = news.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", item.getString("id"));
			map.put("title", item.getString("title"));
			map.put("summary", item.getString("summary"));
			map.put("text", item.getString("text"));
			// date is optional and becomes null under datecreated when it is absent.
			map.put("datecreated", item.optString("date", null));
			map.put("thumb", item.getString("thumb"));
			newsList.add(map);
		}
		final NewsItemPagerAdapter adapter = new NewsItemPagerAdapter(this, getSupportFragmentManager(), newsList);
		latest_new_pager.setAdapter(adapter);
		adapter.setDot(slider_dot);
		// Keeps the slider dots in step with the page shown.
		latest_new_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				adapter.setPagerDot(0, position);
			}
		});
	}

	/** The products of the category, one product_category block per group. */
	@Override
	public void changeUI() {
		try {
			// If the answer lacks groups, nothing changes; a failure inside a group stops the
			// build with the earlier blocks already shown.
			JSONArray groups = new JSONObject(conn.getReturnRequest()).getJSONArray("groups");
			// Cleared before rebuilding, so a new answer replaces the old rows instead of adding
			// to them.
			product_grid.removeAllViews();
			CartSetup cs = new CartSetup(this);
			LayoutInflater inflater = getLayoutInflater();
			for (int g = 0; g < groups.length(); g++) {
				JSONObject group = groups.getJSONObject(g);
				View block = inflater.inflate(R.layout.product_category, product_grid, false);
				((TextView) block.findViewById(R.id.prodgrp_title)).setText(group.getString("title"));
				LinearLayout rows = block.findViewById(R.id.prodgrp_container);
				JSONArray products = group.getJSONArray("products");
				for (int p = 0; p < products.length(); p++) {
					// final so the click handler can use this product together with this row's
					// quantity view.
					final JSONObject product = products.getJSONObject(p);
					View row = inflater.inflate(R.layout.prod_itm, rows, false);
					((TextView) row.findViewById(R.id.prod_title)).setText(product.getString("title"));
					// 48 dp in pixels becomes the square size in the image path, e.g. 144 asks for
					// 144x144.
					int side = (int) Utilities.convertDpToPixel(48, this);
					PhotoStream.loadImageStandAlone("/img/" + product.getString("photo") + "/" + side + "x" + side, (ImageView) row.findViewById(R.id.prod_photo));
					String currency = product.getString("currency");
					((TextView) row.findViewById(R.id.prod_price)).setText(Utilities.NumberFormat(product.getDouble("cost"), cs.getDecimal(currency)) + " " + cs.getCurrencySymbol(currency));
					TextView stock = row.findViewById(R.id.prod_stock);
					stock.setText(getString(R.string.lblstock) + " " + product.getInt("stock"));
					Button buy = row.findViewById(R.id.btn_buy);
					final TextView qty = row.findViewById(R.id.prod_qty);
					// Shows how many of this product the cart already holds.
					qty.setText(Integer.toString(cs.getCartProdQty(product.getInt("id"))));
					buy.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each row's button passes its own product and quantity view, so buy
							// updates only that row.
							buy(product, qty);
						}
					});
					rows.addView(row);
				}
				product_grid.addView(block);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one of the product to the cart and keeps its currency as the cart's; a product in
	 * another currency than the cart's items is refused.
	 */
	private void buy(JSONObject product, TextView qty) {
		try {
			CartSetup cs = new CartSetup(this);
			String currency = product.getString("currency");
			// Checked before anything is added, so a refused product leaves the cart untouched.
			if (cs.currencyMismatch(currency)) {
				Utilities.showMessage(this, "alert", "Currency Mismatch",
						"Your cart holds products paid in " + cs.getCartHistory("currency") + ". Check out or empty the cart before buying products paid in " + currency + ".", null);
				return;
			}
			JSONObject item = new JSONObject();
			item.put("id", product.getString("id"));
			item.put("price", product.get("price"));
			item.put("cost", product.get("cost"));
			// A new line carries the product's own price and cost, with stype 0.
			item.put("stype", "0");
			JSONObject detail = new JSONObject();
			// The detail is keyed by the product id and holds its photo and title.
			detail.put(product.getString("id"), new JSONObject().put("photo", product.getString("photo")).put("title", product.getString("title")));
			// The return value is written into cart_count as the new total.
			int total = cs.updateCart(new JSONArray().put(item), detail);
			// The cart's currency is set from this product whenever checkCurrencyChange returns
			// false for it.
			if (!cs.checkCurrencyChange(currency)) {
				cs.setCartHistory("currency", currency, false);
			}
			cart_count.setText(Integer.toString(total));
			qty.setText(Integer.toString(cs.getCartProdQty(product.getInt("id"))));
			Toast toast = Toast.makeText(this, getString(R.string.buy_successful), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
