/*
 * Parses a fixed-order string array into typed fields; only the quantity can change afterwards.
 */
package ekim.cart.gamecardsvn;

/**
 * One cart row, built from seven strings: id, photo, title, price, cost, qty, stype.
 */
public class CartItem {
    private String prodid, photoid, title;
    private double price, cost;
    private int qty, stype;

    /**
     * data needs at least seven entries; a bad number throws NumberFormatException and a short
     * array ArrayIndexOutOfBoundsException.
     */
    public CartItem(String[] data) {
        this.prodid = data[0];
        this.photoid = data[1];
        this.title = data[2];
        this.price = Double.parseDouble(data[3]);
        this.cost = Double.parseDouble(data[4]);
        this.qty = Integer.parseInt(data[5]);
        this.stype = Integer.parseInt(data[6]);
    }

    public String getProdid() {
        return prodid;
    }

    public String getPhotoid() {
        return photoid;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
    }

    public double getCost() {
        return cost;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getStype() {
        return stype;
    }
}
