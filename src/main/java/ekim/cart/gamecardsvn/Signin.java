/*
 * Signs a user in with a username and password form, with Google Sign-In exchanged for a Firebase
 * credential, or with a Facebook profile handed to logonServer. All three routes fill the one
 * JsonConnector bound to android/login and call Request with this activity as the target. changeUI
 * then reads the reply, writes the returned token and profile to token.txt, clears
 * Define.CACHEDATA and routes on by fromClass. The Google route runs GoogleSignin,
 * onActivityResult, handleSignInResult and then the Firebase sign-in before it reaches the server
 * request. updateService handles background service replies: a categories list rebuilds the side
 * drawer, and anything else is taken as repriced cart data that opens checkout.
 */
package ekim.cart.gamecardsvn;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own validation listener, click handler and initActivity target, so every
 * sign-in route reuses the same svr and the same changeUI.
 */
public class Signin extends AppCompatActivity implements Validator.ValidationListener, View.OnClickListener, initActivity {
    /**
     * Saripaar applies rules by order, so the username's Required rule is checked before the
     * password rule.
     */
    @Required(order = 1)
    private EditText username;
    @Password(order = 2)
    private EditText password;
    /**
     * These hold the form text as it was when validation succeeded, and only onValidationSucceeded
     * fills them.
     */
    private String txtUsername, txtPassword;
    private Button login;
    private Validator validator;
    /**
     * It is created once in onCreate and reused by the form, Google and Facebook routes;
     * setPairData replaces the payload before each Request.
     */
    private JsonConnector svr;
    private MenuDrawer md;
    private ActionBarDrawerToggle mDrawerToggle;
    private TextView cart_count;
    private CartSetup cs;
    private ImageView main_menu;
    /**
     * This is the screen that opened sign-in, taken from the lastActivity extra with a default of
     * Home; changeUI uses it to choose where to go after a successful login.
     */
    private String fromClass="";
    private ViewGroup actionBarLayout;
    private TextView signup_tab;
    private SignInButton ggSigninBtn;
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * This request code lets onActivityResult pick out the Google sign-in result; results with
     * other codes are passed to super only.
     */
    private static final int RC_SIGN_IN = 123;
    private static final String GGTAG = "Google Button";
    /**
     * The field is static, so the tracker fetched in onCreate is shared by every instance;
     * onResume relies on onCreate having set it.
     */
    private static Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        //set current activity
        Define.CURACT = this;
        Utilities.hideKeyboard(this);

        //get the calling class if any
        Intent it=getIntent();
        // For example, if the activity is opened with lastActivity=PaymentAndShipping, a later
        // successful login posts the cart for repricing instead of going Home.
        fromClass = it.hasExtra("lastActivity")?it.getStringExtra("lastActivity"):"Home";

        //set action bar layout
        actionBarLayout = Utilities.CustomActionBar(this, R.layout.general_action_bar,false);
        // The menu and cart icons belong to the custom action bar layout, so they are found on
        // actionBarLayout and not on the content view.
        main_menu = actionBarLayout.findViewById(R.id.main_menu_icon);
        main_menu.setOnClickListener(this);
        cart_count = actionBarLayout.findViewById(R.id.cart_icon);
        cart_count.setOnClickListener(this);

        //set signup tab
        signup_tab=findViewById(R.id.signup_tab);
        signup_tab.setOnClickListener(this);
        // The Google button is wired to the same onClick dispatcher, which starts GoogleSignin.
        ggSigninBtn=findViewById(R.id.gg_signin_btn);
        ggSigninBtn.setSize(SignInButton.SIZE_WIDE);
        ggSigninBtn.setOnClickListener(this);

        //set the side menu
        md=new MenuDrawer(this,savedInstanceState);
        // The toggle from the drawer helper is used by onPostCreate, onConfigurationChanged and
        // onOptionsItemSelected, so it has to be set before those callbacks run.
        mDrawerToggle=md.getmDrawerToggle();

        //register sigin validator
        validator = new Validator(this);
        validator.setValidationListener(this);

        // One catch covers this whole block, so a throw skips the remaining steps and its message
        // is only printed.
        try {
            //get form elements
            username=findViewById(R.id.txtUsername);
            password=findViewById(R.id.txtPassword);
            login=findViewById(R.id.btnLogin);
            login.setOnClickListener(this);

            // Every sign-in route posts to this single endpoint; only the google or facebook flag
            // in the payload marks which route was used.
            svr=new JsonConnector("android/login");

            //set up cart helper
            cs=new CartSetup(this);

            //check if categories data exist
            JSONArray categories=Utilities.getCategories(this);
            // When no category list is stored, JsonConnService fetches one in the background; a
            // reply with a categories key is then stored and the drawer is rebuilt in
            // updateService.
            if (categories==null){
                Intent msgIntent=new Intent(Signin.this,JsonConnService.class);
                JSONObject pair_data=new JSONObject();
                pair_data.put("_token",Utilities.getToken(this));
                msgIntent.putExtra("PairData",pair_data.toString());
                msgIntent.putExtra("ScriptName","android/getGCCategories");
                startService(msgIntent);
            }
        }
        catch (Exception e){
            System.out.println(e.getMessage());
        }

        //load live support
        new DisplayLiveSupport(this).loadLiveSupport();

        //Google Sigin Configuration
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        //set auth
        mAuth = FirebaseAuth.getInstance();

        //Get the app's shared tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // The tracker comes from the application object, so the cast requires the app to run as
        // AnalyticsApplication.
        mTracker = application.getDefaultTracker();
    }

    @Override
    protected void onResume(){
        super.onResume();
        //if has token then finish this activity
        if (!Utilities.getToken(this).equals("")){
            // finish only schedules the close, so the rest of onResume still runs and the cart
            // count and screen view are still recorded.
            finish();
        }

        //update car qty if any
        cs.showCartQty(cart_count);

        // Claims the shared current-activity slot again when the user returns from another screen;
        // the Google result dialogs are shown on Define.CURACT.
        if (Define.CURACT != this)
            Define.CURACT = this;

        //show google analytic screen view
        mTracker.setScreenName("Activity: " + this.getClass().getSimpleName());
        // A screen view named "Activity: Signin" is sent every time the activity resumes, not just
        // the first time.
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
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // let the drawer toggle handle the app icon click
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Google chooser is started for a result here; a cancelled or failed chooser
        // gives a task whose getResult throws, and handleSignInResult reports that.
        if (requestCode==RC_SIGN_IN){
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id; the login button only starts validation, and the request is
        // sent from onValidationSucceeded.
        if (v.getId()==login.getId())
            validator.validate();
        else if(v.getId()==main_menu.getId())
        {
            // The menu icon toggles the drawer open or closed depending on its current state.
            if (md.isDrawerOpened())
                md.CloseDrawer();
            else
                md.OpenDrawer();
        }
        else if (v.getId()==cart_count.getId())
            startActivity(new Intent(this,ViewCart.class));
        else if (v.getId()==signup_tab.getId()){
            // fromClass is passed along, so a sign-up started here still returns the user to the
            // screen that first asked for sign-in.
            Intent it=new Intent(this,Signup.class);
            it.putExtra("lastActivity",fromClass);
            startActivity(it);
        }
        else if (v.getId()==ggSigninBtn.getId())
            GoogleSignin();
    }

    ///Start initActivity Overwrite Function
    @Override
    public void changeUI() {
        // update UI
        String path = Utilities.getExternalPath(this);
        String tokenContent;
        try {
            // getReturnRequest gives the reply to the last svr.Request, so this only makes sense
            // after one of the sign-in routes has submitted; an empty or non-JSON reply throws and
            // is only printed.
            JSONObject resultData=new JSONObject(svr.getReturnRequest());

            // Success depends on whether the success key is present, not on its value; a reply
            // without it is shown as an error built from its error field.
            if (resultData.has("success")) {
                //write current token log
                DocFile tokenFile=new DocFile("token.txt",path + File.separator + Define.CACHE_LOG_FOLDER, "both", getApplicationContext());
                // Every key read here must be present, or getString throws and nothing is written
                // or redirected. For example, a reply with _token, first, last, email, phone,
                // balance, ip, cc, class and spent is stored as token, firstname, lastname, email,
                // mobile, balance, ip, cc, class and spent.
                tokenContent =new JSONObject().put("token",resultData.getString("_token")).put("firstname",resultData.getString("first")).put("lastname",resultData.getString("last")).put("email",resultData.getString("email")).put("mobile",resultData.getString("phone")).put("balance",resultData.getString("balance")).put("ip",resultData.getString("ip")).put("cc",resultData.getString("cc")).put("class",resultData.getString("class")).put("spent",resultData.getString("spent")).toString();
                tokenFile.writeFile(tokenContent,0);

                //empty cache data
                if (!Define.CACHEDATA.isEmpty())
                    Define.CACHEDATA.clear();

                //redirect to another activity
                if (fromClass.equals("AccountDetail"))
                    startActivity(new Intent(this, AccountDetail.class));
                else if (fromClass.equals("PaymentAndShipping")){
                    //add cart items if if exist and at last redirect the activity to payment and shipping
                    String items_data=cs._itemToString("all");
                    //redirect to another activity
                    Intent msgIntent=new Intent(Signin.this,JsonConnService.class);
                    // From checkout, the local cart is sent for repricing as "all" items with
                    // action updateprice; the cart reply then opens PaymentAndShipping in
                    // updateService.
                    msgIntent.putExtra("ScriptName","android/updateCartItems");
                    JSONObject pair_data=new JSONObject();
                    pair_data.put("_token",Utilities.getToken(this));
                    pair_data.put("items",items_data);
                    pair_data.put("action","updateprice");
                    msgIntent.putExtra("PairData",pair_data.toString());
                    startService(msgIntent);
                }
                else if (fromClass.equals("WriteFeedback"))
                    startActivity(new Intent(this, WriteFeedback.class));
                else{
                    //redirect to home page
                    Intent it=new Intent(this,Home.class);
                    // The fromActivity extra tells Home that it was reached from a sign-in.
                    it.putExtra("fromActivity","Signin");
                    startActivity(it);
                }
            }
            else
                Utilities.showMessage(this,"error","Sign In Error", resultData.getString("error"),null);

        }catch (Exception e){
            // Failures here are only printed, so the user stays on this screen with no message.
            e.printStackTrace();
        }
    }

    @Override
    public void updateService(String data) {
        //redirect to payment and shipping activity to process order
        try {
            // Replies are told apart by shape: a categories key means the category fetch, and
            // otherwise cart.prods must exist or the lookup throws and only a message is printed.
            JSONObject dataJO=new JSONObject(data);
            if (dataJO.has("categories")){
                Utilities.storageCategories(this,dataJO.getJSONArray("categories").toString());
                //update side menu
                md=new MenuDrawer(this,null);
                // The drawer is built again with no saved state so that it shows the newly stored
                // categories; the toggle field is replaced too, because the lifecycle callbacks
                // use mDrawerToggle.
                mDrawerToggle=md.getmDrawerToggle();
            }
            else{
                JSONArray cartJA =dataJO.getJSONObject("cart").getJSONArray("prods");
                Intent it=new Intent(this,PaymentAndShipping.class);
                // The repriced product array is passed on as a JSON string in the cartdata extra.
                it.putExtra("cartdata", cartJA.toString());
                startActivity(it);
            }
        }catch (Exception e){
            System.out.println("Update price for cart item err: "+e.getMessage());
        }
    }
    ///End initActivity Overwrite Function

    ///Start validator function
    @Override
    public void onValidationSucceeded() {
        try {
            // The text is not trimmed, so whitespace counts toward the length checks below.
            txtUsername = username.getText().toString();
            txtPassword = password.getText().toString();
            // The login is sent only when both fields have at least one character; otherwise the
            // incorrect_user message is shown as a toast.
            if (txtUsername.length()>0 && txtPassword.length()>0)
            {
                JSONObject info=new JSONObject();
                try {
                    //put info into json object
                    info.put("username",txtUsername);
                    info.put("password",txtPassword);

                    //to add token after login
                    info.put("include_token",true);

                    //set userinfo to the svr
                    svr.setPairData(info);
                    // The activity is passed as the initActivity target for this request; the
                    // reply is read back in changeUI.
                    svr.Request(this);
                }catch (Exception e){
                    System.out.println(e.getMessage());
                }
            }
            else
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.incorrect_user), Toast.LENGTH_LONG).show();
        }catch (Exception e){
            System.out.println(e.getMessage());
        }
    }

    /**
     * This is left empty, so a cancelled validation does nothing.
     */
    public void onValidationCancelled() {

    }

    public void preValidation() {

    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // Only the first failing rule arrives here, so one message is shown at a time.
        String message = failedRule.getFailureMessage();

        // Only text fields can show an inline error; any other view gets a short toast instead.
        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((TextView) failedView).setError(message);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
    ///End validator function

    //Start Facebook function
    public void logonServer(JSONObject user, String tokenid) {
        // The Facebook profile is posted to the same login endpoint, but only from inside the
        // success message's callback, so nothing is sent until that callback runs.
        try {
            // Without an email the profile cannot serve as the username, so an alert is shown and
            // nothing is sent.
            if (user.has("email")) {
                Utilities.showMessage(this, "info", "Success", String.format(getString(R.string.facebook_login_success), user.getString("email")),new MessageCallBack(){
                    @Override
                    public void executeCallBack() {
                        try {
                            // The email and name fields go through utf8Decode while id is sent as
                            // it is; a missing first_name, last_name or id throws and the request
                            // is skipped.
                            String user_email = Utilities.utf8Decode(user.getString("email"));
                            String fb_id = user.getString("id");
                            String first_name = Utilities.utf8Decode(user.getString("first_name"));
                            String last_name = Utilities.utf8Decode(user.getString("last_name"));

                            //create to send to server
                            JSONObject info = new JSONObject();

                            //put fb login info into json object
                            info.put("facebook", true);
                            info.put("username", user_email);
                            info.put("first_name", first_name);
                            info.put("last_name", last_name);
                            info.put("fb_id", fb_id);
                            // The caller's tokenid is sent as id_token next to the facebook flag,
                            // and include_token asks for a session token in the reply.
                            info.put("id_token", tokenid);
                            //to add token after login
                            info.put("include_token", true);
                            //set userinfo to the svr
                            svr.setPairData(info);
                            svr.Request(Signin.this);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            else
                Utilities.showMessage(this,"alert","Facebook Error",getString(R.string.facebook_login_empty_email),null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    //End Facebook Function

    //Start Google function
    private void GoogleSignin()
    {
        // Sign out the current Google account first
        mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // This only logs; the sign-in intent below is started without waiting for the
                // sign-out to finish.
                Log.w(GGTAG, "Delete current login token to restart");
            }
        });

        //restart login again
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The account chooser result comes back to onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when the Google step failed or was cancelled, so
            // control jumps to the catch before any progress dialog is shown.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // The dialog cannot be cancelled and is dismissed at the end of the Firebase
            // completion listener whatever the outcome.
            ProgressDialog pd = new ProgressDialog(this);
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pd.setCancelable(false);
            pd.show();
            // The custom loading layout is set after show, so it replaces the dialog's default
            // content.
            pd.setContentView(R.layout.data_loading);

            // The Google ID token becomes a Firebase credential; the null argument is the access
            // token, which this route does not use.
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Sign in success, update UI with the signed-in user's information
                                Log.d(GGTAG, "signInWithCredential:success");
                                FirebaseUser user = mAuth.getCurrentUser();
                                // The dialogs are shown on Define.CURACT, the activity last
                                // recorded by onCreate or onResume; the server request starts from
                                // this message's callback.
                                Utilities.showMessage(Define.CURACT, "info", "Success", String.format(getString(R.string.google_login_success), user.getEmail()),new MessageCallBack(){
                                    @Override
                                    public void executeCallBack() {
                                        try {
                                            String user_email = Utilities.utf8Decode(user.getEmail());
                                            String gg_id = user.getUid();
                                            String user_gg_name=user.getDisplayName();

                                            //get user firstname and lastname
                                            String firstName=Utilities.utf8Decode(account.getGivenName());
                                            String lastName=Utilities.utf8Decode(account.getFamilyName());
                                            // If either name part is empty, the display name is
                                            // split on whitespace: "A B" gives A and B, and "A B
                                            // C" gives A and C; one word, or four or more, leaves
                                            // the Google values unchanged.
                                            if ("".equals(firstName) || "".equals(lastName)){
                                                String[] name_arr = user_gg_name.split("\\s+");
                                                if (name_arr.length == 2){
                                                    firstName=name_arr[0];
                                                    lastName=name_arr[1];
                                                }
                                                else if (name_arr.length == 3){
                                                    firstName=name_arr[0];
                                                    lastName=name_arr[2];
                                                }
                                            }

                                            //create to send to server
                                            JSONObject info = new JSONObject();

                                            //put gg login info into json object
                                            info.put("google", true);
                                            info.put("username", user_email);
                                            info.put("first_name", firstName);
                                            info.put("last_name", lastName);
                                            info.put("gg_id", gg_id);
                                            // The Google ID token is sent along with the Firebase
                                            // uid as gg_id.
                                            info.put("id_token", account.getIdToken());
                                            //to add token after login
                                            info.put("include_token", true);
                                            //set userinfo to the svr
                                            svr.setPairData(info);
                                            svr.Request(Signin.this);
                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // If sign in fails, display a message to the user.
                                Log.w(GGTAG, "signInWithCredential:failure", task.getException());
                                // The Firebase exception text is shown in the message as it is;
                                // the callback is empty, so dismissing the message does nothing
                                // more.
                                Utilities.showMessage(Define.CURACT, "error", "Login Failed", "signInWithCredential:failure " + task.getException(), new MessageCallBack() {
                                    @Override
                                    public void executeCallBack() {

                                    }
                                });
                            }
                            // This runs after either branch, so the dialog closes on success and
                            // on failure; the server request itself starts later from the success
                            // message callback.
                            pd.dismiss();
                        }
                    });

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(GGTAG, "signInResult:failed code=" + e.getStatusCode());
            // The Google status code is shown to the user and written to the log.
            Utilities.showMessage(this, "error", "Login Failed", "signInResult:failed code=" + e.getStatusCode(), new MessageCallBack() {
                @Override
                public void executeCallBack() {

                }
            });
        }
    }
    //End Google function
}
