/*
 * Binds each CartItem to a cartitm row and writes quantity edits straight back into the shared
 * cartList, which callers read through getListDataAdaptor or getArrDataAdaptor. The buttons list
 * must hold at least three buttons, switched by index on every real edit. isUpdate is shared by
 * all rows and reflects only the latest edit, so getIsUpdate reports whether the most recent
 * change parsed. Prices take their decimals and symbol from the cart currency kept by CartSetup.
 */
package ekim.cart.gamecardsvn;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows of the cart (cartitm): title, cost and an editable quantity. Editing a quantity shows the
 * Cancel and Update buttons and hides Continue (buttons given in the order Continue, Cancel,
 * Update).
 */
public class CartListAdaptor extends RecyclerView.Adapter<CartListAdaptor.MyViewHolder> {
    private final Context context;
    private final List<CartItem> cartList;
    private final List<Button> buttons;
    private final CartSetup cs;
    /** False while an edited quantity is not a number. */
    private boolean isUpdate = true;

    public CartListAdaptor(Context context, List<CartItem> cartList, List<Button> buttons) {
        this.context = context;
        this.cartList = cartList;
        this.buttons = buttons;
        this.cs = new CartSetup(context);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, price;
        public EditText qty;
        public ImageView image;
        /** Set while the row is bound, so that filling in the quantity is not taken as an edit. */
        private boolean binding;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.itm_title);
            price = view.findViewById(R.id.itm_price);
            qty = view.findViewById(R.id.itm_qty);
            image = view.findViewById(R.id.itm_image);
            // One watcher per holder, added once when the holder is made; it finds its row through
            // getAdapterPosition at edit time, so a recycled holder writes into whichever item it
            // now shows.
            qty.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int position = getAdapterPosition();
                    // NO_POSITION covers a holder being removed or not yet laid out; without the
                    // binding check, the setText in onBindViewHolder would count as an edit and
                    // reveal the buttons.
                    if (binding || position == RecyclerView.NO_POSITION) return;
                    try {
                        // A cleared or non-numeric field throws here and leaves the item's earlier
                        // quantity in place.
                        cartList.get(position).setQty(Integer.parseInt(s.toString().trim()));
                        isUpdate = true;
                    } catch (NumberFormatException e) {
                        isUpdate = false;
                    }
                    // Indexes 0, 1 and 2 are Continue, Cancel and Update; they switch even when
                    // parsing failed.
                    buttons.get(0).setVisibility(View.GONE);
                    buttons.get(1).setVisibility(View.VISIBLE);
                    buttons.get(2).setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cartitm, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CartItem item = cartList.get(position);
        // Read on every bind, so a change of the cart currency shows the next time a row is bound.
        String currency = cs.getCartHistory("currency");
        holder.binding = true;
        holder.title.setText(item.getTitle());
        holder.price.setText(Utilities.NumberFormat(item.getCost(), cs.getDecimal(currency)) + " " + cs.getCurrencySymbol(currency));
        holder.qty.setText(Integer.toString(item.getQty()));
        holder.binding = false;
        int side = (int) Utilities.convertDpToPixel(40, context);
        // The side in pixels goes into the image path, e.g. a side of 120 asks for 120x120.
        PhotoStream.loadImageStandAlone("/img/" + item.getPhotoid() + "/" + side + "x" + side, holder.image);
    }

    @Override
    public int getItemCount() {
        return cartList.size();
    }

    public boolean getIsUpdate() {
        return isUpdate;
    }

    public CartItem[] getArrDataAdaptor() {
        // The new array holds the same item objects, so quantity changes made through it reach the
        // list.
        return cartList.toArray(new CartItem[0]);
    }

    public List<CartItem> getListDataAdaptor() {
        return cartList;
    }

    public void removeItem(int position) {
        cartList.remove(position);
        notifyItemRemoved(position);
    }
}
