/*
 * IntentService that requests the "android/getGCCategories" script from a Server, sending token,
 * device id, hash key, OS release and language. These values are read through Define.CURACT, so an
 * activity must have set it first. LoadData runs on a new thread that receives this service, so
 * onHandleIntent returns before the request finishes.
 */
package ekim.cart.gamecardsvn;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CrawNewsService extends IntentService{

	public CrawNewsService() {
		super("CrawNewsService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try{ 
           final Server server=new Server("service");
            server.setScriptname("android/getGCCategories");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("_tokenid", Utilities.getToken(Define.CURACT)));
			params.add(new BasicNameValuePair("_deviceid", Utilities.getDeviceId(Define.CURACT)));
			params.add(new BasicNameValuePair("_hashstr",Utilities.getHashKey(Define.CURACT)));
			params.add(new BasicNameValuePair("_osver",Build.VERSION.RELEASE));
			params.add(new BasicNameValuePair("_lang",Utilities.getLang()));
            server.setPairData(params);
            // The work is handed to a separate thread, so failures inside LoadData are not caught
            // by the surrounding try.
            new Thread() {
                public void run() {
                server.LoadData(CrawNewsService.this);
                }
           }.start();
      }catch(Exception e){
    	  System.out.println("Service Error: "+e.getMessage());
      }
		
	}
	
	/**
	 * Prints the result it is given and does nothing else with it.
	 */
	public void updateAction(String result){
		System.out.println(result);
	}

	

}
