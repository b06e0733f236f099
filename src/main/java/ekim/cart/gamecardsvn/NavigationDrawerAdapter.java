/*
 * Builds the rows of a navigation drawer from NavigationDrawerItem entries and routes taps on them
 * to other screens. getView inflates each row and, from the item's hideLogin and hideCate flags,
 * shapes it into one of three forms: a user header with login button and badge, a main menu entry,
 * or a card category submenu entry. Each build stores its view holder in a shared field. onClick
 * compares the tapped view's id with that holder's ids to pick Signin, OrderOnList, Home with a
 * category extra, or a level info dialog. The context must be an Activity, since both methods cast
 * it.
 */
package ekim.cart.gamecardsvn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class NavigationDrawerAdapter extends ArrayAdapter<NavigationDrawerItem> implements View.OnClickListener {
    public Context context;
    public List<NavigationDrawerItem> drawerItemList;
    public int layoutResourceID;
    public String token;
    /**
     * Suffix appended to the news row's name. getView sets it for that row and clears it for every
     * other row, so the count appears nowhere else.
     */
    private String latestnews_no = "";
    /**
     * Holder of the row built last. onClick uses only its view ids, which are the same resource
     * ids in every row.
     */
    private DrawerItemHolder drawerHolder;
    /**
     * Maps a category id, as a decimal string, to the asset path of its card icon. Submenu rows
     * look up their icon here by getCateid.
     */
    private HashMap<String, String> cardIconList;

    public NavigationDrawerAdapter(Context context, int layoutResourceID,
                                   List<NavigationDrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResourceID = layoutResourceID;
        // Read once here. The login button text at the top of getView uses this value, while the
        // header branch and onClick read the token afresh.
        token = Utilities.getToken(context);
        cardIconList = new HashMap<>();
        cardIconList.put("5496", "cards/zing.png");
        cardIconList.put("13593975", "cards/garena.png");
        cardIconList.put("95708", "cards/vcoin.png");
        cardIconList.put("5502", "cards/gate.png");
        cardIconList.put("14057027", "cards/sohacoin.png");
        cardIconList.put("19889091", "cards/appota.png");
        cardIconList.put("20476037", "cards/scoin.png");
        cardIconList.put("13878515", "cards/bit.png");
        cardIconList.put("5498", "cards/oncash.png");
        cardIconList.put("172747", "cards/mobifone.png");
        cardIconList.put("172748", "cards/viettel.png");
        cardIconList.put("172749", "cards/vinaphone.png");
        cardIconList.put("20499081", "cards/funtap.png");
        cardIconList.put("20839724", "cards/gosu.png");
    }

    /**
     * Inflates a new row on every call and ignores convertView, so no state from a recycled row
     * carries over. hideLogin true with hideCate true gives a main menu entry, hideLogin true with
     * hideCate false gives a submenu entry, and hideLogin false gives the user header.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        drawerHolder = new DrawerItemHolder();

        view = inflater.inflate(layoutResourceID, parent, false);
        NavigationDrawerItem dItem = this.drawerItemList.get(position);

        drawerHolder.txtnavName = view.findViewById(R.id.drawer_navName);
        // The row whose name equals title_section7 is drawn red and gets the latest news count
        // appended to its name. All other rows are black.
        if (dItem.getNavName().equals(context.getResources().getString(R.string.title_section7))) {
            drawerHolder.txtnavName.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_light));
            latestnews_no = Utilities.countLatestNews(context);
            Log.v("Count News:", latestnews_no);
        } else {
            drawerHolder.txtnavName.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            latestnews_no = "";
        }
        drawerHolder.imgnavIcon = view.findViewById(R.id.drawer_navIcon);
        drawerHolder.underline = view.findViewById(R.id.underline);
        drawerHolder.submenu = view.findViewById(R.id.submenu);
        drawerHolder.firstline = view.findViewById(R.id.first_line);
        drawerHolder.secondline = view.findViewById(R.id.second_line);
        drawerHolder.mainmenu = view.findViewById(R.id.mainmenu);
        drawerHolder.loginbtn = view.findViewById(R.id.login_btn);
        drawerHolder.sub_mnu_item = view.findViewById(R.id.sub_mnu_item);
        drawerHolder.imgnavsubIcon = view.findViewById(R.id.drawer_navsubIcon);
        drawerHolder.uclass = view.findViewById(R.id.uclass);
        drawerHolder.txtcusName = view.findViewById(R.id.txtcusLastname);
        drawerHolder.txtcusBalance = view.findViewById(R.id.txtcusBalance);
        drawerHolder.txtcusIp = view.findViewById(R.id.txtcusIp);
        drawerHolder.imgCC = view.findViewById(R.id.cusccFlag);

        // An empty token means not signed in. For the header row, the branch below replaces this
        // text with its own choice.
        if (token.equals("")) {
            drawerHolder.loginbtn.setText(context.getResources().getString(R.string.btn_Login));
        } else {
            drawerHolder.loginbtn.setText(context.getResources().getString(R.string.btn_Signout));
        }

        view.setTag(drawerHolder);

        // Menu rows empty the header's first line and collapse it to zero height, so only the menu
        // part shows.
        if (dItem.isHideLogin()) {
            drawerHolder.firstline.removeAllViews();
            drawerHolder.firstline.getLayoutParams().height = 0;
            // A row with underline colour "#41a3c6" gets a 3 px underline; every other row gets 1
            // px.
            if ("#41a3c6".equals(dItem.getUnderlineColor())) {
                drawerHolder.underline.getLayoutParams().height = 3;
            } else {
                drawerHolder.underline.getLayoutParams().height = 1;
            }
            if (dItem.isHideCate()) {
                drawerHolder.submenu.removeAllViews();
                // An icon id of zero or less clears the image instead of keeping the one from the
                // layout.
                if (dItem.getNavIcon() > 0) {
                    drawerHolder.imgnavIcon.setImageResource(dItem.getNavIcon());
                } else {
                    drawerHolder.imgnavIcon.setImageResource(0);
                }
                drawerHolder.txtnavName.setText(dItem.getNavName() + latestnews_no);
                // Color.parseColor throws IllegalArgumentException if the stored colour string is
                // not a valid colour.
                drawerHolder.underline.setBackgroundColor(Color.parseColor(dItem.getUnderlineColor()));
            } else {
                // Submenu rows drop the main menu part and show only the category entry.
                drawerHolder.mainmenu.removeAllViews();
                drawerHolder.sub_mnu_item.setText(dItem.getNavName());
                // The content description carries the category id as text, e.g. "5496". onClick
                // reads it back as the category extra for Home.
                drawerHolder.sub_mnu_item.setContentDescription(Integer.toString(dItem.getCateid()));
                drawerHolder.sub_mnu_item.setOnClickListener(this);
                // An id with no entry in cardIconList yields a null path. When no drawable comes
                // back, the icon is cleared.
                Drawable d = Utilities.getDrawableFromAssets(context, cardIconList.get(Integer.toString(dItem.getCateid())));
                if (d != null) {
                    drawerHolder.imgnavsubIcon.setImageDrawable(d);
                } else {
                    drawerHolder.imgnavsubIcon.setImageResource(0);
                }
            }
        } else {
            // Header row: a fresh token and the stored user info fill the greeting, balance, IP,
            // flag and badge.
            String user_token = Utilities.getToken(context);
            String[] userInfo = Utilities.getUserInfo(context);
            drawerHolder.secondline.removeAllViews();
            drawerHolder.secondline.getLayoutParams().height = 0;
            drawerHolder.loginbtn.setOnClickListener(this);
            drawerHolder.uclass.setOnClickListener(this);
            // In the header the button reads Login when signed out and get_code when signed in.
            // This matches onClick, which opens Signin or OrderOnList in the same two cases.
            if (user_token.equals("")) {
                drawerHolder.loginbtn.setText(context.getResources().getString(R.string.btn_Login));
            } else {
                drawerHolder.loginbtn.setText(context.getResources().getString(R.string.get_code));
            }
            // userInfo is read by position: 2 follows the greeting, 5 the balance label, 6 is
            // shown as the IP, and 7 and 8 are lowercased into the asset names flags/<x>.gif and
            // badge/<x>.png.
            if (userInfo != null) {
                drawerHolder.txtcusName.setText(context.getResources().getString(R.string.say_hello) + " " + userInfo[2]);
                drawerHolder.txtcusBalance.setText(context.getResources().getString(R.string.account_balance) + " " + userInfo[5]);
                drawerHolder.txtcusIp.setText("IP: " + userInfo[6]);
                // Both icons share one try, so a missing flag asset also skips the badge. The
                // exception is only printed.
                try {
                    InputStream flagStream = context.getAssets().open("flags/" + userInfo[7].toLowerCase() + ".gif");
                    Drawable flagIcon = Drawable.createFromStream(flagStream, null);
                    drawerHolder.imgCC.setImageDrawable(flagIcon);
                    flagStream.close();
                    InputStream badge = context.getAssets().open("badge/" + userInfo[8].toLowerCase() + ".png");
                    Drawable badgeIcon = Drawable.createFromStream(badge, null);
                    drawerHolder.uclass.setImageDrawable(badgeIcon);
                    badge.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return view;
    }

    /**
     * Picks the action by view id alone, using the ids of the holder from the last getView call.
     */
    @Override
    public void onClick(View v) {
        Activity act = (Activity) context;
        if (v.getId() == drawerHolder.loginbtn.getId()) {
            // The token is read again here, so a sign-in or sign-out after the row was drawn is
            // honoured. CLEAR_TOP closes activities above an existing Signin in the task instead
            // of stacking another one.
            if (Utilities.getToken(context).equals("")) {
                Intent intent = new Intent(act, Signin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                act.startActivity(intent);
            } else {
                Intent intent = new Intent(act, OrderOnList.class);
                act.startActivity(intent);
            }
        } else if (v.getId() == drawerHolder.sub_mnu_item.getId()) {
            try {
                Intent homeintent = new Intent(act, Home.class);
                // Passes the category id stored in the row's content description.
                homeintent.putExtra("category", v.getContentDescription().toString());
                act.startActivity(homeintent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == drawerHolder.uclass.getId()) {
            // Opens the level info page as a full-screen dialog anchored to the bottom.
            LoadWebPageDialog webpage = new LoadWebPageDialog(act, "levelinfo", this.context.getResources().getString(R.string.account_balance_and_account_level));
            webpage.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            webpage.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webpage.show();
        }
    }

    private static class DrawerItemHolder {
        AppCompatImageView imgnavIcon;
        ImageView imgnavsubIcon;
        TextView txtnavName;
        View underline;
        LinearLayout submenu;
        LinearLayout firstline;
        LinearLayout secondline;
        LinearLayout mainmenu;
        Button loginbtn;
        TextView sub_mnu_item;
        ImageView uclass;
        TextView txtcusName;
        TextView txtcusBalance;
        TextView txtcusIp;
        ImageView imgCC;
    }

}
