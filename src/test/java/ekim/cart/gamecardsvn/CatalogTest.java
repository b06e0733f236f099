/*
 * Drives Home through its product grid, news slider and message dialogs. openHome starts Home for
 * a category and waits until both the rows and the stored categories exist. row and text dig into
 * the grid's group and row views. cartFile reads the cart JSON straight from its cache file, so
 * purchases are checked as written to storage. The tests buy through the Buy button, then try a
 * product in another currency and follow the feedback links. They also recreate Home to check a
 * kept news page, and send a pushed broadcast.
 */
package ekim.cart.gamecardsvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Home lists a category's products, buys them in one currency, shows news and messages. */
public class CatalogTest extends ShopTestBase {

    static String cartFile(android.content.Context c) {
        // The cart is saved as cart.txt under the external cache log folder; "both" is passed to
        // DocFile as it stands.
        return new DocFile("cart.txt", Utilities.getExternalPath(c) + "/" + Define.CACHE_LOG_FOLDER, "both", c).readFile();
    }

    private Home openHome(String category) throws Exception {
        Intent i = new Intent(app(), Home.class).putExtra("category", category).putExtra("position", 2);
        final Home home = Robolectric.buildActivity(Home.class, i).setup().get();
        final LinearLayout grid = home.findViewById(R.id.product_grid);
        // Products and stored categories arrive separately, so the wait covers both before any
        // assertion reads them.
        waitFor(() -> grid.getChildCount() > 0 && Utilities.getCategories(home) != null);
        return home;
    }

    /** Row p of product group g. */
    private static View row(Home home, int g, int p) {
        // Each child of product_grid is one group with a title and a prodgrp_container holding one
        // view per product; g picks the group and p the row.
        ViewGroup group = ((ViewGroup) home.findViewById(R.id.product_grid)).getChildAt(g).findViewById(R.id.prodgrp_container);
        return group.getChildAt(p);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void homeListsProductsBuysAndRefusesAnotherCurrency() throws Exception {
        // Seeds three news ids with one already read, so the heading should count 3 − 1 = 2
        // unread.
        Utilities.setGeneralLog(app(), "{\"list\":[\"9\",\"8\",\"7\"],\"read\":[\"7\"]}", "news");
        final Home home = openHome("5496");
        // the category and its sub-category, each under its title; categories stored for the menu
        ViewGroup grid = home.findViewById(R.id.product_grid);
        // Category 5496 yields two groups, the category itself and one sub-category, each with its
        // own title.
        assertEquals(2, grid.getChildCount());
        assertEquals("Zing Card", text(grid.getChildAt(0), R.id.prodgrp_title));
        assertEquals("Gate Card", text(grid.getChildAt(1), R.id.prodgrp_title));
        assertEquals("Zing 50,000", text(row(home, 0, 0), R.id.prod_title));
        // The row shows the cost, 48,000, rather than the face value in its title, formatted as
        // VND.
        assertEquals("48,000 đ", text(row(home, 0, 0), R.id.prod_price));
        assertEquals(3, Utilities.getCategories(home).length());
        // latest news slider: one page and one dot per news item, unread count in the heading
        final ViewPager pager = home.findViewById(R.id.latest_new_pager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.slider_dot)).getChildCount());
        assertEquals("Latest news (2)", text(home.getWindow().getDecorView(), R.id.news_heading));

        // Two taps on the same row give one cart entry with quantity 2, not two entries; the row's
        // quantity label follows.
        row(home, 0, 0).findViewById(R.id.btn_buy).performClick();
        row(home, 0, 0).findViewById(R.id.btn_buy).performClick();
        JSONArray cart = new JSONArray(cartFile(home));
        assertEquals(1, cart.length());
        assertEquals("101", cart.getJSONObject(0).getString("id"));
        assertEquals(2, cart.getJSONObject(0).getInt("qty"));
        assertEquals("Zing 50,000", cart.getJSONObject(0).getString("title"));
        assertEquals("VND", new CartSetup(home).getCartHistory("currency"));
        assertEquals("2", text(row(home, 0, 0), R.id.prod_qty));

        // a USD product while the cart holds VND items is refused
        Home vcoin = openHome("95708");
        // The cart is shared through the file, so the second Home's cart icon already shows the 2
        // units bought above.
        assertEquals("2", ((TextView) vcoin.getSupportActionBar().getCustomView().findViewById(R.id.cart_icon)).getText().toString());
        row(vcoin, 0, 0).findViewById(R.id.btn_buy).performClick();
        // Refusing shows a MessageDialog and leaves the cart file and its recorded currency
        // unchanged.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals(1, new JSONArray(cartFile(home)).length());
        assertEquals("VND", new CartSetup(home).getCartHistory("currency"));

        // feedback entries
        vcoin.findViewById(R.id.btn_fb_write).performClick();
        // getNextStartedActivity removes each start from the queue, so the second check sees only
        // the second button's activity.
        assertEquals(WriteFeedback.class.getName(), shadowOf(vcoin).getNextStartedActivity().getComponent().getClassName());
        vcoin.findViewById(R.id.btn_fb_detail).performClick();
        assertEquals(ListFeedback.class.getName(), shadowOf(vcoin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewsPageKeptAcrossRotationOpensOnTheNewScreen() throws Exception {
        // Without extras, Home opens on its default category.
        ActivityController<Home> c = Robolectric.buildActivity(Home.class).setup();
        final ViewPager pager = c.get().findViewById(R.id.latest_new_pager);
        waitFor(() -> pager.getAdapter() != null);
        // recreate destroys and rebuilds the activity, while the fragment manager restores the
        // news pages.
        c.recreate();
        Fragment page = c.get().getSupportFragmentManager().getFragments().get(0);
        page.getView().findViewById(R.id.news_item).performClick();
        // The dialog's base context must be the new Home; a page still holding the destroyed
        // activity would fail this check.
        assertSame(c.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void homeShowsPushedAndDisplayedMessages() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Intent push = new Intent("pushNotification").putExtra("subject", "Order paid").putExtra("message", "GC5001 is paid");
        LocalBroadcastManager.getInstance(home).sendBroadcast(push);
        // The receiver runs on the main looper, so it is idled before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("GC5001 is paid", ((TextView) d.findViewById(R.id.dsp_content)).getText().toString());

        // displayMessage also shows its dialog through the main looper, so it is idled again
        // before the newest dialog is read.
        Utilities.displayMessage(home, "Support replied");
        shadowOf(Looper.getMainLooper()).idle();
        d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertEquals("Support replied", ((TextView) d.findViewById(R.id.dsp_content)).getText().toString());
    }
}
