package ekim.cart.gamecardsvn;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start command (see README): launches the manifest's launcher GrantPerm against the stub shop
 * server, grants what a user grants, runs the services the app starts, follows it to Home and prints
 * what Home and its side menu show. Not part of the test suite (its name matches no test pattern).
 */
public class StartApp extends ShopTestBase {

    @Test
    public void start() throws Exception {
        final Activity grant = AppStartTest.launchAndGrant(this);
        // peekNextStartedActivity leaves the intent queued, so follow can still take it.
        waitFor(() -> org.robolectric.Shadows.shadowOf(grant).peekNextStartedActivity() != null);
        final Home home = follow(grant, Home.class);
        final ListView menu = home.findViewById(R.id.left_drawer);
        // More than nine rows is taken as the menu having filled.
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 9);
        // A condition that is already true makes waitFor run exactly one more round of services
        // and looper, so work started when the menu filled has run before anything is printed.
        waitFor(() -> true);
        System.out.println("=== Home (" + Define.SERVER + ") ===");
        print(home.findViewById(R.id.content_frame));
        System.out.println("=== Side menu ===");
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            NavigationDrawerItem item = (NavigationDrawerItem) menu.getAdapter().getItem(i);
            // Rows with isHideLogin false stand for the account entry and print whether a token is
            // stored, not their name. Other rows print their name, indented unless isHideCate is
            // true.
            if (!item.isHideLogin()) {
                System.out.println("[account: " + (Utilities.getToken(home).isEmpty() ? "Sign in" : "signed in") + "]");
            } else {
                System.out.println((item.isHideCate() ? "" : "    ") + item.getNavName());
            }
        }
    }

    /**
     * Walks the tree depth first and prints every visible TextView that has text. An invisible
     * view hides its whole subtree, and an empty TextView prints nothing.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
