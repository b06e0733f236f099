/*
 * Shows the account balance and a paged list of transactions fetched as JSON. onCreate sends the
 * first page request through a JsonConnector, and changeUI reads its reply to set the balance,
 * record the server's total and add rows. Each load more tap advances offset by limit and starts
 * JsonConnService for the next page. updateService handles data holding either txn rows or a
 * categories list, which it stores before rebuilding the menu drawer. fetchRow serves both paths,
 * numbering rows with a running counter and disabling the button once offset+limit reaches
 * total_count.
 */
package ekim.cart.gamecardsvn;

import android.content.Intent;
import android.content.res.Configuration;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionList extends AppCompatActivity implements initActivity, View.OnClickListener{
	
	private ViewGroup actionBarLayout;
	private ImageView main_menu;
	private TextView cart_count;
	private MenuDrawer md;
	private ActionBarDrawerToggle mDrawerToggle;
	private JsonConnector conn;
	private TextView cur_balance, item_not_found;
	private CartSetup cs;
	private LinearLayout trans_item_con;
	private Button loadmore;
	/**
	 * offset is the start of the last requested page and grows by limit (10) per tap, pos_trans
	 * counts rows shown so far, and total_count comes from the first reply only.
	 */
	private int offset = 0, limit= 10, pos_trans=0, total_count=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_list);
		// Records this activity in the shared Define.CURACT field; onResume puts it back if
		// another activity replaced it.
		Define.CURACT = this;
		
		conn = new JsonConnector("android/getTransactionList");
		
		actionBarLayout = Utilities.CustomActionBar(this, R.layout.general_action_bar, false);
		
		main_menu = actionBarLayout.findViewById(R.id.main_menu_icon);
		main_menu.setOnClickListener(this);
		
		cart_count = actionBarLayout.findViewById(R.id.cart_icon);
		cart_count.setOnClickListener(this);
		
		md = new MenuDrawer(this, savedInstanceState);
		mDrawerToggle = md.getmDrawerToggle();
		
		Intent intent = getIntent();
		md.setItemChecked(intent.getIntExtra("position", 0));
		
		cur_balance = findViewById(R.id.current_balance);
		item_not_found = findViewById(R.id.item_not_found);
		trans_item_con = findViewById(R.id.transaction_con);
		loadmore = findViewById(R.id.load_more);
		loadmore.setOnClickListener(this);
		
		try{
			// Categories are fetched only when none are stored; a reply with a categories key is
			// handled in updateService.
			if(Utilities.getCategories(this) == null){
                Intent conn_service = new Intent(this, JsonConnService.class);
                JSONObject pair_data = new JSONObject();
                pair_data.put("_token", Utilities.getToken(this));
                conn_service.putExtra("PairData", pair_data.toString());
                conn_service.putExtra("ScriptName", "android/getGCCategories");
                startService(conn_service);
            }
			
			// The first page always asks for limit 10 at offset 0.
			JSONObject pair_data = new JSONObject();
			pair_data.put("_token", Utilities.getToken(this));
			pair_data.put("limit", limit);
			pair_data.put("offset", offset);
			conn.setPairData(pair_data);
			conn.Request(this);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		DisplayLiveSupport dl = new DisplayLiveSupport(this);
		dl.loadLiveSupport();
		mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
	}
	
	/**
	 * Static, so every instance shares one tracker; onCreate sets it before onResume uses it.
	 */
	private static Tracker mTracker;
	
	@Override
	protected void onResume() {
		super.onResume();
		if(Define.CURACT != this){Define.CURACT = this;}
		md.CloseDrawer();
		// changeUI and fetchRow call cs.getCurrencySymbol, so cs must be set before a reply is
		// handled.
		cs = new CartSetup(this);
		cs.showCartQty(cart_count);
		
		mTracker.setScreenName("Activity: "+this.getClass().getSimpleName());
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		return mDrawerToggle.onOptionsItemSelected(item);
	}

	@Override
	public void changeUI() {
		try{
			JSONObject jResult = new JSONObject(conn.getReturnRequest());
			if(jResult.has("balance")){
				JSONObject balance = jResult.getJSONObject("balance");
				// Shown as the label, then the credit, then the symbol for the currency code.
				cur_balance.setText(getString(R.string.long_account_balance)+" "+balance.getString("credit")+" "+cs.getCurrencySymbol(balance.getString("currency")));
			}
			if(jResult.has("txn")){
				JSONArray jArray = jResult.getJSONArray("txn");
				if(jArray.length() > 0){
					// total_count is set only from this first reply. Later pages leave it unchanged.
					total_count = jResult.getInt("total");
					fetchRow(jArray);
					// The not-found view is collapsed by zeroing its height, not by changing its
					// visibility.
					ViewGroup.LayoutParams tp = item_not_found.getLayoutParams();
					tp.height = 0;
					loadmore.setVisibility(View.VISIBLE);
				}else{
					// An empty first page shows the not-found view and leaves the load more button
					// as the layout defines it.
					item_not_found.setVisibility(View.VISIBLE);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void updateService(String data) {
		JSONObject jResult;
		try{
			jResult = new JSONObject(data);
			if(jResult.has("categories")){
                JSONArray jArray = jResult.getJSONArray("categories");
                Utilities.storageCategories(this, jArray.toString());
                // The drawer is rebuilt with no saved state so it reflects the stored categories,
                // and mDrawerToggle is replaced because the lifecycle callbacks above call it.
                md = new MenuDrawer(this, null);
        		mDrawerToggle = md.getmDrawerToggle();
            }else if(jResult.has("txn")){
				JSONArray jArray = jResult.getJSONArray("txn");
				if(jArray.length() > 0){
					fetchRow(jArray);
				}
			}
		}catch(Exception e){
			System.out.println(e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == main_menu.getId()){
			if(md.isDrawerOpened()){
				md.CloseDrawer();
			}else{
				md.OpenDrawer();
			}
		}else if(v.getId() == cart_count.getId()){
			Intent intent = new Intent(this, ViewCart.class);
			startActivity(intent);
		}else if(v.getId() == loadmore.getId()){
			try{
				// Offset moves before the request, so the first tap asks for offset 10, the second
				// for 20.
				offset = offset+limit;
				
				Intent conn_service = new Intent(this, JsonConnService.class);
				JSONObject pair_data = new JSONObject();
				pair_data.put("_token", Utilities.getToken(this));
				pair_data.put("limit", limit);
				pair_data.put("offset", offset);
				conn_service.putExtra("PairData", pair_data.toString());
				conn_service.putExtra("ScriptName", "android/getTransactionList");
				startService(conn_service);
			}catch(Exception e){}
		}
	}

	/**
	 * Inflates one transaction_item per element and appends it to trans_item_con. Amount and
	 * balance both take the row's txncurrency symbol. A missing key throws, which stops the
	 * remaining rows and skips the end check, while rows already added stay on screen.
	 */
	@SuppressWarnings("deprecation")
	private void fetchRow(JSONArray jArray){
		try{
			LayoutInflater inflater = getLayoutInflater();
			for(int i = 0; i < jArray.length(); i++){
				// Incremented before use, so numbering starts at 1 and continues across pages: the
				// second page begins at 11.
				pos_trans++;
				JSONObject jResult = jArray.getJSONObject(i);
				
				View transaction_con = inflater.inflate(R.layout.transaction_item, null, false);
				TextView tran_name = transaction_con.findViewById(R.id.tran_name);
				TextView tran_time = transaction_con.findViewById(R.id.tran_time);
				TextView tran_method = transaction_con.findViewById(R.id.tran_method);
				TextView tran_src = transaction_con.findViewById(R.id.tran_src);
				TextView tran_bv = transaction_con.findViewById(R.id.tran_balance_value);
				TextView tran_note = transaction_con.findViewById(R.id.tran_note);
				TextView tran_balance = transaction_con.findViewById(R.id.tran_balance);
				
				tran_name.setText("Transaction No: #"+pos_trans);
				tran_time.setText(jResult.getString("txntime"));
				tran_method.setText(jResult.getString("txnmethod"));
				tran_src.setText(jResult.getString("txnsrc"));
				tran_bv.setText(jResult.getString("txnamount")+" "+cs.getCurrencySymbol(jResult.getString("txncurrency")));
				tran_note.setText(jResult.getString("txnrefno"));
				tran_balance.setText(jResult.getString("txnbalance")+" "+cs.getCurrencySymbol(jResult.getString("txncurrency")));
				
				trans_item_con.addView(transaction_con);
			}
			// With total 25 the first page (offset 0) and second (offset 10) leave the button
			// active; at offset 20, 30 >= 25 so it is disabled and shows 25/25 if the server sent
			// 5 rows. With total 7 the first page already ends it, showing 7/7.
			if(offset+limit >= total_count){
				loadmore.setClickable(false);
				loadmore.setText(pos_trans+"/"+pos_trans);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
