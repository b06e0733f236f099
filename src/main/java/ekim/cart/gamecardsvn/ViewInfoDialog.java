/*
 * Shows a full-screen dialog without a title bar. It holds a title text, an HTML fragment rendered
 * in a WebView, and a close button that dismisses it; the default font size follows the screen
 * width.
 */
package ekim.cart.gamecardsvn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

public class ViewInfoDialog extends Dialog implements View.OnClickListener{
	private ImageButton close;
	public ViewInfoDialog(Context context, String title, String content){
		super(context);
		// The window feature must be requested before setContentView, which would otherwise make
		// it fail.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.view_info_dialog);		
		close = findViewById(R.id.close_button);
		close.setOnClickListener(this);
		((TextView)findViewById(R.id.dialog_Title)).setText(title);
		WebView wView = findViewById(R.id.view_content);
		WebSettings ws = wView.getSettings();
		// The screen-size lookup needs an Activity, so a context of any other kind throws
		// ClassCastException here.
		Activity act = (Activity) context;
		int screenWidth = Utilities.getSize(act, "width");
		// Widths up to 480 get default font size 12 and wider screens get 14; for example, a width
		// of 720 gives 14.
		if(screenWidth <= 480)
			ws.setDefaultFontSize(12);
		else
			ws.setDefaultFontSize(14);
		ws.setDefaultTextEncodingName("utf-8");
        // content goes into the body as raw HTML, passed as UTF-8 text, not as a data URL, so
        // non-ASCII text and '#' or '%' render as written.
        wView.loadDataWithBaseURL(null, "<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
                "<title>Hướng dẫn thanh toán</title>" +
                "</head><body style=\"margin:0px; padding:0px\">" +
                content+"</body></html>", "text/html", "utf-8", null);
		
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == close.getId())
		{
			dismiss();
		}
	}
}
