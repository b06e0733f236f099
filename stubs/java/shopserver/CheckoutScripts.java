package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;

/**
 * The shop server's checkout scripts: the user's shipping address, countries and regions, payment
 * methods, vouchers, placing an order from the cart (new orders and transactions are appended to
 * the shared "orders" and "transactions") and its payment status. Its data is stubs/data/checkout.json
 * (key "checkout"); what a user did last (cart currency, checked voucher) is kept per user in memory.
 *
 * Also the stand-in of the online payment gateways (onepay, connect24, paypalec, cybersource), a
 * billing service: a plain page served at gateway/&lt;driver&gt; whose link returns to the shop's
 * pay/mobile address. It takes no money: an order's gateway payment counts as paid only after a
 * test calls {@link #payAtGateway}; otherwise the gateway answers unpaid.
 */
public class CheckoutScripts {
    static final String[] GATEWAYS = {"onepay", "connect24", "paypalec", "cybersource"};

    static void register(final ShopServer s) {
        s.script("android/getAddressAndPayment", p -> addressAndPayment(s, p));
        s.script("android/getRegionandCityList", p -> regions(s, p, true));
        s.script("android/getRegionList", p -> regions(s, p, false));
        s.script("android/updateAddress", p -> updateAddress(s, p));
        s.script("android/checkVoucher", p -> checkVoucher(s, p));
        s.script("android/checkout", p -> checkout(s, p));
        s.script("android/pay", p -> pay(s, p));
        for (final String driver : GATEWAYS) s.script("gateway/" + driver, p -> gatewayPage(s, driver, p));
    }

    /** The billing stand-in takes the payment of the order: its next status answer is "paid". */
    public static void payAtGateway(ShopServer s, int pordid) throws Exception {
        JSONObject g = gatewayPayment(s, pordid);
        if (g == null) throw new IllegalArgumentException("no gateway payment for order " + pordid);
        g.put("paid", true);
    }

    // ---- scripts ----

    private static String addressAndPayment(ShopServer s, Map<String, String> p) throws Exception {
        JSONObject user = s.user(p);
        if (user == null) return ShopServer.refused();
        String cur = p.get("dispcurrency");
        if (!rates(s).has(cur)) return error("Unknown currency: " + cur);
        double itemcost;
        try {
            itemcost = itemCost(s, new JSONArray(p.get("items")), cur, null);
        } catch (IllegalStateException e) {
            return error(e.getMessage());
        }
        JSONObject session = session(s, user);
        session.put("currency", cur);

        JSONObject reply = new JSONObject();
        JSONObject addr = address(s, user, -1);
        if (addr != null) {
            JSONObject a = new JSONObject();
            for (String k : new String[]{"name", "street", "city", "state", "country", "type", "pc"}) a.put(k, addr.getString(k));
            reply.put("addr", new JSONObject().put(addr.getString("id"), a));
        }
        JSONObject payment = new JSONObject();
        JSONArray methods = conf(s).getJSONArray("paymentmethods");
        for (int i = 0; i < methods.length(); i++) {
            JSONObject m = methods.getJSONObject(i);
            JSONObject o = new JSONObject();
            for (String k : new String[]{"title", "driver", "iconid", "currency", "text", "summary"}) o.put(k, m.get(k));
            o.put("fee", fee(s, m, cur));
            o.put("conversionrate", rates(s).getDouble(cur) / rates(s).getDouble(m.getString("currency")));
            payment.put(m.getString("id"), o);
        }
        reply.put("payment", payment);
        JSONObject voucher = null;
        if (p.containsKey("couponid")) voucher = voucherBy(s, "id", p.get("couponid"));
        if (voucher == null && session.has("voucher")) voucher = voucherBy(s, "id", session.getString("voucher"));
        if (voucher != null && voucher.getBoolean("issued")) {
            reply.put("coupon", new JSONObject().put("id", voucher.getString("id")).put("code", voucher.getString("code"))
                    .put("value", voucherValue(s, voucher, cur)));
        }
        double cashback = round(itemcost * conf(s).getJSONObject("cashback").optDouble(user.optString("class"), 0), cur);
        if (cashback > 0) reply.put("cashback", new JSONObject().put("amount", cashback).put("currency", cur));
        return reply.toString();
    }

    private static String regions(ShopServer s, Map<String, String> p, boolean withCountries) throws Exception {
        JSONObject user = s.user(p);
        if (user == null) return ShopServer.refused();
        JSONObject countries = conf(s).getJSONObject("countries");
        String country = p.containsKey("country") ? p.get("country") : "";
        if (country.isEmpty() && withCountries) {
            // a new address starts in the user's own country
            for (java.util.Iterator<String> k = countries.keys(); k.hasNext(); ) {
                String name = k.next();
                if (countries.getJSONObject(name).getString("code").equals(user.optString("cc"))) country = name;
            }
        }
        JSONObject regions = new JSONObject();
        if (countries.has(country)) {
            JSONArray list = countries.getJSONObject(country).getJSONArray("regions");
            for (int i = 0; i < list.length(); i++) regions.put(list.getString(i), list.getString(i));
        }
        JSONObject reply = new JSONObject().put("regions", regions);
        if (withCountries) {
            JSONObject names = new JSONObject();
            for (java.util.Iterator<String> k = countries.keys(); k.hasNext(); ) {
                String name = k.next();
                names.put(name, countries.getJSONObject(name).getString("code"));
            }
            reply.put("countries", names).put("country", country);
        }
        return reply.toString();
    }

    private static String updateAddress(ShopServer s, Map<String, String> p) throws Exception {
        JSONObject user = s.user(p);
        if (user == null) return ShopServer.refused();
        for (String k : new String[]{"name", "street", "city", "state", "country", "zipcode", "phone"}) {
            if (!p.containsKey(k) || p.get(k).trim().isEmpty()) return updateError("The field " + k + " is required");
        }
        JSONObject countries = conf(s).getJSONObject("countries");
        if (!countries.has(p.get("country"))) return updateError("Unknown country");
        if (!countries.getJSONObject(p.get("country")).getJSONArray("regions").toString().contains("\"" + p.get("state") + "\""))
            return updateError("Unknown state for " + p.get("country"));
        JSONObject addr;
        if (p.containsKey("id")) {
            addr = address(s, user, Integer.parseInt(p.get("id")));
            if (addr == null) return updateError("Unknown address");
        } else {
            JSONArray all = conf(s).getJSONArray("addresses");
            addr = new JSONObject().put("id", nextId(all, "id", 11)).put("user", user.getInt("id")).put("type", "shipping");
            all.put(addr);
        }
        addr.put("name", p.get("name")).put("street", p.get("street")).put("city", p.get("city"))
                .put("state", p.get("state")).put("country", p.get("country")).put("pc", p.get("zipcode"));
        user.put("mobile", p.get("phone"));
        return new JSONObject().put("update", new JSONObject().put("success", true).put("id", addr.getInt("id"))).toString();
    }

    private static String checkVoucher(ShopServer s, Map<String, String> p) throws Exception {
        JSONObject user = s.user(p);
        if (user == null) return ShopServer.refused();
        JSONObject session = session(s, user);
        JSONObject v = voucherBy(s, "code", p.containsKey("coupon") ? p.get("coupon").trim().toUpperCase() : "");
        if (v == null) {
            session.remove("voucher");
            return new JSONObject().put("vc", new JSONObject().put("error", "This voucher code does not exist")).toString();
        }
        if (v.getBoolean("issued")) session.put("voucher", v.getString("id"));
        else session.remove("voucher");
        String cur = session.optString("currency", "VND");
        return new JSONObject().put("vc", new JSONObject().put("success", true).put("issued", v.getBoolean("issued"))
                .put("value", voucherValue(s, v, cur))).toString();
    }

    private static String checkout(ShopServer s, Map<String, String> p) throws Exception {
        JSONObject user = s.user(p);
        if (user == null) return ShopServer.refused();
        JSONObject method = null;
        JSONArray methods = conf(s).getJSONArray("paymentmethods");
        for (int i = 0; i < methods.length(); i++) {
            if (methods.getJSONObject(i).getString("id").equals(p.get("payment"))) method = methods.getJSONObject(i);
        }
        if (method == null) return checkoutError("", "Unknown payment method");
        String driver = method.getString("driver");
        JSONObject addr = address(s, user, p.containsKey("address") ? Integer.parseInt(p.get("address")) : 0);
        if (addr == null) return checkoutError(driver, "A shipping address is required");
        JSONObject session = session(s, user);
        String cur = session.optString("currency", "VND");

        JSONArray items = new JSONArray();
        double itemcost;
        try {
            itemcost = itemCost(s, new JSONArray(p.get("items")), cur, items);
        } catch (IllegalStateException e) {
            return checkoutError(driver, e.getMessage());
        }
        if (items.length() == 0) return checkoutError(driver, "The cart is empty");
        JSONObject voucher = null;
        String code = p.containsKey("coupon") ? p.get("coupon").trim().toUpperCase() : "";
        if (!code.isEmpty()) voucher = voucherBy(s, "code", code);
        else if (session.has("voucher")) voucher = voucherBy(s, "id", session.getString("voucher"));
        double discount = 0;
        if (voucher != null && voucher.getBoolean("issued")) {
            double v = voucherValue(s, voucher, cur);
            discount = round(v < 1 ? itemcost * v : v, cur);
        }
        double fee = fee(s, method, cur);
        double total = Math.max(0, round(itemcost + fee - discount, cur));
        double conversion = rates(s).getDouble(cur) / rates(s).getDouble(method.getString("currency"));

        JSONArray orders = shared(s, "orders");
        JSONObject order = null;
        if (p.containsKey("pordid")) {
            JSONObject old = order(s, user, Integer.parseInt(p.get("pordid")));
            if (old != null && old.getInt("status") != 95) order = old;
        }
        if (order == null) {
            int id = nextId(orders, "id", 5001);
            order = new JSONObject().put("id", id).put("orderno", "GC" + id).put("user", user.getInt("id"));
            orders.put(order);
        }
        order.put("time", now()).put("status", 80).put("currency", cur).put("conversion", conversion).put("pordsrc", "7")
                .put("country", user.optString("cc")).put("ip", user.optString("ip")).put("note", p.containsKey("pordmsg") ? p.get("pordmsg") : "")
                .put("address", new JSONObject().put("name", addr.getString("name")).put("street", addr.getString("street"))
                        .put("city", addr.getString("city")).put("state", addr.getString("state")).put("country", addr.getString("country")))
                .put("coupon", discount).put("shippingcost", 0).put("itemcost", itemcost).put("total", total).put("items", items);
        int paymentid = order.has("pay") && order.getJSONObject("pay").getString("driver").equals(driver)
                ? order.getJSONObject("pay").getInt("paymentid") : nextPaymentId(orders);
        order.put("pay", new JSONObject().put("paymentid", paymentid).put("provider", method.getString("title")).put("driver", driver)
                .put("status", "Unpaid").put("refno", "").put("datepaid", "")
                .put("value", round(total * conversion, method.getString("currency"))).put("currency", method.getString("currency")));

        JSONObject c = new JSONObject().put("success", true).put("pordid", order.getInt("id")).put("paymentid", paymentid).put("driver", driver);
        if (driver.equals("generic")) {
            order.getJSONObject("pay").put("status", "Waiting");
            c.put("message", method.getString("text") + "<p>Please transfer <b>" + money(total, cur) + "</b> with the reference <b>"
                    + order.getString("orderno") + "</b>. The cards are sent once the money arrives.</p>");
        } else if (driver.equals("balance")) {
            double needed = total * rates(s).getDouble(cur) / rates(s).getDouble(user.optString("currency", "VND"));
            needed = round(needed, user.optString("currency", "VND"));
            if (user.getDouble("balance") >= needed) {
                user.put("balance", round(user.getDouble("balance") - needed, user.optString("currency", "VND")));
                transaction(s, user, "Balance", "Order " + order.getString("orderno"), -needed, order.getString("orderno"));
                paid(s, user, order, "BAL" + order.getInt("id"));
                c.put("message", "The order " + order.getString("orderno") + " is paid from your balance.");
            } else {
                order.put("status", 70);
                order.getJSONObject("pay").put("status", "Failed");
                c.put("message", "Your balance is not enough for this order.");
            }
        } else {
            JSONObject g = gatewayPayment(s, order.getInt("id"));
            if (g == null) {
                g = new JSONObject();
                if (!conf(s).has("gatewaypayments")) conf(s).put("gatewaypayments", new JSONArray());
                conf(s).getJSONArray("gatewaypayments").put(g);
            }
            g.put("ref", "GW" + paymentid).put("pordid", order.getInt("id")).put("driver", driver).put("orderno", order.getString("orderno"))
                    .put("amount", order.getJSONObject("pay").getDouble("value")).put("currency", method.getString("currency")).put("paid", false);
            if (driver.equals("cybersource")) {
                c.put("gatewayurl", s.base() + "/gateway/" + driver);
                c.put("postdata", new JSONObject().put("ref", g.getString("ref")));
            } else {
                c.put("gatewayurl", s.base() + "/gateway/" + driver + "?ref=" + g.getString("ref"));
            }
            c.put("message", "");
        }
        c.put("pordstatus", order.getInt("status")).put("newbalance", plain(user.getDouble("balance")))
                .put("class", user.optString("class")).put("spent", plain(user.getDouble("spent")));
        return new JSONObject().put("checkout", c).toString();
    }

    private static String pay(ShopServer s, Map<String, String> p) throws Exception {
        JSONObject user = s.user(p);
        if (user == null) return ShopServer.refused();
        JSONObject order = p.containsKey("pordid") && p.get("pordid").matches("\\d+") ? order(s, user, Integer.parseInt(p.get("pordid"))) : null;
        if (order == null || !order.getJSONObject("pay").getString("paymentid").equals(p.get("paymentid"))) {
            return payReply(user, true, 70, "This order is unknown.", "");
        }
        JSONObject g = gatewayPayment(s, order.getInt("id"));
        int status = order.getInt("status");
        if ((status == 80 || status == 90) && g != null) {
            if (g.getBoolean("paid")) {
                paid(s, user, order, g.getString("ref"));
            } else if (p.containsKey("ref")) {
                // back from the gateway, which says the money was not taken
                order.put("status", 70);
                order.getJSONObject("pay").put("status", "Failed");
            }
            status = order.getInt("status");
        }
        String message;
        if (status == 95) message = "The order " + order.getString("orderno") + " is paid.";
        else if (status == 70) message = "The payment of the order " + order.getString("orderno") + " was not completed.";
        else message = "The order " + order.getString("orderno") + " is waiting for its payment.";
        return payReply(user, status != 80 && status != 90, status, message, "<p>" + message + "</p><p>Total: "
                + money(order.getDouble("total"), order.getString("currency")) + "</p>");
    }

    private static String gatewayPage(ShopServer s, String driver, Map<String, String> p) throws Exception {
        JSONObject g = null;
        JSONArray all = conf(s).optJSONArray("gatewaypayments");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getString("ref").equals(p.get("ref")) && all.getJSONObject(i).getString("driver").equals(driver))
                g = all.getJSONObject(i);
        }
        if (g == null) return "<html><body><p>" + driver + " (stand-in): unknown payment.</p></body></html>";
        return "<html><head><title>" + driver + " (stand-in)</title></head><body><h3>" + driver + " payment page (stand-in)</h3>"
                + "<p>Order " + g.getString("orderno") + ": " + money(g.getDouble("amount"), g.getString("currency")) + "</p>"
                + "<p>This stand-in takes no money.</p>"
                + "<a id=\"return\" href=\"" + s.base() + "/pay/mobile?driver=" + driver + "&ref=" + g.getString("ref")
                + "\">Return to the shop</a></body></html>";
    }

    // ---- rules ----

    /** Sum of the items at the server's own prices in the currency; fills `out` with order items. */
    private static double itemCost(ShopServer s, JSONArray cart, String cur, JSONArray out) throws Exception {
        double sum = 0;
        for (int i = 0; i < cart.length(); i++) {
            JSONObject line = cart.getJSONObject(i);
            JSONObject prod = s.product(line.getString("id"));
            int qty = line.getInt("qty");
            if (prod == null) throw new IllegalStateException("A product in your cart is no longer sold");
            if (out != null && prod.getInt("stock") < qty) throw new IllegalStateException(prod.getString("title") + " is out of stock");
            double cost = round(prod.getDouble("cost") * rates(s).getDouble(prod.getString("currency")) / rates(s).getDouble(cur), cur);
            sum += cost * qty;
            if (out != null && qty > 0) {
                out.put(new JSONObject().put("prodid", prod.getString("id")).put("title", prod.getString("title"))
                        .put("qty", qty).put("cost", cost).put("stocks", new JSONArray()));
            }
        }
        return round(sum, cur);
    }

    /** The method's fee (kept in VND) in the currency. */
    private static double fee(ShopServer s, JSONObject method, String cur) throws Exception {
        return round(method.getDouble("fee") / rates(s).getDouble(cur), cur);
    }

    /** A fraction stays a fraction; an amount is given in the currency. */
    private static double voucherValue(ShopServer s, JSONObject v, String cur) throws Exception {
        double value = v.getDouble("value");
        if (value < 1) return value;
        return round(value * rates(s).getDouble(v.optString("currency", "VND")) / rates(s).getDouble(cur), cur);
    }

    /** Marks the order paid: its cards are given out, the user's spending, level and cashback follow. */
    private static void paid(ShopServer s, JSONObject user, JSONObject order, String refno) throws Exception {
        order.put("status", 95);
        session(s, user).remove("voucher");
        order.getJSONObject("pay").put("status", "Paid").put("refno", refno).put("datepaid", now());
        JSONArray items = order.getJSONArray("items");
        int stockid = nextStockId(s);
        String expiry = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365L * 86400000L));
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONArray stocks = new JSONArray();
            for (int n = 0; n < item.getInt("qty"); n++, stockid++) {
                Random r = new Random(stockid);
                stocks.put(new JSONObject().put("stockid", String.valueOf(stockid))
                        .put("serial", String.format("%s%010d", item.getString("prodid"), stockid))
                        .put("pass", String.format("%06d%06d", r.nextInt(1000000), r.nextInt(1000000)))
                        .put("expiry", expiry).put("state", 0));
            }
            item.put("stocks", stocks);
            JSONObject prod = s.product(item.getString("prodid"));
            prod.put("stock", prod.getInt("stock") - item.getInt("qty"));
        }
        String ucur = user.optString("currency", "VND");
        double total = round(order.getDouble("total") * rates(s).getDouble(order.getString("currency")) / rates(s).getDouble(ucur), ucur);
        double cashback = round(order.getDouble("itemcost") * rates(s).getDouble(order.getString("currency")) / rates(s).getDouble(ucur)
                * conf(s).getJSONObject("cashback").optDouble(user.optString("class"), 0), ucur);
        user.put("spent", user.getDouble("spent") + total);
        JSONObject levels = conf(s).getJSONObject("levels");
        String level = user.optString("class");
        double best = -1;
        for (java.util.Iterator<String> k = levels.keys(); k.hasNext(); ) {
            String name = k.next();
            if (levels.getDouble(name) <= user.getDouble("spent") && levels.getDouble(name) > best) {
                best = levels.getDouble(name);
                level = name;
            }
        }
        user.put("class", level);
        if (cashback > 0) {
            user.put("balance", round(user.getDouble("balance") + cashback, ucur));
            transaction(s, user, "Cashback", "Order " + order.getString("orderno"), cashback, order.getString("orderno"));
        }
    }

    private static void transaction(ShopServer s, JSONObject user, String method, String src, double amount, String refno) throws Exception {
        shared(s, "transactions").put(new JSONObject().put("user", user.getInt("id")).put("txntime", now()).put("txnmethod", method)
                .put("txnsrc", src).put("txnamount", amount).put("txncurrency", user.optString("currency", "VND"))
                .put("txnrefno", refno).put("txnbalance", user.getDouble("balance")));
    }

    // ---- data ----

    private static JSONObject conf(ShopServer s) throws Exception {
        return s.data.getJSONObject("checkout");
    }

    private static JSONObject rates(ShopServer s) throws Exception {
        return conf(s).getJSONObject("rates");
    }

    private static JSONArray shared(ShopServer s, String key) throws Exception {
        if (!s.data.has(key)) s.data.put(key, new JSONArray());
        return s.data.getJSONArray(key);
    }

    private static JSONObject session(ShopServer s, JSONObject user) throws Exception {
        JSONObject sessions = conf(s).optJSONObject("sessions");
        if (sessions == null) conf(s).put("sessions", sessions = new JSONObject());
        String key = user.getString("id");
        if (!sessions.has(key)) sessions.put(key, new JSONObject());
        return sessions.getJSONObject(key);
    }

    /** The user's address of that id, or with id -1 the user's first one; null if none. */
    private static JSONObject address(ShopServer s, JSONObject user, int id) throws Exception {
        JSONArray all = conf(s).getJSONArray("addresses");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.getInt("user") == user.getInt("id") && (id == -1 || a.getInt("id") == id)) return a;
        }
        return null;
    }

    private static JSONObject voucherBy(ShopServer s, String key, String value) throws Exception {
        JSONArray all = conf(s).getJSONArray("vouchers");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString(key).equals(value)) return all.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject order(ShopServer s, JSONObject user, int id) throws Exception {
        JSONArray orders = shared(s, "orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getInt("id") == id && o.getInt("user") == user.getInt("id")) return o;
        }
        return null;
    }

    private static JSONObject gatewayPayment(ShopServer s, int pordid) throws Exception {
        JSONArray all = conf(s).optJSONArray("gatewaypayments");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("pordid") == pordid) return all.getJSONObject(i);
        }
        return null;
    }

    private static int nextId(JSONArray rows, String key, int first) throws Exception {
        int id = first;
        for (int i = 0; i < rows.length(); i++) id = Math.max(id, rows.getJSONObject(i).getInt(key) + 1);
        return id;
    }

    private static int nextPaymentId(JSONArray orders) throws Exception {
        int id = 7001;
        for (int i = 0; i < orders.length(); i++) {
            JSONObject pay = orders.getJSONObject(i).optJSONObject("pay");
            if (pay != null && pay.has("paymentid")) id = Math.max(id, pay.getInt("paymentid") + 1);
        }
        return id;
    }

    private static int nextStockId(ShopServer s) throws Exception {
        int id = 9001;
        JSONArray orders = shared(s, "orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONArray items = orders.getJSONObject(i).optJSONArray("items");
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONArray stocks = items.getJSONObject(j).optJSONArray("stocks");
                for (int k = 0; stocks != null && k < stocks.length(); k++)
                    id = Math.max(id, stocks.getJSONObject(k).getInt("stockid") + 1);
            }
        }
        return id;
    }

    // ---- replies and numbers ----

    private static String payReply(JSONObject user, boolean complete, int status, String message, String html) throws Exception {
        return new JSONObject().put("complete", complete).put("pordstatus", status).put("message", message).put("html", html)
                .put("newbalance", plain(user.getDouble("balance"))).put("class", user.optString("class"))
                .put("spent", plain(user.getDouble("spent"))).toString();
    }

    private static String error(String message) throws Exception {
        return new JSONObject().put("error", message).toString();
    }

    private static String updateError(String message) throws Exception {
        return new JSONObject().put("update", new JSONObject().put("error", message)).toString();
    }

    private static String checkoutError(String driver, String message) throws Exception {
        return new JSONObject().put("checkout", new JSONObject().put("driver", driver).put("error", message)).toString();
    }

    /** VND, KRW and JPY have no decimals, other currencies two (as the app shows them). */
    private static double round(double value, String cur) {
        double unit = java.util.Arrays.asList("VND", "KRW", "JPY").contains(cur) ? 1 : 100;
        return Math.round(value * unit) / unit;
    }

    private static String money(double value, String cur) {
        return String.format(java.util.Arrays.asList("VND", "KRW", "JPY").contains(cur) ? "%,.0f %s" : "%,.2f %s", value, cur);
    }

    /** A number as plain text, without a ".0" for whole amounts. */
    private static String plain(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
