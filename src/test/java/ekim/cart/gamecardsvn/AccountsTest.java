/*
 * Drives the sign-in, sign-up, account and log-out screens under Robolectric against the server
 * inherited from ShopTestBase, whose JSON is read back through server.data. Each test types into
 * fields, clicks buttons and waits for background requests with waitFor. It then checks the stored
 * token and user info through Utilities, the server's users list, the dialogs on screen and the
 * next started activity. The helpers find the app's MessageDialog, press its OK button, look a
 * user up by email, and check the started activity's class and its fromActivity extra.
 */
package ekim.cart.gamecardsvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Base64;

/** Sign in (form, Google, Facebook), sign up, the account screen and log out. */
public class AccountsTest extends ShopTestBase {

    private Signin signin(Intent it) {
        // With no intent given, Signin starts from a plain intent without extras. setup runs
        // create, start and resume.
        return Robolectric.buildActivity(Signin.class, it == null ? new Intent(app(), Signin.class) : it).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void submitSignin(Signin a, String username, String password) {
        type(a, R.id.txtUsername, username);
        type(a, R.id.txtPassword, password);
        a.findViewById(R.id.btnLogin).performClick();
    }

    /** The app's message dialog on screen, or null. */
    private static MessageDialog message() {
        // Keeps the last showing MessageDialog in the shown list, so when several are open the
        // newest wins. Other dialog types are ignored.
        MessageDialog shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MessageDialog && d.isShowing()) shown = (MessageDialog) d;
        }
        return shown;
    }

    /** Clicks OK on the message dialog on screen and returns its text. */
    private static String okMessage() {
        // Throws NullPointerException when no message dialog is showing.
        Dialog d = message();
        String text = ((TextView) d.findViewById(R.id.dsp_content)).getText().toString();
        d.findViewById(R.id.btn_ok).performClick();
        return text;
    }

    private JSONObject user(String email) throws Exception {
        JSONArray users = server.data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            // The email match is exact and case-sensitive. The first match is returned, or null if
            // there is none.
            if (users.getJSONObject(i).getString("email").equals(email)) return users.getJSONObject(i);
        }
        return null;
    }

    private void assertOpened(Activity from, Class<?> cls, String fromActivity) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // activity can be checked only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        assertEquals(fromActivity, next.getStringExtra("fromActivity"));
    }

    @Test
    public void formSignInWritesTheUserAndOpensHome() throws Exception {
        final Signin a = signin(null);
        submitSignin(a, "an@example.com", "secret1");
        // Sign-in runs in the background, so the test waits until a token has been written.
        waitFor(() -> !Utilities.getToken(a).isEmpty());

        // info[0] is the token. Fields 1 to 9 must equal the seeded user's values, joined with |
        // so they are compared in one assertion.
        String[] info = Utilities.getUserInfo(a);
        assertEquals(user("an@example.com").getString("token"), info[0]);
        assertEquals("An|Nguyen|an@example.com|0900000001|500000|127.0.0.1|VN|Silver|1200000",
                String.join("|", java.util.Arrays.copyOfRange(info, 1, 10)));
        assertOpened(a, Home.class, "Signin");
    }

    @Test
    public void googleSignInThroughTheChooserCreatesTheAccount() throws Exception {
        final Signin a = signin(null);
        // the user taps the button inside the SignInButton; the chooser is asked for RC_SIGN_IN
        ((ViewGroup) a.findViewById(R.id.gg_signin_btn)).getChildAt(0).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        // A start for a result is also recorded as a plain start. Removing it here leaves Home as
        // the next started activity checked at the end.
        shadowOf(a).getNextStartedActivity();

        // The chooser's answer: the account in the library's own JSON form, with a Google id token
        String payload = new JSONObject().put("sub", "g-771").put("email", "binh@example.com").put("name", "Binh Tran").toString();
        // A dot-separated token whose middle part is the payload in URL-safe Base64 without
        // padding. The outer parts are fixed test strings.
        String idToken = "eyJhbGciOiJub25lIn0." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes("UTF-8")) + ".sig";
        // GoogleSignInAccount.zaa builds the account from this JSON. Its id, email and names match
        // the payload, so the app sees one consistent user.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "g-771").put("tokenId", idToken)
                .put("email", "binh@example.com").put("displayName", "Binh Tran").put("givenName", "Binh").put("familyName", "Tran")
                .put("expirationTime", "9999999999").put("obfuscatedIdentifier", "g-771").put("grantedScopes", new JSONArray()).toString());
        // The answer goes back through the request the chooser was started with, the same way the
        // sign-in flow would deliver it.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        waitFor(() -> message() != null);
        assertEquals("Signed in with Google as binh@example.com", okMessage());
        waitFor(() -> !Utilities.getToken(a).isEmpty());

        // The server created a new user for the Google email. The given and family names are
        // stored separately, and its token is the one the app keeps.
        JSONObject created = user("binh@example.com");
        assertEquals(created.getString("token"), Utilities.getToken(a));
        assertEquals("Binh", created.getString("firstname"));
        assertEquals("Tran", Utilities.getUserInfo(a)[2]);
        assertOpened(a, Home.class, "Signin");
    }

    @Test
    public void facebookSignInFindsTheAccountByEmail() throws Exception {
        final Signin a = signin(null);
        // The user count taken before the call shows below that no second account is created for
        // an existing email.
        int users = server.data.getJSONArray("users").length();
        // logonServer is called directly with the profile fields and a token, so no chooser or SDK
        // screen is involved.
        a.logonServer(new JSONObject().put("email", "an@example.com").put("id", "fb-5").put("first_name", "An").put("last_name", "Nguyen"), "fbtoken");
        // The app shows a message first, and it is dismissed before waiting for the token.
        okMessage();
        waitFor(() -> !Utilities.getToken(a).isEmpty());

        assertEquals(user("an@example.com").getString("token"), Utilities.getToken(a));
        assertEquals(users, server.data.getJSONArray("users").length());
        // Field 5 holds the stored account's value, which is not part of the data passed in, so
        // the existing user was loaded.
        assertEquals("500000", Utilities.getUserInfo(a)[5]);
    }

    @Test
    public void signUpThenSignInWithTheSamePassword() throws Exception {
        final Signup up = Robolectric.buildActivity(Signup.class).setup().get();
        // The full name is stored as separate first and last names, as the Chi|Le fields checked
        // below show.
        type(up, R.id.txtFullname, "Chi Le");
        type(up, R.id.txtEmail, "chi@example.com");
        type(up, R.id.txtPassword, "chipass7");
        type(up, R.id.txtPhone, "0900000003");
        up.findViewById(R.id.btnSignup).performClick();
        waitFor(() -> !Utilities.getToken(up).isEmpty());
        // A new account's fifth field is 0, where the seeded user has 500000.
        assertEquals("Chi|Le|chi@example.com|0900000003|0", String.join("|", java.util.Arrays.copyOfRange(Utilities.getUserInfo(up), 1, 6)));
        assertEquals(user("chi@example.com").getString("token"), Utilities.getToken(up));
        assertOpened(up, Home.class, "Signup");

        // Writing an empty token.txt into the log folder clears the stored token, so the wait
        // below ends only once the new sign-in writes one.
        new DocFile("token.txt", Utilities.getExternalPath(app()) + "/" + Define.CACHE_LOG_FOLDER, "both", app()).writeFile("", 0);
        final Signin a = signin(null);
        submitSignin(a, "chi@example.com", "chipass7");
        waitFor(() -> !Utilities.getToken(a).isEmpty());
        assertEquals(user("chi@example.com").getString("token"), Utilities.getToken(a));
        // the level the app gave the new account is the one the server keeps
        assertEquals("bronze", Utilities.getUserInfo(a)[8].toLowerCase());
    }

    @Test
    public void accountRowsFollowTheUserAndLogOutClearsIt() throws Exception {
        // Home is built with no signed-in user. The intent its button starts is then used to build
        // AccountDetail, so that screen gets exactly the extras Home sets.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.btn_account).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(AccountDetail.class.getName(), open.getComponent().getClassName());
        ActivityController<AccountDetail> c = Robolectric.buildActivity(AccountDetail.class, open).setup();
        AccountDetail acc = c.get();
        assertEquals(View.VISIBLE, acc.findViewById(R.id.barlogin).getVisibility());
        assertEquals(View.INVISIBLE, acc.findViewById(R.id.barlogout).getVisibility());
        assertEquals(View.INVISIBLE, acc.findViewById(R.id.barorders).getVisibility());
        acc.findViewById(R.id.barlogin).performClick();
        Intent login = shadowOf(acc).getNextStartedActivity();
        assertEquals(Signin.class.getName(), login.getComponent().getClassName());
        assertEquals("AccountDetail", login.getStringExtra("lastActivity"));

        // A signed-in user plus an order id in the cart history is the case in which the orders
        // row must appear. pause and resume make the screen refresh its rows.
        signInSeededUser();
        new CartSetup(acc).setCartHistory("PORDID", "5001", false);
        c.pause().resume();
        assertEquals(View.INVISIBLE, acc.findViewById(R.id.barlogin).getVisibility());
        assertEquals(View.VISIBLE, acc.findViewById(R.id.barlogout).getVisibility());
        assertEquals(View.VISIBLE, acc.findViewById(R.id.barorders).getVisibility());
        assertEquals(View.VISIBLE, acc.findViewById(R.id.barnotification).getVisibility());

        acc.findViewById(R.id.barlogout).performClick();
        // Log out asks first. The positive button confirms, and idling the main looper runs the
        // work it posts.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Log out empties the token, removes the user info entirely (null) and resets the PORDID
        // cart history to 0.
        assertEquals("", Utilities.getToken(acc));
        assertNull(Utilities.getUserInfo(acc));
        assertEquals("0", new CartSetup(acc).getCartHistory("PORDID"));
        Intent out = shadowOf(acc).getNextStartedActivity();
        assertEquals(Signin.class.getName(), out.getComponent().getClassName());
        // back on the account screen, signed out: the login entry is there again
        c.pause().resume();
        assertEquals(View.VISIBLE, acc.findViewById(R.id.barlogin).getVisibility());
    }

    @Test
    public void validatorRefusesAnEmptyFieldWithoutARequest() throws Exception {
        final Signin a = signin(null);
        submitSignin(a, "an@example.com", "");
        // An empty field gets an error on its own EditText. The second submit fills the password,
        // so the username error comes from that attempt.
        assertNotNull(((EditText) a.findViewById(R.id.txtPassword)).getError());
        submitSignin(a, "", "secret1");
        assertNotNull(((EditText) a.findViewById(R.id.txtUsername)).getError());
        // JsonConnector.Request shows its spinner before it posts
        assertNull("a request was sent", ShadowDialog.getLatestDialog());
        assertEquals("", Utilities.getToken(a));
    }

    @Test
    public void serverRefusesAWrongPasswordAndATakenEmail() throws Exception {
        final Signin a = signin(null);
        submitSignin(a, "an@example.com", "secret2");
        waitFor(() -> message() != null);
        assertEquals("Wrong username or password", okMessage());
        assertEquals("", Utilities.getToken(a));

        int users = server.data.getJSONArray("users").length();
        final Signup up = Robolectric.buildActivity(Signup.class).setup().get();
        type(up, R.id.txtFullname, "Other An");
        type(up, R.id.txtEmail, "an@example.com");
        type(up, R.id.txtPassword, "another1");
        type(up, R.id.txtPhone, "0900000009");
        up.findViewById(R.id.btnSignup).performClick();
        waitFor(() -> message() != null);
        assertTrue(okMessage().contains("already registered"));
        // The refused sign-up leaves both the user count and the first account's stored password
        // field unchanged.
        assertEquals(users, server.data.getJSONArray("users").length());
        assertEquals("", Utilities.getToken(up));
        assertEquals("00926622605a2d6b8fe6156abba59d26700f49f8", user("an@example.com").getString("password"));
    }
}
