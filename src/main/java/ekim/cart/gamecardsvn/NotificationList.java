/*
 * Lists the device's push notifications and lets the user delete a chosen set. onCreate asks
 * JsonConnService for the categories when none are stored and always for this device's
 * notifications; updateService then tells the replies apart by key: a "delete" result recreates
 * the screen, "categories" rebuilds the navigation drawer, and anything else is read as a
 * "notifications" array. That array fills a Notification[] behind NotificationAdaptor, which keeps
 * one tick per row in a parallel boolean array that the select-all box and the bin button both
 * read and write. Tapping a row opens NotificationDetail with the row's subject, content, status
 * and id.
 */
package ekim.cart.gamecardsvn;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationList extends AppCompatActivity implements initActivity, View.OnClickListener {
    private ViewGroup actionBarLayout;
    private ImageView main_menu;
    private TextView cart_count;
    //Navigation Drawer
    private MenuDrawer md;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView listviewNotification;
    /**
     * Filled by updateService from the latest notifications reply and stays null until one
     * arrives.
     */
    private Notification[] notificationArr;

    private CheckBox chkAll;
    private ImageView btnBin;
    private LinearLayout deleteBar;

    /**
     * Static, so every instance shares the tracker that onCreate fetches from the application.
     */
    private static Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        Define.CURACT = this;
        //Permission for network state
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_NETWORK_STATE},
                    1);
        }
        actionBarLayout = Utilities.CustomActionBar(this, R.layout.general_action_bar, false);
        main_menu = actionBarLayout.findViewById(R.id.main_menu_icon);
        main_menu.setOnClickListener(this);
        cart_count = actionBarLayout.findViewById(R.id.cart_icon);
        cart_count.setOnClickListener(this);
        //Navigation Drawer
        md = new MenuDrawer(this, savedInstanceState);
        mDrawerToggle = md.getmDrawerToggle();
        //default current position
        Intent mIntent = getIntent();
        // The drawer item to highlight comes from the "position" extra, 0 when absent.
        md.setItemChecked(mIntent.getIntExtra("position", 0));

        listviewNotification = findViewById(R.id.lvNotification);
        chkAll = findViewById(R.id.chkAll);
        btnBin = findViewById(R.id.btnBin);
        deleteBar = findViewById(R.id.deleteBar);
        try {
            if(Utilities.getCategories(this) == null){
                Intent mService = new Intent(this, JsonConnService.class);
                JSONObject mJsonData = new JSONObject();
                mJsonData.put("_token", Utilities.getToken(this));
                mService.putExtra("PairData", mJsonData.toString());
                mService.putExtra("ScriptName", "android/getGCCategories");
                startService(mService);
            }

            // Sent on every creation, including the one recreate() triggers, so the list is
            // fetched again after a successful delete.
            String mDeviceId = Utilities.getDeviceId(this);
            Intent mService = new Intent(this, JsonConnService.class);
            JSONObject mJsonData = new JSONObject();
            mJsonData.put("device_id", mDeviceId);
            mService.putExtra("ScriptName", "android/getPushNotifications");
            mService.putExtra("PairData", mJsonData.toString());
            startService(mService);
        }catch (Exception e){
            System.out.println("NotificationsList error: " + e.getMessage());
        }

        btnBin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the ids of the ticked notifications with commas. For example, ids 12 and
                // 15 give "12,15".
                String mIds = "";
                boolean mHasSelect = false;
                // The ticks are kept by the adapter per notification, rows off screen included.
                NotificationAdaptor mAdaptor = (NotificationAdaptor)listviewNotification.getAdapter();
                // checked, items and the list rows share one index, since the adapter was built
                // from the same array the rows show.
                for(int i = 0; i < listviewNotification.getCount(); i++) {
                    if(mAdaptor.checked[i]) {
                        mHasSelect = true;
                        mIds += (mIds.length() > 0 ? "," : "") + mAdaptor.items[i].getId();
                    }
                }
                // With nothing ticked no request is sent and a toast asks the user to select at
                // least one item.
                if(mHasSelect) {
                    //Service for delete notification that user selected
                    Intent mService = new Intent(NotificationList.this, JsonConnService.class);
                    mService.putExtra("ScriptName", "android/deleteNotification");
                    try{
                        JSONObject mData = new JSONObject();
                        // The ids travel as one comma-joined string under "id", not as a JSON
                        // array.
                        mData.put("id", mIds);
                        mService.putExtra("PairData", mData.toString());
                        startService(mService);
                    }catch (Exception e){
                        System.out.println("Delete Notification miss data: "+e.getMessage());
                    }
                }else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_alest_one_item), Toast.LENGTH_LONG).show();
                }
            }
        });

        new DisplayLiveSupport(this).loadLiveSupport();

        //Google Analytics Tracking
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    protected void onResume(){
        super.onResume();
        Define.CURACT = this;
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
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    @Override
    public void changeUI() {

    }

    @Override
    public void updateService(String result) {
        try{
            JSONObject mData = new JSONObject(result);
            // Replies are told apart by their top-level key, checked in this order: "delete", then
            // "categories", and any other reply is taken as the notification list.
            if(mData.has("delete")){
                JSONObject mDeleteRes = mData.getJSONObject("delete");
                if(mDeleteRes.getBoolean("success")){
                    // A successful delete restarts the activity, whose onCreate requests the
                    // notifications again, so removed items disappear and every tick resets.
                    recreate();
                }else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.google_clound_message_reg), Toast.LENGTH_LONG).show();
                }
            }else if(mData.has("categories")){
                // The categories are stored, then the drawer is rebuilt with no saved state and
                // the toggle field replaced so later configuration and menu events reach the new
                // toggle.
                JSONArray mCategories = mData.getJSONArray("categories");
                Utilities.storageCategories(this, mCategories.toString());
                //MenuDrawer
                md = new MenuDrawer(this, null);
                mDrawerToggle = md.getmDrawerToggle();
            }else{
                // A reply with no "notifications" key throws here and is only logged at the end;
                // an empty array shows a warning and leaves the delete bar hidden.
                if(mData.getJSONArray("notifications").length() > 0) {
                    notificationArr = new Notification[mData.getJSONArray("notifications").length()];
                    for (int i = 0; i < mData.getJSONArray("notifications").length(); i++) {
                        Map<String, String> mNotiPairs = new HashMap<String, String>();
                        JSONObject mNotificationItm = mData.getJSONArray("notifications").getJSONObject(i);
                        // Every field is read as a string; one missing key in any item throws, and
                        // then no list is shown at all.
                        mNotiPairs.put("id", mNotificationItm.getString("id"));
                        mNotiPairs.put("title", mNotificationItm.getString("title"));
                        mNotiPairs.put("content", mNotificationItm.getString("content"));
                        mNotiPairs.put("send_date", mNotificationItm.getString("send_date"));
                        mNotiPairs.put("status", mNotificationItm.getString("status"));

                        notificationArr[i] = new Notification(mNotiPairs);
                    }
                    // A new adapter is built for each list reply, so its checked array starts with
                    // every slot false.
                    NotificationAdaptor mNotificationAdaptor = new NotificationAdaptor(this, R.layout.notification_item, notificationArr);
                    listviewNotification.setAdapter(mNotificationAdaptor);
                    // The select-all listener is attached only once a non-empty list exists; it
                    // writes the same value into every slot of checked, then redraws the rows so
                    // their boxes follow.
                    chkAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                boolean isChecked = ((CheckBox) v).isChecked();
                                if (isChecked){
                                    // The bin icon turns red when something is selected and black
                                    // otherwise.
                                    btnBin.setImageResource(R.drawable.recycle_bin_red);
                                }else{
                                    btnBin.setImageResource(R.drawable.recycle_bin_black);
                                }
                                if (listviewNotification.getCount() > 0) {
                                    for (int i = 0; i < listviewNotification.getCount(); i++) {
                                        mNotificationAdaptor.checked[i] = isChecked;
                                    }
                                    mNotificationAdaptor.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                System.out.println("Check All click err: " + e.getMessage());
                            }
                        }
                    });

                    // The delete bar is made visible only after a non-empty list has been bound.
                    deleteBar.setVisibility(View.VISIBLE);
                }else{
                    Utilities.displayWarning(this, getResources().getString(R.string.notification_not_found));
                }
            }
        }catch (Exception e){
            System.out.println("List notification err: "+e.getMessage());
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
            Intent showCart = new Intent(this, ViewCart.class);
            startActivity(showCart);
        }
    }

    /**
     * Binds Notification rows and owns checked, one flag per item in the same order as items; both
     * are fixed in size by the constructor and read directly by the bin button and the select-all
     * box. txtTitle, txtDateSend and chkItem only hold the views of whichever row was bound last.
     */
    private class NotificationAdaptor extends ArrayAdapter<Notification> {
        private Notification[] items = null;
        private boolean[] checked;
        private TextView txtTitle, txtDateSend;
        private CheckBox chkItem;
        public NotificationAdaptor(Context context, int textViewResourceId, Notification[] items) {
            super(context, textViewResourceId, items);
            this.items = items;
            // Sized to the item count, so each position has exactly one flag.
            this.checked = new boolean[items.length];
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {

                // A row view is inflated only when the list offers none to reuse.
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.notification_item, null);

            }
            // Look the row views up on every call so recycled rows are bound correctly
            txtTitle = v.findViewById(R.id.no_title);
            txtDateSend = v.findViewById(R.id.no_senddate);
            chkItem = v.findViewById(R.id.chkitm);

            Notification no = items[position];
            if (no != null) {
                // The tag carries the notification id.
                chkItem.setTag(no.getId());
                // The tick is kept per notification, so a recycled row shows its own.
                chkItem.setOnCheckedChangeListener(null);
                // The listener was removed just before, so this setChecked does not fire a
                // listener left from the row's previous position and overwrite that position's
                // flag.
                chkItem.setChecked(checked[position]);
                chkItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Records this row's tick, then works out whether anything is still
                        // ticked: an untick scans all rows, so with rows 0 and 2 ticked, unticking
                        // 2 finds row 0 and keeps the select-all box checked and the bin red; they
                        // turn unchecked and black only when the last tick goes.
                        checked[position] = isChecked;
                        if (listviewNotification.getCount() > 0) {
                            if(!isChecked){
                                for (int i = 0; i < listviewNotification.getCount(); i++) {
                                    if(checked[i]){
                                        isChecked = true;
                                        break;
                                    }
                                }
                            }

                            if(isChecked) {
                                // chkAll reacts through an OnClickListener, which setChecked does
                                // not trigger, so changing it here leaves the other rows' ticks as
                                // they are.
                                chkAll.setChecked(true);
                                btnBin.setImageResource(R.drawable.recycle_bin_red);
                            }else{
                                chkAll.setChecked(false);
                                btnBin.setImageResource(R.drawable.recycle_bin_black);
                            }
                        }
                    }
                });
                txtTitle.setText(items[position].getTitle());
                txtDateSend.setText(items[position].getSend_date());
                // A status below 1 marks an unread item, which gets the NotificationTitle style;
                // all others get NotificationTitleNormal.
                if(items[position].getStatus() < 1){
                    txtTitle.setTextAppearance(NotificationList.this, R.style.NotificationTitle);
                }else{
                    txtTitle.setTextAppearance(NotificationList.this, R.style.NotificationTitleNormal);
                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            Intent gotoNotiDetail = new Intent(NotificationList.this, NotificationDetail.class);
                            gotoNotiDetail.putExtra("subject", items[position].getTitle());
                            gotoNotiDetail.putExtra("message", items[position].getContent());
                            // NotificationDetail reads status and id with getIntExtra, which gives
                            // its default for an extra stored as another type.
                            gotoNotiDetail.putExtra("status", items[position].getStatus());
                            gotoNotiDetail.putExtra("id", items[position].getId());
                            // An unread row has its title turned blue at once, before the list is
                            // ever reloaded.
                            if(items[position].getStatus() < 1) {
                                // Reaches the title by its place in the row layout: the row's
                                // first child, that view's second child, then its first child,
                                // with each step cast to LinearLayout; if the layout changes shape
                                // the cast throws, the catch logs it and the detail screen does
                                // not open.
                                TextView mTitle = (TextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) v).getChildAt(0)).getChildAt(1)).getChildAt(0);
                                mTitle.setTextColor(getResources().getColor(R.color.blue));
                            }
                            startActivity(gotoNotiDetail);
                        }catch (Exception e){
                            System.out.println("Notification item click err: "+e.getMessage());
                        }
                    }
                });
            }

            return v;
        }
    }
}
