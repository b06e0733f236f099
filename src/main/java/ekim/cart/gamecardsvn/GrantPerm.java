/*
 * Gates app startup behind two permission stages and then loads the news list before opening Home.
 * onCreate checks the draw-over-other-apps permission and, if it is missing, opens the system
 * settings screen; onActivityResult re-checks it and offers a retry or closes the activity. Once
 * the overlay is allowed, checkPerm runs after 500 ms and asks for storage or media-read access
 * depending on the API level. onRequestPermissionsResult re-asks once for whatever was denied, and
 * a second denial opens the uninstall screen. When everything is granted, doGetNews starts
 * JsonConnService; updateService saves the returned news list and starts Home. Define.CURACT is
 * pointed at this activity, and the service reads it when it is constructed.
 */
package ekim.cart.gamecardsvn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrantPerm extends Activity implements initActivity{
    /**
     * Request code for the overlay settings screen; onActivityResult reacts only to this code.
     */
    public static final int PERM_REQUEST_CODE_DRAW_OVERLAYS = 123;
    /**
     * Request code for the initial runtime permission request and for the single retry, so both
     * results come back to onRequestPermissionsResult.
     */
    private final static int GRANT_ALL_CODE = 1;
    /**
     * Counts retries of denied permissions; at 0 a denial triggers one re-request, at 1 a further
     * denial opens the uninstall screen instead.
     */
    int force_grant_count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before doGetNews starts JsonConnService, because the service's constructor
        // takes Define.CURACT as the context for its Network check and dialogs.
        Define.CURACT = this;
        setContentView(R.layout.activity_grant_perm);

        // If the overlay permission is missing, the storage check waits until the settings screen
        // returns to onActivityResult.
        if(!Settings.canDrawOverlays(GrantPerm.this)) {
            startActivityForResult(
                    new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + GrantPerm.this.getPackageName())
                    ),
                    GrantPerm.PERM_REQUEST_CODE_DRAW_OVERLAYS
            );
        }
        else {
            // The Handler is created on the main thread here, so checkPerm and any permission
            // request it makes run there 500 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPerm();
                }
            }, 500);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Reassigned on every resume so Define.CURACT points back here after the settings or
        // permission screens return.
        Define.CURACT = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String permission;
        int grantResult;
        // denied_count is always equal to tempDeniedPermList's size, so inserting at that index
        // appends to the list.
        int denied_count = 0, deniedPermCount = 0;
        List<String> tempDeniedPermList = new ArrayList<>();
        if(requestCode == GRANT_ALL_CODE){
            boolean allgrant = true;
            for(int i=0; i < permissions.length; i++){
                permission = permissions[i];
                grantResult = grantResults[i];
                // S_V2 is API 32: up to it the write and read external storage results are
                // checked, and above it only READ_MEDIA_IMAGES; any other permission in the result
                // is ignored.
                if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.S_V2) {
                    if (permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            Log.e(permission, "Granted");
                        } else {
                            tempDeniedPermList.add(denied_count, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            denied_count++;
                            allgrant = false;
                        }
                    } else if (permission.equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            Log.e(permission, "Granted");
                        } else {
                            tempDeniedPermList.add(denied_count, android.Manifest.permission.READ_EXTERNAL_STORAGE);
                            denied_count++;
                            allgrant = false;
                        }
                    }
                } else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2){
                    if (permission.equals(android.Manifest.permission.READ_MEDIA_IMAGES)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            Log.e(permission, "Granted");
                        } else {
                            tempDeniedPermList.add(denied_count, android.Manifest.permission.READ_MEDIA_IMAGES);
                            denied_count++;
                            allgrant = false;
                        }
                    }
                }
            }
            deniedPermCount = tempDeniedPermList.size();
            // The two tests agree, since allgrant turns false only when something is added to the
            // list; with empty result arrays the loop does not run and the news load starts.
            if (allgrant || deniedPermCount <= 0) {
                doGetNews();
            } else if(force_grant_count == 1) {
                // The URI is built from the Java package of this class, not from getPackageName();
                // requireNonNull throws if getPackage() returns null.
                Uri packageURI = Uri.parse("package:" + Objects.requireNonNull(GrantPerm.class.getPackage()).getName());
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                startActivity(uninstallIntent);
            } else {
                force_grant_count += 1;
                // requestPermissions takes a String[], so only the denied entries are copied out
                // of the list, in the order they were denied.
                String[] deniedPermList = new String[deniedPermCount];
                for(int i=0; i<deniedPermList.length; i++){
                    deniedPermList[i] = tempDeniedPermList.get(i);
                }
                // Reuses GRANT_ALL_CODE so the retry result comes back into this same method with
                // force_grant_count already raised.
                requestPermissions(deniedPermList, GRANT_ALL_CODE);
            }
        }
    }
    /**
     * Asks for both storage permissions together when either is missing. If nothing is missing, it
     * goes straight to doGetNews without a permission callback.
     */
    private void checkPerm(){
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(GrantPerm.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(GrantPerm.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(GrantPerm.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,},
                        GRANT_ALL_CODE);
            } else {
                System.out.println("All Perm Granted");
                doGetNews();
            }
        } else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2){
            if (ContextCompat.checkSelfPermission(GrantPerm.this, android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(GrantPerm.this,
                        new String[]{android.Manifest.permission.READ_MEDIA_IMAGES,},
                        GRANT_ALL_CODE);
            } else {
                System.out.println("All Perm Granted");
                doGetNews();
            }
        }
    }

    /**
     * Only the overlay settings request is handled; any other request code is passed to super and
     * otherwise ignored.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == PERM_REQUEST_CODE_DRAW_OVERLAYS){
            // Still denied: OK reopens settings with the same code, so the user returns here
            // again, and Cancel finishes the activity without loading news.
            if(!Settings.canDrawOverlays(this)){
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.screen_overlay_message)
                        .setTitle(R.string.screen_overlay_title);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, PERM_REQUEST_CODE_DRAW_OVERLAYS);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GrantPerm.this.finish();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
                Log.d("ScreenOverLay", "UI for SYSTEM_ALERT_WINDOW permission was not granted");
            }else{
                Log.d("ScreenOverLay", "Screen overlay detected");
                // Allowed: the same delayed checkPerm path that onCreate uses when the permission
                // was already granted.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPerm();
                    }
                }, 500);
            }
        }
    }

    @Override
    public void changeUI() {

    }

    /**
     * data must parse as a JSON array. An empty array starts no task and leaves this screen open,
     * and a parse error is only printed.
     */
    @Override
    public void updateService(String data) {
        try {

            final JSONArray arr = new JSONArray(data);
            if (arr.length() > 0) {
                new AsyncTask<JSONArray, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected String doInBackground(JSONArray... params) {
                        try {
                            JSONArray arr = params[0];
                            // newsLog에 news 정보를 저장한다.
                            JSONObject newsLog = new JSONObject();
                            newsLog.put("list", arr);
                            // 읽은 news id를 저장한다.
                            JSONArray readarr = new JSONArray();
                            newsLog.put("read", readarr);
                            // 기존에 저장된 읽은 news id가 있으면 유지한다.
                            String exist_news = Utilities.getGeneralLog(GrantPerm.this, "news");
                            // An empty stored log means nothing was saved before, so the empty
                            // read array put above is kept.
                            if (!exist_news.equals("")) {
                                JSONObject exist_obj = new JSONObject(exist_news);
                                if (exist_obj.has("read")) {
                                    JSONArray exist_arr = exist_obj.getJSONArray("read");
                                    newsLog.put("read", exist_arr);
                                }
                            }
                            Utilities.setGeneralLog(GrantPerm.this, newsLog.toString(), "news");
                            System.out.println("GrantPerm: " + newsLog.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On "fail", onPostExecute skips the Home launch, so this screen stays
                            // open.
                            return "fail";
                        }
                        return "success";
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        if (result.equals("success")) {
                            Intent homeIntent = new Intent(GrantPerm.this, Home.class);
                            // The combined flags clear the current task, so Home becomes its root
                            // and Back cannot return to this permission screen.
                            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            GrantPerm.this.startActivity(homeIntent);
                        }
                    }

                }.execute(arr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored token plus idonly=true as PairData for the android/getNewsList script. The
     * service turns these keys into form fields; a failure while building the JSON is only
     * printed.
     */
    private void doGetNews() {
        try {
            Intent i = new Intent(GrantPerm.this, JsonConnService.class);
            JSONObject Data = new JSONObject();
            Data.put("_token", Utilities.getToken(GrantPerm.this));
            Data.put("idonly", true);
            i.putExtra("PairData", Data.toString());
            i.putExtra("ScriptName", "android/getNewsList");
            GrantPerm.this.startService(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
