/*
 * Runs PaymentAndShipping and the pages after it against the data the base class exposes as
 * server.data, which the tests both seed and read back. The @Before step signs in the seeded user
 * and clears orders, transactions and the static voucher list. It then fills the cart with two
 * units costing 48,000 VND, so every sum starts from 96,000. Helpers open the screen, pick a
 * method through its dialog, apply a voucher and place an order. placeOrder waits for whichever
 * reply comes first: a started page, a gateway dialog or a message. Results are checked through
 * totals on screen and order status numbers (70, 80, 95) on the server.
 */
package ekim.cart.gamecardsvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shopserver.CheckoutScripts;

/** Checkout (address, payment method, voucher, totals) and payment (generic, balance, gateway). */
public class CheckoutTest extends ShopTestBase {
    /**
     * Set by open() and read by every helper; each test builds its own screen.
     */
    private PaymentAndShipping act;

    @Before
    public void signedInWithCart() throws Exception {
        signInSeededUser();
        // a user with no orders or movements yet
        server.data.remove("orders");
        server.data.remove("transactions");
        // VOUCHER_CODE is static and outlives a test, so a code applied in one test would
        // otherwise carry into the next.
        Define.VOUCHER_CODE.clear();
        // two Zing 50,000 cards bought as Home's Buy does (cost 48,000 each)
        CartSetup cs = new CartSetup(app());
        // Two calls add one unit each; the second JSON maps id 101 to the photo and title stored
        // with the item.
        for (int i = 0; i < 2; i++) {
            cs.updateCart(new JSONArray("[{\"id\":\"101\",\"price\":50000,\"cost\":48000,\"stype\":\"0\"}]"),
                    new JSONObject("{\"101\":{\"photo\":\"101\",\"title\":\"Zing 50,000\"}}"));
        }
        // Records VND as the cart's currency, as Home's Buy does after a purchase.
        cs.setCartHistory("currency", "VND", false);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void open() throws Exception {
        act = Robolectric.buildActivity(PaymentAndShipping.class).setup().get();
        // Method rows appear only after the screen's data arrives, so open() waits for at least
        // one.
        waitFor(() -> ((ViewGroup) act.findViewById(R.id.llPaymentMethod)).getChildCount() > 0);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Opens the method list from the shown method and taps the row of that title. */
    private void chooseMethod(String title) throws Exception {
        ((ViewGroup) act.findViewById(R.id.llPaymentMethod)).getChildAt(0).performClick();
        // Tapping the first row of llPaymentMethod, the shown method, opens this list dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) d.findViewById(R.id.Payment_Method_Layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.Paymethod_Title)).getText().toString().equals(title)) row.performClick();
        }
        // Choosing closes the dialog; waiting for that keeps the next assertion from reading
        // totals before the choice is applied.
        waitFor(() -> !d.isShowing());
    }

    private void applyVoucher(String code) throws Exception {
        ((EditText) act.findViewById(R.id.txtVoucherCode)).setText(code);
        act.findViewById(R.id.btn_AppVC).performClick();
        // The tap's work runs through started services, which this runs now; totals may update
        // later, hence the waits in the tests.
        runStartedServices();
    }

    private JSONObject lastOrder() throws Exception {
        JSONArray orders = server.data.getJSONArray("orders");
        // Orders are appended, so the newest is the last element.
        return orders.getJSONObject(orders.length() - 1);
    }

    /** Taps the order button and waits for the checkout reply. */
    private void placeOrder() throws Exception {
        // Keeping the dialog already shown lets the wait tell a new reply dialog from an old one.
        Dialog before = ShadowDialog.getLatestDialog();
        act.findViewById(R.id.btnComplete).performClick();
        // && binds tighter than ||, so the dialog-type checks apply only to the new-dialog branch;
        // a started activity ends the wait on its own.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != before
                && (ShadowDialog.getLatestDialog() instanceof PaymentGatewayDialog || ShadowDialog.getLatestDialog() instanceof MessageDialog));
    }

    @Test
    public void checkoutShowsServerAddressMethodsAndTotals() throws Exception {
        open();
        // The selected address's id is kept in the list's content description, and its first group
        // shows the user's name.
        assertEquals("11", act.findViewById(R.id.expShippingAddr).getContentDescription());
        assertEquals("An Nguyen", ((ExpandableListView) act.findViewById(R.id.expShippingAddr)).getExpandableListAdapter().getGroup(0));
        assertEquals("Bank transfer", text(R.id.selected_pay_title));
        // 2 × 48,000 = 96,000; with no fee the total equals the items, and the balance line shows
        // 960, which is 1% of 96,000.
        assertEquals("96,000 đ", text(R.id.txtItemsCost));
        assertEquals("96,000 đ", text(R.id.txtTotalCost));
        assertEquals("960 đ", text(R.id.txtOrdBalance));

        // another method: its fee joins the total
        chooseMethod("ATM card (OnePay)");
        // 96,000 + 3,300 fee = 99,300.
        assertEquals("3,300 đ", text(R.id.txtServiceCost));
        assertEquals("99,300 đ", text(R.id.txtTotalCost));
        assertEquals(act.getString(R.string.complete_order_btn), text(R.id.btnComplete));
        // a method in another currency shows the amount converted at the server's rate
        chooseMethod("PayPal");
        // This method's fee makes the total 106,000, which at 25,000 VND per dollar gives 4.24 $.
        assertEquals("106,000 VND = 4.24 $", text(R.id.finally_total_cost));
        // Back to the card method so the voucher sums below start from 99,300.
        chooseMethod("ATM card (OnePay)");

        // a valid voucher takes its share (or its amount) off; an unknown one clears it with a message
        applyVoucher("GIFT10PCT");
        // 10% of the 96,000 of items is 9,600, taken off 99,300 to give 89,700; the fee is not
        // discounted.
        waitFor(() -> text(R.id.txtTotalCost).equals("89,700 đ"));
        assertEquals("-10.0% = 9,600 đ", text(R.id.txtDiscountCost));
        applyVoucher("SAVE20000");
        // 99,300 − 20,000 = 79,300.
        waitFor(() -> text(R.id.txtTotalCost).equals("79,300 đ"));
        // An unknown code resets the discount to 0 and both totals to 99,300, and shows a titled
        // message.
        applyVoucher("NOSUCHCODE");
        waitFor(() -> text(R.id.txtTotalCost).equals("99,300 đ"));
        assertEquals("0 đ", text(R.id.txtDiscountCost));
        assertEquals("99,300 đ", text(R.id.finally_total_cost));
        assertEquals("Invalid Coupon Code", text(ShadowDialog.getLatestDialog(), R.id.dsp_title));
        // a short code clears an applied voucher from both totals
        applyVoucher("SAVE20000");
        waitFor(() -> text(R.id.finally_total_cost).equals("79,300 đ"));
        // Checked without waiting: the short code clears the applied voucher as soon as the
        // services have run.
        applyVoucher("OFF");
        assertEquals("99,300 đ", text(R.id.txtTotalCost));
        assertEquals("99,300 đ", text(R.id.finally_total_cost));
    }

    @Test
    public void completeOrderOfAnotherStatusClosesAndClearsTheOrder() throws Exception {
        CartSetup cs = new CartSetup(app());
        // PORDID holds the pending order id until CompleteOrder resolves it.
        cs.setCartHistory("PORDID", "5009", false);
        Intent it = new Intent(app(), CompleteOrder.class).putExtra("driver", "onepay").putExtra("pordid", "5009").putExtra("html", "");
        CompleteOrder done = Robolectric.buildActivity(CompleteOrder.class, it).setup().get();
        assertTrue(done.isFinishing());
        // An order outside the cases the page shows makes it finish at once and reset PORDID to
        // "0".
        assertEquals("0", cs.getCartHistory("PORDID"));
    }

    @Test
    public void editingTheAddressSavesItForTheUser() throws Exception {
        open();
        ExpandableListView list = act.findViewById(R.id.expShippingAddr);
        // getGroupView builds the row for group 0 outside the list; its own click listener opens
        // the edit dialog.
        list.getExpandableListAdapter().getGroupView(0, true, null, list).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof EditShippingAddrDialog);
        // The state spinner fills after the country, so the wait comes before either selection is
        // read.
        waitFor(() -> ((android.widget.Spinner) d.findViewById(R.id.spAddrstate)).getSelectedItem() != null);
        assertEquals("Vietnam", ((android.widget.Spinner) d.findViewById(R.id.spAddrcountry)).getSelectedItem());
        assertEquals("Ho Chi Minh", ((android.widget.Spinner) d.findViewById(R.id.spAddrstate)).getSelectedItem());
        ((EditText) d.findViewById(R.id.txtAddrstreet)).setText("34 Nguyen Hue");
        ((EditText) d.findViewById(R.id.txtAddrsphone)).setText("0900000002");
        d.findViewById(R.id.btnChange).performClick();
        waitFor(() -> !d.isShowing());

        JSONObject addr = server.data.getJSONObject("checkout").getJSONArray("addresses").getJSONObject(0);
        assertEquals("34 Nguyen Hue", addr.getString("street"));
        // The new phone is also written to the local user info, at index 4.
        assertEquals("0900000002", Utilities.getUserInfo(app())[4]);
    }

    @Test
    public void checkoutWithoutAddressIsRefusedUntilOneIsAdded() throws Exception {
        server.data.getJSONObject("checkout").put("addresses", new JSONArray());
        open();
        ExpandableListView list = act.findViewById(R.id.expShippingAddr);
        // With no address on the server, the only group is the add-address prompt.
        assertEquals(act.getString(R.string.add_shipping_address), list.getExpandableListAdapter().getGroup(0));
        act.findViewById(R.id.btnComplete).performClick();
        runStartedServices();
        assertEquals(act.getString(R.string.shipping_addr_empty), text(ShadowDialog.getLatestDialog(), R.id.dsp_content));
        // No "orders" key means the refused order never reached the server.
        assertFalse(server.data.has("orders"));

        // the add row opens an empty form in the user's country
        list.getExpandableListAdapter().getGroupView(0, false, null, list).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        android.widget.Spinner state = d.findViewById(R.id.spAddrstate);
        waitFor(() -> state.getCount() > 0);
        assertEquals("Vietnam", ((android.widget.Spinner) d.findViewById(R.id.spAddrcountry)).getSelectedItem());
        // The name field is not typed here, yet the saved address still carries the user's name.
        state.setSelection(2);
        ((EditText) d.findViewById(R.id.txtAddrstreet)).setText("5 Tran Phu");
        ((EditText) d.findViewById(R.id.txtAddrCity)).setText("Ba Dinh");
        ((EditText) d.findViewById(R.id.txtAddrsphone)).setText("0900000001");
        d.findViewById(R.id.btnChange).performClick();
        waitFor(() -> !d.isShowing());
        JSONObject addr = server.data.getJSONObject("checkout").getJSONArray("addresses").getJSONObject(0);
        assertEquals("An Nguyen|5 Tran Phu|Ha Noi|Vietnam", addr.getString("name") + "|" + addr.getString("street") + "|"
                + addr.getString("state") + "|" + addr.getString("country"));
    }

    @Test
    public void bankTransferOpensTheWaitingPage() throws Exception {
        open();
        placeOrder();
        JSONObject order = lastOrder();
        // A bank transfer order is created with status 80 and the plain 96,000 total, with no fee
        // or voucher.
        assertEquals(80, order.getInt("status"));
        assertEquals(96000, order.getInt("total"));
        CompleteOrder done = follow(act, CompleteOrder.class);
        WebView page = done.findViewById(R.id.dsp_complete_order);
        // The waiting page shows the new order number in bold; the cart is emptied once the order
        // is placed.
        assertTrue(shownPage(page).contains("<b>" + order.getString("orderno") + "</b>"));
        assertEquals(0, new CartSetup(app()).totalInCart());
    }

    @Test
    public void balancePaysWhenEnoughAndRefusesWhenShort() throws Exception {
        JSONObject user = server.data.getJSONArray("users").getJSONObject(0);
        // 50,000 is less than 96,000, so payment is refused, though the order already exists with
        // status 70.
        user.put("balance", 50000);
        open();
        chooseMethod("Account balance");
        placeOrder();
        assertEquals(act.getString(R.string.insufficient_balance), text(ShadowDialog.getLatestDialog(), R.id.dsp_content));
        assertEquals(70, lastOrder().getInt("status"));

        // topped up, the same order is paid: 500,000 - 96,000 + 1% cashback
        user.put("balance", 500000);
        // Retried with 500,000: 500,000 − 96,000 + 960 cashback = 404,960, and spend 1,200,000 +
        // 96,000 = 1,296,000 keeps the level Silver.
        placeOrder();
        ViewOrderDetail detail = follow(act, ViewOrderDetail.class);
        String[] info = Utilities.getUserInfo(app());
        assertEquals("404960|Silver|1296000", info[5] + "|" + info[8] + "|" + info[9]);
        JSONObject order = lastOrder();
        assertEquals(order.getInt("id"), detail.getIntent().getIntExtra("id", 0));
        // Still one order after two attempts: the second placeOrder paid the order created by the
        // first.
        assertEquals(1, server.data.getJSONArray("orders").length());
        assertEquals(95, order.getInt("status"));
        // One stock per unit bought, so quantity 2 gives two stocks.
        assertEquals(2, order.getJSONArray("items").getJSONObject(0).getJSONArray("stocks").length());
        assertEquals(-96000, server.data.getJSONArray("transactions").getJSONObject(0).getInt("txnamount"));

        // the balance history lists the payment's cashback above the payment, as the newer of the minute
        TransactionList history = Robolectric.buildActivity(TransactionList.class).setup().get();
        final ViewGroup rows = history.findViewById(R.id.transaction_con);
        // Two rows: the payment and its cashback.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Cashback", ((TextView) rows.getChildAt(0).findViewById(R.id.tran_method)).getText().toString());
    }

    /** Plays the browser: loads the gateway page the dialog opened and follows its return link. */
    private void returnFromGateway() throws Exception {
        // The gateway dialog must be the newest dialog, as placeOrder left it.
        PaymentGatewayDialog pg = (PaymentGatewayDialog) ShadowDialog.getLatestDialog();
        WebView wv = pg.findViewById(R.id.webviewCheckout);
        // The shadow WebView records the URL but renders nothing, so the page is fetched here
        // directly.
        try (InputStream in = new URL(shadowOf(wv).getLastLoadedUrl()).openStream()) {
            // Scanner with the "\\A" delimiter returns the whole stream as one token, and the
            // pattern captures the href of the element whose id is "return".
            Matcher m = Pattern.compile("id=\"return\" href=\"([^\"]+)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            assertTrue(m.find());
            // The link was taken from HTML source, so &amp; is turned back into & before it
            // reaches the WebView client as a loaded resource.
            shadowOf(wv).getWebViewClient().onLoadResource(wv, m.group(1).replace("&amp;", "&"));
        }
        // Following the return link must close the gateway dialog.
        assertFalse(pg.isShowing());
    }

    @Test
    public void gatewayReturnIsPaidOnlyWhenTheGatewayTookThePayment() throws Exception {
        open();
        chooseMethod("ATM card (OnePay)");
        applyVoucher("GIFT10PCT");
        waitFor(() -> text(R.id.txtTotalCost).equals("89,700 đ"));
        placeOrder();
        // The order total carries the voucher: 89,700.
        assertEquals(89700, lastOrder().getInt("total"));

        // back without paying: the payment failed
        returnFromGateway();
        // Without payAtGateway first, returning from the gateway shows the failure message and the
        // order stays at 70.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("Payment Failed", text(ShadowDialog.getLatestDialog(), R.id.dsp_title));
        assertEquals(70, lastOrder().getInt("status"));

        // again, and this time the gateway takes the money
        placeOrder();
        // Marks the order as paid on the server side before the return link is followed.
        CheckoutScripts.payAtGateway(server, lastOrder().getInt("id"));
        returnFromGateway();
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals(ViewOrderDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(lastOrder().getInt("id"), detail.getIntExtra("id", 0));
        // A paid return opens ViewOrderDetail for that order id, and the order reaches status 95.
        assertEquals(95, lastOrder().getInt("status"));
    }
}
