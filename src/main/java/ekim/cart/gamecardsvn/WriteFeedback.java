/*
 * Shows a feedback form for one fixed item, but only after a server check that the signed-in user
 * bought it and has not already voted. onCreate builds the action bar and drawer, and starts a
 * category fetch in JsonConnService when no categories are cached. It then either sends the
 * review-subject request through conn or, with an empty token, shows the login prompt. changeUI
 * reads conn's stored reply and adds one star row per subject; updateService handles category
 * replies and the submission result. onClick joins the star values into a comma list and sends
 * them with the message through the service.
 */
package ekim.cart.gamecardsvn;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class WriteFeedback extends AppCompatActivity implements View.OnClickListener, initActivity {

    /**
     * Holds the review-subject request, and changeUI reads the reply from this same instance, so
     * it must stay the one Request was called on.
     */
    private JsonConnector conn;
    private MenuDrawer md;
    private ViewGroup actionBarLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ImageView main_menu;
    private TextView cart_count, dsp_message, global_message;
    private Button btn_go_login, btn_send_feedback;
    private LinearLayout rating_subject_con, login_req_box, feedback_form_box;
    /**
     * One bar per subject, in the order of the server's subjects array; stays null until changeUI
     * builds the form, which onClick checks before sending.
     */
    private RatingBar rating_star[];
    private EditText fb_message;
    private CartSetup cs;
    /**
     * Static, so it is shared by all instances; it is assigned in onCreate, and onResume relies on
     * that having run first.
     */
    private static Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_feedback);

        // Set again in onResume so the shared reference points back at this screen after returning
        // from another activity.
        Define.CURACT = this;
        actionBarLayout = Utilities.CustomActionBar(this, R.layout.general_action_bar, false);
        main_menu = actionBarLayout.findViewById(R.id.main_menu_icon);
        main_menu.setOnClickListener(this);

        cart_count = actionBarLayout.findViewById(R.id.cart_icon);
        cart_count.setOnClickListener(this);

        md = new MenuDrawer(this, savedInstanceState);
        mDrawerToggle = md.getmDrawerToggle();

        dsp_message = findViewById(R.id.dsp_message);
        global_message = findViewById(R.id.global_message);


        login_req_box = findViewById(R.id.login_req_box);
        feedback_form_box = findViewById(R.id.feedback_form_box);
        rating_subject_con = findViewById(R.id.rating_subject_con);

        btn_go_login = findViewById(R.id.btn_go_login);
        btn_send_feedback = findViewById(R.id.btn_send_feedback);

        btn_go_login.setOnClickListener(this);
        btn_send_feedback.setOnClickListener(this);

        conn = new JsonConnector("android/getReviewSubjects");
        try {
            // Categories are fetched only when none are stored; updateService recognises that
            // reply by its categories key.
            if (Utilities.getCategories(this) == null) {
                Intent serviceIntent = new Intent(this, JsonConnService.class);
                JSONObject pair_data = new JSONObject();

                pair_data.put("_token", Utilities.getToken(this));
                serviceIntent.putExtra("PairData", pair_data.toString());
                serviceIntent.putExtra("ScriptName", "android/getGCCategories");
                startService(serviceIntent);
            }

            // An empty token means no signed-in user, so the login prompt is shown instead of the
            // request and the form stays hidden.
            if (!"".equals(Utilities.getToken(this))) {
                JSONObject js = new JSONObject();
                js.put("_token", Utilities.getToken(this));
                js.put("id", "13540906");
                conn.setPairData(js);

                conn.Request(this);
            } else {
                // Switched to wrap content so the box takes its content's height once made
                // visible.
                ViewGroup.LayoutParams params = login_req_box.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

                login_req_box.setVisibility(View.VISIBLE);
                dsp_message.setText(getResources().getString(R.string.login_to_write_feedback));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Utilities.hideKeyboard(this);
        mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Define.CURACT = this;
        // Closed on every resume, so the screen never comes back with the drawer left open.
        md.CloseDrawer();
        // Rebuilt on each resume so the badge shows cart changes made on other screens.
        cs = new CartSetup(this);
        cs.showCartQty(cart_count);

        mTracker.setScreenName("Activity: " + getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    @Override
    public void changeUI() {
        // The reply is JSON with purchased, voted and subjects keys; bad JSON or a missing key
        // throws, is only printed, and leaves the form hidden.
        String response = conn.getReturnRequest();

        try {
            JSONObject obj = new JSONObject(response);
            // Not purchased is checked first, so the form appears only when purchased is true and
            // voted is false.
            if (!obj.getBoolean("purchased")) {
                global_message.setText(getResources().getString(R.string.must_purchased_item));
            } else {
                if (obj.getBoolean("voted"))
                    global_message.setText(getResources().getString(R.string.voted_one_time_one_day));
                else {
                    fb_message = findViewById(R.id.fb_message);

                    JSONArray subj = obj.getJSONArray("subjects");

                    ViewGroup.LayoutParams params = feedback_form_box.getLayoutParams();
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    feedback_form_box.setVisibility(View.VISIBLE);

                    // With zero subjects the form is shown without rating rows, and rating_star
                    // stays null, so Send does nothing.
                    if (subj.length() > 0) {
                        LayoutInflater inflater = getLayoutInflater();
                        // Sized to the subject count, e.g. 3 subjects give rating_star[0..2],
                        // matching the subjects order.
                        rating_star = new RatingBar[subj.length()];

                        for (int i = 0; i < subj.length(); i++) {
                            // Inflated without a parent and then appended; a second changeUI call
                            // would append another set of rows rather than replace them.
                            View layout_holder = inflater.inflate(R.layout.rating_subject_star, null, false);
                            TextView subject_title = layout_holder.findViewById(R.id.subject_title);
                            RatingBar subject_star = layout_holder.findViewById(R.id.subject_star);
                            rating_star[i] = subject_star;
                            subject_title.setText(subj.getJSONObject(i).getString("name"));

                            rating_subject_con.addView(layout_holder);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateService(String response) {
        try {
            JSONObject data = new JSONObject(response);
            // A categories key marks the category-fetch reply; any other reply is treated as the
            // createReview result.
            if (data.has("categories")) {
                Utilities.storageCategories(this, data.getJSONArray("categories").toString());
                // update the menu of the top categories list.
                md = new MenuDrawer(this, null);
                mDrawerToggle = md.getmDrawerToggle();
            } else {
                if (data.getBoolean("success")) {
                    // Emptying the form box removes the inputs, so the same feedback cannot be
                    // sent again.
                    feedback_form_box.removeAllViews();
                    global_message.setText(getString(R.string.feedback_submit_success));
                }
                else {
                    Utilities.showMessage(this, "error", "System Error", getString(R.string.feedback_submit_fail), null);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == main_menu.getId()) {
            if (md.isDrawerOpened())
                md.CloseDrawer();
            else
                md.OpenDrawer();
        } else if (v.getId() == cart_count.getId()) {
            Intent intent = new Intent(this, ViewCart.class);
            startActivity(intent);
        } else if (v.getId() == btn_go_login.getId()) {
            Intent intent = new Intent(this, Signin.class);
            intent.putExtra("lastActivity", "WriteFeedback");
            startActivity(intent);
        } else if (v.getId() == btn_send_feedback.getId()) {
            // Ratings exist only after changeUI has built the form; before that, the click is
            // ignored.
            if (rating_star != null && rating_star.length > 0) {
                String score = "";
                boolean anyRated = false;

                // collect all ratings as a comma-separated list
                for (int i = 0; i < rating_star.length; i++) {
                    float curr_score = rating_star[i].getRating();

                    if (curr_score > 0)
                        anyRated = true;

                    // Unrated bars stay in the list as 0.0 so positions match subjects, e.g. stars
                    // 4, 0, 5 give "4.0,0.0,5.0".
                    score += (score.equals("") ? Float.toString(curr_score) : ("," + Float.toString(curr_score)));
                }

                // At least one bar must be above zero; if all are zero, nothing is sent.
                if (!anyRated) {
                    Utilities.showMessage(this, "alert", "Data Input", getString(R.string.please_select_rating), null);
                    return;
                }

                String message = fb_message.getText().toString();
                if (message.equals(""))
                    Utilities.showMessage(this, "alert", "Data Input", getString(R.string.please_write_feedback), null);
                else {
                    try {
                        Intent serviceIntent = new Intent(this, JsonConnService.class);
                        JSONObject pair_data = new JSONObject();
                        pair_data.put("_token", Utilities.getToken(this));
                        // The same fixed item id used in onCreate's subject request.
                        pair_data.put("id", 13540906);
                        pair_data.put("score", score);
                        pair_data.put("message", message);

                        serviceIntent.putExtra("PairData", pair_data.toString());
                        serviceIntent.putExtra("ScriptName", "android/createReview");
                        // The reply is handled by updateService, whose success flag picks the
                        // success text or the error dialog.
                        startService(serviceIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
