/*
 * Runs server requests for whatever activity is current, taking the target activity and dialog
 * from Define when the service object is constructed. The constructor checks the network and shows
 * either a loading spinner or a no-network alert. onHandleIntent builds a fresh Server from the
 * intent's extras: ScriptName, optional CacheName, and either a raw Data string or a PairData JSON
 * object flattened into form pairs plus device fields. It then starts a new thread that calls
 * LoadData with either the dialog or the activity.
 */
package ekim.cart.gamecardsvn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class JsonConnService extends IntentService {
	private Dialog dialog;
	private Activity act;
	private ProgressDialog pd;
	private boolean isDialog = false;
	private Server server;
	/**
	 * Set false only by the constructor, after which onHandleIntent ignores every intent sent to
	 * this instance.
	 */
	private boolean isNetWorkAvaiable = true;
	public JsonConnService() {
		super("JsonConnService");
		try{
			// act and dialog are captured once, so every intent handled by this instance targets
			// the activity and dialog that were current when it was constructed.
			act = Define.CURACT;
			dialog = Define.CURDIALOG;
			Network.setContext(act);
			if (Network._isNetworkAvailable()) {

				server = new Server("service");
				pd = new ProgressDialog(act);
				pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				pd.setCancelable(false);
				pd.show();
				pd.setContentView(R.layout.data_loading);
			} else{
				isNetWorkAvaiable = false;
				Utilities.noInternetConnection(act);
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(act);
				alt_bld
						.setTitle(act.getResources().getString(R.string.network_alert))
						.setMessage(act.getResources().getString(R.string.netword_not_avaiable))
						.setPositiveButton(act.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).show();
			}
		} catch(Exception e) {
			System.out.println("Initialize JsonConnService err: "+e.getMessage());
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try{
			if(isNetWorkAvaiable){
				// Each intent gets its own request and target, as the previous one may still run.
				server = new Server("service");
				isDialog = intent.getBooleanExtra("isDialog", false);
				if (intent.getBooleanExtra("hideLoading", false)) {
					pd.dismiss();
				}
				String script = intent.getStringExtra("ScriptName");
				server.setScriptname(script);
				if (intent.hasExtra("CacheName")) {
					server.setCache(intent.getStringExtra("CacheName"));
				}
				// A non-empty Data extra takes precedence, and PairData is read only when Data is
				// absent or empty.
				if (intent.hasExtra("Data") && intent.getStringExtra("Data").length() >0) {
					String data = intent.getStringExtra("Data");
					server.setData(data);
				} else if (intent.hasExtra("PairData") && intent.getStringExtra("PairData").length() > 0) {
					String data = intent.getStringExtra("PairData");
					// Only the presence of "hidepd" is checked, not its value.
					if(!intent.hasExtra("hidepd")) server.setPd(pd);
					JSONObject obj = new JSONObject(data);
					Iterator<String> keys = obj.keys();
					List<NameValuePair> pairs = new ArrayList<>();
					while (keys.hasNext()) {
						String k = keys.next();
						// getString turns non-string values into text, so GrantPerm's idonly true
						// is sent as "true".
						String v = obj.getString(k);
						pairs.add(new BasicNameValuePair(k, v));
					}
					// The four device fields are appended after the caller's keys, and a caller
					// key with the same name would be sent twice.
					pairs.add(new BasicNameValuePair("_deviceid", Utilities.getDeviceId(act)));
					pairs.add(new BasicNameValuePair("_hashstr", Utilities.getHashKey(act)));
					pairs.add(new BasicNameValuePair("_osver", Build.VERSION.RELEASE));
					pairs.add(new BasicNameValuePair("_lang", Utilities.getLang()));
					server.setPairData(pairs);
				}
				// Final copies let the thread keep this intent's server and target, because the
				// server field is replaced when the next intent arrives.
				final Server request = server;
				final boolean toDialog = isDialog;
				new Thread() {
					public void run() {
						if(toDialog){
							request.LoadData(dialog);
						} else
							request.LoadData(act);
					}
				}.start();
			}
		} catch (Exception e){
			System.out.println("Service Error: "+e.getMessage());
		}
	}

}
