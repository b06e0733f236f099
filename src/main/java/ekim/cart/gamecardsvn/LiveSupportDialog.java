/*
 * Shows a live support page in a WebView inside a dialog, with a close button, a launcher image
 * and a progress bar. The constructor registers the dialog in Define.CURDIALOG, turns on
 * JavaScript, cookies and storage, and loads the page. The first link followed inside the WebView
 * is saved in the static Define.LIVE_SUPPORT_URL_SESSION. Every later dialog opens that saved
 * address instead of the url it is given.
 */
package ekim.cart.gamecardsvn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class LiveSupportDialog extends Dialog implements android.view.View.OnClickListener {
	private ImageButton close;
	private WebView container;
	private ProgressBar progressBar;
	private ImageView launcher;
	private Activity act;
	public LiveSupportDialog(Context context,String url) {
		super(context);
		Define.CURDIALOG = this;
		act = (Activity) context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.livesupport_dialog);
		close = findViewById(R.id.close_button);
		close.setOnClickListener(this);
		container = findViewById(R.id.wv_livesupport);
		progressBar = findViewById(R.id.loading);
		launcher = findViewById(R.id.launcher);
		WebSettings webSettings = container.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        // A screen width of 480 or less gets smaller page text.
        if(Utilities.getSize(act,"width") <= 480)
           webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        else
           webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		CookieManager.setAcceptFileSchemeCookies(true);
		CookieManager.getInstance().setAcceptCookie(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
        // An empty session URL means no link has been followed yet, so the url argument is loaded
        // instead.
        if(!Define.LIVE_SUPPORT_URL_SESSION.equals(""))
           container.loadUrl(Define.LIVE_SUPPORT_URL_SESSION);
        else
           container.loadUrl(url);
		container.setWebViewClient(new MyWebViewClient());
	}
	
    @Override  
    public void onClick(View v){
     	if(v.getId() == close.getId()){
     		dismiss();
     	}
    }
    
    private class MyWebViewClient extends WebViewClient {  
    	private boolean stop = false;
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            // Every link opens in this same WebView; returning true tells the WebView that the app
            // has handled the navigation itself.
            view.loadUrl(url);
            if(Define.LIVE_SUPPORT_URL_SESSION.equals(""))
               Define.LIVE_SUPPORT_URL_SESSION = url;
            return true;  
        }
        @Override
        public void onLoadResource(WebView view, String url) {
        	super.onLoadResource(view, url);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	super.onPageStarted(view, url, favicon);
        	progressBar.setVisibility(ProgressBar.VISIBLE);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
        	stop = true;
        	// The first finished page hides the launcher for good. onPageStarted shows only the
        	// progress bar again on later loads.
        	launcher.setVisibility(ProgressBar.GONE);
        	progressBar.setVisibility(ProgressBar.GONE);
        }
    } 
}
