/*
 * Sends one blocking HTTP POST to Define.SERVER/scriptname and delivers the reply text to a target
 * on the main thread. Callers set the script, an optional cache key, a body and a progress dialog,
 * then call LoadData. Replies are cached for the whole process in Define.CACHEDATA under the cache
 * key. Any failure yields an empty string instead of an exception.
 */
package ekim.cart.gamecardsvn;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

/**
 * Posts one script to Define.SERVER, with form pairs or a JSON body, and hands the reply to the
 * target on the main thread, after dismissing the spinner it was given. A cache name keeps the
 * reply in Define.CACHEDATA and answers later requests of that name from there.
 */
public class Server {
    private final String type;
    private String scriptname;
    private String cache;
    private String data;
    private List<NameValuePair> pairData;
    private ProgressDialog pd;
    /**
     * Bound to the main looper, so the dialog and the target are touched only on the UI thread,
     * whichever thread calls LoadData.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public Server(String type) {
        this.type = type;
    }

    public void setScriptname(String scriptname) {
        this.scriptname = scriptname;
    }

    public void setCache(String cache) {
        this.cache = cache;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setPairData(List<NameValuePair> pairData) {
        this.pairData = pairData;
    }

    public void setPd(ProgressDialog pd) {
        this.pd = pd;
    }

    /** Runs the request on the calling thread; the target, an initActivity, gets updateService. */
    public void LoadData(final Object target) {
        // request blocks on the network, so LoadData must be called off the main thread. There,
        // Android's default policy makes the request fail and an empty reply is delivered.
        final String result = request();
        mHandler.post(new Runnable() {
            public void run() {
                if (pd != null && pd.isShowing()) pd.dismiss();
                if (target instanceof CrawNewsService) {
                    ((CrawNewsService) target).updateAction(result);
                } else {
                    ((initActivity) target).updateService(result);
                }
            }
        });
    }

    private String request() {
        // A cached reply is returned with no network call, even if a different script stored it
        // under the same key.
        if (cache != null && Define.CACHEDATA.containsKey(cache)) {
            return Define.CACHEDATA.get(cache);
        }
        String result = "";
        try {
            HttpPost post = new HttpPost(Define.SERVER + "/" + scriptname);
            // If both data and pairData are set, only data is sent, as JSON. With neither set, the
            // POST has no body.
            if (data != null) {
                StringEntity se = new StringEntity(data, HTTP.UTF_8);
                se.setContentType("application/json");
                post.setEntity(se);
            } else if (pairData != null) {
                post.setEntity(new UrlEncodedFormEntity(pairData, HTTP.UTF_8));
            }
            HttpResponse response = new DefaultHttpClient().execute(post);
            InputStream is = response.getEntity().getContent();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
            is.close();
            result = out.toString("UTF-8");
            // Only a reply that was read completely is cached. The empty result of a failed
            // request is never stored.
            if (cache != null) Define.CACHEDATA.put(cache, result);
        } catch (Exception e) {
            System.out.println("Server " + type + " " + scriptname + " error: " + e.getMessage());
        }
        return result;
    }
}
