/*
 * Checks CartSetup's counting, formatting and saving. item builds a CartItem from a seven-entry
 * array whose sixth entry is the quantity. buy adds one unit of a product through updateCart, as
 * the catalog does. The tests read back totals and id strings, and often reopen the cart through a
 * fresh CartSetup so that what is checked is the saved file rather than in-memory state.
 */
package ekim.cart.gamecardsvn;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The cart rules the catalog, cart and checkout rest on. */
public class CartSetupTest extends ShopTestBase {

    private static CartItem item(String id, int qty) {
        return new CartItem(new String[]{id, id, "Card " + id, "100", "90", Integer.toString(qty), "0"});
    }

    private void buy(CartSetup cs, String id, double cost) throws Exception {
        // stype "0" is the type that _itemToString later lists under "lens"; the empty second
        // object holds no extra details for the id.
        JSONObject el = new JSONObject().put("id", id).put("price", cost).put("cost", cost).put("stype", "0");
        cs.updateCart(new JSONArray().put(el), new JSONObject());
    }

    @Test
    public void totalsDecimalsPerCurrencyAndCoupon() throws Exception {
        CartSetup cs = new CartSetup(app());
        // Each updateCart adds one unit, so two buys of id 1 and one of id 2 give 3 units, the
        // id_qty string "1_2,2_1" and 2 × 25,000 + 10,000 = 60,000.
        buy(cs, "1", 25000);
        buy(cs, "1", 25000);
        buy(cs, "2", 10000);
        assertEquals(3, cs.totalInCart());
        assertEquals("1_2,2_1", cs.itemToString());
        // Thousands take commas in every currency; VND and KRW show no decimals, while USD and CHF
        // show two.
        assertEquals("60,000 đ", cs.getTotalItemCost("VND", true));
        assertEquals("60,000 ₩", cs.getTotalItemCost("KRW", true));
        assertEquals("60,000.00 $", cs.getTotalItemCost("USD", true));
        assertEquals("60,000.00 CHF", cs.getTotalItemCost("CHF", true));
        // shipping added, discount taken off, non-positive values ignored; "" gives the exact hex form
        assertEquals("50,000 VND", cs.getFullTotalCost(cs.getDecimal("VND"), "VND", 5000.0, 15000.0));
        assertEquals("60,000 VND", cs.getFullTotalCost(cs.getDecimal("VND"), "VND", -1.0, 0.0));
        assertEquals(60000.5, Double.parseDouble(cs.getFullTotalCost("", "", 0.5, 0.0)), 0);
        // The fifth argument is added as well: 60,000 + 5.5 + 5.0 = 60,010.50.
        assertEquals("60,010.50 USD", cs._getFullTotalCost(cs.getDecimal("USD"), "USD", 5.5, 0.0, 5.0));
        // a coupon percentage is a fraction of the item total
        assertEquals(6000.0, cs.calcCouponInPercentage(0.1), 0);
        assertEquals(0.0, cs.calcCouponInPercentage(0), 0);
        // the id list by type: an item of the other type adds nothing
        cs.updateCart(new JSONArray().put(new JSONObject().put("id", "3").put("price", 0).put("cost", 0).put("stype", "1")), new JSONObject());
        assertEquals("1,2,3", cs._itemToString("all"));
        assertEquals("1,2", cs._itemToString("lens"));
        assertEquals("3", cs._itemToString("associated"));
    }

    @Test
    public void rebuildAndRemoveItems() throws Exception {
        CartSetup cs = new CartSetup(app());
        cs.quickUpdateCart(item("11", 1));
        cs.quickUpdateCart(item("12", 1));
        cs.quickUpdateCart(item("13", 1));
        // An id already in the cart gets its quantity replaced, so 1 + 1 + 1 with id 11 set to 5
        // gives 5 + 1 + 1 = 7.
        cs.quickUpdateCart(item("11", 5));
        assertEquals(7, cs.totalInCart()); // the quantity is set, not added
        // new quantities in cart order; a zero quantity drops the item; the file follows
        cs.rebuildCartItems(new CartItem[]{item("11", 4), item("12", 0), item("13", 1)});
        // A fresh CartSetup reads the file, so this checks what rebuildCartItems wrote.
        JSONArray saved = new CartSetup(app()).getCartItems();
        assertEquals(2, saved.length());
        assertEquals(4, saved.getJSONObject(0).getInt("qty"));
        assertEquals("13", saved.getJSONObject(1).getString("id"));
        // removal is by product id; ids of zero or less are ignored; the last one leaves an empty file
        cs.removeCartItm(0);
        cs.removeCartItm(13);
        saved = new CartSetup(app()).getCartItems();
        assertEquals(1, saved.length());
        assertEquals("11", saved.getJSONObject(0).getString("id"));
        cs.removeCartItm(11);
        assertEquals(0, new CartSetup(app()).getCartItems().length());
        // a product list of another length than the cart empties it
        cs.quickUpdateCart(item("11", 1));
        cs.rebuildCartItems(new CartItem[0]);
        assertEquals(0, new CartSetup(app()).totalInCart());
    }
}
