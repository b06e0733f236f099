/*
 * Shows a payment gateway page in a WebView inside a dialog, either by POSTing the form fields in
 * postdata or by a plain GET, and inspects every resource the page loads to spot return URLs. A
 * "/pay/mobile" URL forwards its query string to JsonConnService. "/checkout/confirm" ends the
 * flow as cancelled. "/checkout/complete" or "/checkout/onestep" starts a status request through
 * sendPayRequest. updateService parses the JSON reply: for the cybersource driver it may request
 * again every 5 seconds up to a limit, while other drivers go straight to a failure message or to
 * changeToComplete. The progress dialog pd, the handler and the one-step flags are shared across
 * these calls.
 */
package ekim.cart.gamecardsvn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentGatewayDialog extends Dialog implements android.view.View.OnClickListener,initActivity
{
	private WebView container;
	private LinearLayout loading_layout;
	private Activity act = null;
	private CartSetup cs;
	private String curUrl = "";
	private JSONObject postdata;
	private Handler handler;
	private Runnable runnable;
	/**
	 * Counts the delayed status re-requests that have already run; updateService stops scheduling
	 * more once it reaches 9.
	 */
	private int count_send_pay = 0;
	private ImageButton closeDialog;
	/**
	 * Created at most once by sendPayRequest, or by the "/pay/mobile" branch, and dismissed when a
	 * final answer or an unreadable reply arrives.
	 */
	private ProgressDialog pd = null;
	private String driver;
	/**
	 * Only when both are true does a not-complete cybersource reply count as a user cancel instead
	 * of a reason to ask again.
	 */
	private boolean oneStepCancel = false,oneStepCheckOut = false;
	/**
	 * The context must be an Activity, or the cast throws ClassCastException; the dialog also
	 * registers itself in Define.CURDIALOG and starts loading at once.
	 */
	public PaymentGatewayDialog(Context context,String Url,JSONObject postdata,String driver) 
	{
		super(context);
		Define.CURDIALOG = this;
		act = (Activity)context;
		cs = new CartSetup(act);
		curUrl = Url;
		this.postdata = postdata;
		this.driver = driver;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.checkout_dialog);
		
		closeDialog = findViewById(R.id.close_button);
		closeDialog.setOnClickListener(this);
		
		loading_layout = findViewById(R.id.loading_layout);
		
		container = findViewById(R.id.webviewCheckout);
		WebSettings webSettings = container.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowContentAccess(false);
		// Only the connect24 driver gets the fixed user agent string, a wide viewport and an
		// initial scale of 1.
		if(driver.equals("connect24"))
		{
			webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.1; HTC One X Build/JRO03C) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.58 Mobile Safari/537.31");
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			container.setInitialScale(1);
		}
		webSettings.setJavaScriptEnabled(true);
		// Screens 480 px wide or less get a default font size of 12, and wider screens get 16.
		if(Utilities.getSize(act, "width")<=480)
		{
			webSettings.setDefaultFontSize(12);
		}
		else
		{
			webSettings.setDefaultFontSize(16);
		}
		android.webkit.CookieManager.setAcceptFileSchemeCookies(true);
		android.webkit.CookieManager.getInstance().setAcceptCookie(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// Force links and redirects to open in the WebView instead of in a browser
		container.setWebViewClient(new MyWebViewClient());
		
		openURL();
		
		container.setWebChromeClient(wbc);
	}
	
	/**
	 * With postdata, builds "k1=v1&k2=v2" from the keys in iterator order, URL-encoding each value
	 * but not the key; for example {a:"x y", b:"1"} gives "a=x+y&b=1", which is sent as a POST
	 * body. Any error while building is printed, and then nothing is loaded.
	 */
	private void openURL()
	{
		if(postdata!=null)
		{
			try
			{
				String params = "";
				Iterator<String> iterator = postdata.keys();
				while(iterator.hasNext())
				{
					String k = iterator.next();
					// The first pair has no leading '&', so the body never starts with a
					// separator.
					params += params.length() > 0 ? ("&"+k+"="+URLEncoder.encode(postdata.getString(k))):(k+"="+URLEncoder.encode(postdata.getString(k)));
				}
				byte[] postBody = EncodingUtils.getBytes(params, "BASE64");
				container.postUrl(curUrl, postBody);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			container.loadUrl(curUrl);
		}
		container.requestFocus();
	}
	
	/**
	 * Alert and prompt keep the default behaviour; only confirm() is replaced with a native
	 * dialog.
	 */
	WebChromeClient wbc = new WebChromeClient() {

	    @Override
	    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	    	return super.onJsAlert(view, url, message, result);
	    }

	    @Override
	    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
	    	return super.onJsPrompt(view, url, message, defaultValue, result);
	    }
	    
	    // Returning true tells the WebView that this dialog will deliver the answer; OK calls
	    // confirm() and Cancel calls cancel(), which the page's confirm() receives as true or
	    // false.
	    @Override
	    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
	    	
    		new AlertDialog.Builder(act).setTitle("Confirm Close")
            .setMessage(message)
            .setPositiveButton(android.R.string.ok,
                    new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
           .setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
        	   public void onClick(DialogInterface dialog, int which) {
                   result.cancel();
               }
           })
           .create()
           .show();
    		
            return true;
	    }
	};
	
	private class MyWebViewClient extends WebViewClient {
	    	
	    /**
	     * Keeping navigation inside this WebView lets onLoadResource see the gateway's return
	     * URLs.
	     */
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true;
	    }
	    
	    /**
	     * Runs for every resource, including scripts and images. The branches are tested in order
	     * and the first substring match wins, so a URL containing both "/pay/mobile" and
	     * "/checkout/..." takes the first branch.
	     */
	    @Override
	    public void onLoadResource (WebView view, String url)
	    {
	    	super.onLoadResource(view, url);
	    	if(url.contains("/pay/mobile"))
	    	{
    			// group(1) is everything after "pay/mobile?"; for ".../pay/mobile?code=1&x=2" it
    			// is "code=1&x=2", and this is appended to "android/pay?" as the service script.
    			Pattern pattern = Pattern.compile("pay/mobile\\?(.+)");
				Matcher matcher = pattern.matcher(url);
				if (matcher.find())
				{
					try
					{
						Define.PAYMENT_RESULT_URI = matcher.group(1);
						Intent toservice = new Intent(act, JsonConnService.class);
						toservice.putExtra("isDialog",true);
						toservice.putExtra("hideLoading",true);
						JSONObject payInfo = new JSONObject();
						// The payment and order ids are read from cart history under PORDPAYID and
						// PORDID.
						payInfo.put("paymentid",cs.getCartHistory("PORDPAYID"));
						payInfo.put("pordid",cs.getCartHistory("PORDID"));
						payInfo.put("_token", Utilities.getToken(act));
						toservice.putExtra("PairData",payInfo.toString());
						toservice.putExtra("ScriptName","android/pay?"+Define.PAYMENT_RESULT_URI);
						// Stops the page and closes the dialog before the service starts; pd is
						// set here, so a later sendPayRequest reuses it instead of opening a
						// second spinner.
						view.stopLoading();
						PaymentGatewayDialog.this.dismiss();
				    	pd = ProgressDialog.show(act, "",act.getString(R.string.payment_loading_mess1), true, false);
				    	act.startService(toservice);
					}
					catch(Exception e)
					{ e.printStackTrace(); }
				}
	    	}
	    	else if (url.contains("/checkout/confirm"))
	    	{
	    		view.stopLoading();
	    		PaymentGatewayDialog.this.dismiss();
	    		Utilities.showMessage(act, "info", "Payment Cancelled", act.getString(R.string.payment_canceled), null);
	    	}
	    	else if(url.contains("/checkout/complete") || url.contains("/checkout/onestep"))
	    	{
	    		// Only the onestep path sets this flag, which updateService later pairs with
	    		// oneStepCancel.
	    		if(url.contains("/checkout/onestep")) oneStepCheckOut = true;
	    		loading_layout.setVisibility(View.VISIBLE);
	    		view.stopLoading();
	    		PaymentGatewayDialog.this.dismiss();
	    		sendPayRequest();
	    	}
	    	else if(url.contains("secureacceptance.cybersource.com") && url.contains("/canceled"))
	    	{
	    		// Only records the cancel; the page keeps loading, and the flag matters only when
	    		// a later cybersource reply is not complete.
	    		oneStepCancel = true;
	    	}
	    }
			    
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	super.onPageStarted(view, url, favicon);
	    	loading_layout.setVisibility(View.VISIBLE);
	    }
	    
	    public void onPageFinished(WebView view, String url) {
	    	loading_layout.setVisibility(View.GONE);
	    }
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId()==closeDialog.getId())
		{
			PaymentGatewayDialog.this.dismiss();
		}
	}
	
	/**
	 * For cybersource, a reply without a "complete" key is ignored and pd stays visible. For other
	 * drivers every parsed reply is final: a pordstatus of 70 shows a failure message, and any
	 * other value goes to changeToComplete.
	 */
	@Override
	public void updateService(String data)
	{
		try
		{
			JSONObject jso = new JSONObject(data);
			if(driver.equals("cybersource"))
			{
				if(jso.has("complete"))
				{
					if(jso.getBoolean("complete"))
					{
						if(pd!=null) pd.dismiss();
						if(handler!=null) handler.removeCallbacksAndMessages(null);
						PaymentGatewayDialog.this.dismiss();
						// Here pordstatus is read as a string and compared with "70"; on that
						// status the server's message is shown instead of opening the completion
						// screen.
						if(jso.getString("pordstatus").equals("70"))
						{
							Utilities.showMessage(act, "error", "Payment Failed", jso.getString("message"), null);
						}
						else
						{
							changeToComplete(jso);
						}
					}
					else //not complete
					{
						if(oneStepCancel && oneStepCheckOut)
						{
							if(pd!=null) pd.dismiss();
							Utilities.showMessage(act, "alert", "Payment Cancel", act.getResources().getString(R.string.cancel_payment), new MessageCallBack() {
							public void executeCallBack() {
								PaymentGatewayDialog.this.dismiss();
							}
						});
						}
						else // poll the payment status again
						{
							// Each not-complete reply schedules one request 5000 ms later, and
							// each run increments the counter. Runs 1 to 9 bring the counter from
							// 1 to 9, so the next not-complete reply shows the timeout, about 45
							// seconds after the first reply.
							if(count_send_pay<9)
							{
								handler = new Handler();
								runnable= new Runnable() {
						            public void run() {
						                count_send_pay++;
						                sendPayRequest();
						            }
						        };
						        handler.postDelayed(runnable, 5000);
							}
							else
							{
								// too many attempts, give up
								if(pd!=null) pd.dismiss();
								if(handler!=null) handler.removeCallbacksAndMessages(null);
								// When the message is acknowledged, the cart is emptied, the cart
								// history is reset and Home is opened.
								Utilities.showMessage(act, "warning", "Request Timed Out", act.getString(R.string.cs_payment_request_timeout), new MessageCallBack() {
									public void executeCallBack() {
										cs.emptyCart();
										//preserve paymentid to verify success/failed method
										String historyPaymentId = cs.getCartHistory("HISTORY_PAYMENTID");
										// HISTORY_PAYMENTID is read before the history is cleared
										// and then written back, because the clear would otherwise
										// lose it.
										cs.setCartHistory("");
										cs.setCartHistory("HISTORY_PAYMENTID",historyPaymentId,false);
										Intent homeIntent = new Intent(act,Home.class);
										act.startActivity(homeIntent);
									}
								});
							}
						}
					}
				}
			}
			else
			{
				if(pd!=null) pd.dismiss();
				if(jso.getInt("pordstatus")==70)
				{
					// A JSON null comes back from getString as the text "null", so that value
					// falls through to the generic cancel message.
					if(jso.has("message") && !jso.getString("message").equals("null"))
					{
						Utilities.showMessage(act, "info", "Payment Failed", jso.getString("message"), null);
					}
					else
					{
						Utilities.showMessage(act, "error", "Payment Cancelled", act.getString(R.string.payment_canceled), null);
					}
				}
				else
				{
					changeToComplete(jso);
				}
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// An unreadable reply ends the wait, so the spinner does not stay up.
			if(pd!=null) pd.dismiss();
		}
	}
	
	@Override
	public void changeUI() {}
	
	/**
	 * Sends the same payment id, order id and token as the "/pay/mobile" branch, but to
	 * "android/pay" with no query. The null check keeps repeated requests from stacking progress
	 * dialogs.
	 */
	private void sendPayRequest()
	{
		try
		{
			Intent toservice = new Intent(act, JsonConnService.class);
			toservice.putExtra("isDialog",true);
			toservice.putExtra("hideLoading",true);
			JSONObject payInfo = new JSONObject();
			payInfo.put("paymentid",cs.getCartHistory("PORDPAYID"));
			payInfo.put("pordid",cs.getCartHistory("PORDID"));
			payInfo.put("_token", Utilities.getToken(act));
			toservice.putExtra("PairData",payInfo.toString());
	    	toservice.putExtra("ScriptName","android/pay");
	    	if(pd==null) pd = ProgressDialog.show(act, "",act.getString(R.string.payment_loading_mess1), true, false);
	    	act.startService(toservice);
		}
		catch(Exception e)
		{ e.printStackTrace(); }
	}
	
	/**
	 * The cybersource, onepay, connect24 and paypalec drivers with pordstatus 95 open
	 * ViewOrderDetail, and PORDID must parse as an int for that. Every other case opens
	 * CompleteOrder with the reply's html. A missing key throws JSONException, which is printed,
	 * and then no screen opens.
	 */
	private void changeToComplete(JSONObject jso)
	{
		try {
			if((driver.equals("cybersource") || driver.equals("onepay") || driver.equals("connect24") || driver.equals("paypalec")) && jso.getInt("pordstatus")==95)
			{
				Intent orderDetailIntent = new Intent(act,ViewOrderDetail.class);
				orderDetailIntent.putExtra("id",Integer.parseInt(cs.getCartHistory("PORDID")));
				orderDetailIntent.putExtra("from","paymentgateway");
				orderDetailIntent.putExtra("newbalance",jso.getString("newbalance"));
				orderDetailIntent.putExtra("class",jso.getString("class"));
				orderDetailIntent.putExtra("spent",jso.getString("spent"));
	    		act.startActivity(orderDetailIntent);
			}
			else
			{
				//show payment complete 
				Intent complete = new Intent(act, CompleteOrder.class);
				complete.putExtra("pordid", cs.getCartHistory("PORDID"));
				complete.putExtra("driver", driver);
				complete.putExtra("pordstatus", jso.getInt("pordstatus"));
				complete.putExtra("html", jso.getString("html"));
				complete.putExtra("newbalance",jso.getString("newbalance"));
				complete.putExtra("class",jso.getString("class"));
				complete.putExtra("spent",jso.getString("spent"));
	    		act.startActivity(complete);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
