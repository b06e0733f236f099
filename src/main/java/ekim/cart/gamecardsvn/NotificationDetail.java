/*
 * Shows one notification: the subject in a text view and the message body, wrapped in a small
 * UTF-8 HTML page, in a WebView, both taken from the launching intent. onCreate also starts
 * JsonConnService requests: one for the category list when none is stored, and one that reports
 * the notification as viewed when the intent marks it unread. updateService parses a JSON reply
 * string; a categories reply is stored and the navigation drawer rebuilt with it. The action bar
 * menu icon toggles the drawer and the cart icon opens ViewCart, while onResume refreshes the cart
 * count and sends an analytics screen view.
 */
package ekim.cart.gamecardsvn;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationDetail extends AppCompatActivity implements initActivity, View.OnClickListener {
    private ViewGroup actionBarLayout;
    private ImageView main_menu;
    private TextView cart_count;
    //Navigation Drawer
    private MenuDrawer md;
    private ActionBarDrawerToggle mDrawerToggle;

    private TextView mSubject;
    private WebView mDisplay;

    /**
     * Static, so one tracker is shared by every instance; onCreate always sets it before onResume
     * uses it.
     */
    private static Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        // Set here and again in onResume, so Define.CURACT names this activity whenever it comes
        // back to the front.
        Define.CURACT = this;
        actionBarLayout = Utilities.CustomActionBar(this, R.layout.general_action_bar, false);
        main_menu = actionBarLayout.findViewById(R.id.main_menu_icon);
        main_menu.setOnClickListener(this);
        cart_count = actionBarLayout.findViewById(R.id.cart_icon);
        cart_count.setOnClickListener(this);
        //Navigation Drawer
        md = new MenuDrawer(this, savedInstanceState);
        mDrawerToggle = md.getmDrawerToggle();

        mSubject = findViewById(R.id.notification_subject);
        mDisplay = findViewById(R.id.notification_message);
        try {
            Intent intent = getIntent();
            mSubject.setText(intent.getStringExtra("subject"));
            // Every backslash is removed from the message before it goes into the body. A missing
            // "message" extra makes replace throw, and the catch then skips the category request
            // and the mark-as-viewed request as well, though the subject is already shown.
            String html = "<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><title>Notification Detail</title></head><body style=\"margin:0px 5px; padding:0px\">" +
                              intent.getStringExtra("message").replace("\\","") +
                              "</body></html>";
            // A null base URL makes the page load as about:blank, so relative links in the message
            // have no base to resolve against.
            mDisplay.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            mDisplay.setWebChromeClient(new WebChromeClient());
            // With a WebViewClient set, links tapped in the message load inside this WebView
            // instead of being handed to another app.
            mDisplay.setWebViewClient(new WebViewClient());

            // Only fetched when nothing is stored; updateService handles a reply that carries a
            // "categories" array.
            if(Utilities.getCategories(this) == null){
                Intent serviceIntent = new Intent(this, JsonConnService.class);
                JSONObject pairData = new JSONObject();
                pairData.put("_token", Utilities.getToken(this));
                serviceIntent.putExtra("PairData", pairData.toString());
                serviceIntent.putExtra("ScriptName", "android/getGCCategories");
                startService(serviceIntent);
            }

            if(intent.hasExtra("status") && intent.hasExtra("id")){
                // Both extras must be present, and only a status below 1, an unread item, sends
                // the id to be recorded as viewed; an already read notification sends nothing.
                if(intent.getIntExtra("status", 0) < 1){
                    Intent serviceIntent = new Intent(this, JsonConnService.class);
                    serviceIntent.putExtra("ScriptName", "android/markNotificationView");
                    JSONObject data = new JSONObject();
                    data.put("id", intent.getIntExtra("id", 0));
                    serviceIntent.putExtra("PairData", data.toString());
                    startService(serviceIntent);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            System.out.println("View Notification err: "+e.getMessage());
        }

        new DisplayLiveSupport(this).loadLiveSupport();

        //Google Analytics Tracking
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Define.CURACT = this;
        // Returning to this screen always shows the drawer closed.
        md.CloseDrawer();
        //Cart Count qty
        CartSetup cartSetup = new CartSetup(this);
        cartSetup.showCartQty(cart_count);
        //Google Analytics Tracking
        mTracker.setScreenName("Activity: " + this.getClass().getSimpleName());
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
        // The drawer toggle alone decides, so items it does not handle return false.
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    @Override
    public void changeUI() {

    }

    @Override
    public void updateService(String result) {
        try {
            JSONObject data = new JSONObject(result);
            // A categories reply is stored, then the drawer is rebuilt with no saved state and the
            // toggle field replaced, so later configuration and menu events reach the new toggle.
            if(data.has("categories")){
                JSONArray categories = data.getJSONArray("categories");
                Utilities.storageCategories(this, categories.toString());
                //MenuDrawer
                md = new MenuDrawer(this, null);
                mDrawerToggle = md.getmDrawerToggle();
            } else {
                // Any other reply must carry a boolean "success"; without it getBoolean throws and
                // only the exception message is printed.
                if(data.getBoolean("success")){
                    System.out.println("Update GCM registration successful.");
                }else{
                    System.out.println("Update GCM registration fail.");
                }
            }
        }catch (Exception e){
            System.out.println(e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id against the two action bar icons; any other view does nothing.
        if(v.getId() == main_menu.getId()){
            if(md.isDrawerOpened()){
                md.CloseDrawer();
            }else{
                md.OpenDrawer();
            }
        }else if (v.getId() == cart_count.getId()){
            Intent showCart = new Intent(this, ViewCart.class);
            startActivity(showCart);
        }
    }
}
