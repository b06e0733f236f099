/*
 * Holds app-wide settings as static fields: server address, contact numbers and email, payment
 * driver names, cache folders and intervals. Its static maps and CURACT are also shared mutable
 * state between screens; activities set CURACT in onCreate and onResume, and CompleteOrder clears
 * VOUCHER_CODE.
 */
package ekim.cart.gamecardsvn;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public class Define {
	static final String GCM_SENDER_ID="YOUR_GCM_SENDER_ID";
	static final String DISPLAY_MESSAGE_ACTION="ekim.cart.gamecardsvn.DISPLAY_PUSH";
	static final String EXTRA_MESSAGE="message";
	public static Dialog CURDIALOG;
	/**
	 * Services and helpers read this to reach a UI context, so it follows the most recently
	 * created or resumed screen.
	 */
	public static Activity CURACT; // current activity
	public static String SERVER="https://www.shop.example";
	public static boolean SSL=true;
	
	static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static Map<String,String> VOUCHER_CODE=new HashMap<String,String>(); // for sharing data for voucher activity
	public static Map<String,String> CACHEDATA=new HashMap<String,String>(); // for caching html data for loading dialog || or init data 
	public static Map<String,Drawable> IMAGEBUFFER=new HashMap<String,Drawable>(); // for caching drawable image
	/**
	 * 30 × 86,400,000 ms = 2,592,000,000 ms; the L suffix is required because the value exceeds
	 * the int range.
	 */
	public static long RELOAD_CACHE_FILES_TIME=2592000000L;// cache update every 30 days
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int.
	 */
	public static long RELOAD_CACHE_HTML_TIME=86400000;// cache update every 1 day
	public static String SECREAT_KEY="YOUR_SECRET_KEY";
	/**
	 * "connect24" from this list is special-cased in CompleteOrder.
	 */
	public static String[] ONLINE_DRIVER_LIST={"onepay","connect24","paypalec","cybersource"};
   
   public static String PAYMENT_RESULT_URI="";
   public static String HOTLINE="+840000000000";
   public static String AU_ZN_PHONE = "+61 3 0000 0000";
   public static String US_CA_PHONE = "+1 000 000 0000";
   public static String KR_PHONE = "+82 00 0000 0000";
   public static String CONTACTEMAIL="contact@shop.example";
  
   public static String CACHE_IMAGE_FOLDER="ShopApp/images";
   public static String IMAGE_DIRECTORY_NAME = "ShopApp/upload";
   public static String IMAGE_REZIE_DIRECTORY_NAME="ShopApp/resize_upload";
   public static String CACHE_HTML_FOLDER="ShopApp/html";
   public static String CACHE_LOG_FOLDER="ShopApp/log";
   static String LIVE_SUPPORT_URL_SESSION="";
 
}
