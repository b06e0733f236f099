/*
 * Signs in, runs CrawNewsService once against the test server and captures standard output, then
 * checks that the printed categories JSON matches the server's categories array.
 */
package ekim.cart.gamecardsvn;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The category service's reply reaches updateAction (which prints it). */
public class CrawNewsServiceTest extends ShopTestBase {

    @Test
    public void categoriesReplyReachesUpdateAction() throws Exception {
        signInSeededUser();
        MyDocument act = Robolectric.buildActivity(MyDocument.class).setup().get();
        PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Redirect with autoflush so each println reaches the buffer that the wait below reads.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Robolectric.buildIntentService(CrawNewsService.class, new Intent(act, CrawNewsService.class)).create().handleIntent();
            waitFor(() -> printed.toString("UTF-8").contains("{\"categories\""));
        } finally {
            // Restoring in finally keeps later tests printing to the console even when the wait
            // fails.
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        // Keeps only the line that starts at the first categories object, dropping any output
        // before and after it.
        String line = text.substring(text.indexOf("{\"categories\"")).split("\n")[0];
        assertEquals(server.data.getJSONArray("categories").toString(), new JSONObject(line).getJSONArray("categories").toString());
    }
}
