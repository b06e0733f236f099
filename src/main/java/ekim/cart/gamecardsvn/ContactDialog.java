/*
 * Full-screen, title-less contact dialog whose buttons close it, place a call to Define.HOTLINE,
 * or open a mail chooser addressed to Define.CONTACTEMAIL. Calls and mail start from the activity
 * held by the dialog, so the constructor needs an Activity.
 */
package ekim.cart.gamecardsvn;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

public class ContactDialog extends Dialog implements OnClickListener{
	private Activity activity;
	private ImageButton close;
	private Button hotline,sendemail;
	

		public ContactDialog(Context context,String note) {
	        super(context);
	        // The cast throws ClassCastException when the context is not an Activity.
	        activity=(Activity) context;
	        /** 'Window.FEATURE_NO_TITLE' - Used to hide the mTitle */
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        // requestWindowFeature runs before setContentView, which Android requires for window
	        // features.
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		            WindowManager.LayoutParams.FLAG_FULLSCREEN);
	       this.setContentView(R.layout.dialog_contact);
	       
	      close = this.findViewById(R.id.close_button);
	      hotline = this.findViewById(R.id.call_hotline_btn);
	      sendemail = this.findViewById(R.id.email_btn);
	      
	      close.setOnClickListener(this);
	      hotline.setOnClickListener(this);
	      sendemail.setOnClickListener(this);

	}
		@Override
		public void onClick(View v) {
			// Buttons are matched by reference against the three fields assigned in the
			// constructor.
			if(v==close){
				this.dismiss();
			}else if(v==hotline){
				call(Define.HOTLINE);
			}else if(v==sendemail){
				sendEmail(Define.CONTACTEMAIL);
			}
			
		}
		
		/**
		 * call without the dial pad
		 */
		private void call(String phone){
			// ACTION_CALL places the call directly; only ActivityNotFoundException is caught and
			// printed.
			try{
				Intent i=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
				activity.startActivity(i);
			
			}catch(ActivityNotFoundException ae){
				System.out.println("Calling Error: "+ae.getMessage());
			}
	}
		private void sendEmail(String routeEmail) {
			// Subject and body are left empty; the chooser lets the user pick a mail app, titled
			// by choose_mail_method.
			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { routeEmail });
			i.putExtra(Intent.EXTRA_SUBJECT, "");
			i.setType("plain/text");
			i.putExtra(Intent.EXTRA_TEXT, "");
			activity.startActivity(Intent.createChooser(i,
					activity.getResources().getString(R.string.choose_mail_method)));
		}
}
