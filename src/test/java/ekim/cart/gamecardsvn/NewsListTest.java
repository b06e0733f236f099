/*
 * Seeds the stored news log with three unread ids and opens ListNews. It checks that tapping the
 * first row shows its detail dialog, adds that row's id to the read list and lowers the unread
 * count.
 */
package ekim.cart.gamecardsvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The news list; opening an item shows it and counts it read. */
public class NewsListTest extends ShopTestBase {

    @Test
    public void openingANewsItemMarksItRead() throws Exception {
        // the news ids as the app start stores them
        Utilities.setGeneralLog(app(), "{\"list\":[\"9\",\"8\",\"7\"],\"read\":[]}", "news");
        // Markup, digits, parentheses and a hash check that the detail page shows the text
        // unchanged.
        String text = "<p>Live support runs 8:00 to 22:00 (hotline #2).</p>";
        // Index 2 of the server's news is the item the list shows first.
        server.data.getJSONArray("news").getJSONObject(2).put("text", text);
        // The count is the listed ids minus the read ones, formatted as " (3)".
        assertEquals(" (3)", Utilities.countLatestNews(app()));

        ListNews screen = Robolectric.buildActivity(ListNews.class).setup().get();
        ListView list = screen.findViewById(R.id.listview_news);
        waitFor(() -> list.getChildCount() == 3);
        View row = list.getChildAt(0);
        assertEquals("Holiday opening hours", ((TextView) row.findViewById(R.id.news_title)).getText().toString());
        assertEquals("10.12.2026", ((TextView) row.findViewById(R.id.news_date)).getText().toString());
        ImageView thumb = row.findViewById(R.id.img_thumb);
        // The thumbnail loads after the row appears, so the test waits for it.
        waitFor(() -> thumb.getDrawable() != null);

        list.performItemClick(row, 0, 0);
        NewsDetailDialog dialog = (NewsDetailDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Holiday opening hours", ((TextView) dialog.findViewById(R.id.dialog_Title)).getText().toString());
        assertTrue(shownPage(dialog.findViewById(R.id.wv_news_detail)).contains(text));
        // Opening the first row, id 9, moves it to read, so 3 - 1 gives " (2)".
        assertEquals(" (2)", Utilities.countLatestNews(app()));
        assertEquals("[\"9\"]", new JSONObject(Utilities.getGeneralLog(app(), "news")).getJSONArray("read").toString());

        dialog.findViewById(R.id.close_button).performClick();
        // The close button dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }
}
