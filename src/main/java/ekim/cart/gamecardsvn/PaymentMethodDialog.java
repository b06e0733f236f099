/*
 * Lists payment methods from a JSON object keyed by numeric id, one inflated row each with an
 * icon, title, summary and currency, and writes the chosen method back into views owned by the
 * caller. dataFields is positional: index 0 receives the selected view, 1 is the layout that shows
 * it, 2 the fee text, 3 the total, 4 the final total, 5 the conversion-rate text and 6 the confirm
 * button. A choice saves its id under HISTORY_PAYMENTID, recomputes the totals with that method's
 * fee, calls Utilities.listPaymethodClick and closes the dialog.
 */
package ekim.cart.gamecardsvn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

public class PaymentMethodDialog extends Dialog implements android.view.View.OnClickListener{

	private ImageButton closeDialog;
	private LinearLayout PMLayout;
	private Activity act;
	/**
	 * The elements are cast by index in paymethodSelected, so callers must put the matching view
	 * type at each position.
	 */
	private Object[] dataFields;
	private JSONObject Payments;
	private LinearLayout selectedPayMethod;
	private double discountcost;
	private CartSetup cs;
	/**
	 * Icon size: a fifth of the screen width, with a height of three quarters of that; a 1080 px
	 * screen gives 216 x 162. The same numbers go into the image URL.
	 */
	private int pwidth,pheight;
	/**
	 * The context must be an Activity. All rows are built inside one try, so a key that does not
	 * parse as an int, or a missing field, stops the loop and skips the remaining rows.
	 */
	public PaymentMethodDialog (Context context, JSONObject payments,Object[] dataFields,double discountcost) 
	{
		super(context);
		act = (Activity)context;
		Define.CURDIALOG = this;
		this.Payments = payments;
		this.dataFields = dataFields;
		this.selectedPayMethod = (LinearLayout) dataFields[1];
		this.discountcost = discountcost;
		cs = new CartSetup(getContext());
		// Used to turn "<br/>" in summaries into real line breaks, since the summary goes into a
		// plain TextView.
		String lineSeparator = System.getProperty("line.separator");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_payment_method);
		PMLayout = findViewById(R.id.Payment_Method_Layout);
		closeDialog = findViewById(R.id.close_button);
		closeDialog.setOnClickListener(this);
		
		
		try
		{
			pwidth = Utilities.getSize(act,"width")/5;
			pheight = pwidth*3/4;
			Iterator<String> iterator = payments.keys();
			while(iterator.hasNext())
			{
				View rowview = getLayoutInflater().inflate(R.layout.paymethod_radio_item, null,false);
				LinearLayout Paymethod_Row = rowview.findViewById(R.id.Paymethod_Row);
				ImageView Paymethod_Image = rowview.findViewById(R.id.Paymethod_Image);
				Paymethod_Image.getLayoutParams().width = pwidth;
				Paymethod_Image.getLayoutParams().height = pheight;
				TextView Paymethod_Title = rowview.findViewById(R.id.Paymethod_Title);
				TextView Paymethod_Summary = rowview.findViewById(R.id.Paymethod_Summary);
				TextView Paymethod_Currency = rowview.findViewById(R.id.Paymethod_Currency);
				String key = iterator.next();
				final JSONObject payment = payments.getJSONObject(key);
				Paymethod_Title.setText(payment.getString("title"));
				// Loads each icon off the main thread. imageView is captured in doInBackground and
				// set in onPostExecute on the UI thread, and a failed load passes a null drawable,
				// which clears the image.
				new AsyncTask<ImageView, Void, Drawable>()
				{
					private ImageView imageView;
		 			@Override
					protected Drawable doInBackground (ImageView... param){
						Drawable d = null;
						try
						{
							imageView = param[0];
							// For iconid "12" at 216 x 162 this builds
							// "/img/12/216x162?effect=fit" on Define.SERVER.
							String imagePath = "/img/"+Integer.parseInt(payment.getString("iconid"))+"/"+pwidth+"x"+pheight+"?effect=fit";
							PhotoStream.setSavebuffer(true);
							d = PhotoStream.LoadImageFromWebOperations(Define.SERVER+imagePath);
						}
						catch(Exception ex) {ex.printStackTrace();}
						return d;
					}
					
		 			@Override
					protected void onPostExecute (Drawable d)
					{
		 				super.onPostExecute(d);
		 				imageView.setImageDrawable(d);
					}
				}.execute(Paymethod_Image);
				String summary = payment.getString("summary").replace("<br/>",lineSeparator);
				Paymethod_Summary.setText(summary);
				// The tag holds the id as an Integer; toString() turns it back into the key string
				// that paymethodSelected compares against payments.keys().
				Paymethod_Summary.setTag(Integer.parseInt(key));
				// A finger lift on the summary selects the method too. Returning false leaves the
				// event unconsumed.
				Paymethod_Summary.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
				        case MotionEvent.ACTION_UP:
				            String pId = v.getTag().toString();
				            paymethodSelected(pId);
				            break;
				        }
				        return false;
					}
					
				});
				Paymethod_Currency.setText("["+payment.getString("currency")+"]");
				PMLayout.addView(rowview);
				// The row carries the same id as the summary, and onClick reads it from there.
				Paymethod_Row.setTag(Integer.parseInt(key));
				Paymethod_Row.setOnClickListener(this);
			}
		}
		catch(Exception e) {e.printStackTrace();}
	}

	/**
	 * Any view other than the close button is treated as a row and must carry an id tag.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==closeDialog.getId())
		{
			PaymentMethodDialog.this.dismiss();
		}
		else
		{
			String pId = v.getTag().toString();
			paymethodSelected(pId);
		}
	}
	
	/**
	 * Inflates a fresh selected-method view on each call and scans the keys for pId. If no key
	 * matches, nothing is updated and the dialog still closes.
	 */
	private void paymethodSelected(String pId)
	{
		View selectedItemview = getLayoutInflater().inflate(R.layout.selected_paymethod_item, null,false);
		LinearLayout selected_paymethod_con = selectedItemview.findViewById(R.id.current_paymethod_con);
		TextView selected_pay_title = selectedItemview.findViewById(R.id.selected_pay_title);
		TextView selected_pay_currency = selectedItemview.findViewById(R.id.selected_pay_currency);
		ImageView selected_pay_image = selectedItemview.findViewById(R.id.selected_pay_image);
		WebView selected_pay_desc = selectedItemview.findViewById(R.id.selected_pay_desc);
		WebSettings webSettings = selected_pay_desc.getSettings();
		if(Utilities.getSize(act, "width")<=480)
		{
			webSettings.setDefaultFontSize(12);
		}
		else
		{
			webSettings.setDefaultFontSize(14);
		}
		webSettings.setDefaultTextEncodingName("utf-8");
		try {
			Iterator<String> iterator = Payments.keys();
			while(iterator.hasNext())
			{
				String k = iterator.next();
				if(pId.equals(k))
				{
					final JSONObject payment = Payments.getJSONObject(k);
					cs.setCartHistory("HISTORY_PAYMENTID", k, false);
					selected_pay_title.setText(payment.getString("title"));
					String imagePath = "/img/"+Integer.parseInt(payment.getString("iconid"))+"/"+pwidth+"x"+pheight+"?effect=fit";
		 			PhotoStream.loadImageStandAlone(imagePath, selected_pay_image);
		 			selected_pay_image.getLayoutParams().height = pwidth;
		 			selected_pay_image.getLayoutParams().width = pheight;
					selected_pay_currency.setText("["+payment.getString("currency")+"]");
					String text = "<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" 
			        		+"<title>Hướng dẫn thanh toán</title></head>" 
			        		+"<body style=\"margin:0px; padding:0px\">"
							+payment.getString("text")+"</body></html>";  
					// The page is passed as UTF-8 text, not as a data URL, so non-ASCII text and
					// '#' or '%' in the description show as written.
					selected_pay_desc.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
					// Emptying the container first keeps only one selected method on screen.
					selectedPayMethod.removeAllViews();
					selectedPayMethod.addView(selected_paymethod_con);
					dataFields[0]=selected_paymethod_con;
					TextView fee = (TextView) dataFields[2];
					TextView totalCost = (TextView) dataFields[3];
					
					// A fee that is not a number throws before dismiss(), so the exception is
					// printed and the dialog stays open.
					double cost = Double.parseDouble(payment.getString("fee"));
					fee.setText(Utilities.NumberFormat(cost, cs.getDecimal(cs.getCartHistory("currency")))+" "+cs.getCurrencySymbol(cs.getCartHistory("currency")));
					totalCost.setText(cs._getFullTotalCost(cs.getDecimal(cs.getCartHistory("currency")), cs.getCurrencySymbol(cs.getCartHistory("currency")),0.0,discountcost,Double.parseDouble(payment.getString("fee"))));
					
					TextView finaltotalCost = (TextView) dataFields[4];
					TextView finaltotalCostCurrency = (TextView) dataFields[5];
					Button btnConfirmOrder = (Button) dataFields[6];
					// Drivers listed in Define.ONLINE_DRIVER_LIST get the complete-order label,
					// and all others get the confirm-order label.
					if(Arrays.asList(Define.ONLINE_DRIVER_LIST).contains(payment.getString("driver")))
						btnConfirmOrder.setText(act.getResources().getString(R.string.complete_order_btn));
					else btnConfirmOrder.setText(act.getResources().getString(R.string.confirm_order_btn));
					// If the method's currency differs from the cart's, the final total is shown
					// as "from = converted", with converted = total × conversionrate, formatted
					// with the method currency's decimals; a total of 100000 at rate 0.00004 shows
					// 4. A total of 0 or less leaves these views unchanged.
					if(!payment.getString("currency").equals(cs.getCartHistory("currency")))
					{
						if(cs.getFinalTotalCost() > 0)
						{
							String convertedTotal = Utilities.NumberFormat(cs.getFinalTotalCost()*payment.getDouble("conversionrate"), cs.getDecimal(payment.getString("currency"))) +" "+cs.getCurrencySymbol(payment.getString("currency"));
							String convsRate = String.format(act.getResources().getString(R.string.payment_conversionrate_value), payment.getString("currency"),cs.getCartHistory("currency"),payment.getDouble("conversionrate"),payment.getString("currency"));
							String from = Utilities.NumberFormat(cs.getFinalTotalCost(), cs.getDecimal(cs.getCartHistory("currency"))) +" "+cs.getCartHistory("currency");
							finaltotalCostCurrency.setText(convsRate);
							finaltotalCost.setText(from +" = "+ convertedTotal);
							finaltotalCostCurrency.setVisibility(View.VISIBLE);
							finaltotalCostCurrency.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
						}
					}
					else // same ccy... 
					{
						finaltotalCost.setText(Utilities.NumberFormat(cs.getFinalTotalCost(), cs.getDecimal(cs.getCartHistory("currency"))) +" "+cs.getCurrencySymbol(cs.getCartHistory("currency")));
						finaltotalCostCurrency.setText("");
						// Setting the height to 0 as well as making the view INVISIBLE stops the
						// empty rate line from taking space, since INVISIBLE alone keeps the
						// view's layout space.
						finaltotalCostCurrency.setVisibility(View.INVISIBLE);
						finaltotalCostCurrency.getLayoutParams().height = 0;
					}
					
					// Runs after all the caller's views are updated, so it sees the new selection
					// in dataFields[0].
					Utilities.listPaymethodClick(act, Payments, dataFields, discountcost);
					break;
				}
			}
			PaymentMethodDialog.this.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
