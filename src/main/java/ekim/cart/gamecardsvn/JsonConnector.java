/*
 * Sends one POST to Define.SERVER + "/" + script on a worker thread and reports back on the thread
 * that built the connector. Callers set the script, then Data, PairData or a cache key, and call
 * Request with an activity that implements initActivity. Request checks the network, shows a
 * spinner and starts LoadData. LoadData takes the body from Define.CACHEDATA or from a JSON or
 * form-encoded POST, stores it with setReturnRequest, and posts mUpdateResults. That runnable
 * closes the spinner and calls changeUI, which can then read getReturnRequest.
 */
package ekim.cart.gamecardsvn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public final class JsonConnector {
	private String serverurl;
	private String scriptname;
	private JSONObject Data = null;
	private JSONObject PairData = null;
	private String cache;
	private HttpPost httppost;
	private HttpClient httpclient;
	private ProgressDialog pd;
	private String returnstring;
	/**
	 * Set only on the network-available path of Request; setActivity casts, so an activity not
	 * implementing initActivity throws ClassCastException there.
	 */
	private initActivity activity;

	
	public JsonConnector(String script) {
		this.setServerurl(Define.SERVER);
		this.setScriptname(script);
		// Caching stays off unless setCache is called with a key after construction.
		this.setCache(null);
	}
	/**
	 * Created when the connector is constructed, so mUpdateResults runs on that thread's Looper;
	 * construction on a thread without a Looper throws.
	 */
	final Handler mHandler = new Handler();

	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};

	/**
	 * Runs after setReturnRequest on the worker thread, so changeUI can read the response body.
	 */
	private void updateResultsInUi() {
		pd.dismiss();
		activity.changeUI();
	}
	public void Request(Activity act) {
		Network.setContext(act);
		if (Network._isNetworkAvailable()){
			this.setActivity(act);
			pd = new ProgressDialog(act);
			pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			pd.setCancelable(false);
			pd.show();
			pd.setContentView(R.layout.data_loading);
			Thread loader = new Thread() {
				public void run() {
					LoadData();
				}
			};
			loader.start();
		} else{
			Utilities.noInternetConnection(act);
			final AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder
				.setTitle(act.getResources().getString(R.string.network_alert))
				.setMessage(act.getResources().getString(R.string.netword_not_avaiable))
				.setPositiveButton(act.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).show();
		}
	}
	private void LoadData() {
		if (this.getServerurl() != "" || this.getScriptname() != "") {
			// Cache hit: the stored body is returned with no network call, on either request path.
			if (this.getCache() != null && Define.CACHEDATA.containsKey(this.getCache())){
				this.setReturnRequest(Define.CACHEDATA.get(this.getCache()));
				mHandler.post(mUpdateResults);
			} else {
				String urlLoad = this.getServerurl() + "/" + this.getScriptname();
				httpclient = new DefaultHttpClient();
				httppost = new HttpPost(urlLoad);
				if(this.Data != null) {
					// The 10-second connect timeout is set only on the Data path; the PairData
					// path uses the client's default.
					HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
					try {
						// The whole JSON is sent twice, as a "json" header and as the UTF-8 body.
						httppost.setHeader("json", this.Data.toString());
						StringEntity se = new StringEntity(this.Data.toString(), HTTP.UTF_8);
						se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
						httppost.setEntity(se);
						HttpResponse response=httpclient.execute(httppost);
						HttpEntity resEntity=null;
						if(response!=null){
							resEntity=response.getEntity();
							InputStream is=resEntity.getContent();
							String returnResult=convertStreamToString(is);
							this.setReturnRequest(returnResult);
							// Only the Data path writes to the cache, and only the first time a
							// key is seen. When Utilities.getFreeMemory() is below 20, both
							// CACHEDATA and IMAGEBUFFER are emptied before the new body is stored.
							if (this.getCache() != null && !Define.CACHEDATA.containsKey(this.getCache())){
								// Drop cached data when free memory runs low.
								if(Utilities.getFreeMemory() < 20){
									Define.CACHEDATA.clear();
									Define.IMAGEBUFFER.clear();
								}
								Define.CACHEDATA.put(this.getCache(), returnResult);
							}
						}else{
							this.setReturnRequest("");
							Utilities.noInternetConnection(Define.CURACT);
						}
						mHandler.post(mUpdateResults);
					} catch (Exception e) {
						e.printStackTrace();
						// A failed request is delivered as an empty string too, so the spinner closes.
						this.setReturnRequest("");
						mHandler.post(mUpdateResults);
					}
				} else if (this.PairData != null) {
					try{
						Iterator<String> keys = PairData.keys();
						List<NameValuePair> pairs = new ArrayList<>();
						while (keys.hasNext()) {
							String k = keys.next();
							String v = PairData.getString(k);
							pairs.add(new BasicNameValuePair(k, v));
						}
						// Device id and hash come from Define.CURACT, not from the activity passed
						// to Request.
						pairs.add(new BasicNameValuePair("_deviceid", Utilities.getDeviceId(Define.CURACT)));
						pairs.add(new BasicNameValuePair("_hashstr", Utilities.getHashKey(Define.CURACT)));
						pairs.add(new BasicNameValuePair("_osver", Build.VERSION.RELEASE));
						pairs.add(new BasicNameValuePair("_lang", Utilities.getLang()));
						// Example: PairData {"idonly":true} becomes
						// idonly=true&_deviceid=…&_hashstr=…&_osver=…&_lang=… in UTF-8.
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
						httppost.setEntity(entity);
						HttpResponse response = httpclient.execute(httppost);
						if(response!=null){
							InputStream is=response.getEntity().getContent();
							this.setReturnRequest(convertStreamToString(is));
						}else this.setReturnRequest("");
						mHandler.post(mUpdateResults);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						this.setReturnRequest("");
						mHandler.post(mUpdateResults);
					} catch (IOException e) {
						e.printStackTrace();
						this.setReturnRequest("");
						mHandler.post(mUpdateResults);
					} catch (Exception e) {
						e.printStackTrace();
						this.setReturnRequest("");
						mHandler.post(mUpdateResults);
					} 
				}
			}
		} else {
			System.out.println("Please set value for serverurl, url scriptname");
			// This branch only closes the spinner; no result is set and changeUI is not called.
			pd.dismiss();
		}
	}

	/**
	 * Reads line by line with an 81920-char buffer and adds "\n" after every line, so CRLF endings
	 * become LF and the text always ends with a newline unless it is empty. On an IOException the
	 * text read so far is returned, and the stream is closed in finally either way.
	 */
	private static String convertStreamToString(InputStream inputStream) {
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(inputStream),81920   /* <----- Here you can set the desired buffer size  */
		);
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public void setReturnRequest(String r) {
		this.returnstring = r;
	}

	public String getReturnRequest() {
		return this.returnstring;
	}

	/**
	 * @return the serverurl
	 */
	public String getServerurl() {
		return serverurl;
	}

	/**
	 * @param serverurl
	 *            the serverurl to set
	 */
	public void setServerurl(String serverurl) {
		this.serverurl = serverurl;
	}

	/**
	 * @return the scriptname
	 */
	public String getScriptname() {
		return scriptname;
	}

	/**
	 * @param scriptname
	 *            the scriptname to set
	 */
	public void setScriptname(String scriptname) {
		this.scriptname = scriptname;
	}

	/**
	 * @param data
	 *            the queryvalue to set
	 */
	public void setData(JSONObject data) {
		this.Data = data;
	}

	public void setPairData(JSONObject pairData) {
		this.PairData = pairData;
	}

	public void setActivity(Activity act) {
		this.activity = (initActivity) act;
	}

	public void setCache(String cache) {
		this.cache = cache;
	}

	public String getCache() {
		return cache;
	}
}
