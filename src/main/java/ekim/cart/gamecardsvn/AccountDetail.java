/*
 * Shows the account menu screen and routes each tap to sign-in, logout, orders, documents,
 * notifications, contact, the side drawer or the cart. onCreate builds the custom action bar, the
 * MenuDrawer and the button listeners, and every tap goes through the single onClick. onResume
 * chooses which buttons show from whether stored user info exists, refreshes the cart count and
 * reports a screen view. The drawer toggle from MenuDrawer is kept in step with lifecycle and
 * configuration events.
 */
package ekim.cart.gamecardsvn;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Account screen with login, logout, orders, documents, notifications and contact entries.
 */
public class AccountDetail extends AppCompatActivity implements View.OnClickListener{

	/** The cart quantity view in the action bar. */
	private TextView cart_count;

	/** The menu icon in the action bar. */
	private ImageView main_menu;

	/** The drawer toggle. */
	private ActionBarDrawerToggle mDrawerToggle;

	/** The action bar layout. */
	private ViewGroup actionBarLayout;

	/** The side menu drawer. */
	private MenuDrawer md;
	
	/** The Logout button. */
	private Button barLogout;
	
	/** The Login button. */
	private Button barLogin;
	
	/** The Upload Document button. */
	private Button baruploaddocument;
	
	/** The Contact Us Button. */
	private Button barContact;
	
	/** The Orders button. */
	private Button barOrder;
	
	/** The Notifications Button. */
	private Button barNotification;

	/**
	 * Static, so one tracker is shared by every instance; each onCreate reassigns it before
	 * onResume uses it.
	 */
	private static Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_account_detail);
		// Registers this as the current activity; onResume sets it again if it now points
		// elsewhere.
		Define.CURACT=this;		
		actionBarLayout = Utilities.CustomActionBar(this,R.layout.general_action_bar,false);
		main_menu = actionBarLayout.findViewById(R.id.main_menu_icon);
		main_menu.setOnClickListener(this);
		cart_count = actionBarLayout.findViewById(R.id.cart_icon);
		cart_count.setOnClickListener(this);

		md =new MenuDrawer(this,savedInstanceState);
		mDrawerToggle = md.getmDrawerToggle();
		
		barLogin = findViewById(R.id.barlogin);
		barLogout = findViewById(R.id.barlogout);
		barNotification= findViewById(R.id.barnotification);
		barOrder = findViewById(R.id.barorders);
		baruploaddocument= findViewById(R.id.baruploaddocument);
		barContact = findViewById(R.id.barcontact);
		barLogout.setOnClickListener(this);
		barLogin.setOnClickListener(this);
		barNotification.setOnClickListener(this);
		barOrder.setOnClickListener(this);
		baruploaddocument.setOnClickListener(this);
		barContact.setOnClickListener(this);

		mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if(Define.CURACT!=this)Define.CURACT=this;	
		// Visibility is recomputed on every resume rather than once, so returning from Signin
		// shows the logged-in buttons; Contact and Upload Document stay visible in both states,
		// and INVISIBLE keeps the hidden buttons' layout space.
		if(Utilities.getUserInfo(AccountDetail.this) == null){
			barLogin.setVisibility(View.VISIBLE);
			barLogout.setVisibility(View.INVISIBLE);
			barOrder.setVisibility(View.INVISIBLE);
			barNotification.setVisibility(View.INVISIBLE);
		}else{
			barLogin.setVisibility(View.INVISIBLE);
			barLogout.setVisibility(View.VISIBLE);
			barOrder.setVisibility(View.VISIBLE);
			barNotification.setVisibility(View.VISIBLE);
		}
		// Closes the drawer so the screen does not reappear with it open, then redraws the cart
		// quantity, which may have changed meanwhile.
		md.CloseDrawer();	
		new CartSetup(this).showCartQty(cart_count);

		mTracker.setScreenName("Activity: " + this.getClass().getSimpleName());
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the toggle icon with the drawer state once state from savedInstanceState has been
		// restored.
		mDrawerToggle.syncState();

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the drawer toggle consumes items; any other item returns false and falls to default
		// handling.
		return mDrawerToggle.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		// Dispatches by comparing the tapped view's id with each field's id; an id matching none
		// of them does nothing.
		if(view.getId() == barLogin.getId()){
			Intent logMeIn = new Intent(AccountDetail.this,Signin.class);
			logMeIn.putExtra("lastActivity", "AccountDetail");
			startActivity(logMeIn);
		}else if(view.getId() == barLogout.getId()){
			Utilities.logOut(AccountDetail.this);
			
		}else if(view.getId() == barOrder.getId()){
			startActivity(new Intent(AccountDetail.this, OrderOnList.class));
		}else if(view.getId() == barContact.getId()){
			ContactDialog contactDialog = new ContactDialog(AccountDetail.this, "clickme");
			// Anchors the dialog at the bottom centre and stretches it to fill the screen before
			// showing it.
			contactDialog.getWindow().getAttributes().gravity=Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			contactDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			contactDialog.show();
		}else if(view.getId() == barNotification.getId()){
			// Opens the list only when a non-empty regfcm_id is stored in the RegisterFCM
			// preferences; when it is missing, the default "" makes the tap do nothing.
			String regid=getSharedPreferences("RegisterFCM", MODE_PRIVATE).getString("regfcm_id", "");
			if( regid.length()>0)
				startActivity(new Intent(AccountDetail.this,NotificationList.class));
		}else if(view.getId() == baruploaddocument.getId()){
			startActivity(new Intent(AccountDetail.this, MyDocument.class));
		}else if(view.getId()==main_menu.getId()){
			// The same icon closes an open drawer and opens a closed one.
			if(md.isDrawerOpened()){
				md.CloseDrawer();
			}else{
				md.OpenDrawer();
			}
		}else if(view.getId()==cart_count.getId()){
			startActivity(new Intent(AccountDetail.this,ViewCart.class));
		}
	}
}
