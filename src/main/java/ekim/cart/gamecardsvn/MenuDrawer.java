/*
 * Builds and drives the app's slide-out navigation list for a host activity. The constructor fills
 * an item list from fixed rows, the category tree from Utilities.getCategories and optional phone
 * and sign-out rows, then binds it to the drawer's ListView through NavigationDrawerAdapter. Taps
 * reach SelectItem through an inner listener. SelectItem turns the row index into a screen to
 * start, using the category count kept in total_mnu_itm and other_mnu_itm to find where the fixed
 * rows begin. The host's layout must contain drawer_layout and left_drawer before construction.
 */
package ekim.cart.gamecardsvn;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views, intents and toasts go through the activity passed to the constructor rather than through
 * this object.
 */
public class MenuDrawer extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    /**
     * Rows in display order; a row's index here is the position that SelectItem receives.
     */
    private List<NavigationDrawerItem> dataList;

    /**
     * Account fields from Utilities.getUserInfo; null is treated as signed out, which leaves out
     * the sign-out row and blocks the document and transaction screens. reloadAccInfo reads
     * indices 2, 5, 6 and 7.
     */
    private String[] user;

    final AppCompatActivity activity;

    /**
     * Customer-service number picked from the cart's country code; it stays empty when no code
     * matches, and then no call row is added.
     */
    private String phone_no = "";

    /**
     * Category and subcategory rows plus other_mnu_itm; SelectItem only uses total_mnu_itm minus
     * other_mnu_itm, which is the category row count.
     */
    private int total_mnu_itm = 0;
    /**
     * Starts at 7 and grows by one for each of the phone and sign-out rows; its value cancels out
     * in SelectItem's arithmetic.
     */
    private int other_mnu_itm = 7;

    private NavigationDrawerAdapter adapter;


    public MenuDrawer(AppCompatActivity activity, Bundle savedInstanceState) {
        this.activity = activity;

        this.user = Utilities.getUserInfo(this.activity);

        this.dataList = new ArrayList<>();

        this.mDrawerTitle = this.activity.getTitle();
        this.mTitle = this.mDrawerTitle;

        mDrawerLayout = this.activity.findViewById(R.id.drawer_layout);
        mDrawerList = this.activity.findViewById(R.id.left_drawer);

        int width = Utilities.getSize(this.activity, "width");
        // The drawer takes three quarters of the screen width; multiplying before dividing keeps
        // integer precision, e.g. a width of 1080 gives 810.
        mDrawerList.getLayoutParams().width = (3 * width) / 4;

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Adding menu position 0 items with Account items
        this.dataList.add(new NavigationDrawerItem(this.activity.getResources().getString(R.string.mnu_homepage), R.drawable.ic_home_black, "#efeef6", true, false, 0));
        // Two home rows are added: index 0 with the fourth flag false and index 1 with it true.
        // SelectItem opens Home for position 1 and only prints position 0.
        this.dataList.add(new NavigationDrawerItem(this.activity.getResources().getString(R.string.mnu_homepage), R.drawable.ic_home_black, "#efeef6", true, true, 0));

        // Adding categories under mnu_homepage items
        try {
            // Each category adds one row carrying its id, followed by one row per entry in its
            // children array; e.g. two categories with 1 and 2 children add 5 rows at indices 2 to
            // 6.
            JSONArray cate_data = Utilities.getCategories(this.activity);
            if(cate_data != null) {
                this.total_mnu_itm += cate_data.length();
                for (int i = 0; i < cate_data.length(); i++) {
                    JSONObject obj = cate_data.getJSONObject(i);

                    this.dataList.add(new NavigationDrawerItem(obj.getString("title"), R.drawable.ic_card_card_black, "#41a3c6", true, true, obj.getInt("id")));
                    JSONArray sub_cate_data = obj.getJSONArray("children");

                    this.total_mnu_itm += sub_cate_data.length();
                    if (sub_cate_data.length() > 0) {
                        for (int j = 0; j < sub_cate_data.length(); j++) {
                            this.dataList.add(new NavigationDrawerItem(sub_cate_data.getJSONObject(j).getString("title"), 0, "#efeef6", false, true, sub_cate_data.getJSONObject(j).getInt("id")));
                        }
                    }
                }
            }
        }catch(Exception ex){
            // Any failure while reading the JSON is printed, and the drawer keeps whatever rows
            // were added before it.
            ex.printStackTrace();
        }

        // The fixed rows start right after the categories. With C category rows, the cart is at
        // C+2, upload at C+3, notifications at C+4, news at C+5 and account balance at C+6,
        // matching the branches in SelectItem.
        this.dataList.add(new NavigationDrawerItem(this.activity.getResources().getString(R.string.title_section3), R.drawable.ic_shopping_cart_black, "#41a3c6", true, true, 0));
        this.dataList.add(new NavigationDrawerItem(this.activity.getResources().getString(R.string.title_section5), R.drawable.ic_file_upload_black, "#efeef6", true, true, 0));

        this.dataList.add(new NavigationDrawerItem(this.activity.getResources().getString(R.string.title_section6), R.drawable.ic_notifications_black, "#efeef6", true, true, 0));
        this.dataList.add(new NavigationDrawerItem(this.activity.getResources().getString(R.string.title_section7), R.drawable.ic_news_reader_black, "#efeef6", true, true, 0));
        this.dataList.add(new NavigationDrawerItem(this.activity.getResources().getString(R.string.title_section9), R.drawable.ic_account_balance_black, "#efeef6", true, true, 0));
        CartSetup cartSetup = new CartSetup(this.activity);
        // getCartHistory("CC") is read again for each comparison; AU/NZ, US/CA and KR pick a
        // number, and any other code leaves phone_no empty.
        if (cartSetup.getCartHistory("CC").equals("AU") || cartSetup.getCartHistory("CC").equals("NZ")) {
            this.phone_no = Define.AU_ZN_PHONE;
        } else if (cartSetup.getCartHistory("CC").equals("US") || cartSetup.getCartHistory("CC").equals("CA")) {
            this.phone_no = Define.US_CA_PHONE;
        } else if(cartSetup.getCartHistory("CC").equals("KR")){
            this.phone_no = Define.KR_PHONE;
        }
        // The phone row, when present, lands at C+7 and pushes sign-out to C+8; without it,
        // sign-out takes C+7.
        if (this.phone_no != "") {
            ++this.other_mnu_itm;
            // For customer service
            this.dataList.add(new NavigationDrawerItem(this.phone_no, R.drawable.ic_call_black_24dp, "#efeef6", true, true, 0));
        }

        if (this.user != null) {
            ++this.other_mnu_itm;
            this.dataList.add(new NavigationDrawerItem(this.activity.getResources().getString(R.string.btn_Signout), R.drawable.ic_signout_black, "#efeef6", true, true, 0));
        }

        this.total_mnu_itm += this.other_mnu_itm;

        adapter = new NavigationDrawerAdapter(this.activity,
                R.layout.navigation_drawer_item, this.dataList);

        mDrawerList.setAdapter(adapter);

        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Sets the action bar title to mTitle on close and to mDrawerTitle on open (both start as
        // the activity title). It invalidates the options menu each time so the menu is rebuilt.
        mDrawerToggle = new ActionBarDrawerToggle(this.activity, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            /**
             * Called when drawer is closed
             */
            public void onDrawerClosed(View view) {
                activity.getSupportActionBar().setTitle(mTitle);
                activity.invalidateOptionsMenu();
            }

            /**
             * Called when a drawer is opened
             */
            public void onDrawerOpened(View drawerView) {
                activity.getSupportActionBar().setTitle(mDrawerTitle);
                activity.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

        };

        // Registers the toggle so its open, close and slide callbacks fire.
        this.mDrawerLayout.setDrawerListener(mDrawerToggle);

    }

    /** Opens the screen belonging to the selected menu item. */
    public void SelectItem(int position) {
        // Branches compare position against C = total_mnu_itm - other_mnu_itm. E.g. with C = 5,
        // positions 2 to 6 open categories, 7 the cart, 8 documents, 9 notifications, 10 news, 11
        // transactions, 12 call or sign-out and 13 sign-out. Position 0 and anything past the last
        // branch only print the index.
        if (position == 1) {
            Intent home = new Intent(this.activity, Home.class);
            home.putExtra("position", position);
            this.activity.startActivity(home);
        } else if (position > 1 && position < (this.total_mnu_itm - this.other_mnu_itm) + 2) {
            Intent home = new Intent(this.activity, Home.class);
            // Category rows pass their id as a string extra alongside the position.
            NavigationDrawerItem selectedItem = this.dataList.get(position);
            home.putExtra("position", position);
            home.putExtra("category", Integer.toString(selectedItem.cateid));
            this.activity.startActivity(home);
        } else if (position == (this.total_mnu_itm - this.other_mnu_itm) + 2) {
            CartSetup cartSetup = new CartSetup(this.activity);
            // An empty cart shows a centred toast and unchecks the row instead of opening
            // ViewCart.
            if (cartSetup.totalInCart() > 0) {
                Intent viewCart = new Intent(this.activity, ViewCart.class);
                viewCart.putExtra("position", position);
                this.activity.startActivity(viewCart);
            } else {
                Toast toast = Toast.makeText(this.activity, this.activity.getResources().getString(R.string.cart_is_empty), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                mDrawerList.setItemChecked(position, false);
            }
        } else if (position == (this.total_mnu_itm - this.other_mnu_itm) + 3) {
            if (user != null) {
                Intent myDoc = new Intent(this.activity, MyDocument.class);
                myDoc.putExtra("position", position);
                this.activity.startActivity(myDoc);
            } else {
                Toast toast = Toast.makeText(this.activity, this.activity.getResources().getString(R.string.login_required), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }else if (position == (this.total_mnu_itm - this.other_mnu_itm) + 4) {
            // Notifications open only once a non-empty regfcm_id is stored in the RegisterFCM
            // preferences.
            SharedPreferences pref = this.activity.getSharedPreferences("RegisterFCM", Context.MODE_PRIVATE);
            String regfcm_id = pref.getString("regfcm_id", "");
            if (regfcm_id.length() > 0) {
                Intent notification = new Intent(this.activity, NotificationList.class);
                notification.putExtra("position", position);
                this.activity.startActivity(notification);
            } else {
                Toast toast = Toast.makeText(this.activity, this.activity.getResources().getString(R.string.not_register_google_cloud), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else if (position == (this.total_mnu_itm - this.other_mnu_itm) + 5) {
            Intent news = new Intent(this.activity, ListNews.class);
            news.putExtra("position", position);
            this.activity.startActivity(news);
        } else if (position == (this.total_mnu_itm - this.other_mnu_itm) + 6) {
            if (this.user != null) {
                Intent transaction = new Intent(this.activity, TransactionList.class);
                transaction.putExtra("position", position);
                this.activity.startActivity(transaction);
            } else {
                Toast toast = Toast.makeText(this.activity, this.activity.getResources().getString(R.string.login_required), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else if (position == (this.total_mnu_itm - this.other_mnu_itm) + 7) {
            // With no phone row this index is the sign-out row, so it logs out; otherwise it dials
            // the number with spaces removed.
            if (this.phone_no == "") {
                Utilities.logOut(this.activity);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("tel:" + this.phone_no.replace(" ", "")));
                    // Without CALL_PHONE granted, it asks for the permission with request code 1,
                    // the code onRequestPermissionsResult checks for, and dials nothing now.
                    if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        String[] perm = {Manifest.permission.CALL_PHONE};
                        ActivityCompat.requestPermissions(this.activity, perm, 1);
                    } else {
                        this.activity.startActivity(intent);
                    }
                } catch (ActivityNotFoundException activityException) {
                    // A missing dialer app is only logged to standard output.
                    System.out.println("Calling Error: " + activityException.getMessage());
                }
            }
        } else if (position == (this.total_mnu_itm - this.other_mnu_itm) + 8) {
            Utilities.logOut(this.activity);
        } else {
            System.out.println(position);
        }
    }

    public ActionBarDrawerToggle getmDrawerToggle() {
        return this.mDrawerToggle;
    }

    /**
     * Marks the row at this adapter position as checked in the ListView.
     */
    public void setItemChecked(int position) {
        this.mDrawerList.setItemChecked(position, true);
    }

    public void CloseDrawer() {
        this.mDrawerLayout.closeDrawer(mDrawerList);
    }

    public void OpenDrawer() {
        this.mDrawerLayout.openDrawer(mDrawerList);
    }

    public void setSubMenuActive(int position, int sub_position) {
        // Walks the row's view tree by fixed child indices (row, first child, second line,
        // submenu, first TextView) and highlights that title. The casts depend on the
        // navigation_drawer_item layout, and getChildAt counts only rows currently attached to the
        // list.
        RelativeLayout menuItem = (RelativeLayout) this.mDrawerList.getChildAt(position);
        LinearLayout rowContent = (LinearLayout) menuItem.getChildAt(0);
        LinearLayout secondLine = (LinearLayout) rowContent.getChildAt(1);
        LinearLayout submenu = (LinearLayout) secondLine.getChildAt(0);
        TextView title = (TextView) submenu.getChildAt(0);
        title.setBackgroundResource(R.color.pur_gray);
    }

    public boolean isDrawerOpened(){
        return this.mDrawerLayout.isDrawerOpen(this.mDrawerList);
    }

    /**
     * Slide menu item click listener
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            SelectItem(position);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.v("MenuDrawer", Integer.toString(requestCode));
        // Code 1 is the one SelectItem uses when asking for CALL_PHONE; the grant is checked again
        // through ContextCompat instead of being read from grantResults.
        if (requestCode == 1) {
            if (permissions[0].equals(Manifest.permission.CALL_PHONE)) {
                // Checking whether user granted the permission or not.
                if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("tel:" + this.phone_no.replace(" ", "")));
                    this.activity.startActivity(intent);
                } else {
                    // A refusal shows a message saying the phone-call permission must be accepted.
                    Utilities.displayMessage(this.activity, getResources().getString(R.string.must_aggree_phone_call_perm));
                }
            }
        }
    }

    private void reloadAccInfo() {
        Context context = this.activity;
        String userToken = Utilities.getToken(context);

        // Reads the account header from the first attached row of the list, descending by fixed
        // child indices to the sign-in button and the text views.
        RelativeLayout desLayoutP = (RelativeLayout) mDrawerList.getChildAt(0);
        LinearLayout desLayout = (LinearLayout) desLayoutP.getChildAt(0);
        LinearLayout desLayout1 = (LinearLayout) desLayout.getChildAt(0);
        Button signin = (Button) desLayout1.getChildAt(1);

        LinearLayout desContent = (LinearLayout) desLayout1.getChildAt(0);
        TextView username3 = desContent.findViewById(R.id.txtcusLastname);
        TextView userTitle2 = desContent.findViewById(R.id.txtcusBalance);
        TextView userTitle3 = desContent.findViewById(R.id.txtcusIp);
        ImageView ipflag = desContent.findViewById(R.id.cusccFlag);

        if (user != null) {
            // The greeting, balance and IP come from user indices 2, 5 and 6.
            username3.setText(this.activity.getResources().getString(R.string.say_hello) + " " + user[2]);
            userTitle2.setText(this.activity.getResources().getString(R.string.account_balance) + " " + user[5]);
            userTitle3.setText("IP: " + user[6]);

            try {
                // The flag loads from assets as flags/<code>.gif with the code lowercased, e.g. US
                // gives flags/us.gif; a missing file is printed and the previous image stays.
                Drawable d = Drawable.createFromStream(context.getAssets().open("flags/" + this.user[7].toLowerCase() + ".gif"), null);
                ipflag.setImageDrawable(d);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An empty token labels the button as login, and any other token as get-code.
        if (userToken.equals("")) {
            signin.setText(context.getResources().getString(R.string.btn_Login));
        } else {
            signin.setText(context.getResources().getString(R.string.get_code));
        }
    }
}
