package ekim.cart.gamecardsvn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** SKELETON: to be written (issue 3). */
public class CartListAdaptor extends RecyclerView.Adapter<CartListAdaptor.MyViewHolder> {
    private final List<CartItem> cartList;

    public CartListAdaptor(Context context, List<CartItem> cartList, List<Button> buttons) {
        this.cartList = cartList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return cartList.size();
    }

    public boolean getIsUpdate() {
        return false;
    }

    public CartItem[] getArrDataAdaptor() {
        return cartList.toArray(new CartItem[0]);
    }

    public List<CartItem> getListDataAdaptor() {
        return cartList;
    }

    public void removeItem(int position) {
    }
}
