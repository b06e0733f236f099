/*
 * Keeps a shopping cart as a JSON array of item objects (id, qty, price, cost, title, photo,
 * stype) in memory and mirrors it to cart.txt under the cache folder, loading it once when the
 * object is built. Methods that change the cart edit the in-memory array and then rewrite the
 * whole file, while the counting, pricing and export methods read the same array. The cost methods
 * share the totalcost field: getTotalItemCost rebuilds it from cost times qty, the full-total
 * methods add fees and subtract a discount on top, and getFinalTotalCost returns whatever was
 * stored last. A separate history.txt holds a flat JSON object of key/value pairs such as the cart
 * currency, and it is reread and rewritten on each access. Many JSON errors are caught and logged,
 * so callers can get partial results.
 */
package ekim.cart.gamecardsvn;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartSetup {
    private Context context;
    /**
     * The live cart, one JSONObject per product line; every write to cart.txt serialises this
     * array, so it and the file agree after each mutating call.
     */
    private JSONArray existeddata = new JSONArray();
    /**
     * Shared result of the last cost calculation; getTotalItemCost resets it and the full-total
     * methods and calcCouponInPercentage overwrite it.
     */
    private double totalcost;
    /**
     * Currencies shown with no decimal places by getDecimal; every other code gets two.
     */
    final public String[] currencies = {"VND", "KRW", "JPY"};
    /**
     * Code-to-symbol lookup used by getCurrencySymbol; it holds more codes than the currencies
     * array.
     */
    public final Map<String, String> currency_symbol = new HashMap<String, String>();
    /**
     * File handle for cart.txt, created in initCart and reused by every method that saves the
     * cart.
     */
    private DocFile doc;
    private String folderPath;

    public CartSetup(Context context) {
        this.context = context;
        this.folderPath = Utilities.getExternalPath(this.context);
        // Currency symbols
        this.currency_symbol.put("VND", "đ");
        this.currency_symbol.put("USD", "$");
        this.currency_symbol.put("EUR", "€");
        this.currency_symbol.put("GBP", "£");
        this.currency_symbol.put("JPY", "¥");
        this.currency_symbol.put("KRW", "₩");
        // initCart must run after folderPath is set, because it builds the cart file path from it.
        initCart();
    }

    /**
     * Loads cart.txt into existeddata; an empty file or text that fails to parse leaves the cart
     * as an empty array, and the file itself is not rewritten until the next save.
     */
    private void initCart() {
        // Build the name of the file to be used
        String fileName = "cart.txt";
        this.doc = new DocFile(fileName, this.folderPath + File.separator + Define.CACHE_LOG_FOLDER, "both", this.context);
        String content = this.doc.readFile();
        if (content.length() > 0) {
            try {
                this.existeddata = new JSONArray(content);
            } catch (JSONException e) {
                System.out.println("Cart.txt Error: " + e.getMessage());
            }
        }
    }

    /**
     * Merges incoming items into the cart: an id already present has its qty raised by one for
     * each matching line, and a new id is added with qty 1 after insertItm copies its photo and
     * title from detail. For example, cart [{id 12, qty 2}] plus incoming [{id 12}, {id 15}] gives
     * id 12 with qty 3 and a new id 15 with qty 1. Returns the new item count from totalInCart.
     */
    public int updateCart(JSONArray jsarray, JSONObject detail) {
        try {
            // Check if the incoming data has any element(s)
            if (jsarray.length() > 0) {
                // Existing items get their quantity raised, new items are added with quantity 1
                for (int q = 0; q < jsarray.length(); q++) {
                    JSONObject element = jsarray.getJSONObject(q);
                    if (this.existeddata.length() > 0) {
                        boolean isexisted = false;
                        for (int i = 0; i < this.existeddata.length(); i++) {
                            // qty is read before the id check, so a cart line without a qty throws
                            // and aborts the whole merge, and the file write below is skipped.
                            int intQty = this.existeddata.getJSONObject(i).getInt("qty");
                            if (element.getString("id").equals(this.existeddata.getJSONObject(i).getString("id"))) {
                                intQty++;
                                this.existeddata.getJSONObject(i).put("qty", intQty);
                                isexisted = true;
                            }
                        }
                        if (!isexisted) {
                            element.put("qty", 1);
                            this.insertItm(detail, element);
                            this.existeddata.put(element);
                        }
                    } else {
                        element.put("qty", 1);
                        this.insertItm(detail, element);
                        this.existeddata.put(q, element);
                    }
                }
            }
            // The whole array is saved even when jsarray was empty.
            this.doc.writeFile(this.existeddata.toString(), 0);
        } catch (Exception ex) {
            System.out.println("Update cart.txt in CartSetup error: " + ex.getMessage());
        }
        return this.totalInCart();
    }

    /**
     * Copies price and cost position by position, so jsarray must list the items in the same order
     * as the cart and be at least as long; an exception part way leaves earlier positions updated
     * in memory and skips the file write.
     */
    public void updateCartPrice(JSONArray jsarray) {
        try {

            if ((jsarray.length() > 0) && (this.existeddata.length() > 0)) {
                for (int q = 0; q < this.existeddata.length(); q++) {
                    String nPrice = jsarray.getJSONObject(q).getString("price");
                    String cost = jsarray.getJSONObject(q).getString("cost");
                    this.existeddata.getJSONObject(q).put("price", nPrice);
                    this.existeddata.getJSONObject(q).put("cost", cost);

                }
                this.doc.writeFile(this.existeddata.toString(), 0);
            }
        } catch (Exception ex) {
            System.out.println("Update cart price err: " + ex.getMessage());
        }
    }

    /**
     * Sets, rather than adds to, the quantity of the item with a matching product id; an unknown
     * id is appended as a new line built by quickCreateItm. Returns the new total count.
     */
    public int quickUpdateCart(CartItem item) {
        // Starts true so that the empty-cart branch never reaches the append below.
        boolean found = true;
        if (this.existeddata.length() > 0) {
            found = false;
            for (int q = 0; q < this.existeddata.length(); q++) {
                try {
                    String nCurID = this.existeddata.getJSONObject(q).getString("id");
                    JSONObject existedObj = this.existeddata.getJSONObject(q);
                    int qty = item.getQty();
                    if (nCurID.equals(item.getProdid())) {
                        existedObj.put("qty", qty);
                        found = true;
                        break;
                    }
                } catch (Exception ex) {
                    // A bad line is logged and the search moves on to the next line.
                    System.out.println("quickUpdateCart error at element " + q + " :" + ex.getMessage());
                }

            }
            if (!found) {
                JSONObject newItem = this.quickCreateItm(item);
                this.existeddata.put(newItem);
            }
        } else {
            // With an empty cart the array is replaced by a new one holding just this item, which
            // is then saved below.
            JSONArray nArray = new JSONArray();
            JSONObject newItem = this.quickCreateItm(item);
            try {
                nArray.put(newItem);
                this.setCartItems(nArray);
            } catch (Exception fErr) {
                System.out.println("Put Json Data in quickUpdateCart function error: " + fErr.getMessage());
            }
        }
        this.doc.writeFile(this.existeddata.toString(), 0);
        return this.totalInCart();
    }

    /**
     * Sums qty over all lines, for example qty 2 and qty 3 give 5; an error stops the sum and
     * returns the part already added.
     */
    public int totalInCart() {
        int intcount = 0;
        if (this.existeddata.length() > 0) {
            try {
                for (int i = 0; i < this.existeddata.length(); i++) {
                    intcount = intcount + this.existeddata.getJSONObject(i).getInt("qty");
                }

            } catch (Exception e) {
                System.out.println("Calculate total items error: " + e.getMessage());
            }
        } else {
            // Empty cart: clear the voucher codes
            Define.VOUCHER_CODE.clear();
        }

        return intcount;
    }

    /**
     * Pairs the cart and product by position and keeps only lines whose ids match and whose new
     * qty is above zero. For example, cart [A qty 2, B qty 1] with products [A qty 3, B qty 0]
     * becomes [A qty 3].
     */
    public JSONArray rebuildCartItems(CartItem[] product) {

        JSONArray nArray = new JSONArray();
        JSONArray mArray = this.getCartItems();
        // If the lengths differ nothing is copied, so the cart is replaced by an empty array and
        // "[]" is saved.
        if (mArray.length() == product.length) {
            int intCount = 0;

            try {
                for (int n = 0; n < mArray.length(); n++) {
                    CartItem item = product[n];
                    // The kept objects are the same instances as in the old array, so their qty is
                    // updated in place.
                    JSONObject cartObj = mArray.getJSONObject(n);
                    if (item.getProdid().equals(cartObj.getString("id"))) {
                        final int intqty = item.getQty();
                        if (intqty > 0) {
                            cartObj.put("qty", intqty);
                            nArray.put(intCount, cartObj);
                            intCount++;
                        }
                    }
                }
            } catch (Exception err) {
                System.out.println("rebuildCartItems in CartSetup error: " + err.getMessage());
            }
        }
        // After an exception the cart becomes whatever was collected before it.
        this.setCartItems(nArray);
        this.doc.writeFile(nArray.toString(), 0);

        return nArray;
    }

    public void setCartItems(JSONArray jsonArray) {
        this.existeddata = jsonArray;
    }

    public JSONArray getCartItems() {
        return this.existeddata;
    }

    public String quickCreateCart(CartItem[] gsonData) {
        // Builds placeholder objects only; always returns an empty string
        try {
            if (gsonData.length > 0) {
                JSONArray mArr = new JSONArray();
                for (int i = 0; i < gsonData.length; i++) {
                    JSONObject sObject = new JSONObject();
                    mArr.put(i, sObject);
                }
            }
        } catch (Exception ex) {
        }
        return "";

    }

    /**
     * Recomputes totalcost as the sum of cost times qty, for example cost 50000 with qty 2 gives
     * 100000. With headerelem it returns the amount formatted for display with the currency
     * symbol.
     */
    public String getTotalItemCost(String currency, boolean headerelem) {
        String decimal = this.getDecimal(currency);
        this.totalcost = 0;
        if (this.existeddata.length() > 0) {
            try {
                for (int i = 0; i < this.existeddata.length(); i++) {
                    double base = this.existeddata.getJSONObject(i).getDouble("cost");
                    double qty = this.existeddata.getJSONObject(i).getInt("qty");
                    this.totalcost += (base * qty);

                }

            } catch (Exception e) {
                System.out.println("Calculate total items error: " + e.getMessage());
            }
        }
        if (headerelem) {
            String formatted = "";
            String mStr = Utilities.NumberFormat(this.totalcost, decimal);
            if (currency.length() > 0) {
                formatted = mStr + " " + this.getCurrencySymbol(currency);
            } else {
                formatted = mStr;
            }
            return formatted;
        } else {
            // The raw total is returned as a hexadecimal floating-point string, such as 0x1.86ap16
            // for 100000, which Double.parseDouble reads back exactly in the methods below.
            return Double.toHexString(this.totalcost);
        }

    }

    /**
     * Picks a Formatter pattern for the first argument with grouping: no decimals for VND, KRW or
     * JPY, two for any other code, including an empty one.
     */
    public String getDecimal(String currency) {
        return Arrays.asList(this.currencies).contains(currency) ? "%1$,.0f" : "%1$,.2f";
    }

    /**
     * An unknown code falls back to the code itself, for example "THB" stays "THB".
     */
    public String getCurrencySymbol(String code) {
        return (this.currency_symbol.containsKey(code)) ? this.currency_symbol.get(code) : code;
    }

    /**
     * Item total plus shipFee minus couponDiscount, where only positive values are applied; for
     * example 100000 + 20000 - 10000 stores and formats 110000. The arguments are boxed Doubles
     * and are unboxed when compared, so null throws. The result is left in totalcost for
     * getFinalTotalCost.
     */
    public String getFullTotalCost(String decimal, String currency, Double shipFee, Double couponDiscount) {
        this.totalcost = Double.parseDouble(this.getTotalItemCost(currency, false));
        if (shipFee > 0) {
            this.totalcost += shipFee;
        }
        if (couponDiscount > 0) {
            this.totalcost -= couponDiscount;
        }
        String formatted = "";
        if (decimal.length() > 0) {
            String mStr = Utilities.NumberFormat(this.totalcost, decimal);
            if (currency.length() > 0) {
                // Unlike getTotalItemCost, the currency code is appended as given, not turned into
                // a symbol.
                formatted = mStr + " " + currency;
            } else {
                formatted = mStr;
            }
            return formatted;
        } else {
            return Double.toHexString(this.totalcost);
        }

    }

    /**
     * Same as getFullTotalCost but a positive serviceFee is added as well; for example 100000 +
     * 20000 + 5000 - 10000 gives 115000.
     */
    public String _getFullTotalCost(String decimal, String currency, Double shipFee, Double couponDiscount, Double serviceFee) {
        this.totalcost = Double.parseDouble(this.getTotalItemCost(currency, false));
        if (shipFee > 0) {
            this.totalcost += shipFee;
        }
        if (serviceFee > 0) {
            this.totalcost += serviceFee;
        }
        if (couponDiscount > 0) {
            this.totalcost -= couponDiscount;
        }
        String formatted = "";
        if (decimal.length() > 0) {
            String mStr = Utilities.NumberFormat(this.totalcost, decimal);
            if (currency.length() > 0) {
                formatted = mStr + " " + currency;
            } else {
                formatted = mStr;
            }
            return formatted;
        } else {
            return Double.toHexString(this.totalcost);
        }

    }

    /**
     * Joins the lines as id_qty pairs separated by commas, for example "12_2,15_1"; a line that
     * fails to read is logged and left out.
     */
    public String itemToString() {
        String itemstring = "";
        if (this.existeddata.length() > 0) {
            for (int i = 0; i < this.existeddata.length(); i++) {
                try {
                    String element = this.existeddata.getJSONObject(i).getString("id") + "_" + this.existeddata.getJSONObject(i).getString("qty");
                    itemstring += (itemstring.length() > 0) ? "," + element : element;
                } catch (Exception ex) {
                    System.out.println("itemToString in CartSetup Error at item " + i + ": " + ex.getMessage());
                }
            }
        }
        return itemstring;
    }

    /**
     * Exports only id and qty of each line as a JSON array string.
     */
    public String itemtoJsonString() {
        JSONArray nArray = new JSONArray();
        if (this.existeddata.length() > 0) {
            for (int i = 0; i < this.existeddata.length(); i++) {
                JSONObject element = new JSONObject();
                try {
                    element.put("id", this.existeddata.getJSONObject(i).getString("id"));
                    element.put("qty", this.existeddata.getJSONObject(i).getString("qty"));
                    nArray.put(i, element);
                } catch (Exception ex) {
                    System.out.println("itemToString in CartSetup Error at item " + i + ": " + ex.getMessage());
                }
            }
        }
        return nArray.toString();
    }

    /**
     * Returns a comma-separated id list chosen by filter: "all" takes every line, "associated"
     * takes stype "1", "lens" takes stype "0", and any other filter gives an empty string. For
     * example, lines id 5 stype "1" and id 7 stype "0" give "5" for associated and "5,7" for all.
     */
    public String _itemToString(String filter) {
        String itemstring = "";
        if (this.existeddata.length() > 0) {
            String element = "";
            for (int i = 0; i < this.existeddata.length(); i++) {
                try {
                    element = "";
                    // Every item needs an "stype" field. An item without one is logged and
                    // skipped, even for "all". An item the filter does not take adds nothing.
                    String stype = this.existeddata.getJSONObject(i).getString("stype");
                    if (filter.equals("all")) {
                        element = this.existeddata.getJSONObject(i).getString("id");
                    } else if (filter.equals("associated")) {
                        if (stype.equals("1")) {
                            element = this.existeddata.getJSONObject(i).getString("id");
                        }
                    } else if (filter.equals("lens")) {
                        if (stype.equals("0")) {
                            element = this.existeddata.getJSONObject(i).getString("id");
                        }
                    }

                    if (element.length() > 0) itemstring += (itemstring.length() > 0) ? "," + element : element;
                } catch (Exception ex) {
                    System.out.println("_itemToString in CartSetup Error at item " + i + ": " + ex.getMessage());
                }
            }
        }
        return itemstring;
    }

    /**
     * Calling this rewrites totalcost with the plain item total, so getFinalTotalCost afterwards
     * no longer holds an earlier full total.
     */
    public double calcCouponInPercentage(double fraction) {
        double pricevalue = Double.parseDouble(this.getTotalItemCost("", false));
        double discount = 0;
        if ((pricevalue > 0) && (fraction > 0)) {
            // fraction is a share of the item total. For example, 0.1 of 200000 gives 20000.
            discount = pricevalue * fraction;
        }
        return discount;
    }

    /**
     * Blanks cart.txt only; existeddata keeps its items in memory, and a new instance reads the
     * empty file as an empty cart.
     */
    public void emptyCart() {
        this.doc.writeFile("", 0);
    }

    /**
     * Deletes every line whose id matches and saves the result, writing an empty string once the
     * cart is empty so that initCart treats the file as empty.
     */
    public JSONArray removeCartItm(int prodId) {
        String id = Integer.toString(prodId);
        // prodId is compared as a product id, not as a position, and ids of zero or below are
        // ignored.
        if ((this.existeddata.length() > 0) && (prodId > 0)) {
            try {
                for (int i = 0; i < this.existeddata.length(); i++) {
                    String _curID = this.existeddata.getJSONObject(i).getString("id");
                    if (_curID.equals(id)) {
                        // The index steps back after a removal because later lines shift down one
                        // place, so the line that moves into slot i is still checked.
                        this.existeddata.remove(i--);
                    }
                }
                String nData = (this.existeddata.length() > 0) ? this.existeddata.toString() : "";
                this.doc.writeFile(nData, 0);

            } catch (Exception ex) {
                System.out.println("removeCartItm err: " + ex.getMessage());
            }
        }
        return this.existeddata;
    }

    /**
     * Shows the count from totalInCart, which also clears the voucher codes when the cart is
     * empty.
     */
    public void showCartQty(TextView ctext) {
        int count = this.totalInCart();
        ctext.setText(Integer.toString(count));
    }

    /**
     * Reads id as an int, so ids must be numeric; when several lines match, the last one's qty is
     * returned, and 0 means not found.
     */
    public int getCartProdQty(int prodid) {
        int qty = 0;
        if (this.existeddata.length() > 0) {
            try {
                for (int i = 0; i < this.existeddata.length(); i++) {
                    JSONObject nObject = this.existeddata.getJSONObject(i);
                    int intId = nObject.getInt("id");
                    if (prodid == intId) {
                        qty = nObject.getInt("qty");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return qty;
    }

    /**
     * Returns whatever the last cost call stored, or 0 before any such call.
     */
    public double getFinalTotalCost() {
        return this.totalcost;
    }

    /**
     * True only when a currency is stored, the cart has items, and the stored currency differs
     * from the one given; "0" is the value getCartHistory returns for a missing key.
     */
    public boolean currencyMismatch(String currency) {
        String curCur = this.getCartHistory("currency");
        return (!curCur.equals("0")) && (this.existeddata.length() > 0) && (!curCur.equals(currency));
    }

    // Store cart history and similar key/value data
    public void setCartHistory(String key, String value, boolean remove) {
        // Reads, edits and rewrites the whole history object; if the file cannot be parsed the
        // exception skips the write and the file is left as it was.
        try {
            final String fileName = "history.txt";
            DocFile doc = new DocFile(fileName, this.folderPath + File.separator + Define.CACHE_LOG_FOLDER, "both", this.context);
            String con = doc.readFile();
            JSONObject created = new JSONObject();
            if (con.length() > 0) {
                created = new JSONObject(con);
            }
            if (remove && created.has(key)) {
                created.remove(key);
            } else {
                created.put(key, value);
            }
            doc.writeFile(created.toString(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Applies each {"key","value"} element in order to the history object; because the write comes
     * after the loop, one bad element leaves the file unchanged.
     */
    public void setCartHistory(JSONArray array, boolean remove) {
        try {
            final String fileName = "history.txt";
            DocFile doc = new DocFile(fileName, this.folderPath + File.separator + Define.CACHE_LOG_FOLDER, "both", this.context);
            String con = doc.readFile();
            JSONObject created = new JSONObject();
            if (con.length() > 0) {
                created = new JSONObject(con);
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject nObj = array.getJSONObject(i);
                if (remove && created.has(nObj.getString("key"))) {
                    created.remove(nObj.getString("key"));
                } else {
                    created.put(nObj.getString("key"), nObj.getString("value"));
                }
            }
            doc.writeFile(created.toString(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Overwrites history.txt with the raw string; getCartHistory expects a JSON object there, so
     * other text makes every lookup log an error.
     */
    public void setCartHistory(String val) {
        final String fileName = "history.txt";
        DocFile doc = new DocFile(fileName, this.folderPath + File.separator + Define.CACHE_LOG_FOLDER, "both", this.context);
        doc.writeFile(val, 0);

    }

    /**
     * Returns the stored value only when it is present and not empty; otherwise "0".
     */
    public String getCartHistory(String key) {
        final String fileName = "history.txt";
        DocFile doc = new DocFile(fileName, this.folderPath + File.separator + Define.CACHE_LOG_FOLDER, "both", this.context);
        String con = doc.readFile();
        if (con.length() > 0) {
            JSONObject created;
            try {
                created = new JSONObject(con);
                if ((created.has(key)) && (created.getString(key).length() > 0)) {
                    return created.getString(key);
                }
                // FBPOSTID gets "" instead of "0", but only when the file parsed; an empty or
                // unreadable file still gives "0".
                if (key.equals("FBPOSTID")) {
                    return "";
                }
            } catch (JSONException e) {
                System.out.println("history.txt Error: " + e.getMessage());

            }
        }
        // No stored currency: send the user to the home screen
        if (key.equals("currency") && (!(this.context instanceof Home))) {
            // Looking up a missing currency has the side effect of starting the Home activity
            // whenever the context is not already Home.
            Intent i = new Intent(this.context, Home.class);
            this.context.startActivity(i);
        }
        return "0";
    }

    /**
     * Returns true when the stored currency equals the given one; with none stored the stored
     * value is "0", so this is false unless "0" is passed.
     */
    public boolean checkCurrencyChange(String currency) {
        boolean status = false;
        String curCur = this.getCartHistory("currency");
        if (curCur.equals(currency)) {
            status = true;
        }
        return status;
    }

    /**
     * Copies photo and title from details, keyed by the item's id, onto the item; a missing photo
     * throws before the title is set, and the error is only logged.
     */
    private void insertItm(JSONObject details, JSONObject item) {
        if (details.length() > 0) {
            try {
                if (details.has(item.getString("id"))) {
                    JSONObject itemDetail = details.getJSONObject(item.getString("id"));
                    item.put("photo", itemDetail.getString("photo"));
                    item.put("title", itemDetail.getString("title"));
                }
            } catch (Exception ex) {
                System.out.println("Insert Item JSONObject error: " + ex.getMessage());
            }
        }
    }

    /**
     * Appends the item without looking for an existing line with the same id, so the cart can end
     * up holding the same id twice.
     */
    public void pushBackItm(CartItem item) {
        JSONObject itemObj = this.quickCreateItm(item);
        this.existeddata.put(itemObj);
        String nData = (this.existeddata.length() > 0) ? this.existeddata.toString() : "";
        this.doc.writeFile(nData, 0);
    }

    /**
     * A failure part way returns the object with only the fields set before it.
     */
    private JSONObject quickCreateItm(CartItem item) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", item.getProdid());
            obj.put("title", item.getTitle());
            obj.put("price", item.getPrice());
            obj.put("qty", item.getQty());
            obj.put("photo", item.getPhotoid());
            obj.put("cost", item.getCost());
            int intStype = item.getStype();
            // stype is stored as a string because _itemToString compares it with "0" and "1".
            obj.put("stype", Integer.toString(intStype));

        } catch (Exception e) {

            System.out.println("Put Json Data in quickCreateItm function error: " + e.getMessage());
        }
        return obj;
    }

}
