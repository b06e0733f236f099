/*
 * Checks the dialogs and pages reached from MyDocument for a signed-in user. screen() signs in the
 * seeded user and starts the activity; each test then opens a dialog and reads what it started or
 * loaded through Robolectric shadows. The bank accounts test follows a file cache. The first open
 * fetches the page through a started service and writes it to a file. A second open loads the file
 * without a service. Dating the file back past the reload age makes the next open fetch again.
 */
package ekim.cart.gamecardsvn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Contact dialog, live support, level info and bank accounts pages. */
public class ContactAndPagesTest extends ShopTestBase {

    private MyDocument screen() throws Exception {
        // Signing in before building gives the screen the user data that the level page reads.
        signInSeededUser();
        return Robolectric.buildActivity(MyDocument.class).setup().get();
    }

    @Test
    public void contactButtonsCallAndEmailAndLiveSupportOpensItsDialog() throws Exception {
        MyDocument act = screen();
        // "clickme" is passed to the dialog as it stands.
        ContactDialog contact = new ContactDialog(act, "clickme");
        contact.show();
        contact.findViewById(R.id.call_hotline_btn).performClick();
        Intent call = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + Define.HOTLINE, call.getDataString());
        contact.findViewById(R.id.email_btn).performClick();
        // The email button starts a chooser; the send intent is carried in its EXTRA_INTENT.
        Intent email = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{Define.CONTACTEMAIL}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // a link followed in the screen's live support strip opens the full live support dialog
        WebView strip = act.findViewById(R.id.wv_livesupport);
        String link = "https://m.shop.example/android/liveSupport/chat";
        // Returning true means the strip does not load the link itself; instead LiveSupportDialog
        // loads the same URL.
        assertTrue(shadowOf(strip).getWebViewClient().shouldOverrideUrlLoading(strip, link));
        LiveSupportDialog live = (LiveSupportDialog) ShadowDialog.getLatestDialog();
        assertEquals(link, shadowOf((WebView) live.findViewById(R.id.wv_livesupport)).getLastLoadedUrl());
    }

    @Test
    public void levelInfoFromTheMenuShowsTheUsersClassAndSpend() throws Exception {
        MyDocument act = screen();
        ListView menu = act.findViewById(R.id.left_drawer);
        // getView builds the menu's first row outside the list; tapping its uclass view opens the
        // level page.
        menu.getAdapter().getView(0, null, menu).findViewById(R.id.uclass).performClick();
        LoadWebPageDialog page = (LoadWebPageDialog) ShadowDialog.getLatestDialog();
        // The page is loaded with loadDataWithBaseURL, so data holds the HTML, which is also the
        // assertion's failure message.
        String html = shadowOf((WebView) page.findViewById(R.id.wv_loader)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Level: <b>Silver</b>") && html.contains("Total spent: <b>1200000</b>"));
    }

    @Test
    public void bankAccountsAreFetchedOnceThenReadFromTheCacheUntilItIsOld() throws Exception {
        MyDocument act = screen();
        // Clears services started while signing in and opening, so the checks below see only those
        // the page dialog starts.
        shadowOf(app()).clearStartedServices();
        final WebView first = open(act);
        // With no cached file yet, the WebView gets the file URL only after the fetched page has
        // been written.
        waitFor(() -> shadowOf(first).getLastLoadedUrl() != null);
        File cached = new File(Utilities.getExternalPath(act) + "/" + Define.CACHE_HTML_FOLDER + "/bankaccounts.html");
        assertEquals("file://" + cached.getPath(), shadowOf(first).getLastLoadedUrl());
        assertTrue(new String(Files.readAllBytes(cached.toPath()), "UTF-8").contains("0071000000001"));

        // the server's page changes; a second open reads the cached page without asking the server
        server.data.getJSONArray("bankaccounts").getJSONObject(0).put("number", "0071000000009");
        WebView second = open(act);
        // No service started means the server was not asked again; the file still holds the old
        // number.
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals("file://" + cached.getPath(), shadowOf(second).getLastLoadedUrl());
        assertFalse(new String(Files.readAllBytes(cached.toPath()), "UTF-8").contains("0071000000009"));

        // a cached page older than a day is fetched again
        cached.setLastModified(System.currentTimeMillis() - Define.RELOAD_CACHE_HTML_TIME - 60000);
        open(act);
        // peek leaves the service queued for the wait below, which polls until the file holds the
        // new number.
        assertNotNull(shadowOf(app()).peekNextStartedService());
        waitFor(() -> new String(Files.readAllBytes(cached.toPath()), "UTF-8").contains("0071000000009"));
    }

    @Test
    public void infoAndMessageDialogsShowTheirWholeText() throws Exception {
        MyDocument act = screen();
        ViewInfoDialog info = new ViewInfoDialog(act, "Chuyển khoản", "<p>Chuyển khoản 100% trước, ghi mã #GC5001</p>");
        assertTrue(shownPage(info.findViewById(R.id.view_content)).contains("100% trước, ghi mã #GC5001"));
        // a type the message dialog does not know shows as a plain message
        MessageDialog note = new MessageDialog(act, "notice", "Note", "Address saved", null);
        assertEquals("Address saved", ((TextView) note.findViewById(R.id.dsp_content)).getText().toString());
    }

    private WebView open(MyDocument act) {
        // The "bankaccounts" key matches the bankaccounts.html file the test checks under the HTML
        // cache folder.
        LoadWebPageDialog page = new LoadWebPageDialog(act, "bankaccounts", "Bank accounts");
        page.show();
        return page.findViewById(R.id.wv_loader);
    }
}
