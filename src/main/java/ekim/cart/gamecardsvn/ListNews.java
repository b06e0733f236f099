/*
 * Shows the news list with the shared menu drawer and cart badge, and opens a NewsDetailDialog for
 * a tapped item. onCreate sends one request for the whole list through a JsonConnector. changeUI
 * turns the returned JSON array into adaptorData and binds it through NewsListViewAdaptor, whose
 * rows load thumbnails through PhotoStream. updateService handles only the category list: it
 * stores the list and rebuilds the drawer. An ImageFetcher with an image cache is built in
 * onCreate, paused and flushed in onPause, resumed in onResume and closed in onDestroy.
 */
package ekim.cart.gamecardsvn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ekim.cart.bitmapfun.util.ImageCache;
import ekim.cart.bitmapfun.util.ImageFetcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ListNews extends AppCompatActivity implements View.OnClickListener, initActivity {
	
	public static final String EXTRA_IMAGE = "extra_image";

	private static final String IMAGE_CACHE_DIR = "images";
	private ActionBarDrawerToggle mDrawerToggle;
	private ViewGroup actionBarLayout;
	private ImageView main_menu;
	private TextView cart_count;
	private JsonConnector conn;
	private MenuDrawer md;
	private ListView newslistview;
	/**
	 * Null until changeUI gets a non-empty list. The click listener indexes it by position, so it
	 * must be the same list that backs the adapter.
	 */
	private List<JSONObject> adaptorData;
	private ImageFetcher mImageFetcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_news);
		Define.CURACT = this;
		actionBarLayout = Utilities.CustomActionBar(this,R.layout.general_action_bar,false);
		main_menu = actionBarLayout.findViewById(R.id.main_menu_icon);
		main_menu.setOnClickListener(this);
		cart_count = actionBarLayout.findViewById(R.id.cart_icon);
		cart_count.setOnClickListener(this);
		
		newslistview = findViewById(R.id.listview_news);
		newslistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				// position matches an index in adaptorData, because the adapter was built on that
				// same list.
				JSONObject item = adaptorData.get(position);
				NewsDetailDialog dialog = new NewsDetailDialog(ListNews.this,item.toString());
				Window window = dialog.getWindow();
				// The dialog is anchored to the bottom and stretched to fill the screen, so the
				// detail covers the list.
				window.getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				dialog.show();
			}
		});		
		
		md = new MenuDrawer(this,savedInstanceState);
		mDrawerToggle = md.getmDrawerToggle();
		
		Intent intent = getIntent();
		// Highlights the drawer entry whose index came in the position extra; with no extra, the
		// first entry is highlighted.
		md.setItemChecked(intent.getIntExtra("position", 0));
		
		try{
			// The category reply is handled in updateService, which stores the list and rebuilds
			// the drawer.
			if(Utilities.getCategories(this) == null){
			       Intent startServiceIntent = new Intent(ListNews.this, JsonConnService.class);
			       JSONObject pairData = new JSONObject();
			       pairData.put("_token", Utilities.getToken(this));
			       startServiceIntent.putExtra("PairData", pairData.toString());
			       startServiceIntent.putExtra("ScriptName", "android/getGCCategories");
			       startService(startServiceIntent);
			}
			
			conn = new JsonConnector("android/getNewsList");
			JSONObject pairData = new JSONObject();
			pairData.put("_token", Utilities.getToken(this));
			conn.setPairData(pairData);
			conn.Request(this);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		// Gives the memory cache a size fraction of 0.25. The fetcher's size comes from
		// Utilities.getLongest, and fade-in is turned off so images appear at once.
		cacheParams.setMemCacheSizePercent(0.25f);
		mImageFetcher = new ImageFetcher(ListNews.this,Utilities.getLongest(this));
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);
		
		new DisplayLiveSupport(this).loadLiveSupport();
		
		mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
	}
	
	   @Override
	   protected void onResume() {
	      super.onResume();
	      md.CloseDrawer();
	      new CartSetup(this).showCartQty(cart_count);
	      // Lets image work run again after onPause told it to exit early.
	      mImageFetcher.setExitTasksEarly(false);
	      mTracker.setScreenName("Activity: " + getClass().getSimpleName());
	      mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	   }

	   @Override
	   protected void onPause() {
	      super.onPause();
	      // Pending image work is told to exit early while the screen is hidden, then the cache is
	      // flushed; onResume undoes the first step.
	      mImageFetcher.setExitTasksEarly(true);
	      mImageFetcher.flushCache();
	   }
	   
	   @Override
	   protected void onDestroy() {
	      super.onDestroy();
	      // The cache is closed only here, so it stays open through pause and resume.
	      mImageFetcher.closeCache();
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
	 * Static, so every instance shares it; set at the end of onCreate and used in onResume.
	 */
	private static Tracker mTracker;
	
	@Override
	public void onClick(View v) {
		if(v.getId() == main_menu.getId()){
			if (md.isDrawerOpened()) {
				md.CloseDrawer();
			} else {
				md.OpenDrawer();
			}
		}else if(v.getId() == cart_count.getId()){
			Intent intent = new Intent(this, ViewCart.class);
			startActivity(intent);
		}
	}

	@Override
	public void changeUI() {
		String data = conn.getReturnRequest();
		try{
			JSONArray info = new JSONArray(data);
			// An empty array keeps whatever list is shown. Otherwise adaptorData is rebuilt in
			// server order and a new adapter replaces the old one.
			if(info.length() > 0){
				adaptorData = new ArrayList<JSONObject>();
				for(int i = 0;i < info.length();i++)
					adaptorData.add(info.getJSONObject(i));
				NewsListViewAdaptor adaptor = new NewsListViewAdaptor(this, R.layout.news_item, adaptorData);
				newslistview.setAdapter(adaptor); 
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void updateService(String data) {
		try {
			JSONObject info = new JSONObject(data);
			if(info.has("categories")){
				Utilities.storageCategories(this,info.getJSONArray("categories").toString());
				// Rebuilt without saved state so the menu picks up the stored categories; the
				// toggle is replaced to match.
				md = new MenuDrawer(this,null);
				mDrawerToggle = md.getmDrawerToggle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Keeps a row's child views in the row's tag, so recycled rows can be refilled without looking
	 * them up again.
	 */
	static class ViewHolder {
	   private ImageView news_thumb;
	   private TextView news_summary;
	   private TextView news_title;
	   private TextView news_date;
	}	   
	   
	/**
	   * Adaptor To Bind Data From List Source
	   */
	private class NewsListViewAdaptor extends ArrayAdapter<JSONObject> {
		private Context context;
		private int layoutResourceId;
		private List<JSONObject> listnews;

		private ImageView news_thumb;
		private TextView news_summary;
		private TextView news_title;
		private TextView news_date;
		public NewsListViewAdaptor(Context context, int resource,List<JSONObject> objects) {
			super(context, resource, objects);
			this.context = context;
			this.layoutResourceId = resource;
			this.listnews = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			   View row = convertView;
			   // Read on every call; the thumbnail size and the image request below are both one
			   // third of this width.
			   int display_width = Utilities.getSize(ListNews.this, "width");
			   /**
			    * convertView is non-null when ListView asks to recycle the row layout;
			    * in that case only its contents are updated instead of inflating a new row.
			  	 */
			   ViewHolder holder;
		      if(convertView==null){
		    	 /**
		    	  *  Inflate The Layout And Create The Viewholder With Relevant Item View
		    	  */
		         holder = new ViewHolder();
		         LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		         row = inflater.inflate(layoutResourceId, parent, false);
		         holder.news_thumb 	 = row.findViewById(R.id.img_thumb);
		         // Square thumbnail of one third of the width, e.g. a width of 1080 gives 360 x
		         // 360. This is set only when a row is first inflated.
		         holder.news_thumb.getLayoutParams().height = display_width/3;
		         holder.news_thumb.getLayoutParams().width = display_width/3;
		         holder.news_summary = row.findViewById(R.id.news_summary);
		         holder.news_title   = row.findViewById(R.id.news_title);
		         holder.news_date    = row.findViewById(R.id.news_date);
		         row.setTag(holder);
		      }else{
		    	  /**
		    	   * Get The View Holder Which You Have Stored
		    	   */
		         holder = (ViewHolder)convertView.getTag();
		      }
		      
			try {
				/**
				 * Specify The Data To The Relevant Item View
				 */
				JSONObject item = listnews.get(position);
				holder.news_title.setText(item.getString("title"));
				// The summary holds HTML; Jsoup parsing followed by text() keeps only its visible
				// text for the plain TextView.
				Document document = Jsoup.parse(item.getString("summary"));
				holder.news_summary.setText(document.text());
				SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyyy-mm-dd");
				SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd.mm.yyyy");
		        Date date = serverDateFormat.parse(item.getString("date"));
		        String dateString = displayDateFormat.format(date);
		        holder.news_date.setText(dateString);
				// Asks for the image at the row's size, e.g. /img/<thumb>/360x360?effec=fit for a
				// width of 1080.
				PhotoStream.loadImageStandAlone("/img/" + item.getString("thumb") + "/" +( display_width/3) + "x" + (display_width/3) + "?effec=fit", holder.news_thumb);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return row;
		}
	}

}
