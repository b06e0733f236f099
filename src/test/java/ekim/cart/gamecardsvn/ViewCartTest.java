package ekim.cart.gamecardsvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The cart screen edits quantities, deletes a swiped row, empties the cart and continues. */
public class ViewCartTest extends ShopTestBase {

    /** Drags the row from its right edge to the left, as a finger does. */
    private static void swipeLeft(RecyclerView rv, View row) {
        // All events share the down time t. The moves are 10 ms apart and the up comes at t + 110,
        // which makes a quick fling.
        long t = SystemClock.uptimeMillis();
        // Starts 5 px inside the right edge, at the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f, x = rv.getWidth() - 5;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten steps of a twelfth of the width each move the finger ten twelfths to the left:
            // with a width of 1200, x goes from 1195 to 195.
            x -= rv.getWidth() / 12f;
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y, 0));
        // Two seconds of looper time let the swipe's animations and the deletion they set off
        // finish before the cart file is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void editSwipeEmptyAndContinue() throws Exception {
        CartSetup cs = new CartSetup(app());
        // Each product goes in through its own updateCart call, with price and cost taken from the
        // server's own data, so the server's prices match the cart.
        for (String id : new String[]{"101", "102"}) {
            JSONObject p = server.product(id);
            JSONObject item = new JSONObject().put("id", id).put("price", p.get("price")).put("cost", p.get("cost")).put("stype", "0");
            JSONObject detail = new JSONObject().put(id, new JSONObject().put("photo", id).put("title", p.getString("title")));
            cs.updateCart(new JSONArray().put(item), detail);
        }
        // The currency decides how totals are written, here "144,000 đ".
        cs.setCartHistory("currency", "VND", false);

        ViewCart cart = Robolectric.buildActivity(ViewCart.class).setup().get();
        final RecyclerView rv = cart.findViewById(R.id.listCartItems);
        // The rows are bound after the screen's loading finishes, so the test waits for both rows
        // before it reads the total.
        waitFor(() -> rv.getChildCount() == 2);
        assertEquals("144,000 đ", ((TextView) cart.findViewById(R.id.txtTotal_Cost)).getText().toString());

        // a quantity edit shows Cancel/Update instead of Continue; Update rewrites cart.txt
        ((EditText) rv.getChildAt(0).findViewById(R.id.itm_qty)).setText("3");
        assertEquals(View.GONE, cart.findViewById(R.id.btnContinuePay).getVisibility());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.btn_Cancel).getVisibility());
        cart.findViewById(R.id.btn_Update).performClick();
        // Update writes cart.txt at once, so the file already holds the new quantity.
        JSONArray saved = new JSONArray(CatalogTest.cartFile(cart));
        assertEquals(3, saved.getJSONObject(0).getInt("qty"));
        assertEquals("240,000 đ", ((TextView) cart.findViewById(R.id.txtTotal_Cost)).getText().toString());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.btnContinuePay).getVisibility());

        // continue while signed out goes to Signin, then on to payment
        cart.findViewById(R.id.btnContinuePay).performClick();
        android.content.Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(Signin.class.getName(), next.getComponent().getClassName());
        // The lastActivity extra tells Signin which screen to go on to after signing in.
        assertEquals("PaymentAndShipping", next.getStringExtra("lastActivity"));

        // swiping the second row to the left deletes it
        shadowOf(Looper.getMainLooper()).idle();
        swipeLeft(rv, rv.getChildAt(1));
        // The swiped row is deleted from cart.txt, leaving only product 101.
        saved = new JSONArray(CatalogTest.cartFile(cart));
        assertEquals(1, saved.length());
        assertEquals("101", saved.getJSONObject(0).getString("id"));

        // emptying the cart: the dialog, then Home
        cart.findViewById(R.id.btnEmptyCart).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms; the cart is emptied only after the looper turns.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty cart is stored as an empty file text, not as "[]".
        assertEquals("", CatalogTest.cartFile(cart));
        assertEquals(Home.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        // A new CartSetup reads the stored state, so this checks that the emptied cart was saved
        // and not only held by the screen.
        assertFalse(new CartSetup(app()).totalInCart() > 0);
    }
}
