/*
 * Shows one placed order and lets the user copy its stock serials and codes. onCreate reads the
 * order id from the launching intent and clears the cart when the intent carries "from". It then
 * starts an android/getOrderDetails request through JsonConnector. changeUI reads the reply held
 * by jconn and fills in the totals, buyer, address, payment and one row per stock entry of each
 * item. Each row keeps its copy state as a number in the row view's content description; a tap
 * copies the text, reports the change with markOnServer and recolours the row through
 * setStateColor. updateService takes category data and rebuilds the drawer.
 */
package ekim.cart.gamecardsvn;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements initActivity, whose changeUI and updateService overrides are where order data and
 * category data come in. It also handles clicks on its own menu icon, cart icon and back-to-list
 * label.
 */
public class ViewOrderDetail extends AppCompatActivity implements initActivity, View.OnClickListener {
    /**
     * Drawer helper created in onCreate and created again in updateService once categories arrive.
     * onResume, onClick and the toggle handlers all assume it is already set.
     */
    private MenuDrawer md;
    /**
     * Toggle taken from the current drawer. It is replaced whenever md is rebuilt so that it
     * always belongs to the live drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private ImageView main_menu;
    private ViewGroup actionBarLayout;
    private TextView cart_count, back_ordlist;
    /**
     * Cart helper, assigned in the "from" branch of onCreate and on every onResume. changeUI uses
     * it for currency symbols and decimal counts, so it depends on one of those having run first.
     */
    private CartSetup cs;
    /**
     * Kept after onCreate so that onBackPressed can check for the "from" extra again.
     */
    private Intent launchIntent;
    /**
     * Holds the order-detail request whose reply changeUI reads. It stays null when the intent has
     * no positive id.
     */
    private JsonConnector jconn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_order_detail);
        actionBarLayout = Utilities.CustomActionBar(this, R.layout.general_action_bar, false);
        main_menu = actionBarLayout.findViewById(R.id.main_menu_icon);
        main_menu.setOnClickListener(this);
        cart_count = actionBarLayout.findViewById(R.id.cart_icon);
        cart_count.setOnClickListener(this);
        back_ordlist = findViewById(R.id.back_to_list);
        back_ordlist.setOnClickListener(this);
        // Shared pointer to the foreground activity; onResume sets it again after another screen
        // has replaced it.
        Define.CURACT = this;

        try {
            // When no categories are stored yet, JsonConnService is asked for them with the
            // session token; the reply is handled in updateService.
            if (Utilities.getCategories(ViewOrderDetail.this) == null) {
                Intent intent = new Intent(this, JsonConnService.class);
                JSONObject pairdata = new JSONObject();
                pairdata.put("_token", Utilities.getToken(ViewOrderDetail.this));
                intent.putExtra("PairData", pairdata.toString());
                intent.putExtra("ScriptName", "android/getGCCategories");
                startService(intent);
            }

            launchIntent = getIntent();
            // A "from" extra makes this screen clear the cart, blank the three cart-history keys
            // and empty the voucher codes. The badge is set to "0" directly, since the cart has
            // just been emptied.
            if (launchIntent.hasExtra("from")) {
                cart_count.setText("0");
                cs = new CartSetup(this);
                cs.emptyCart();
                cs.setCartHistory("PORDPAYID", "", true);
                cs.setCartHistory("PORDID", "", true);
                cs.setCartHistory("FBPOSTID", "", true);
                if (!Define.VOUCHER_CODE.isEmpty())
                    Define.VOUCHER_CODE.clear();
            }

            // A missing id reads as 0, and any value of 0 or below sends the user to Home without
            // a request.
            int ord_id = launchIntent.getIntExtra("id", 0);
            if (ord_id > 0) {
                jconn = new JsonConnector("android/getOrderDetails");
                JSONObject pairData = new JSONObject();
                pairData.put("_token", Utilities.getToken(ViewOrderDetail.this));
                pairData.put("id", ord_id);
                jconn.setPairData(pairData);
                jconn.Request(this);
            } else {
                startActivity(new Intent(this, Home.class));
            }

            // User info is built by joining the newbalance, class and spent extras into a JSON
            // string. A missing extra comes out as the text null, and a quote inside a value makes
            // the parse fail. The thread then pauses one second before setup goes on.
            if (launchIntent.hasExtra("newbalance")) {
                JSONObject userInfo = new JSONObject("{\"balance\":\"" + launchIntent.getStringExtra("newbalance") + "\",\"class\":\"" + launchIntent.getStringExtra("class") + "\"" +
                        ",\"spent\":\"" + launchIntent.getStringExtra("spent") + "\"}");
                Utilities._setUserInfo(ViewOrderDetail.this, userInfo);
                Thread.sleep(1000);
            }

        } catch (Exception ex) {
            // Any failure in the block above is only printed. Drawer and live-support setup below
            // still run, but the steps after the failing one in the block are skipped.
            System.out.println("View Ord Detail err: " + ex.getMessage());
        }

        // Built after the category request is sent; if categories arrive later, updateService
        // builds the drawer again.
        md = new MenuDrawer(this, savedInstanceState);
        mDrawerToggle = md.getmDrawerToggle();

        // Loads the live-support widget on every creation, whatever the intent carried.
        DisplayLiveSupport disls = new DisplayLiveSupport(this);
        disls.loadLiveSupport();

        // Get tracker.
        mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this activity the shared current activity again when the user comes back to it
        // from another screen.
        if (Define.CURACT != this)
            Define.CURACT = this;

        // Closes the drawer and recounts the cart on each resume, because either may have changed
        // on another screen.
        md.CloseDrawer();
        cs = new CartSetup(this);
        cs.showCartQty(cart_count);

        // Set screen name.
        mTracker.setScreenName("Activity: " +
                this.getClass().getSimpleName());

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Static tracker shared by every instance. onCreate takes it from the application before
     * onResume uses it.
     */
    private static Tracker mTracker;

    @Override
    public void changeUI() {
        // Raw JSON reply of the order-detail request. It must already be present, so this only
        // makes sense after the request has returned.
        String response = jconn.getReturnRequest();

        try {
            // Any missing key or bad number throws, and the catch below logs it. Views already
            // filled keep their values and the rest stay as laid out.
            JSONObject obj = new JSONObject(response);
            JSONObject payment = obj.getJSONObject("pay");
            JSONObject user = obj.getJSONObject("user");
            JSONObject saddr = obj.getJSONObject("saddr");
            // Order currency code mapped to its display symbol. The symbol is appended after every
            // amount shown below.
            String currency = cs.getCurrencySymbol(obj.getString("currency"));

            TextView total_itm_cost = findViewById(R.id.tototal_itm_cost);
            TextView shipping_cost = findViewById(R.id.shipping_cost);
            TextView discount_cost = findViewById(R.id.discount_cost);
            TextView order_total = findViewById(R.id.order_total);

            TextView txtorder_no = findViewById(R.id.txtorder_no);
            TextView txtuser_name = findViewById(R.id.txtuser_name);
            TextView txtuser_email = findViewById(R.id.txtuser_email);
            TextView txtuser_phone = findViewById(R.id.txtuser_phone);
            TextView txtuser_addr = findViewById(R.id.txtuser_addr);

            //set basic info
            txtorder_no.setText("#" + obj.getString("orderno") + " (" + obj.getString("status") + ")");
            txtuser_name.setText(user.getString("name"));
            txtuser_email.setText(user.getString("email"));
            txtuser_phone.setText(user.getString("phone"));
            // Shipping address shown as name, street, city, state and country joined by ", ".
            txtuser_addr.setText(saddr.getString("name") + ", " + saddr.getString("street") + ", " +
                    saddr.getString("city") + ", " + saddr.getString("state") + ", " + saddr.getString("country"));

            //change ord_note
            if (!obj.getString("pordnote").equals("")) {
                // The admin note container is only shown when pordnote is a non-empty string;
                // otherwise it keeps its layout visibility.
                LinearLayout pordnote_con = findViewById(R.id.PordNote_Container);
                TextView ord_note = findViewById(R.id.ord_note);
                ord_note.setText(getResources().getString(R.string.admin_note) + " " + obj.getString("pordnote"));
                pordnote_con.setVisibility(View.VISIBLE);
            }

            //set payments info
            TextView txtPaymentMethod = findViewById(R.id.txtPaymentMethod);
            TextView payment_status = findViewById(R.id.PaymentStatus);
            TextView payment_amount = findViewById(R.id.PaymentAmount);
            TextView payment_time = findViewById(R.id.PaymentTime);
            TextView p_refno = findViewById(R.id.Payment_Ref_No);
            LinearLayout conversion_rate_con = findViewById(R.id.conversion_rate_con);
            TextView lbl_conversion_rate = findViewById(R.id.lbl_conversion_rate);
            TextView conversion_rate_value = findViewById(R.id.conversion_rate_value);

            payment_time.setText(payment.getString("datepaid"));
            payment_amount.setText(payment.getString("value"));
            txtPaymentMethod.setText(payment.getString("provider"));
            payment_status.setText(payment.getString("status"));
            // The reference number is optional; without it the view keeps its layout text.
            if (payment.has("refno"))
                p_refno.setText(payment.getString("refno"));

            //items for ord
            LinearLayout items_con = findViewById(R.id.Items_Container);
            LayoutInflater inflater_item = getLayoutInflater();
            JSONArray items = obj.getJSONArray("items");

            // One inflated order_detail_item per entry in items. An empty array adds no rows.
            if (items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    // Inflated without a parent; the row is attached later with items_con.addView
                    // at its index.
                    View v = inflater_item.inflate(R.layout.order_detail_item, null);
                    LinearLayout cart_code_con = v.findViewById(R.id.cart_code_con);
                    TextView itemtitle = v.findViewById(R.id.itemtitle);
                    TextView itemqty = v.findViewById(R.id.itemqty);
                    TextView itemprice = v.findViewById(R.id.itemprice);

                    JSONObject itm = items.getJSONObject(i);
                    itemtitle.setText(itm.getString("prodgrptitle"));
                    itemqty.setText(itm.getString("qty"));
                    // The cost string is parsed as a double and formatted with the decimal count
                    // of the order currency. For example, a cost of "20" in a two-decimal currency
                    // is formatted to two places and followed by the symbol.
                    itemprice.setText(Utilities.NumberFormat(Double.parseDouble(itm.getString("cost")), cs.getDecimal(obj.getString("currency"))) + " " + currency);

                    //stock codes of the item
                    JSONArray stock = itm.getJSONArray("stocks");

                    if (stock.length() > 0) {
                        for (int a = 0; a < stock.length(); a++) {
                            final String seriStr = stock.getJSONObject(a).getString("serial");
                            final String codeStr = stock.getJSONObject(a).getString("pass");
                            // Server copy state of this entry. From the tap handlers: 0 means
                            // nothing copied, 1 serial copied, 2 code copied, 3 both copied.
                            int state = stock.getJSONObject(a).getInt("state");
                            final String stockid = stock.getJSONObject(a).getString("stockid");
                            final View codeItem = inflater_item.inflate(R.layout.order_prod_code, null);
                            // The content description stores the current state so that both tap
                            // listeners can read and update it after each tap. The captured final
                            // locals cannot change.
                            codeItem.setContentDescription(Integer.toString(state));
                            final TextView txt_index = codeItem.findViewById(R.id.txt_index);
                            final TextView txt_date_exp = codeItem.findViewById(R.id.txt_date_exp);
                            txt_date_exp.setText(getResources().getString(R.string.date_expiry) + " " + stock.getJSONObject(a).getString("expiry"));
                            final TextView txtProdSeri = codeItem.findViewById(R.id.txtProdSeri);
                            txtProdSeri.setText(seriStr);
                            final TextView txtProdCode = codeItem.findViewById(R.id.txtProdCode);
                            txtProdCode.setText(codeStr);
                            // Shows the one-based position followed by a slash, e.g. "1/" for the
                            // first entry.
                            txt_index.setText(Integer.toString(a + 1) + "/");
                            final TextView lbl_seri = codeItem.findViewById(R.id.lbl_serial);
                            final TextView lbl_code = codeItem.findViewById(R.id.lbl_code);

                            final LinearLayout layout_seri = codeItem.findViewById(R.id.layout_conseri);
                            final LinearLayout layout_code = codeItem.findViewById(R.id.layout_concode);
                            final ImageView img_copyseri = codeItem.findViewById(R.id.img_copyseri);
                            final ImageView img_copycode = codeItem.findViewById(R.id.img_copycode);

                            // The order of this list must match the fixed indexes 0 to 9 that
                            // setStateColor casts back from.
                            List<View> listElements = new ArrayList<>();
                            listElements.add(txt_index);
                            listElements.add(txt_date_exp);
                            listElements.add(txtProdSeri);
                            listElements.add(txtProdCode);
                            listElements.add(layout_seri);
                            listElements.add(layout_code);
                            listElements.add(img_copyseri);
                            listElements.add(img_copycode);
                            listElements.add(lbl_seri);
                            listElements.add(lbl_code);

                            //serial or code not released yet
                            if (seriStr.equals("Unreleased") || codeStr.equals("Unreleased")) {
                                setStateColor(5, listElements);
                            } else {
                                setStateColor(state, listElements);
                            }

                            // Serial tap on a released entry: the serial is copied and a toast
                            // shown. From state 0 the entry moves to 1, and from state 2 it moves
                            // to 3. The server is sent action 1 in both cases, and states 1, 3 and
                            // others only copy.
                            layout_seri.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Unreleased entries copy nothing and only show a centred
                                    // "Invalid copy" toast.
                                    if (seriStr.equals("Unreleased") || codeStr.equals("Unreleased")) {
                                        Toast toast = Toast.makeText(ViewOrderDetail.this, "Invalid copy", Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    } else {
                                        copyToClipboard(seriStr);
                                        Toast toast = Toast.makeText(ViewOrderDetail.this, String.format(getResources().getString(R.string.copy_seri_command_str), seriStr), Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        // Reads the row's current state, which may have been
                                        // changed by earlier taps since the list was built.
                                        int state = Integer.parseInt(codeItem.getContentDescription().toString());
                                        if (state == 0) {
                                            markOnServer(stockid, 1);
                                            setStateColor(1, listElements);
                                            codeItem.setContentDescription("1");
                                        } else if (state == 2) {
                                            markOnServer(stockid, 1);
                                            setStateColor(3, listElements);
                                            codeItem.setContentDescription("3");
                                        }
                                    }
                                }
                            });

                            // Code tap, which mirrors the serial tap: from state 0 the entry moves
                            // to 2, and from state 1 it moves to 3. The server is sent action 2 in
                            // both cases, and other states only copy.
                            layout_code.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (seriStr.equals("Unreleased") || codeStr.equals("Unreleased")) {
                                        Toast toast = Toast.makeText(ViewOrderDetail.this, "Invalid copy", Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    } else {
                                        copyToClipboard(codeStr);
                                        Toast toast = Toast.makeText(ViewOrderDetail.this, String.format(getResources().getString(R.string.copy_code_command_str), codeStr), Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        // Reads the shared row state, so a serial tap earlier
                                        // (state 1) turns this tap into the both-copied state 3.
                                        int state = Integer.parseInt(codeItem.getContentDescription().toString());
                                        if (state == 0) {
                                            markOnServer(stockid, 2);
                                            setStateColor(2, listElements);
                                            codeItem.setContentDescription("2");
                                        } else if (state == 1) {
                                            markOnServer(stockid, 2);
                                            setStateColor(3, listElements);
                                            codeItem.setContentDescription("3");
                                        }
                                    }
                                }
                            });

                            // Added at index a so that the rows follow the order of the stocks
                            // array.
                            cart_code_con.addView(codeItem, a);
                        }
                    }

                    // Added at index i so that the item rows follow the order of the items array.
                    items_con.addView(v, i);
                }
            }

            // The item subtotal uses the same parse-and-format path as each item price.
            total_itm_cost.setText(Utilities.NumberFormat(Double.parseDouble(obj.getString("itemcost")), cs.getDecimal(obj.getString("currency"))) + " " + currency);
            // Without shippingcost the text is "0" plus the symbol, unformatted.
            if (obj.has("shippingcost"))
                shipping_cost.setText(Utilities.NumberFormat(Double.parseDouble(obj.getString("shippingcost")), cs.getDecimal(obj.getString("currency"))) + " " + currency);
            else
                shipping_cost.setText("0 " + currency);

            // The discount comes from coupon.value. Without a coupon the row shows zero and is
            // collapsed.
            if (obj.has("coupon"))
                discount_cost.setText(Utilities.NumberFormat(Double.parseDouble(obj.getJSONObject("coupon").getString("value")), cs.getDecimal(obj.getString("currency"))) + " " + currency);
            else {
                discount_cost.setText("0 " + currency);
                LinearLayout discount_cost_con = findViewById(R.id.discount_cost_con);
                //override height param
                discount_cost_con.getLayoutParams().height = 0;
                // Height 0 together with INVISIBLE hides the row and also removes its space;
                // INVISIBLE alone would still reserve the space.
                discount_cost_con.setVisibility(View.INVISIBLE);
            }

            // Order total from the "total" field, formatted like the other amounts.
            order_total.setText(Utilities.NumberFormat(Double.parseDouble(obj.getString("total")), cs.getDecimal(obj.getString("currency"))) + " " + currency);

            //set rate
            if (!obj.getString("currency").equals(payment.getString("currency"))) {
                // The conversion line is only filled when the order currency differs from the
                // payment currency. The format gets payment currency, order currency, rate and
                // payment currency in that order.
                double rate = obj.getDouble("conversion");
                lbl_conversion_rate.setText(String.format(getResources().getString(R.string.payment_conversionrate_value), payment.getString("currency"), obj.getString("currency"), rate, payment.getString("currency")));
                conversion_rate_value.setText(payment.getString("value"));
            } else {
                // With matching currencies the separator line and the rate container are hidden,
                // and the container is collapsed to zero height.
                findViewById(R.id.conversion_rate_line).setVisibility(View.INVISIBLE);
                conversion_rate_con.getLayoutParams().height = 0;
                conversion_rate_con.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            // Logs the failure and stack trace; the screen keeps whatever was filled before the
            // exception.
            System.out.println("Order detail data respone err: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void updateLocalState() {
    }

    /**
     * Only a reply with "categories" does anything. The array is stored, then the drawer and
     * toggle are rebuilt with no saved state so that the menu shows the new categories.
     */
    @Override
    public void updateService(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            if (obj.has("categories")) {
                Utilities.storageCategories(this, obj.getJSONArray("categories").toString());
                md = new MenuDrawer(ViewOrderDetail.this, null);
                mDrawerToggle = md.getmDrawerToggle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Syncs the toggle after restore. It relies on mDrawerToggle having been set in onCreate.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes on to the drawer toggle so that its indicator matches the
        // new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Every menu item goes to the drawer toggle, and its return value is passed on unchanged.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // Clicks are told apart by comparing view ids with the three views registered in onCreate.
        if (v.getId() == main_menu.getId()) {
            if (md.isDrawerOpened())
                md.CloseDrawer();
            else
                md.OpenDrawer();
        } else if (v.getId() == cart_count.getId()) {
            // The cart icon opens ViewCart, and back_ordlist opens OrderOnList; this activity is
            // not finished in either case.
            startActivity(new Intent(this, ViewCart.class));
        } else if (v.getId() == back_ordlist.getId()) {
            startActivity(new Intent(this, OrderOnList.class));
        }
    }

    @Override
    public void onBackPressed() {
        // When opened with "from", Back opens OrderOnList and leaves this activity in place;
        // otherwise it just finishes.
        if (launchIntent.hasExtra("from")) {
            startActivity(new Intent(this, OrderOnList.class));
        } else
            finish();
    }

    /**
     * Recolours one stock row. State 0 makes it all green, 1 greys the serial side, 2 greys the
     * code side and 3 greys both. Any other value, such as the 5 used for unreleased entries,
     * makes it all red. The list must hold the ten views in the order built in changeUI.
     */
    private void setStateColor(int state, List<View> listElements) {
        TextView txt_index = (TextView) listElements.get(0);
        TextView txt_date_exp = (TextView) listElements.get(1);
        TextView txtProdSeri = (TextView) listElements.get(2);
        TextView txtProdCode = (TextView) listElements.get(3);
        final LinearLayout layout_seri = (LinearLayout) listElements.get(4);
        final LinearLayout layout_code = (LinearLayout) listElements.get(5);
        final ImageView img_copyseri = (ImageView) listElements.get(6);
        final ImageView img_copycode = (ImageView) listElements.get(7);
        final TextView lbl_seri = (TextView) listElements.get(8);
        final TextView lbl_code = (TextView) listElements.get(9);

        // In state 0 every part uses the green colour, border and copy icon.
        if (state == 0) {
            //index and expiry date
            txt_index.setTextColor(getResources().getColor(R.color.ord_green));
            txt_date_exp.setTextColor(getResources().getColor(R.color.ord_green));
            //serial
            txtProdSeri.setTextColor(getResources().getColor(R.color.ord_green));
            //code
            txtProdCode.setTextColor(getResources().getColor(R.color.ord_green));
            //layout bg
            layout_seri.setBackground(getResources().getDrawable(R.drawable.border_green));
            layout_code.setBackground(getResources().getDrawable(R.drawable.border_green));
            //copy icon
            img_copyseri.setImageResource(R.drawable.ic_content_copy_green_18dp);
            img_copycode.setImageResource(R.drawable.ic_content_copy_green_18dp);
            //label color
            lbl_seri.setTextColor(getResources().getColor(R.color.ord_green));
            lbl_code.setTextColor(getResources().getColor(R.color.ord_green));
        } else if (state == 1) {
            //index and expiry date
            txt_index.setTextColor(getResources().getColor(R.color.ord_green));
            txt_date_exp.setTextColor(getResources().getColor(R.color.ord_green));
            //serial
            txtProdSeri.setTextColor(getResources().getColor(R.color.ord_gray));
            //code
            txtProdCode.setTextColor(getResources().getColor(R.color.ord_green));
            //layout bg
            layout_seri.setBackground(getResources().getDrawable(R.drawable.border_gray));
            layout_code.setBackground(getResources().getDrawable(R.drawable.border_green));
            //copy icon
            img_copyseri.setImageResource(R.drawable.ic_content_copy_gray_18dp);
            img_copycode.setImageResource(R.drawable.ic_content_copy_green_18dp);
            //label
            lbl_seri.setTextColor(getResources().getColor(R.color.ord_gray));
            lbl_code.setTextColor(getResources().getColor(R.color.ord_green));
        } else if (state == 2) {
            //index and expiry date
            txt_index.setTextColor(getResources().getColor(R.color.ord_green));
            txt_date_exp.setTextColor(getResources().getColor(R.color.ord_green));
            //serial
            txtProdSeri.setTextColor(getResources().getColor(R.color.ord_green));
            //code
            txtProdCode.setTextColor(getResources().getColor(R.color.ord_gray));
            //layout bg
            layout_seri.setBackground(getResources().getDrawable(R.drawable.border_green));
            layout_code.setBackground(getResources().getDrawable(R.drawable.border_gray));
            //copy
            img_copyseri.setImageResource(R.drawable.ic_content_copy_green_18dp);
            img_copycode.setImageResource(R.drawable.ic_content_copy_gray_18dp);
            //label
            lbl_seri.setTextColor(getResources().getColor(R.color.ord_green));
            lbl_code.setTextColor(getResources().getColor(R.color.ord_gray));
        } else if (state == 3) {
            //index and expiry date
            txt_index.setTextColor(getResources().getColor(R.color.ord_gray));
            txt_date_exp.setTextColor(getResources().getColor(R.color.ord_gray));
            //serial
            txtProdSeri.setTextColor(getResources().getColor(R.color.ord_gray));
            //code
            txtProdCode.setTextColor(getResources().getColor(R.color.ord_gray));
            //layout bg
            layout_seri.setBackground(getResources().getDrawable(R.drawable.border_gray));
            layout_code.setBackground(getResources().getDrawable(R.drawable.border_gray));
            //copy
            img_copyseri.setImageResource(R.drawable.ic_content_copy_gray_18dp);
            img_copycode.setImageResource(R.drawable.ic_content_copy_gray_18dp);
            //label
            lbl_seri.setTextColor(getResources().getColor(R.color.ord_gray));
            lbl_code.setTextColor(getResources().getColor(R.color.ord_gray));
        } else {
            //index and expiry date
            txt_index.setTextColor(getResources().getColor(R.color.ord_red));
            txt_date_exp.setTextColor(getResources().getColor(R.color.ord_red));
            //serial
            txtProdSeri.setTextColor(getResources().getColor(R.color.ord_red));
            //code
            txtProdCode.setTextColor(getResources().getColor(R.color.ord_red));
            //layout bg
            layout_seri.setBackground(getResources().getDrawable(R.drawable.border_red));
            layout_code.setBackground(getResources().getDrawable(R.drawable.border_red));
            //copy
            img_copyseri.setImageResource(R.drawable.ic_content_copy_red_18dp);
            img_copycode.setImageResource(R.drawable.ic_content_copy_red_18dp);
            //label
            lbl_seri.setTextColor(getResources().getColor(R.color.ord_red));
            lbl_code.setTextColor(getResources().getColor(R.color.ord_red));
        }
    }

    /**
     * Reports a copy for one stock id on a background thread. The GET path carries the stock id
     * and action state, and the query carries the hash key and device id. The result string is
     * returned, but no onPostExecute handles it, so the screen does not wait for the reply or
     * react to it.
     */
    public void markOnServer(String stockid, int actionState) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = null;
                String getUrl = "https://m.shop.example/stock/markused/" + params[0] + "/" + params[1] + "?_hashstr=" + Utilities.getHashKey(ViewOrderDetail.this) + "&_deviceid=" + Utilities.getDeviceId(ViewOrderDetail.this);
                org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpGet httpGet = new HttpGet(getUrl);
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    StatusLine statusLine = httpResponse.getStatusLine();
                    int statusCode = statusLine.getStatusCode();
                    // Only a 200 reply has its body read into a string. Any other status closes
                    // the content stream and throws, and the catch below prints it, leaving the
                    // result null.
                    if (statusCode == HttpStatus.SC_OK) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        httpResponse.getEntity().writeTo(out);
                        result = out.toString();
                        out.close();

                    } else {
                        //Closes the connection.
                        httpResponse.getEntity().getContent().close();
                        throw new IOException(statusLine.getReasonPhrase());
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }.execute(stockid, Integer.toString(actionState));
    }

    /**
     * Replaces the primary clip with s as plain text under a fixed label; the previous clip is
     * lost.
     */
    public void copyToClipboard(String s) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied to Clipboard!", s);
        clipboard.setPrimaryClip(clip);
    }
}
