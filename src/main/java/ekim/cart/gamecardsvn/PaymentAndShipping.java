/*
 * Runs the checkout screen: it lists the cart, fetches the user's shipping address and payment
 * methods, shows the chosen method's fee and any voucher discount, and posts the order. onCreate
 * builds the item list and sends the address/payment request through jconn; changeUI later reads
 * that reply from jconn, fills the address and payment views and stores PaymentData. The fields
 * ServiceCost, DiscountCost and ShippingCost, together with the cart history held by cs, are
 * shared by changeUI, applyVCCode, calFinalCost and onClick, and all of them rebuild the total
 * labels from those values. onClick validates the order and sends the voucher check or the
 * checkout to JsonConnService. updateService handles replies with "code", "vc" or "checkout" keys
 * and moves on to the gateway dialog, order completion or order detail screens.
 */
package ekim.cart.gamecardsvn;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the complete button, the voucher apply button and the balance row all arrive at the
 * single onClick below, which tells them apart by view id.
 */
public class PaymentAndShipping extends AppCompatActivity implements initActivity, View.OnClickListener{

    private Button btnComplete, btn_AppVC;
    private TableRow tblOrdBalance;
    private EditText txtOrdMessage, txtVoucherCode;
    private TextView txt_avaiable_voucher, finally_total_cost, lblConversionRate, lblItemsCost, lblDiscountCost, txtItemsCost, txtServiceCost, txtDiscountCost, txtTotalCost, show_discount_value;
    private ExpandableListView expShippingAddr;
    private LinearLayout cartitem_container, llPaymentMethod, avaiable_voucher, fbshare_container,empty_voucher;
    /**
     * Holds the cart and its history values (currency, HISTORY_PAYMENTID, PORDID, FBPOSTID).
     * showCartItems replaces it with a fresh instance.
     */
    private CartSetup cs;
    private ImageView ivTick;
    private JsonConnector jconn;
    /**
     * Payment methods keyed by payment id as a string, each with title, driver, fee, currency,
     * conversionrate, iconid and text. It stays null until changeUI sees a "payment" object, so
     * calFinalCost and the voucher button's fee lookup depend on that reply having arrived.
     */
    private JSONObject PaymentData;
    /**
     * These three amounts feed every call to _getFullTotalCost. ShippingCost is only read in this
     * class, and DiscountCost is set by applyVCCode and reset to 0 when a voucher is rejected or
     * too short.
     */
    private double ShippingCost = 0, DiscountCost = 0, ServiceCost = 0;
    /**
     * Set by changeUI when the phone or any required address part is empty. While it is true,
     * onClick refuses checkout with an "Address Required" message.
     */
    private boolean forceupdateAddr = false;
    /**
     * Static, so every instance of this activity shares the tracker. It is assigned in onCreate
     * before onResume reads it.
     */
    private static Tracker mTracker;
    private String [] ZingProds = {"4163876", "12916670", "12361533"};
    // Payment loading progress
    private ProgressDialog pd = null;
    /**
     * Built in changeUI from the server address, or as a placeholder with id "0". onClick posts
     * its phone with the order, so changeUI must have run before checkout.
     */
    private Address curAddr;

    // Account balance and level dialog
    private LoadWebPageDialog dg;
    // FB share
    private ImageView btn_FBShare;
    private boolean canPresentShareDialog, canPresentShareDialogWithPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //For location API

        if (ContextCompat.checkSelfPermission(PaymentAndShipping.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(PaymentAndShipping.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Asks for both location permissions with request code 1 so that GpsTracker can read a
            // position at checkout. The activity does not wait for the answer and goes on building
            // the screen.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }

        getSupportActionBar().hide();
        setContentView(R.layout.activity_payment_and_shipping);
        // Records this activity in the shared Define.CURACT slot. onResume puts it back if another
        // screen has replaced it.
        Define.CURACT = this;
        // Keeps the keyboard hidden on entry even though the screen has voucher and message
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Created before showCartItems, which builds its own instance anyway; this one is needed
        // for onResume and onBackPressed if showCartItems fails.
        cs = new CartSetup(this);

        empty_voucher = findViewById(R.id.empty_voucher);
        avaiable_voucher = findViewById(R.id.avaiable_vcCode);
        fbshare_container = findViewById(R.id.FBShare_Container);
        cartitem_container = findViewById(R.id.cartitem_container);
        finally_total_cost= findViewById(R.id.finally_total_cost);
        lblConversionRate = findViewById(R.id.lblConversion_Rate);
        lblItemsCost = findViewById(R.id.lblItemsCost);
        lblDiscountCost = findViewById(R.id.lblDiscountCost);
        txt_avaiable_voucher = findViewById(R.id.txt_avaiable_voucher);
        txtItemsCost = findViewById(R.id.txtItemsCost);
        txtServiceCost = findViewById(R.id.txtServiceCost);
        txtDiscountCost = findViewById(R.id.txtDiscountCost);
        txtTotalCost = findViewById(R.id.txtTotalCost);
        show_discount_value = findViewById(R.id.lbl_show_discount_value);
        txtVoucherCode = findViewById(R.id.txtVoucherCode);
        txtOrdMessage = findViewById(R.id.txtOrd_Message);
        llPaymentMethod = findViewById(R.id.llPaymentMethod);
        ivTick = findViewById(R.id.btnVCUpdate);
        expShippingAddr = findViewById(R.id.expShippingAddr);
        btnComplete = findViewById(R.id.btnComplete);
        btn_AppVC = findViewById(R.id.btn_AppVC);
        tblOrdBalance = findViewById(R.id.ordBalace);

        // All three views report to this activity's onClick, which compares view ids to decide
        // what to do.
        btnComplete.setOnClickListener(this);
        btn_AppVC.setOnClickListener(this);
        tblOrdBalance.setOnClickListener(this);

        // Fills cartitem_container with one row per cart item before the server reply arrives.
        showCartItems();



        // Loading address and payment methods
        try{
            // The request carries the script name android/getAddressAndPayment. Its reply is read
            // back in changeUI through jconn.getReturnRequest, so jconn must stay this instance.
            jconn = new JsonConnector("android/getAddressAndPayment");
            JSONObject POSTDATA = new JSONObject();
            POSTDATA.put("_token", Utilities.getToken(this));
            // The display currency and the item list let the server price payment fees and any
            // coupon for this cart.
            POSTDATA.put("dispcurrency", cs.getCartHistory("currency"));
            POSTDATA.put("items", cs.itemtoJsonString());

            // A coupon id kept in Define.VOUCHER_CODE from an earlier step is sent along. The
            // reply can then carry a "coupon" object, which changeUI applies.
            if (Define.VOUCHER_CODE.containsKey("couponid"))
                POSTDATA.put("couponid", Define.VOUCHER_CODE.get("couponid"));
            jconn.setPairData(POSTDATA);
            jconn.Request(this);


            Intent intent = getIntent();
            // Fresh prices passed in as "cartdata" are written into the cart before the count and
            // total below are read, so the labels show the updated prices.
            if(intent.hasExtra("cartdata"))
            {
                JSONArray arrProds = new JSONArray(intent.getStringExtra("cartdata"));
                cs.updateCartPrice(arrProds);
            }
            int total = cs.totalInCart();
            String totalprice = cs.getTotalItemCost(cs.getCartHistory("currency"), true);
            // Shows the item count after the label, for example 3 items gives "<label> (x3)".
            lblItemsCost.setText(getResources().getString(R.string.order_item_cost) + " (x" + total + ")");
            txtItemsCost.setText(totalprice);

        }catch(JSONException e){
            e.printStackTrace();
        }

        // Load Live support button
        DisplayLiveSupport displayLS = new DisplayLiveSupport(this);
        // Adds the live support button to this screen.
        displayLS.loadLiveSupport();

        // Trackering implement
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // Stores the shared tracker so that onResume can send a screen view each time the activity
        // comes to the front.
        mTracker = application.getDefaultTracker();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Define.CURACT != this)
            Define.CURACT = this;

        // An empty token sends the user to Signin with lastActivity set to this screen. A
        // signed-in user with an empty cart goes to Home instead. Neither branch finishes this
        // activity.
        if (Utilities.getToken(PaymentAndShipping.this).equals("")){
            Intent intent = new Intent(PaymentAndShipping.this, Signin.class);
            intent.putExtra("lastActivity", "PaymentAndShipping");
            startActivity(intent);
        }
        else{
            if (cs.totalInCart() < 1)
                startActivity(new Intent(PaymentAndShipping.this, Home.class));
        }

        // The screen name is "Activity: PaymentAndShipping", taken from the class's simple name.
        mTracker.setScreenName("Activity: " + getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        // With an empty cart, Back opens Home instead of returning to the previous screen.
        if (cs.totalInCart() < 1)
            startActivity(new Intent(PaymentAndShipping.this, Home.class));
        else
            finish();
    }

    protected void onSaveInstanceState(Bundle bundle){
        super.onSaveInstanceState(bundle);
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Parses the address/payment reply that jconn holds and fills the address, payment method,
     * voucher, totals and cashback views. Any parsing or lookup failure is caught at the end and
     * printed, which leaves the views set up to that point.
     */
    public void changeUI() {
        String response = jconn.getReturnRequest();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // Set expand list view specific location
        expShippingAddr.setIndicatorBounds(width-getPixelFromDips(60), width-getPixelFromDips(30));

        try {
            JSONObject result = new JSONObject(response);
            // A reply with an "error" key skips all view setup and only shows a message.
            if (!result.has("error")) {
                if (result.has("addr")){
                    //display user information.
                    String [] userInfo = Utilities.getUserInfo(this);
                    // Display Shipping Information
                    String addrid = result.getJSONObject("addr").keys().next();
                    JSONObject objAddr = result.getJSONObject("addr").getJSONObject(addrid);

                    Map<String, String> adrInfo = new HashMap<String, String>();
                    adrInfo.put("addrid", addrid);
                    adrInfo.put("addrname", objAddr.getString("name"));
                    adrInfo.put("addrstreet", objAddr.getString("street"));
                    adrInfo.put("addrcity", objAddr.getString("city"));
                    adrInfo.put("addrstate", objAddr.getString("state"));
                    adrInfo.put("addrcountry", objAddr.getString("country"));
                    adrInfo.put("addrtype", objAddr.getString("type"));
                    adrInfo.put("addrzipcode", objAddr.getString("pc"));

                    // userInfo index 4 is the phone value. An empty phone also sets
                    // forceupdateAddr below.
                    String phone = "";
                    if(!userInfo[4].equals(""))
                        phone = userInfo[4];

                    adrInfo.put("addrphone", phone);

                    //expand the information
                    curAddr = new Address(adrInfo);
                    setExpandAddress(curAddr);

                    // Address must be completed before checkout
                    if (userInfo[4].equals("") || objAddr.getString("name").equals("") || objAddr.getString("street").equals("") || objAddr.getString("city").equals("") ||
                            objAddr.getString("state").equals("") || objAddr.getString("country").equals("")){
                        forceupdateAddr = true;
                    }
                }
                else{
                    // With no address on the server, id "0" makes setExpandAddress show the "add
                    // shipping address" placeholder and clear the content description, which
                    // onClick treats as a missing address.
                    Map<String, String> adrInfo = new HashMap<String, String>();
                    adrInfo.put("addrid", "0");
                    adrInfo.put("addrname", getResources().getString(R.string.add_shipping_address));
                    curAddr = new Address(adrInfo);
                    setExpandAddress(curAddr);

                    String decimal = cs.getDecimal(cs.getCartHistory("currency"));
                    String currencySymbol = cs.getCurrencySymbol(cs.getCartHistory("currency"));
                    // The total is shown at once here because without an address the payment
                    // branch may be the only other place that fills txtTotalCost.
                    String totalText = cs._getFullTotalCost(decimal, currencySymbol, ShippingCost, DiscountCost, ServiceCost);
                    txtTotalCost.setText(totalText);
                }

                if (result.has("payment")){
                    final int img_w, img_h;
                    // The icon box is a fifth of the screen width tall and three quarters of that
                    // wide. A width of 1080 gives 216 by 162.
                    img_h = Utilities.getSize(this, "width") / 5;
                    img_w = img_h*3/4 ;

                    PaymentData = result.getJSONObject("payment");
                    JSONObject objPayMethod = null;
                    // Display the current method of payment information
                    final View paysel_item = getLayoutInflater().inflate(R.layout.selected_paymethod_item, null, false);
                    LinearLayout paysel_container = paysel_item.findViewById(R.id.current_paymethod_con);
                    TextView pay_title = paysel_item.findViewById(R.id.selected_pay_title);
                    TextView pay_currency = paysel_item.findViewById(R.id.selected_pay_currency);
                    ImageView pay_img = paysel_item.findViewById(R.id.selected_pay_image);
                    WebView pay_des = paysel_item.findViewById(R.id.selected_pay_desc);
                    pay_des.setVerticalScrollBarEnabled(false);
                    WebSettings webSettings = pay_des.getSettings();
                    // The payment description comes from the server's "text" field as HTML and is
                    // shown in a WebView with JavaScript on and a smaller font on screens 480 wide
                    // or less.
                    webSettings.setJavaScriptEnabled(true);
                    if (Utilities.getSize(this, "width") <= 480) {
                        webSettings.setDefaultFontSize(12);
                    } else {
                        webSettings.setDefaultFontSize(14);
                    }
                    webSettings.setDefaultTextEncodingName("utf-8");

                    // A saved HISTORY_PAYMENTID above 0 is matched against the method keys by
                    // integer value. A non-numeric key or history value throws and ends changeUI
                    // in the outer catch.
                    if (Integer.parseInt(cs.getCartHistory("HISTORY_PAYMENTID")) > 0){
                        for (Iterator<String> i = PaymentData.keys(); i.hasNext();){
                            String paymentid = i.next();
                            if (Integer.parseInt(cs.getCartHistory("HISTORY_PAYMENTID")) == Integer.parseInt(paymentid)){
                                objPayMethod = PaymentData.getJSONObject(paymentid);
                                break;
                            }
                        }
                    }
                    // When no saved method matched, the first key is taken and stored as
                    // HISTORY_PAYMENTID, so onClick's check that the payment id is above 0 can
                    // pass.
                    if (objPayMethod == null){
                        for (Iterator<String> i = PaymentData.keys(); i.hasNext();){
                            String paymentid = i.next();
                            cs.setCartHistory("HISTORY_PAYMENTID", paymentid, false);
                            objPayMethod = PaymentData.getJSONObject(paymentid);
                            break;
                        }
                    }
                    pay_title.setText(objPayMethod.getString("title"));

                    // Drivers listed in Define.ONLINE_DRIVER_LIST get the "complete order" text
                    // and the others get "confirm order". paymentLoading later picks its message
                    // by comparing against this button text.
                    if (Arrays.asList(Define.ONLINE_DRIVER_LIST).contains(objPayMethod.getString("driver")))
                        btnComplete.setText(getResources().getString(R.string.complete_order_btn));
                    else
                        btnComplete.setText(getResources().getString(R.string.confirm_order_btn));

                    // Builds the icon URL with height before width, for example iconid 12 gives
                    // "/img/12/216x162?effect=fit".
                    String iconSrc = "/img/" + Integer.parseInt(objPayMethod.getString("iconid")) + "/" + img_h + "x" + img_w + "?effect=fit";
                    PhotoStream.loadImageStandAlone(iconSrc, pay_img);
                    pay_img.getLayoutParams().height = img_h;
                    pay_img.getLayoutParams().width = img_w;
                    pay_currency.setText("["+ objPayMethod.getString("currency") + "]");
                    String myHtmlString = "<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><title>Hướng dẫn thanh toán</title></head><body style=\"margin:0px; padding:0px;\">" + objPayMethod.getString("text") + "</body></html>";
                    pay_des.loadDataWithBaseURL(null, myHtmlString, "text/html", "utf-8", null);
                    // The method's fee is shown in the cart currency's format and kept in
                    // ServiceCost. A fee that is not a number throws here.
                    double dblFee = Double.parseDouble(objPayMethod.getString("fee"));
                    String fee = Utilities.NumberFormat(dblFee, cs.getDecimal(cs.getCartHistory("currency"))) + " " + cs.getCurrencySymbol(cs.getCartHistory("currency"));

                    txtServiceCost.setText(fee);
                    ServiceCost = Double.parseDouble(objPayMethod.getString("fee"));

                    String decimal = cs.getDecimal(cs.getCartHistory("currency"));
                    String currencySymbol = cs.getCurrencySymbol(cs.getCartHistory("currency"));
                    // This total passes 0.0 for shipping, while the other total refreshes pass
                    // ShippingCost.
                    String totalText = cs._getFullTotalCost(decimal, currencySymbol, 0.0, DiscountCost, ServiceCost);
                    txtTotalCost.setText(totalText);
                    llPaymentMethod.removeAllViews();
                    // Replaces any earlier method view, so a repeated changeUI shows only one.
                    llPaymentMethod.addView(paysel_item);
                    // Views updated when the payment method changes
                    Object [] objPaymentView = {paysel_container, llPaymentMethod, txtServiceCost, txtTotalCost, finally_total_cost, lblConversionRate, btnComplete};
                    // Checking voucher coupon
                    if(result.has("coupon")){
                        try{
                            // A coupon from the server is stored under couponid and vccode. The
                            // vccode is what checkout sends, and the value goes through
                            // applyVCCode, which also runs calFinalCost.
                            JSONObject objVoucher = result.getJSONObject("coupon");
                            txt_avaiable_voucher.setText(objVoucher.getString("code"));
                            Define.VOUCHER_CODE.put("couponid", objVoucher.getString("id"));
                            Define.VOUCHER_CODE.put("vccode", objVoucher.getString("code"));
                            applyVCCode(objVoucher.getDouble("value"));
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // With no coupon, the entry field and the share box are shown in place of
                        // the applied voucher, and the final cost is computed without a discount.
                        empty_voucher.setVisibility(LinearLayout.VISIBLE);
                        fbshare_container.setVisibility(LinearLayout.VISIBLE);
                        avaiable_voucher.setVisibility(LinearLayout.GONE);
                        calFinalCost();
                    }

                    //Changing payment method
                    Utilities.listPaymethodClick(this, PaymentData, objPaymentView, DiscountCost);
                }

                // Check Cashback
                if(result.has("cashback")){
                    // A positive cashback amount is shown with its own currency's symbol and
                    // reveals the balance row. Tapping that row opens the level info dialog in
                    // onClick.
                    JSONObject objCashback = result.getJSONObject("cashback");
                    if (objCashback.getDouble("amount") > 0){
                        TextView txtOrdBalance = findViewById(R.id.txtOrdBalance);
                        txtOrdBalance.setText(objCashback.getString("amount") + " " + cs.getCurrencySymbol(objCashback.getString("currency")));
                        tblOrdBalance.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // An error that carries a "code" shows the "IP Changed!!" message. Its callback
                // empties the cart, clears the history and returns to Home.
                if (result.has("code"))
                Utilities.showMessage(this, "error", "IP Changed!!", result.getString("error"), new MessageCallBack() {
                    @Override
                    public void executeCallBack() {
                        cs.emptyCart();
                        // FBPOSTID is read before the history is cleared and written back
                        // afterwards, so it is the one history value that survives.
                        if (!cs.getCartHistory("FBPOSTID").equals("")){
                            String fbpostid = cs.getCartHistory("FBPOSTID");
                            cs.setCartHistory("");
                            cs.setCartHistory("FBPOSTID", fbpostid, false);
                        }else
                        cs.setCartHistory("");
                        Intent intent = new Intent(PaymentAndShipping.this, Home.class);
                        // CLEAR_TOP removes the screens above Home if it is already in the back
                        // stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                else
                    Utilities.showMessage(this, "error", "System Error", result.getString("error"), null);
            }
        } catch (Exception e) {
            // The exception is logged and the screen keeps whatever views were filled before the
            // failure.
            System.out.println("changeUI error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Parses a JSON reply from the services and handles three keys: "code" for a forced logout,
     * "vc" for a voucher check and "checkout" for the order result. Failures are caught and
     * printed.
     */
    public void updateService(String data) {
        try {
            JSONObject jobj = new JSONObject(data);
            // Code "2" empties the cart and history, logs out, clears Define.CACHEDATA and goes to
            // Home. The method does not return here, so any "vc" or "checkout" part of the same
            // reply is still processed.
            if(jobj.has("code")){
                if (jobj.getString("code").equals("2")){
                    cs.emptyCart();
                    cs.setCartHistory("");
                    Utilities.logOut(this);
                    Define.CACHEDATA.clear();
                    Intent intent = new Intent(PaymentAndShipping.this, Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }

            if (jobj.has("vc")){
                JSONObject objVoucher = jobj.getJSONObject("vc");
                if (!objVoucher.has("error")){
                    // The discount is applied only when "issued" is true. A reply with "success"
                    // but no "issued" key throws in getBoolean and ends in the outer catch.
                    if (objVoucher.has("success") || objVoucher.has("issued")){
                        if (objVoucher.getBoolean("issued"))
                            applyVCCode(objVoucher.getDouble("value"));
                        else
                            Log.v("Apply Voucher", "Shut down");
                    }
                }else
                {
                    // A rejected voucher clears Define.VOUCHER_CODE, so the next checkout sends an
                    // empty coupon, and the discount, so both totals drop it.
                    Define.VOUCHER_CODE.clear();
                    DiscountCost = 0;
                    ivTick.setBackgroundResource(R.drawable.btn_cross_red);
                    ivTick.setVisibility(View.VISIBLE);

                    // The reset shows "0" plus the symbol in both discount labels, then rebuilds
                    // txtTotalCost and the final total without the discount.
                    txtDiscountCost.setText("0 " + cs.getCurrencySymbol(cs.getCartHistory("currency")));
                    show_discount_value.setText("0 " + cs.getCurrencySymbol(cs.getCartHistory("currency")));
                    String decimal = cs.getDecimal(cs.getCartHistory("currency"));
                    String currencySymbol = cs.getCurrencySymbol(cs.getCartHistory("currency"));
                    String totalText = cs._getFullTotalCost(decimal, currencySymbol, ShippingCost, 0.0, ServiceCost);
                    txtTotalCost.setText(totalText);
                    calFinalCost();

                    // The server's error text is shown as an alert after the totals are reset.
                    Utilities.showMessage(this, "alert", "Invalid Coupon Code", objVoucher.getString("error"), null);
                }
            }
            else if (jobj.has("checkout")){
                JSONObject objCheckOut = jobj.getJSONObject("checkout");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // Closes the progress dialog that paymentLoading opened before the checkout
                // service started. pd stays null if paymentLoading never ran.
                if(pd != null)
                    pd.dismiss();
                if (objCheckOut.has("success")){
                    // setting cart history to continue payment later
                    cs.setCartHistory("PORDID", objCheckOut.getString("pordid"), false);
                    cs.setCartHistory("PORDPAYID", objCheckOut.getString("paymentid"), false);

                    // Checking online driver list
                    if (Arrays.asList(Define.ONLINE_DRIVER_LIST).contains(objCheckOut.getString("driver"))){
                        // Display dialog has payment gateway driver
                        if (objCheckOut.has("gatewayurl")){
                            try {
                                JSONObject objData = null;
                                if (objCheckOut.has("postdata"))
                                    objData = objCheckOut.getJSONObject("postdata");
                                String urldriver = objCheckOut.getString("gatewayurl");
                                PaymentGatewayDialog pg = new PaymentGatewayDialog(this, urldriver, objData, objCheckOut.getString("driver"));
                                // The gateway dialog is centred and stretched to the full window.
                                pg.getWindow().getAttributes().gravity = Gravity.CENTER;
                                pg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                pg.show();
                            }catch (Exception e){
                                Toast.makeText(this, getResources().getString(R.string.can_not_initial_payment), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }else {
                            Toast.makeText(this, getResources().getString(R.string.can_not_initial_payment), Toast.LENGTH_LONG).show();
                        }

                    }else {
                        //Checking general driver list
                        if (objCheckOut.getString("driver").equals("generic")){
                            // redirect to complete order page
                            Intent intentVO = new Intent(this, CompleteOrder.class);
                            intentVO.putExtra("pordid", objCheckOut.getString("pordid"));
                            intentVO.putExtra("driver", objCheckOut.getString("driver"));
                            intentVO.putExtra("pordstatus", 80);
                            intentVO.putExtra("pay_instruction", objCheckOut.getString("message"));
                            startActivity(intentVO);
                        }
                        else if (objCheckOut.getString("driver").equals("balance"))
                        {
                            // For the balance driver, status 70 means the balance did not cover
                            // the order. Any other status opens the order detail with the new
                            // balance, class and amount spent.
                            if (objCheckOut.getInt("pordstatus") == 70)
                            {
                                Utilities.showMessage(this, "error", "Insufficient Balance", getString(R.string.insufficient_balance), null);
                            }
                            else {
                                // redirect to View order page detail
                                Intent intentVO = new Intent(this, ViewOrderDetail.class);
                                // The order id arrives as a string and is parsed to an int for
                                // ViewOrderDetail. A non-numeric id throws and ends in the outer
                                // catch.
                                intentVO.putExtra("id", Integer.parseInt(objCheckOut.getString("pordid")));
                                intentVO.putExtra("from", "paymentgateway");
                                intentVO.putExtra("newbalance", objCheckOut.getString("newbalance"));
                                intentVO.putExtra("class", objCheckOut.getString("class"));
                                intentVO.putExtra("spent", objCheckOut.getString("spent"));
                                startActivity(intentVO);
                            }
                        }

                    }
                }else
                {
                    // A reply without "success" shows a balance message for the balance driver and
                    // a general failure message for any other driver.
                    String message = "";
                    if (objCheckOut.getString("driver").equals("balance"))
                        message = getResources().getString(R.string.balance_not_enought);
                    else
                        message = getResources().getString(R.string.check_out_fail);

                    builder.setTitle(getResources().getString(R.string.order_error))
                           .setMessage(message)
                           .setPositiveButton(getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // recreate() restarts the activity, so onCreate runs again and
                                    // fetches addresses and payment methods again.
                                    recreate();
                                }
                            }).show();
                }

            }
        } catch (Exception e) {
            System.out.println("updateService in PaymentAdShip error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Used only to make row views for showCartItems, which adds them straight into
     * cartitem_container. It is not set as the adapter of any list view.
     */
    private class CartItemAdaptor extends ArrayAdapter<CartItem> {
        private Activity activity;
        private CartItem[] items;
        private int layoutRow;
        /**
         * These fields are overwritten on every getView call, so they hold the views of the last
         * row built.
         */
        private TextView itm_title, itm_price, itm_qty;

        public CartItemAdaptor(Activity act, int lyRow, CartItem[] objects) {
            super(act, lyRow, objects);
            this.items = objects;
            this.activity = act;
            this.layoutRow = lyRow;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View v = convertView;

            if (v == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                v = inflater.inflate(layoutRow, parent, false);
            }

            itm_title = v.findViewById(R.id.itm_title);
            itm_price = v.findViewById(R.id.itm_price);
            itm_qty = v.findViewById(R.id.itm_quantity);

            // Rows are numbered from 1, so the first item reads "(1) <title>".
            itm_title.setText("(" + Integer.toString(position + 1) + ") " + items[position].getTitle());
            itm_qty.setText("X " + Integer.toString(items[position].getQty()));

            // The row total is cost times quantity in the cart currency's decimals. A cost of
            // 50000 with quantity 2 gives 100000 before formatting, followed by the symbol.
            String price = Utilities.NumberFormat(items[position].getCost()*items[position].getQty(), cs.getDecimal(cs.getCartHistory("currency")));
            itm_price.setText(price + " " + cs.getCurrencySymbol(cs.getCartHistory("currency")));

            return v;
        }
    }

    /**
     * Dispatches on the clicked view's id. The complete button runs the checks and posts the
     * checkout, the voucher button checks or clears the code, and the balance row opens the level
     * dialog.
     */
    public void onClick(View v) {
        if (v.getId() == btnComplete.getId()){
            JSONArray arrProd = cs.getCartItems();
            boolean canCheckout = true;
            int shippingAddr = 0;
            if (arrProd.length() > 0){
                // Validate shipping address
                try{
                    // The address id comes from the content description that setExpandAddress set.
                    // It is empty for the placeholder and the numeric id otherwise.
                    String addrId = expShippingAddr.getContentDescription().toString();
                    // The whole cart is scanned, and an item with id "4163876" together with an
                    // empty order message blocks checkout.
                    for (int i = 0; i < arrProd.length(); i++){
                        // This product needs the Zing ID in the order message
                        if (arrProd.getJSONObject(i).getString("id").equals("4163876") && txtOrdMessage.getText().toString().equals(""))
                            canCheckout = false;
                    }
                    if (canCheckout){
                        // A real address still fails while forceupdateAddr is set. That flag is
                        // cleared only when changeUI runs again on a new instance, for example
                        // after recreate().
                        if (addrId.length() > 0){
                            if (!forceupdateAddr)
                                shippingAddr = Integer.parseInt(expShippingAddr.getContentDescription().toString());
                            else{
                                canCheckout = false;
                                Utilities.showMessage(this, "alert", "Address Required", getString(R.string.shipping_addr_field_requirement), null);
                            }
                        }
                        else{
                            canCheckout = false;
                            Utilities.showMessage(this, "alert", "Address Required", getString(R.string.shipping_addr_empty), null);
                        }
                    }else{

                        Utilities.showMessage(this, "alert", "Zing ID Required", getString(R.string.zing_id_require), null);
                    }

                }catch(JSONException e){
                    e.printStackTrace();
                }



            }else {
                canCheckout = true;
                startActivity(new Intent(PaymentAndShipping.this, Home.class));
            }

            if (canCheckout){

                try{
                    // A payment id of 0 or less means no method is chosen. A non-numeric history
                    // value throws and is caught below.
                    if(Integer.parseInt(cs.getCartHistory("HISTORY_PAYMENTID")) > 0){
                        // Checkout getting data to CheckOutService
                        Intent i= new Intent(this, JsonConnService.class);
                        i.putExtra("ScriptName", "android/checkout");
                        // hideLoading is set because this activity shows its own ProgressDialog
                        // through paymentLoading.
                        i.putExtra("hideLoading", true);
                        JSONObject objPostData = new JSONObject();
                        objPostData.put("_token", Utilities.getToken(this));
                        objPostData.put("address", shippingAddr);


                        String tip = getResources().getString(R.string.leave_your_phone_no);
                        // If the message field still holds the phone number tip text, an empty
                        // message is sent.
                        String msgOrd = ((txtOrdMessage.getText().toString().equals(tip)) ? "" : txtOrdMessage.getText().toString()) ;
                        objPostData.put("phone", curAddr.getAddrphone());
                        objPostData.put("pordmsg", msgOrd);
                        // The voucher code comes from Define.VOUCHER_CODE, and an empty string is
                        // sent when no voucher was accepted or it was cleared.
                        objPostData.put("coupon", (Define.VOUCHER_CODE.containsKey("vccode") ? Define.VOUCHER_CODE.get("vccode") : ""));
                        objPostData.put("items", cs.itemtoJsonString());
                        objPostData.put("payment", Integer.parseInt(cs.getCartHistory("HISTORY_PAYMENTID")));

                        // Device submit data to server
                        String deviceName = android.os.Build.MANUFACTURER + " - " + android.os.Build.MODEL;
                        objPostData.put("device", deviceName);

                        // Get user position via GPS
                        GpsTracker gps = new GpsTracker(this);
                        if(gps.canGetLocation())
                        {
                            double latitude = gps.getLatitude();
                            double longitude = gps.getLongitude();
                            objPostData.put("latitude", latitude);
                            objPostData.put("longitude", longitude);
                        }

                        // A PORDID above 0 from an earlier checkout reply is sent so the server
                        // can continue that order.
                        if (Integer.parseInt(cs.getCartHistory("PORDID")) > 0)
                            objPostData.put("pordid", Integer.parseInt(cs.getCartHistory("PORDID")));

                        i.putExtra("PairData", objPostData.toString());
                        // The dialog opens before the service starts. The "checkout" branch of
                        // updateService dismisses it.
                        paymentLoading();
                        startService(i);
                    }
                    else{
                        // Without a chosen payment method, nothing is posted and an alert is
                        // shown.
                        Utilities.showMessage(this, "alert", "Choose Payment Method", getString(R.string.check_out_condition), null);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    System.out.println("Checkout button click error: " + e.getMessage());
                }

            }
        }
        else if (v.getId() == btn_AppVC.getId()){
            // PaymentMethodDialog may have changed the method since changeUI: take that method's fee.
            if (PaymentData != null && PaymentData.optJSONObject(cs.getCartHistory("HISTORY_PAYMENTID")) != null)
                ServiceCost = PaymentData.optJSONObject(cs.getCartHistory("HISTORY_PAYMENTID")).optDouble("fee");
            // The code is checked against its length without trimming, so spaces count toward the
            // limit of more than 7 characters.
            String strVC_Code = txtVoucherCode.getText().toString();
            // Codes of 7 characters or fewer are not sent to the server. They clear the stored
            // voucher and the discount, and reset the discount display to zero with a red cross.
            if(strVC_Code.length() > 7){
                // -- Getting Apply voucher code service here --
                checkVCCode(strVC_Code);
            }else{
                Define.VOUCHER_CODE.clear();
                DiscountCost = 0;

                txtDiscountCost.setText("0 " + cs.getCurrencySymbol(cs.getCartHistory("currency")));
                show_discount_value.setText("0 " + cs.getCurrencySymbol(cs.getCartHistory("currency")));
                String decimal = cs.getDecimal(cs.getCartHistory("currency"));
                String currencySymbol = cs.getCurrencySymbol(cs.getCartHistory("currency"));
                String totalText = cs._getFullTotalCost(decimal, currencySymbol, ShippingCost, 0.0, ServiceCost);
                txtTotalCost.setText(totalText);
                calFinalCost();

                // The red cross marks the code as rejected locally, the same icon updateService
                // shows for a code the server rejects.
                ivTick.setBackgroundResource(R.drawable.btn_cross_red);
                ivTick.setVisibility(View.VISIBLE);
            }
        }
        else if (v.getId() == tblOrdBalance.getId()){
            // Opens the "levelinfo" page in a full-window dialog anchored at the bottom, titled
            // with the balance and level string. It is reached only when changeUI made the row
            // visible.
            dg = new LoadWebPageDialog(this, "levelinfo", getResources().getString(R.string.account_balance_and_account_level));
            dg.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            dg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
            dg.show();
        }
    }

    /**
     * Scales dips by the screen density and adds 0.5 before truncating, so 60 dips at density 1.5
     * gives (int) 90.5 = 90.
     */
    private int getPixelFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

    /**
     * Fills expShippingAddr with a single group. An id above 0 gets four child rows: street with
     * city, state with zip, country and phone. The group is expanded to 140dp and the id is stored
     * for checkout. Any other id shows only the title as a placeholder. A non-numeric id throws.
     */
    private void setExpandAddress(Address addr){
        ArrayList<ListParent> arrParents = new ArrayList<ListParent>();
        ArrayList<String> arrChildren = new ArrayList<>();
        ListParent parent = new ListParent();
        parent.setTitle(addr.getAddrname());
        if (Integer.parseInt(addr.getAddrid()) > 0){
            arrChildren.add(addr.getAddrstreet() + ", " + addr.getAddrcity());
            arrChildren.add(addr.getAddrstate() + ", " + addr.getAddrzipcode());
            arrChildren.add(addr.getAddrcountry());
            arrChildren.add(addr.getAddrphone());
            parent.setArrayChildren(arrChildren);
            arrParents.add(parent);
            OrderExpandListAdaptor addrAdaptor = new OrderExpandListAdaptor(this, arrParents, addr, false);
            expShippingAddr.setAdapter(addrAdaptor);
            expShippingAddr.expandGroup(0);
            // The height is set to 140dp so the expanded group shows its children inside the
            // scrolling page.
            expShippingAddr.getLayoutParams().height = (int) Utilities.convertDpToPixel(140, this);
            // The address id is kept for checkout
            expShippingAddr.setContentDescription(addr.getAddrid());
        }
        else{
            // No address yet
            arrParents.add(parent);
            expShippingAddr.setAdapter(new OrderExpandListAdaptor(this, arrParents, addr, true));
            expShippingAddr.setContentDescription("");
        }
    }

    /**
     * Reads the cart JSON, wraps each entry in a CartItem built from seven strings (id, photo,
     * title, price, cost, qty and a final "0"), and adds one row view per item to
     * cartitem_container, followed by the items total. A missing key throws and is only printed,
     * and the container may then stay empty.
     */
    private void showCartItems(){
        try{
            // Clearing first lets the method be called again without duplicating rows.
            cartitem_container.removeAllViews();
            // Get items in ShoppingCart
            cs = new CartSetup(this);
            JSONArray arrProds = cs.getCartItems();
            int total = arrProds.length();
            if (arrProds.length() > 0) {
                final CartItem baseItems[] = new CartItem[total];
                for (int i = 0; i < arrProds.length(); i++){
                    baseItems[i] = new CartItem(new String[]{
                            arrProds.getJSONObject(i).getString("id"),
                            arrProds.getJSONObject(i).getString("photo"),
                            arrProds.getJSONObject(i).getString("title"),
                            arrProds.getJSONObject(i).getString("price"),
                            arrProds.getJSONObject(i).getString("cost"),
                            arrProds.getJSONObject(i).getString("qty"),
                            "0"
                    });
                }

                /*
                    * 'this' is reference to current context
                    * CartItemAdaptor is custom ArrayAdapter class
                    * baseItems is the array which contains data
                    */
                final CartItemAdaptor itemAdaptor = new CartItemAdaptor (this, R.layout.order_items, baseItems);
                if (itemAdaptor.getCount() > 0)
                {
                    for (int index = 0; index < itemAdaptor.getCount(); index++) {
                        // Rows are built directly from the adapter with no recycling, one new view
                        // per item.
                        View tempView = itemAdaptor.getView(index, null, null);
                        cartitem_container.addView(tempView);
                    }
                    // The sum label uses the cart's own total in the cart currency, shown next to
                    // the per-row totals.
                    TextView cartitem_sum_value = findViewById(R.id.cartitem_sum_value);
                    String totalItemsCost = cs.getTotalItemCost(cs.getCartHistory("currency"), true);
                    cartitem_sum_value.setText(totalItemsCost);
                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts the token and the code to android/checkVoucher through JsonConnService. updateService
     * handles a reply that carries a "vc" object. A failure while building the payload is printed
     * and nothing is sent.
     */
    private void checkVCCode(String vcCode){
        Intent i= new Intent(this, JsonConnService.class);


        JSONObject postData = new JSONObject();
        try{
            postData.put("_token", Utilities.getToken(this));
            postData.put("coupon", vcCode);


            i.putExtra("ScriptName", "android/checkVoucher");
            i.putExtra("PairData", postData.toString());
            startService(i);
        } catch (Exception e){
            System.out.println("Put data for check VCCode error: " + e.getMessage());
        }
    }

    /**
     * Shows the final total for the chosen payment method. When the method's currency differs from
     * the cart's and getFinalTotalCost is above 0, the converted amount is added. It needs
     * PaymentData; if changeUI has not stored it yet, the call throws and the catch prints it.
     */
    private void calFinalCost(){
        try {
            if (PaymentData.has(cs.getCartHistory("HISTORY_PAYMENTID"))){
                JSONObject objPayMethod = PaymentData.getJSONObject(cs.getCartHistory("HISTORY_PAYMENTID"));
                // Expand the information of Total cost in check out page and show the amount of payment via a currency conversion rate.
                if (!objPayMethod.getString("currency").equals(cs.getCartHistory("currency"))){
                    // The converted amount is getFinalTotalCost times conversionrate in the
                    // payment currency's decimals. A total of 100 at rate 0.5 gives 50. When the
                    // total is 0 or less, the labels keep their previous text.
                    if(cs.getFinalTotalCost() > 0){
                        String conversionValue = Utilities.NumberFormat(cs.getFinalTotalCost() * objPayMethod.getDouble("conversionrate"), cs.getDecimal(objPayMethod.getString("currency"))) + " " + cs.getCurrencySymbol(objPayMethod.getString("currency"));
                        String conversionText = String.format(getResources().getString(R.string.payment_conversionrate_value), objPayMethod.getString("currency"), cs.getCartHistory("currency"), objPayMethod.getDouble("conversionrate"), objPayMethod.getString("currency"));
                        String decimal = cs.getDecimal(cs.getCartHistory("currency"));
                        String currencySymbol = cs.getCurrencySymbol(cs.getCartHistory("currency"));
                        String totalText = cs._getFullTotalCost(decimal, currencySymbol, ShippingCost, DiscountCost, ServiceCost);
                        finally_total_cost.setText(totalText + " = " + conversionValue);
                        lblConversionRate.setText(conversionText);
                        lblConversionRate.setVisibility(View.VISIBLE);
                    }
                }else{
                    String decimal = cs.getDecimal(cs.getCartHistory("currency"));
                    String currencySymbol = cs.getCurrencySymbol(cs.getCartHistory("currency"));
                    String totalText = cs._getFullTotalCost(decimal, currencySymbol, ShippingCost, DiscountCost, ServiceCost);
                    finally_total_cost.setText(totalText);
                    lblConversionRate.setText("");
                    lblConversionRate.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A value below 1 is a fraction of the cart and goes through calcCouponInPercentage, and 1 or
     * more is a fixed amount. A value of exactly 1 is therefore a discount of 1 unit, not 100
     * percent.
     */
    private void applyVCCode(double vcValue){
        // Show the applied voucher
        empty_voucher.setVisibility(LinearLayout.GONE);
        fbshare_container.setVisibility(LinearLayout.GONE);
        avaiable_voucher.setVisibility(LinearLayout.VISIBLE);

        if(vcValue < 1){
            DiscountCost = cs.calcCouponInPercentage(vcValue);
        } else {
            DiscountCost = vcValue;
        }
        // Turns a fraction into a percent for display and storage, so 0.1 is shown as "-10.0% = ".
        // A fixed amount is stored as it is and shown as the amount alone.
        String percent = "";
        if (vcValue < 1) {
            vcValue *= 100;
            percent = vcValue + "% = ";
        }
        // Define.VOUCHER_CODE keeps the percent form for fractions, so 0.1 is stored as "10.0",
        // and a fixed amount as it came in.
        Define.VOUCHER_CODE.put("discount", Double.toString(vcValue));
        String discountCost = "-" + percent + Utilities.NumberFormat(DiscountCost, cs.getDecimal(cs.getCartHistory("currency"))) + " " + cs.getCurrencySymbol(cs.getCartHistory("currency"));
        lblDiscountCost.setText(getResources().getString(R.string.order_item_discount_cost));
        txtDiscountCost.setText(discountCost);
        show_discount_value.setText(discountCost);

        String decimal = cs.getDecimal(cs.getCartHistory("currency"));
        String currencySymbol = cs.getCurrencySymbol(cs.getCartHistory("currency"));
        String totalText = cs._getFullTotalCost(decimal, currencySymbol, ShippingCost, DiscountCost, ServiceCost);
        txtTotalCost.setText(totalText);

        // Both totals are refreshed: txtTotalCost just above and finally_total_cost in
        // calFinalCost.
        calFinalCost();
    }


    /**
     * Opens a ProgressDialog that cannot be cancelled and stores it in pd so the checkout reply
     * can close it. The payment gateway message is used when the button shows the online complete
     * order text, and the order processing message otherwise.
     */
    private void paymentLoading() {
        if(btnComplete.getText().toString().equals(getString(R.string.complete_order_btn))){
            pd = ProgressDialog.show( PaymentAndShipping.this, "", getString(R.string.payment_loading_mess0), true, false);
        }
        else
            pd = ProgressDialog.show( PaymentAndShipping.this, "", getString(R.string.order_processing),true, false);

    }

}
