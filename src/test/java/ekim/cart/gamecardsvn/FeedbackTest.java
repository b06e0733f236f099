/*
 * Drives the feedback screens against the test server's data. ListFeedback shows reviews newest
 * first in pages, with a load-more button that counts shown over total. WriteFeedback checks
 * sign-in, then the user's orders, then a once-a-day limit before it accepts a review. Each test
 * changes server.data before building the activity, so the screen's requests see the change.
 */
package ekim.cart.gamecardsvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The feedback list page by page; writing feedback needs a completed order, once a day. */
public class FeedbackTest extends ShopTestBase {

    @Test
    public void listLoadsMorePages() throws Exception {
        // the newest review gives one star on every subject; the next is from a country the app has no flag for
        JSONArray reviews = server.data.getJSONArray("reviews");
        // The last array element is the newest review and shows as row 0; three one-star scores
        // make its summary star the star1 drawable checked below.
        reviews.getJSONObject(reviews.length() - 1).put("scores", new JSONArray("[1,1,1]"));
        // An unknown country code must not stop the page from loading all 25 rows.
        reviews.getJSONObject(reviews.length() - 2).put("residence", "JP");
        ListFeedback screen = Robolectric.buildActivity(ListFeedback.class).setup().get();
        LinearLayout list = screen.findViewById(R.id.feedback_list);
        Button more = screen.findViewById(R.id.btnLoadmore);
        // The first page holds 25 of the 30 seeded reviews.
        waitFor(() -> list.getChildCount() == 25);
        View newest = list.getChildAt(0);
        assertEquals("Nam - California", ((TextView) newest.findViewById(R.id.user_name)).getText().toString());
        assertNotNull(((ImageView) newest.findViewById(R.id.country_flag_icon)).getDrawable());
        assertEquals(R.drawable.star1, shadowOf(((ImageView) newest.findViewById(R.id.feedback_star)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, more.getVisibility());
        // The button text is the load-more label followed by shown/total, here 25/30.
        assertEquals(screen.getString(R.string.load_more) + " 25/30", more.getText().toString());

        // The second page brings the remaining 5; with all 30 shown the button turns INVISIBLE.
        more.performClick();
        waitFor(() -> list.getChildCount() == 30);
        assertEquals("Binh - Ha Noi", ((TextView) list.getChildAt(29).findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.INVISIBLE, more.getVisibility());
    }

    @Test
    public void anUnreachableServerClosesTheSpinner() throws Exception {
        server.stop();
        Robolectric.buildActivity(ListFeedback.class).setup();
        // The loading dialog must be dismissed when the request fails; the wait passes once no
        // shown dialog is still showing.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    private String message(WriteFeedback screen) {
        return ((TextView) screen.findViewById(R.id.global_message)).getText().toString();
    }

    @Test
    public void writingNeedsACompletedOrderAndIsAcceptedOnce() throws Exception {
        WriteFeedback guest = Robolectric.buildActivity(WriteFeedback.class).setup().get();
        // Without a signed-in user the form is replaced by a login box whose button starts Signin.
        assertEquals(View.VISIBLE, guest.findViewById(R.id.login_req_box).getVisibility());
        guest.findViewById(R.id.btn_go_login).performClick();
        assertEquals(Signin.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        signInSeededUser();
        // A signed-in user with no orders is refused with must_purchased_item, and the form stays
        // GONE.
        server.data.put("orders", new JSONArray());
        WriteFeedback refused = Robolectric.buildActivity(WriteFeedback.class).setup().get();
        waitFor(() -> message(refused).equals(refused.getString(R.string.must_purchased_item)));
        assertEquals(View.GONE, refused.findViewById(R.id.feedback_form_box).getVisibility());

        // One order with status 95 and a full address is enough to open the form.
        JSONObject order = new JSONObject("{\"id\":5001,\"orderno\":\"GC5001\",\"user\":1,\"status\":95,"
                + "\"address\":{\"name\":\"An Nguyen\",\"street\":\"1 Le Loi\",\"city\":\"Hue\",\"state\":\"Thua Thien Hue\",\"country\":\"VN\"}}");
        server.data.put("orders", new JSONArray().put(order));
        WriteFeedback screen = Robolectric.buildActivity(WriteFeedback.class).setup().get();
        LinearLayout subjects = screen.findViewById(R.id.rating_subject_con);
        // The form builds one row per rating subject, so the test waits for all three from the
        // server.
        waitFor(() -> subjects.getChildCount() == 3);
        assertEquals("Card validity", ((TextView) subjects.getChildAt(1).findViewById(R.id.subject_title)).getText().toString());
        ((RatingBar) subjects.getChildAt(0).findViewById(R.id.subject_star)).setRating(4f);
        ((RatingBar) subjects.getChildAt(2).findViewById(R.id.subject_star)).setRating(3.5f);
        ((EditText) screen.findViewById(R.id.fb_message)).setText("Codes came at once.");
        // The middle subject is left unrated; only the message and two ratings are set.
        screen.findViewById(R.id.btn_send_feedback).performClick();
        waitFor(() -> message(screen).equals(screen.getString(R.string.feedback_submit_success)));

        JSONArray reviews = server.data.getJSONArray("reviews");
        JSONObject mine = reviews.getJSONObject(reviews.length() - 1);
        // The unrated subject is sent as 0 and the half star is kept, giving [4,0,3.5].
        assertEquals("[4,0,3.5]", mine.getJSONArray("scores").toString());
        // The review's state is taken from the order's address.
        assertEquals("Thua Thien Hue", mine.getString("state"));

        WriteFeedback again = Robolectric.buildActivity(WriteFeedback.class).setup().get();
        // A second attempt on the same day is refused with voted_one_time_one_day.
        waitFor(() -> message(again).equals(again.getString(R.string.voted_one_time_one_day)));
    }
}
