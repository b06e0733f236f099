/*
 * Inflates a live-support WebView into the host activity's R.id.container and loads the support
 * page with the device id, hash key, token and OS version as query parameters. Links followed
 * inside the page do not load in place: the client opens each target URL in a full-screen
 * LiveSupportDialog instead.
 */
package ekim.cart.gamecardsvn;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class DisplayLiveSupport{
	private Activity activity;
	private WebView webview;

	public DisplayLiveSupport(Activity act){
		
		this.activity=act;
	}
	public void loadLiveSupport(){
		
			 LayoutInflater layoutInflater= activity.getLayoutInflater();
		    
	         View vi=layoutInflater.inflate(R.layout.show_live_support, null,false);
	         // The host activity's layout must contain a LinearLayout with id container.
	         LinearLayout container=activity.findViewById(R.id.container);
	        
	        
			webview = vi.findViewById(R.id.wv_livesupport);
			  // Sets whether vertical scrollbar should be drawn or not.
			webview.setVerticalScrollBarEnabled(false); 						
			// Sets whether horizontal scrollbar should be drawn or not.
			webview.setHorizontalScrollBarEnabled(false); 
			WebSettings webSettings = webview.getSettings();
	         // JavaScript, cookies, database and DOM storage are all switched on for the support
	         // page.
	         webSettings.setJavaScriptEnabled(true);
	         webSettings.setLoadWithOverviewMode(true);
	         
	         // Widths up to 480 get the SMALLER text size; wider screens get NORMAL.
	         if (Utilities.getSize(activity,"width")<=480){
	        	 webview.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
				}else{
					webview.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
				}
	         
			 CookieManager.setAcceptFileSchemeCookies(true);
			 CookieManager.getInstance().setAcceptCookie(true);
			 	 webSettings.setDatabaseEnabled(true);  
			   webSettings.setDomStorageEnabled(true); 
		
		webview.loadUrl("https://m.shop.example/android/liveSupport?_deviceid="+Utilities.getDeviceId(activity)+"&_hashstr="+Utilities.getHashKey(activity)+"&_token="+Utilities.getToken(activity)+"&_osver="+Build.VERSION.RELEASE+"&_lang=VN");
		
		webview.setWebViewClient(new MyWebViewClient());
		
		container.addView(vi);
		
	}
	 private class MyWebViewClient extends WebViewClient {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView v, String url) {
		    	// The dialog is built on Define.CURACT, the current activity, not the one passed
		    	// to the constructor.
		    	LiveSupportDialog dialog=new LiveSupportDialog(Define.CURACT,url);
		    	dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,	LayoutParams.MATCH_PARENT);
				dialog.show();
				v.stopLoading();
				// Returning true tells the WebView the URL was handled here, so the embedded view
				// stays on its page.
				return true;
		    }
		}

}
