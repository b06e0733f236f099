/*
 * Registers a new account through a four-field form checked by Saripaar and posted to
 * android/quickSignup. The steps run from onClick to validator.validate, then
 * onValidationSucceeded and svr.Request, and changeUI reads the reply. On success the token and
 * profile are written to token.txt in the same shape Signin uses, and the user is routed by
 * fromClass. updateService handles background replies: a categories list rebuilds the drawer, and
 * otherwise repriced cart data opens PaymentAndShipping. The sign-in tab swaps to Signin with the
 * same lastActivity, and onResume closes the screen once a token exists.
 */
package ekim.cart.gamecardsvn;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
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
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class Signup extends AppCompatActivity implements Validator.ValidationListener, View.OnClickListener, initActivity {
    @Required(order = 1)
    private EditText txtFullname;
    /**
     * The email must first be non-empty and is then checked for email format, in rule order 2 then
     * 3.
     */
    @Required(order = 2)
    @Email(order = 3,message = "Email không hợp lệ.")
    private EditText txtEmail;
    /**
     * The password must pass the Password rule and then the six-character minimum; the annotation
     * messages are the texts onValidationFailed shows.
     */
    @Password(order = 4)
    @TextRule(order = 5,minLength = 6,message = "Mật khẩu ít nhất 6 ký tự.")
    private EditText txtPassword;
    /**
     * The phone is only required to be non-empty; its format is not checked.
     */
    @Required(order=6)
    private EditText txtPhone;
    private Button btnSignup;
    private Validator validator;
    private JsonConnector svr;
    private MenuDrawer md;
    private ActionBarDrawerToggle mDrawerToggle;
    private TextView cart_count;
    private CartSetup cs;
    private ImageView main_menu;
    /**
     * This holds the lastActivity extra, or Home, and decides the redirect after a successful
     * sign-up.
     */
    private String fromClass="";
    private ViewGroup actionBarLayout;
    private TextView signin_tab;
    private static Tracker mTracker;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        //set current activity
        Define.CURACT = this;

        //get the calling class if any
        Intent it=getIntent();
        // This value is carried over to Signin if the user switches tabs, so the original caller
        // is kept.
        fromClass = it.hasExtra("lastActivity")?it.getStringExtra("lastActivity"):"Home";

        //get current toolbar
        actionBarLayout = Utilities.CustomActionBar(this, R.layout.general_action_bar,false);
        main_menu = actionBarLayout.findViewById(R.id.main_menu_icon);
        main_menu.setOnClickListener(this);
        cart_count = actionBarLayout.findViewById(R.id.cart_icon);
        cart_count.setOnClickListener(this);

        //set signin tab
        signin_tab=findViewById(R.id.signin_tab);
        signin_tab.setOnClickListener(this);

        //create md obj
        md = new MenuDrawer(this,savedInstanceState);
        mDrawerToggle=md.getmDrawerToggle();

        //register signup validator
        validator = new Validator(this);
        validator.setValidationListener(this);

        // Every sign-up posts to this endpoint, and changeUI reads its reply through
        // getReturnRequest.
        svr = new JsonConnector("android/quickSignup");

        //set up cart helper
        cs=new CartSetup(this);

        //get form elements
        try {
            // The fields are looked up inside the try, so a layout error skips the category fetch
            // too and is only printed.
            txtFullname=findViewById(R.id.txtFullname);
            txtEmail=findViewById(R.id.txtEmail);
            txtPassword=findViewById(R.id.txtPassword);
            txtPhone=findViewById(R.id.txtPhone);
            btnSignup=findViewById(R.id.btnSignup);
            btnSignup.setOnClickListener(this);
            //check if categories data exist
            JSONArray categories=Utilities.getCategories(this);
            // When no category list is stored, JsonConnService fetches one in the background;
            // updateService stores a categories reply and rebuilds the drawer.
            if (categories==null){
                Intent msgIntent=new Intent(Signup.this,JsonConnService.class);
                JSONObject pair_data=new JSONObject();
                pair_data.put("_token",Utilities.getToken(this));
                msgIntent.putExtra("PairData",pair_data.toString());
                msgIntent.putExtra("ScriptName","android/getGCCategories");
                startService(msgIntent);
            }
        }catch (Exception e){
            System.out.println("Signup Form Error: "+e.getMessage());
        }
        //load live support
        new DisplayLiveSupport(this).loadLiveSupport();

        //Get the app's shared tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    protected void onResume(){
        super.onResume();

        if (Define.CURACT != this)
            Define.CURACT = this;

        //if has token then finish this activity
        if (!Utilities.getToken(this).equals("")){
            // The activity finishes once a token is stored, but the rest of onResume still runs
            // before it closes.
            finish();
        }

        //update car qty if any
        cs.showCartQty(cart_count);

        //show google analytic screen view
        mTracker.setScreenName("Activity: " + this.getClass().getSimpleName());
        // A screen view named "Activity: Signup" is sent on every resume.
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

    ///Start validator function
    @Override
    public void onValidationSucceeded() {
        try {
            JSONObject info=new JSONObject();
            // The email doubles as the username sent to the server.
            info.put("username",txtEmail.getText().toString());
            info.put("userfullname",txtFullname.getText().toString());
            info.put("userphone",txtPhone.getText().toString());
            // Only the password goes through encryptPassword before sending; the other fields are
            // sent as typed.
            info.put("password",Utilities.encryptPassword(txtPassword.getText().toString()));

            svr.setPairData(info);
            // The activity is passed as the initActivity target, and the reply is handled in
            // changeUI.
            svr.Request(this);
        }catch (Exception e){
            System.out.println("Sigup on Success Validate Error: "+e.getMessage());
        }
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        String message = failedRule.getFailureMessage();

        // Only text fields can show an inline error; any other failing view gets a toast instead.
        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((TextView) failedView).setError(message);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

    }
    ///End validator function

    ///Start onClick Overite Function
    @Override
    public void onClick(View v) {
        // The signup button only starts validation, and the request is sent from
        // onValidationSucceeded.
        if (v.getId()==btnSignup.getId())
            validator.validate();
        else if(v.getId()==main_menu.getId())
        {
            if (md.isDrawerOpened())
                md.CloseDrawer();
            else
                md.OpenDrawer();
        }
        else if (v.getId()==cart_count.getId())
            startActivity(new Intent(this,ViewCart.class));
        else if (v.getId()==signin_tab.getId()){
            // The original lastActivity is passed on, so signing in from here still returns to the
            // first caller.
            Intent it=new Intent(this,Signin.class);
            it.putExtra("lastActivity",fromClass);
            startActivity(it);
        }
    }
    ///End onClick Overite Function

    ///Start initActivity Overwrite Function
    @Override
    public void changeUI() {
        // update UI
        String returnRequest = svr.getReturnRequest();
        String tokenContent;
        String path=Utilities.getExternalPath(this);
        // An empty reply is ignored with no message; otherwise it is parsed as JSON.
        if (returnRequest.length()>0){
            try {
                JSONObject resultData=new JSONObject(returnRequest);
                // Success is read as a boolean here, so a reply without a success key throws and
                // is only printed.
                if (resultData.getBoolean("success")){
                    //write current token log
                    DocFile tokenFile=new DocFile("token.txt",path + File.separator + Define.CACHE_LOG_FOLDER, "both", getApplicationContext());
                    // The token is read from the token key, not _token, and class and spent are
                    // not taken from the reply: a new account is always stored as bronze with
                    // spent 0.
                    tokenContent =new JSONObject().put("token",resultData.getString("token")).put("firstname",resultData.getString("first")).put("lastname",resultData.getString("last")).put("email",resultData.getString("email")).put("mobile",resultData.getString("phone")).put("balance",resultData.getString("balance")).put("ip",resultData.getString("ip")).put("cc",resultData.getString("cc")).put("class","bronze").put("spent","0").toString();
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
                        Intent msgIntent=new Intent(Signup.this,JsonConnService.class);
                        // From checkout, the local cart is posted for repricing with the stored
                        // token; the cart reply then opens PaymentAndShipping in updateService.
                        msgIntent.putExtra("ScriptName","android/updateCartItems");
                        JSONObject pair_data=new JSONObject();
                        pair_data.put("_token",Utilities.getToken(this));
                        pair_data.put("items",items_data);
                        pair_data.put("action","updateprice");
                        msgIntent.putExtra("PairData",pair_data.toString());
                        startService(msgIntent);
                    }
                    else{
                        //redirect to home page
                        Intent it=new Intent(this,Home.class);
                        // The fromActivity extra tells Home that it was reached from sign-up.
                        it.putExtra("fromActivity","Signup");
                        startActivity(it);
                    }
                }
                else
                {
                    // The server's error text is shown twice, in a dialog and in a long toast.
                    Utilities.showMessage(this,"error","Sign up Error",resultData.getString("error"),null);
                    Toast.makeText(getApplicationContext(),resultData.getString("error"),Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){
                System.out.println("update Service Signup Error: "+e.getMessage());
            }

        }

    }

    @Override
    public void updateService(String data) {
        //redirect to payment and shipping activity to process order
        try {
            // Replies are told apart by shape: a categories key means the category fetch, and
            // otherwise cart.prods must exist or the lookup throws.
            JSONObject dataJO=new JSONObject(data);
            if (dataJO.has("categories")){
                Utilities.storageCategories(this,dataJO.getJSONArray("categories").toString());
                //update side menu
                md=new MenuDrawer(this,null);
                // The drawer is rebuilt without saved state and the toggle field is replaced,
                // because the lifecycle callbacks use mDrawerToggle.
                mDrawerToggle=md.getmDrawerToggle();
            }
            else {
                JSONArray cartJA = dataJO.getJSONObject("cart").getJSONArray("prods");
                Intent it = new Intent(this, PaymentAndShipping.class);
                it.putExtra("cartdata", cartJA.toString());
                startActivity(it);
            }
        }catch (Exception e){
            System.out.println("Update price for cart item err: "+e.getMessage());
        }
    }
    ///End initActivity Overwrite Function

    public void preValidation() {

    }

    /**
     * This is left empty, so a cancelled validation does nothing.
     */
    public void onValidationCancelled() {

    }
}
