/*
 * Shows one news item, passed in as a JSON string, in a dialog with a title and a WebView. The
 * constructor records the item's id as read in the stored "news" log and tells a Home host to
 * reset its animated text. It then joins summary and text, points relative image paths at the
 * server, cleans the HTML and loads it. NewsItemFragment builds the JSON with the id, title,
 * summary and text keys read here.
 */
package ekim.cart.gamecardsvn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

public class NewsDetailDialog extends Dialog implements
        View.OnClickListener {
    private Activity act;
    private ImageButton close;
    private WebView container;
    private TextView dialog_Title;

    @SuppressLint("SetJavaScriptEnabled")
    public NewsDetailDialog(Context context, String dataString) {
        super(context);
        // Registers this dialog as the current one in the shared Define field.
        Define.CURDIALOG = this;
        // context must be an Activity, or the cast throws ClassCastException.
        act = (Activity) context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news_detail_dialog);
        this.close = findViewById(R.id.close_button);
        this.close.setOnClickListener(this);
        container = findViewById(R.id.wv_news_detail);
        dialog_Title = findViewById(R.id.dialog_Title);
        WebSettings settings = container.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        // Screens 480 px wide or less get a 12 px default font; wider ones get 16.
        if (Utilities.getSize(act, "width") <= 480) {
            settings.setDefaultFontSize(12);
        } else {
            settings.setDefaultFontSize(16);
        }
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.getInstance().setAcceptCookie(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        try {
            JSONObject data = new JSONObject(dataString);
            // Remember the id of this news item as read
            String old_readnews = Utilities.getGeneralLog(context, "news");
            // The id is added only when a stored log with a "read" array already exists. An empty
            // log, or one without that array, is left as it is.
            if (!old_readnews.equals("")) {
                JSONObject old_readnewsjson = new JSONObject(old_readnews);
                if (old_readnewsjson.has("read")) {
                    JSONArray old_read_list = old_readnewsjson.getJSONArray("read");
                    boolean alreadyRead = false;
                    // The linear scan keeps the list free of duplicates, so reopening an item
                    // writes nothing.
                    for (int j = 0; j < old_read_list.length(); j++) {
                        if (old_read_list.getString(j).equals(data.getString("id"))) {
                            alreadyRead = true;
                            break;
                        }
                    }
                    if (!alreadyRead) {
                        old_read_list.put(data.getString("id"));
                        old_readnewsjson.put("read", old_read_list);
                        Utilities.setGeneralLog(context, old_readnewsjson.toString(), "news");
                    }
                }
            }
            if (context instanceof Home) {
                ((Home) context).resetAnimationText();
            }
            dialog_Title.setText(data.getString("title"));
            String content = data.getString("summary");
            content += data.getString("text");
            // For example, src="/img/a.png" becomes src="<SERVER>/img/a.png". Only double-quoted
            // paths starting with /img are rewritten.
            content = content.replace("src=\"/img", "src=\"" + Define.SERVER + "/img");
            // The relaxed safelist keeps common formatting, links and images and strips other tags
            // and attributes, including scripts, before the page reaches the JavaScript-enabled
            // WebView.
            content = Jsoup.clean(content, Define.SERVER, Safelist.relaxed());
            String html = "<!DOCTYPE html>" +
                    "<html>" +
                    "<head>" +
                    "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
                    "<title>" + TextUtils.htmlEncode(data.getString("title")) + "</title>" +
                    "</head>" +
                    "<body>" +
                    content +
                    "</body>" +
                    "</html>";
            // With a null base URL, relative links would not resolve against the server, so images
            // rely on the absolute URLs made above.
            container.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == close.getId()) {
            dismiss();
        }
    }
}
