/*
 * Dialog that shows one page, picked by the page argument, under the given title. For
 * bankaccounts, it either requests the HTML from JsonConnService or loads a stored copy from
 * external storage, depending on isCacheHTMLFile. A service reply comes back through
 * updateService, which writes it through the Cache and loads it. For levelinfo, it reads an asset
 * chosen by the language and fills two placeholders from the stored user info. Any other name
 * loads the asset page of that name. The constructor also sets Define.CURACT and Define.CURDIALOG
 * to its activity and to itself.
 */
package ekim.cart.gamecardsvn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LoadWebPageDialog extends Dialog implements android.view.View.OnClickListener,initActivity{
	private Activity activity;
	private String PageName;
	/**
	 * Set only for bankaccounts; updateService relies on it being set.
	 */
	private Cache cache;
	private WebView webview;
	private ImageButton close;
/*---------------------------------------------------------------------------------------------------*/	
	public LoadWebPageDialog(Context context,String page,String DialogTitle) {
		super(context);
		activity = (Activity) context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_load_webpage);
		Define.CURACT = activity;
		Define.CURDIALOG = this;
		PageName = page;
		close = findViewById(R.id.close_button);
		close.setOnClickListener(this);
		TextView titleView = findViewById(R.id.dialog_Title);
		titleView.setText(DialogTitle);
		webview = findViewById(R.id.wv_loader);
		webview.getSettings().setJavaScriptEnabled(true);
		try {
			if(page.equals("bankaccounts")) {
				cache = new Cache("html",page + ".html");
				// When isCacheHTMLFile returns true, the HTML is requested from the service with
				// isDialog set. Otherwise the stored file is loaded directly.
				if(cache.isCacheHTMLFile()) {
			       Intent i = new Intent(activity, JsonConnService.class);
				   i.putExtra("ScriptName", "android/bankAccounts");
				   i.putExtra("isDialog", true);
				   activity.startService(i);
			       //The service result arrives in updateService(), which caches it and loads it into the webview.
				}else 
					webview.loadUrl("file://" + Utilities.getExternalPath(Define.CURACT) + "/" + Define.CACHE_HTML_FOLDER + "/" + page + ".html");
			}else if(page.equals("levelinfo")){
				  // The language suffix picks the asset, e.g. levelinfo_en.html when
				  // Utilities.getLang returns en.
				  String PageData =  readAsset("levelinfo_" + Utilities.getLang() + ".html");
				  String[] userInfo = Utilities.getUserInfo(context);
				  // The placeholders stay unfilled when the asset text is empty or no user info is
				  // stored; entries 8 and 9 of the user info fill them.
				  if(!PageData.equals("") && userInfo != null){
				     PageData = PageData.replaceAll("__CLASS__", userInfo[8]);
				     PageData = PageData.replace("__SPENT__", userInfo[9]);
				  }
				  // With a null base URL, the filled HTML is loaded as plain data rather than from
				  // a file.
				  webview.loadDataWithBaseURL(null, PageData, "text/html", "utf-8", null);
			}else
				webview.loadUrl("file:///android_asset/"+page+".html");
		}catch(Exception e) {
			System.out.println("Load file in "+page+".html Error: " + e.getMessage());
		}
	}
/*---------------------------------------------------------------------------------------------------*/
	@Override
	public void onClick(View v) {
		if(v.getId() == close.getId()){
			dismiss();			
		}
	}
/*---------------------------------------------------------------------------------------------------*/
	@Override
	public void updateService(String data) {
		try{
			// An empty reply is ignored and leaves the webview blank.
			if(data.length() > 0){
  			   // Writes the reply as UTF-8 through the cache, then loads the same external path
  			   // the constructor uses for a stored copy.
  			   cache.cacheData(data.getBytes("UTF-8"));
 			   String storage = Utilities.getExternalPath(Define.CURACT);
 			   webview.loadUrl("file://"+storage+"/"+Define.CACHE_HTML_FOLDER+"/"+PageName+".html");
			}
		}catch(Exception e){
			System.out.println("Write to file html err: " + e.getMessage());
		}
	}
/*---------------------------------------------------------------------------------------------------*/
	   private String readAsset(String item) {
	      String lines = "";
	      InputStream is = null;
	      BufferedReader br = null;
	      try {
	         AssetManager am = getContext().getAssets();
	         is = am.open(item);
	         br = new BufferedReader(new InputStreamReader(is));
	         // Lines are joined with a newline and no trailing line break. A read error returns
	         // whatever was read before it.
	         lines = br.readLine();
	         while (true) {
	            String read = br.readLine();
	            if (read == null) break;
	            lines += "\n" + read;
	         }
	      } catch (Exception e) {
	         e.printStackTrace();
	      } finally {
	         // Both streams are closed separately, each with its own catch, so a failure closing
	         // one still lets the other close.
	         if(is != null) try{is.close();}catch(IOException ioe){}
	         if(br != null) try{br.close();}catch(IOException ioe){}
	      }
	      return lines;
	   }

       @Override
	   public void changeUI() {
		
	   }
}
