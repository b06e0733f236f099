/*
 * Shows the shopping cart as a swipeable list backed by a CartSetup store, with an item-count
 * label and a formatted total. onCreate wires the buttons, the adapter and a left-swipe helper,
 * then fills the list through prepareCart, which reloads the items from the store into the shared
 * cartList on each call. Quantity edits made in the adapter are written back when Update is
 * pressed. Each swipe removes one item from both the adapter and the store. Emptying the cart, or
 * removing its last item, opens a dialog that returns to Home. Checkout goes to sign-in first when
 * no token is stored, otherwise straight to payment.
 */
package ekim.cart.gamecardsvn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ViewCart extends AppCompatActivity implements View.OnClickListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener{

	private TextView incartlbl, txtTotalCost;
	private LinearLayout coordinatorLayout;
	private RecyclerView lstCartItm;
	private CartListAdaptor cartAdt;
	/**
	 * Holds the last item array read from or written to the store; prepareCart overwrites it on
	 * every call.
	 */
	private JSONArray cartJson = null;
	private CartSetup cs;
    private Button btnCancel,btnUpdate,btnContinue,btnBuyContinue,btnEmptyCart;
    /**
     * The continue, cancel and update buttons passed to the adapter; onClick shows or hides these
     * same instances after a cancel or an update.
     */
    private ArrayList<Button> lstButton;
    /**
     * The list instance the adapter was built with; prepareCart clears and refills this same
     * object instead of assigning a new list.
     */
    private List<CartItem> cartList;
    private static Tracker mTracker;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_cart);
		getSupportActionBar().hide();
		// Set here and again in onResume, so it points to this activity whenever the activity
		// comes to the front.
		Define.CURACT = this;
		cs = new CartSetup(this);
		try
		{
			incartlbl = findViewById(R.id.title_Products_In_Cart);
			txtTotalCost = findViewById(R.id.txtTotal_Cost);
			coordinatorLayout= findViewById(R.id.container);
			lstCartItm = findViewById(R.id.listCartItems);
            btnCancel = findViewById(R.id.btn_Cancel);
			btnUpdate = findViewById(R.id.btn_Update);
            btnContinue = findViewById(R.id.btnContinuePay);
            btnBuyContinue = findViewById(R.id.btnContinuePurchase);
            btnEmptyCart = findViewById(R.id.btnEmptyCart);

            btnCancel.setOnClickListener(this);
			btnUpdate.setOnClickListener(this);
            btnContinue.setOnClickListener(this);
            btnBuyContinue.setOnClickListener(this);
            btnEmptyCart.setOnClickListener(this);
            lstButton = new ArrayList<>();
            lstButton.add(btnContinue);
            lstButton.add(btnCancel);
            lstButton.add(btnUpdate);
            cartList = new ArrayList<>();
            cartAdt = new CartListAdaptor(this, cartList,lstButton);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            lstCartItm.setLayoutManager(mLayoutManager);
            lstCartItm.setItemAnimator(new DefaultItemAnimator());
            lstCartItm.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            lstCartItm.setAdapter(cartAdt);
            // Swipe-only callback: 0 allows no drag directions, and only left swipes are reported,
            // to onSwiped.
            ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, ViewCart.this);
            new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(lstCartItm);

			//prepare data to show in list view 
			prepareCart(false);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("View Cart items error: "+e.getMessage());
		}
        // Live support and the analytics tracker are set up after the try block, so they still run
        // if the view setup above throws.
        DisplayLiveSupport dls = new DisplayLiveSupport(this);
        dls.loadLiveSupport();

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

	}

    @Override
	protected void onResume(){
		super.onResume();
		Define.CURACT = this;
		// Each time the screen returns, a store with fewer than 1 item closes the activity and
		// shows a centred toast.
		if(cs.totalInCart() < 1)
		{
			finish();
			Toast  toast = Toast.makeText(this, getResources().getString(R.string.cart_is_empty), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
        mTracker.setScreenName("Activity: " + this.getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onClick(View view) {
		// The handler picks a branch by comparing the clicked view's id with each button's id.
		if(view.getId() == btnCancel.getId())//cancel qty edit
		{
			// Cancel drops unsaved quantity edits by reloading from the store; true means an empty
			// store shows the empty-cart dialog rather than the empty label.
			prepareCart(true);
			btnContinue.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.GONE);
			btnUpdate.setVisibility(View.GONE);
		}
		else if(view.getId() == btnUpdate.getId())//update qty
		{
			// Only a true flag from the adapter writes its items back through rebuildCartItems;
			// otherwise a toast asks for a numeric quantity.
			if(cartAdt.getIsUpdate()){
				try{
					CartItem[] cartItems = cartAdt.getArrDataAdaptor();
					cartJson = cs.rebuildCartItems(cartItems);
					// The reload returns the id string, and an empty string means no items remain,
					// so Continue is hidden.
					if(prepareCart(true).length() > 0)
						btnContinue.setVisibility(View.VISIBLE);
					else
						btnContinue.setVisibility(View.GONE);
					btnCancel.setVisibility(View.GONE);
					btnUpdate.setVisibility(View.GONE);

				}
				catch(Exception ex)
				{
					System.out.println("Update cart qty error: "+ex.getMessage());
				}
			}
			else
			{
				Toast.makeText(this, getResources().getString(R.string.quantity_must_be_number), Toast.LENGTH_SHORT).show();
			}		
		}
		else if(view.getId() == btnContinue.getId())//continue pay
		{
			// An empty token means no signed-in user, so sign-in opens with lastActivity set to
			// PaymentAndShipping.
			String token = Utilities.getToken(this);
			if(token.equals(""))//chưa đăng nhập
			{
				//Show my account to login, and then continue payment
				Intent signinIntent = new Intent(this,Signin.class);
				signinIntent.putExtra("lastActivity", "PaymentAndShipping");
				startActivity(signinIntent);
			}
			else
			{
				Intent paymentIntent = new Intent(this,PaymentAndShipping.class);
				startActivity(paymentIntent);
			}
		}
		else if(view.getId() == btnBuyContinue.getId())//continue to purchase
		{
			finish();
		}
		else if(view.getId() == btnEmptyCart.getId())//empty cart
		{
			// The store is cleared before the dialog opens; the list is not refreshed here because
			// closing the dialog finishes the activity.
			cs.emptyCart();
			cartEmptyDialog();
		}
	}
	
	//returns the comma-separated ids of the items in the cart
	private String prepareCart(boolean isshowdialog){
		// The label count comes from the array length: three entries give "3 " followed by the
		// product string.
		cartJson = cs.getCartItems();
		String pid = "";
		int total = cartJson.length();
		if(cartJson.length() > 0){
			try {
				incartlbl.setText(Integer.toString(total)+" "+getResources().getString(R.string.product));
				String totalCost = cs.getTotalItemCost(cs.getCartHistory("currency"), true);
                txtTotalCost.setText(totalCost);
                txtTotalCost.setVisibility(View.VISIBLE);
                List<CartItem> items = new ArrayList<>();
				for (int i = 0; i < total; i++)
				{
					// Each CartItem gets id, photo, title, price, cost and qty in that order, plus
					// a trailing "0". A missing field throws, and the catch below then skips the
					// list refresh while keeping the label and total already set.
					items.add(new CartItem(new String[]{cartJson.getJSONObject(i).getString("id"),
							cartJson.getJSONObject(i).getString("photo"),cartJson.getJSONObject(i).getString("title"),
							cartJson.getJSONObject(i).getString("price"),cartJson.getJSONObject(i).getString("cost"),
							cartJson.getJSONObject(i).getString("qty"),"0"}));
					// Ids are joined without a leading comma: ids 7 then 12 give "7,12".
					pid+=(pid.length() > 0)? ","+cartJson.getJSONObject(i).getString("id") : cartJson.getJSONObject(i).getString("id");

				}
                cartList.clear();
                cartList.addAll(items);
                cartAdt.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}					
		}
		else
		{
			// With no items, isshowdialog chooses between the dialog and resetting the screen:
			// empty label, Continue hidden and total cleared.
			if(isshowdialog)
				cartEmptyDialog();
			else
			{
				incartlbl.setText(getResources().getString(R.string.cart_is_empty));
				btnContinue.setVisibility(View.GONE);
				txtTotalCost.setText("");
				txtTotalCost.setVisibility(View.GONE);
			}
		}
		return pid;
	}	
	
	private int dpToPx(int dp) {
		return (int) Utilities.convertDpToPixel(dp, this);
	}
		
	
	/**
	 * For each visible row except cItm, moves a first child whose left edge is negative back to 0;
	 * every child is cast to LinearLayout.
	 */
	private void resetCartItmPos(LinearLayout cItm){
		if(lstCartItm.getChildCount() > 0 )
		{
			for(int i = 0; i < lstCartItm.getChildCount() ; i++)
			{
				LinearLayout ll = (LinearLayout)lstCartItm.getChildAt(i);
				if(ll.getChildAt(0).getLeft() < 0 && cItm != ll)
				{
					ll.getChildAt(0).setLeft(0);
				}
			}
		}
	}

	
	private void cartEmptyDialog(){
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.delete_cart_item)).setMessage(getResources().getString(R.string.cart_is_empty_alert))	        
		.setPositiveButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener(){ 
   			@Override
   			public void onClick(DialogInterface dialog, int which) {
                // Home receives the current token under "_token". finish removes this screen, so
                // Back from Home does not return to the empty cart.
                Intent h = new Intent(ViewCart.this, Home.class);
                h.putExtra("_token",Utilities.getToken(ViewCart.this));
   				finish();
   				startActivity(h);	
   			}})
        .show(); 
	}

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // Only cart rows are handled. The product id is read before the adapter removes the row,
        // because after removal that position refers to another item or none; a non-numeric id
        // makes parseInt throw.
        if (viewHolder instanceof CartListAdaptor.MyViewHolder) {
            int prodid = Integer.parseInt(cartList.get(viewHolder.getAdapterPosition()).getProdid());
            cartAdt.removeItem(viewHolder.getAdapterPosition());
            removeItem(prodid);

        }
    }
    private void removeItem(int prodid){
        //Cập nhật lại giỏ hàng
        List<CartItem> cartItems = cartAdt.getListDataAdaptor();
        cs.removeCartItm(prodid);
        incartlbl.setText(cartItems.size() + " " + getResources().getString(R.string.product));
        String totalCost = cs.getTotalItemCost(cs.getCartHistory("currency"), true);
        txtTotalCost.setText(totalCost.replace(",", "."));
        // No rows left opens the empty-cart dialog.
        if(cartItems.size() == 0)
            cartEmptyDialog();
        cartAdt.notifyDataSetChanged();
    }
    /**
     * Mirrors removeItem for a restored item: writes it back to the store, then refreshes the
     * count from the adapter list and the total from the store.
     */
    private void pushBackItem(CartItem deletedItem){
        List<CartItem> cartItems = cartAdt.getListDataAdaptor();
        cs.pushBackItm(deletedItem);
        incartlbl.setText(cartItems.size() + " " + getResources().getString(R.string.product));
        String totalCost = cs.getTotalItemCost(cs.getCartHistory("currency"), true);
        txtTotalCost.setText(totalCost.replace(",", "."));
        cartAdt.notifyDataSetChanged();
    }
}
