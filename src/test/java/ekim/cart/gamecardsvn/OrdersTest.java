/*
 * Tests the order screens against the server's seeded orders. OrderOnList splits orders into
 * pending, complete and cancel layouts, and each OrderOnTab tab lists one status through
 * GetOrders. ViewOrderDetail shows each order line's codes and tracks what was copied, and
 * TransactionList loads the history in pages. Each test signs in the seeded user before building
 * its screen.
 */
package ekim.cart.gamecardsvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Order lists, order detail and its codes, transaction history. */
public class OrdersTest extends ShopTestBase {

    /**
     * Reads the text of a TextView found under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Each status's reply lands in its own layout; a status without orders says so. */
    @Test
    public void orderListPutsOrdersUnderTheirStatus() throws Exception {
        signInSeededUser();
        // Removing the cancelled order leaves the cancel layout to show its not-found message.
        server.data.getJSONArray("orders").remove(3); // the cancelled one
        final OrderOnList act = Robolectric.buildActivity(OrderOnList.class).setup().get();
        final LinearLayout pending = act.findViewById(R.id.layoutPending);
        final LinearLayout complete = act.findViewById(R.id.layoutComplete);
        final LinearLayout cancel = act.findViewById(R.id.layoutCancel);
        // Each status's reply arrives on its own, so the wait covers all three counts: one
        // pending, two complete, and the single message row under cancel.
        waitFor(() -> pending.getChildCount() == 1 && complete.getChildCount() == 2 && cancel.getChildCount() == 1);

        assertEquals("Order: #GC5003", text(pending, R.id.lst_ord_no));
        // Within a status, the newer order GC5002 comes first.
        assertEquals("Order: #GC5002", text(complete.getChildAt(0), R.id.lst_ord_no));
        assertEquals("Order: #GC5001", text(complete.getChildAt(1), R.id.lst_ord_no));
        // Totals are shown with thousands separators and VND.
        assertEquals("96,000 VND", text(complete.getChildAt(1), R.id.lst_ord_total));
        assertEquals(act.getString(R.string.order_not_found), ((TextView) cancel.getChildAt(0)).getText().toString());
        // GC5001 still has a code not copied: highlighted; all of GC5002's are copied
        int yellow = act.getResources().getColor(R.color.ord_yellow);
        assertEquals(yellow, ((ColorDrawable) complete.getChildAt(1).findViewById(R.id.order_list_con).getBackground()).getColor());
        // Compares each row's background color drawable; GC5002's is any color but yellow.
        assertTrue(yellow != ((ColorDrawable) complete.getChildAt(0).findViewById(R.id.order_list_con).getBackground()).getColor());

        // Tapping the order opens ViewOrderDetail with the order id as an int extra.
        complete.getChildAt(1).findViewById(R.id.order_list_con).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ViewOrderDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(5001, next.getIntExtra("id", 0));
    }

    /**
     * Robolectric records OrderOnTab's tabs but cannot launch their activities (LocalActivityManager):
     * this starts the tab's own intent as a GetOrders with OrderOnTab as its parent, as the tab does.
     */
    private GetOrders openTab(OrderOnTab host, String tag) {
        TabHost tabs = host.findViewById(android.R.id.tabhost);
        // Each tab's content intent is the GetOrders request for that tab's status.
        Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
        ActivityController<GetOrders> tab = Robolectric.buildActivity(GetOrders.class, intent);
        // The parent must be set before setup, so GetOrders sees OrderOnTab as its parent while it
        // is created.
        shadowOf(tab.get()).setParent(host);
        return tab.setup().get();
    }

    /** Each tab of OrderOnTab lists the orders of its status, a header row before each order. */
    @Test
    public void orderTabsListTheirStatus() throws Exception {
        signInSeededUser();
        // GC5001 comes from a country the app has no flag for
        server.data.getJSONArray("orders").getJSONObject(0).put("country", "ZZ");
        OrderOnTab host = Robolectric.buildActivity(OrderOnTab.class).setup().get();
        GetOrders completed = openTab(host, "completed");
        final SectionListView list = completed.findViewById(R.id.section_list_order);
        // The adapter is set only when the orders arrive.
        waitFor(() -> list.getAdapter() != null);
        // Each order takes two rows, a header and then the order itself, so two completed orders
        // give 4 rows, with the headers at even positions.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Order: #GC5002", list.getAdapter().getItem(0));
        assertEquals("Order: #GC5001", list.getAdapter().getItem(2));
        // GC5001's row, recycled from GC5002's, opens GC5001 and shows no flag of GC5002
        View row = list.getAdapter().getView(3, list.getAdapter().getView(1, null, list), list);
        assertEquals("FT26120100017", text(row, R.id.order_ref_no));
        // The recycled row must drop GC5002's flag, because ZZ has none.
        assertNull(((android.widget.ImageView) row.findViewById(R.id.order_flag)).getDrawable());
        row.performClick();
        assertEquals(5001, shadowOf(completed).getNextStartedActivity().getIntExtra("id", 0));
        // The host's no-orders notice stays INVISIBLE while the tab has orders.
        assertEquals(View.INVISIBLE, host.findViewById(R.id.no_orders).getVisibility());

        GetOrders tab = openTab(host, "waitship");
        final SectionListView waiting = tab.findViewById(R.id.section_list_order);
        waitFor(() -> waiting.getAdapter() != null);
        // One waiting order gives a header and its row.
        assertEquals(2, waiting.getAdapter().getCount());
        row = waiting.getAdapter().getView(1, null, waiting);
        assertEquals("(Waiting)", text(row, R.id.order_payment_status));
        row.performClick();
        assertEquals(5003, shadowOf(tab).getNextStartedActivity().getIntExtra("id", 0));
    }

    private ViewOrderDetail openDetail(int id) throws Exception {
        signInSeededUser();
        Intent intent = new Intent(app(), ViewOrderDetail.class).putExtra("id", id);
        final ViewOrderDetail act = Robolectric.buildActivity(ViewOrderDetail.class, intent).setup().get();
        final LinearLayout items = act.findViewById(R.id.Items_Container);
        // The lines arrive after the screen opens, so callers wait for the first one.
        waitFor(() -> items.getChildCount() > 0);
        return act;
    }

    /** The detail shows the lines and codes; copying the serial then the code moves the row to state 3. */
    @Test
    public void detailCopiesSerialThenCode() throws Exception {
        ViewOrderDetail act = openDetail(5001);
        // The header shows the order number with its status name.
        assertEquals("#GC5001 (Completed)", text(act.getWindow().getDecorView(), R.id.txtorder_no));
        View line = ((LinearLayout) act.findViewById(R.id.Items_Container)).getChildAt(0);
        assertEquals("Zing 50,000", text(line, R.id.itemtitle));
        assertEquals("2", text(line, R.id.itemqty));
        LinearLayout codes = line.findViewById(R.id.cart_code_con);
        // Quantity 2 gives two code rows.
        assertEquals(2, codes.getChildCount());
        View code = codes.getChildAt(0);
        assertEquals("ZS1000001", text(code, R.id.txtProdSeri));
        assertEquals("ZP7745120981", text(code, R.id.txtProdCode));
        // Each code row's content description holds its copy state: 0 nothing copied, 1 serial
        // copied, 3 serial and code copied. The second code starts at 3.
        assertEquals("3", codes.getChildAt(1).getContentDescription());

        ClipboardManager clip = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying the serial puts it on the clipboard and sets the state to 1.
        code.findViewById(R.id.layout_conseri).performClick();
        assertEquals("ZS1000001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("1", code.getContentDescription());
        // Copying the code next raises the state to 3 and grays the code text.
        code.findViewById(R.id.layout_concode).performClick();
        assertEquals("ZP7745120981", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("3", code.getContentDescription());
        assertEquals(act.getResources().getColor(R.color.ord_gray), ((TextView) code.findViewById(R.id.txtProdCode)).getCurrentTextColor());
    }

    /** An order not paid yet gives out no codes; copying one is refused. */
    @Test
    public void unpaidOrderKeepsItsCodes() throws Exception {
        ViewOrderDetail act = openDetail(5003);
        LinearLayout codes = ((LinearLayout) act.findViewById(R.id.Items_Container)).getChildAt(0).findViewById(R.id.cart_code_con);
        assertEquals(2, codes.getChildCount());
        View code = codes.getChildAt(0);
        // An unpaid order shows Unreleased instead of the code.
        assertEquals("Unreleased", text(code, R.id.txtProdCode));
        code.findViewById(R.id.layout_concode).performClick();
        // Copying it is refused with a toast; the clipboard stays empty and the state stays 0.
        assertEquals("Invalid copy", ShadowToast.getTextOfLatestToast());
        assertFalse(((ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        assertEquals("0", code.getContentDescription());
    }

    /** First page, load more appends the next, the short last page stops it. */
    @Test
    public void transactionsLoadPageByPage() throws Exception {
        signInSeededUser();
        TransactionList act = Robolectric.buildActivity(TransactionList.class).setup().get();
        final LinearLayout rows = act.findViewById(R.id.transaction_con);
        final Button more = act.findViewById(R.id.load_more);
        // The first page has 10 transactions.
        waitFor(() -> rows.getChildCount() == 10);
        // The current balance is shown with thousands separators.
        assertTrue(text(act.getWindow().getDecorView(), R.id.current_balance).contains("500,000"));
        assertEquals("Transaction No: #1", text(rows.getChildAt(0), R.id.tran_name));
        assertEquals("2026-11-15 12:34", text(rows.getChildAt(0), R.id.tran_time));
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        waitFor(() -> rows.getChildCount() == 20);
        // A full second page of 10 keeps the button clickable.
        assertTrue(more.isClickable());
        more.performClick();
        // The third page has only 3 rows, 23 in all; a page shorter than 10 ends paging.
        waitFor(() -> rows.getChildCount() == 23);
        assertEquals("Transaction No: #23", text(rows.getChildAt(22), R.id.tran_name));
        assertFalse(more.isClickable());
        // The button then shows shown/total, 23/23.
        assertEquals("23/23", more.getText().toString());
    }
}
