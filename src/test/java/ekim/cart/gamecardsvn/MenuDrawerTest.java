/*
 * Builds Home and checks its left drawer: the header, Home, the server's categories with their
 * children, and the fixed sections. It also checks which row starts which activity and how sign-in
 * changes the rows. Category rows carry the server's category id, which is passed to Home as a
 * string extra.
 */
package ekim.cart.gamecardsvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The side menu lists the server's categories; a category opens Home with it; an empty cart says so. */
public class MenuDrawerTest extends ShopTestBase {

    @Test
    public void menuListsServerCategoriesAndOpensThem() throws Exception {
        final Home home = Robolectric.buildActivity(Home.class).setup().get();
        final ListView menu = home.findViewById(R.id.left_drawer);
        // Waits past the fixed rows so that the categories from the server are in the adapter.
        waitFor(() -> menu.getAdapter().getCount() > 9);

        String[] rows = new String[menu.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((NavigationDrawerItem) menu.getAdapter().getItem(i)).getNavName();
        }
        // header, home, then each category with its children, then the fixed sections
        assertEquals("[Home, Home, Zing Card, Gate Card, Phone Cards, Viettel, Vinaphone, Vcoin, "
                + "Cart, Upload document, Notifications, News, Balance history]", java.util.Arrays.toString(rows));
        // Row 4, Phone Cards, is a parent category with id 172747.
        assertEquals(172747, ((NavigationDrawerItem) menu.getAdapter().getItem(4)).getCateid());

        shadowOf(home).clearNextStartedActivities();
        // Clicking a category row restarts Home with the category id as a string extra.
        menu.performItemClick(null, 4, 4);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals("172747", next.getStringExtra("category"));

        // the last category row is a top-level category too
        menu.performItemClick(null, 7, 7);
        assertEquals("95708", shadowOf(home).getNextStartedActivity().getStringExtra("category"));

        // Row 8 is Cart; with an empty cart no activity starts and a toast says so.
        menu.performItemClick(null, 8, 8);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.cart_is_empty), ShadowToast.getTextOfLatestToast());

        // signed in after the menu was built: the header button opens the orders
        signInSeededUser();
        // The header view is built fresh here, so it reflects the sign-in made after the drawer
        // was filled, and its button opens OrderOnList.
        menu.getAdapter().getView(0, null, menu).findViewById(R.id.login_btn).performClick();
        assertEquals(OrderOnList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserSeesThePhoneOfTheirCountryAndSignOut() throws Exception {
        server.data.getJSONArray("users").getJSONObject(0).put("cc", "US");
        signInSeededUser();
        final Home home = Robolectric.buildActivity(Home.class).setup().get();
        final ListView menu = home.findViewById(R.id.left_drawer);
        // Signed in, the drawer has 15 rows: the 13 above plus the phone row and Sign out.
        waitFor(() -> menu.getAdapter().getCount() == 15);
        // The user's country US selects Define.US_CA_PHONE for row 13.
        assertEquals(Define.US_CA_PHONE, ((NavigationDrawerItem) menu.getAdapter().getItem(13)).getNavName());
        assertEquals(home.getString(R.string.btn_Signout), ((NavigationDrawerItem) menu.getAdapter().getItem(14)).getNavName());
    }
}
