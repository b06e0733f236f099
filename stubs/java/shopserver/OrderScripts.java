package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The shop server's order scripts (stand-in of the shop's order service): the signed-in user's
 * orders by status, one order's detail with its card codes, and the user's balance movements.
 * Data: "orders" and "transactions" (stubs/data/orders.json; checkout appends to both).
 */
class OrderScripts {
    /** getOrders2's status: 0 completed, 1 waiting, 2 failed or cancelled, as order status codes. */
    private static final String[][] STATUS_CODES = {{"95"}, {"80", "90"}, {"70"}};

    static void register(final ShopServer s) {
        // The user's orders of one status, newest first, at most `limit`, grouped under their date.
        s.script("android/getOrders2", pairs -> {
            JSONObject user = s.user(pairs);
            if (user == null) return ShopServer.refused();
            String status = pairs.containsKey("status") ? pairs.get("status") : "0";
            List<String> codes = status.matches("[012]") ? Arrays.asList(STATUS_CODES[Integer.parseInt(status)]) : new ArrayList<String>();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject o : ordersOf(s, user)) {
                if (codes.contains(o.get("status").toString())) found.add(o);
            }
            JSONObject reply = new JSONObject();
            reply.put("countall", found.size());
            reply.put("status", status);
            int limit = number(pairs.get("limit"), 30);
            for (int i = 0; i < found.size() && i < limit; i++) {
                JSONObject o = found.get(i);
                String date = o.getString("time").substring(0, 10);
                if (!reply.has(date)) reply.put(date, new JSONObject().put("orders", new JSONArray()));
                int qty = 0;
                boolean used = true;
                JSONArray items = o.getJSONArray("items");
                for (int k = 0; k < items.length(); k++) {
                    qty += items.getJSONObject(k).getInt("qty");
                    JSONArray stocks = items.getJSONObject(k).optJSONArray("stocks");
                    for (int n = 0; stocks != null && n < stocks.length(); n++) {
                        if (stocks.getJSONObject(n).getInt("state") != 3) used = false;
                    }
                }
                JSONObject pay = o.getJSONObject("pay");
                JSONObject rowPay = new JSONObject().put("provider", pay.getString("provider")).put("status", pay.getString("status"));
                if (!pay.optString("refno").isEmpty()) rowPay.put("refno", pay.getString("refno"));
                JSONObject row = new JSONObject();
                row.put("id", o.getInt("id"));
                row.put("orderno", o.getString("orderno"));
                row.put("time", o.getString("time"));
                row.put("qty", qty);
                row.put("ip", o.getString("ip"));
                row.put("orderprice", money(o.getDouble("total"), o.getString("currency")) + " " + o.getString("currency"));
                row.put("pay", rowPay);
                row.put("country", o.getString("country"));
                row.put("pordsrc", o.getString("pordsrc"));
                // codes not yet all copied: only a paid order has them
                row.put("used", o.getInt("status") == 95 && !used ? 0 : 1);
                reply.getJSONObject(date).getJSONArray("orders").put(row);
            }
            return reply.toString();
        });

        // One order of the user; its codes only once it is paid, "Unreleased" before.
        s.script("android/getOrderDetails", pairs -> {
            JSONObject user = s.user(pairs);
            if (user == null) return ShopServer.refused();
            JSONObject o = null;
            for (JSONObject each : ordersOf(s, user)) {
                if (each.get("id").toString().equals(pairs.get("id"))) o = each;
            }
            if (o == null) return new JSONObject().put("error", "Order not found").toString();
            int status = o.getInt("status");
            JSONObject reply = new JSONObject();
            reply.put("orderno", o.getString("orderno"));
            reply.put("status", status == 95 ? "Completed" : status == 70 ? "Cancelled" : status == 80 || status == 90 ? "Waiting" : String.valueOf(status));
            reply.put("currency", o.getString("currency"));
            reply.put("conversion", o.getDouble("conversion"));
            reply.put("pordnote", o.optString("note"));
            reply.put("itemcost", o.getDouble("itemcost"));
            reply.put("shippingcost", o.optDouble("shippingcost", 0));
            if (o.optDouble("coupon", 0) > 0) reply.put("coupon", new JSONObject().put("value", o.getDouble("coupon")));
            reply.put("total", o.getDouble("total"));
            JSONObject pay = o.getJSONObject("pay");
            JSONObject outPay = new JSONObject();
            outPay.put("datepaid", pay.optString("datepaid"));
            outPay.put("value", money(pay.getDouble("value"), pay.getString("currency")) + " " + pay.getString("currency"));
            outPay.put("provider", pay.getString("provider"));
            outPay.put("status", pay.getString("status"));
            if (!pay.optString("refno").isEmpty()) outPay.put("refno", pay.getString("refno"));
            outPay.put("currency", pay.getString("currency"));
            reply.put("pay", outPay);
            reply.put("user", new JSONObject().put("name", user.getString("firstname") + " " + user.getString("lastname"))
                    .put("email", user.getString("email")).put("phone", user.getString("mobile")));
            JSONObject addr = o.getJSONObject("address");
            JSONObject saddr = new JSONObject();
            for (String k : new String[]{"name", "street", "city", "state", "country"}) saddr.put(k, addr.optString(k));
            reply.put("saddr", saddr);
            JSONArray items = new JSONArray();
            JSONArray stored = o.getJSONArray("items");
            for (int i = 0; i < stored.length(); i++) {
                JSONObject it = stored.getJSONObject(i);
                JSONArray stocks = new JSONArray();
                if (status == 95) {
                    JSONArray have = it.optJSONArray("stocks");
                    for (int n = 0; have != null && n < have.length(); n++) {
                        JSONObject st = have.getJSONObject(n);
                        stocks.put(new JSONObject().put("serial", st.getString("serial")).put("pass", st.getString("pass"))
                                .put("state", st.getInt("state")).put("stockid", st.getString("stockid")).put("expiry", st.getString("expiry")));
                    }
                } else {
                    for (int n = 0; n < it.getInt("qty"); n++) {
                        stocks.put(new JSONObject().put("serial", "Unreleased").put("pass", "Unreleased")
                                .put("state", 0).put("stockid", "").put("expiry", ""));
                    }
                }
                items.put(new JSONObject().put("prodgrptitle", it.getString("title")).put("qty", it.getInt("qty"))
                        .put("cost", it.getDouble("cost")).put("stocks", stocks));
            }
            reply.put("items", items);
            return reply.toString();
        });

        // The user's balance and its movements, newest first, `limit` from `offset`.
        s.script("android/getTransactionList", pairs -> {
            JSONObject user = s.user(pairs);
            if (user == null) return ShopServer.refused();
            List<JSONObject> mine = new ArrayList<>();
            JSONArray all = s.data.optJSONArray("transactions");
            // Latest added first, so that the stable sort keeps movements of the same minute newest first.
            for (int i = all == null ? -1 : all.length() - 1; i >= 0; i--) {
                if (all.getJSONObject(i).getInt("user") == user.getInt("id")) mine.add(all.getJSONObject(i));
            }
            mine.sort((a, b) -> b.optString("txntime").compareTo(a.optString("txntime")));
            int limit = number(pairs.get("limit"), 10), offset = number(pairs.get("offset"), 0);
            JSONArray txn = new JSONArray();
            for (int i = Math.max(offset, 0); i < mine.size() && i < offset + limit; i++) {
                JSONObject t = mine.get(i);
                String cur = t.getString("txncurrency");
                txn.put(new JSONObject().put("txntime", t.getString("txntime")).put("txnmethod", t.getString("txnmethod"))
                        .put("txnsrc", t.getString("txnsrc")).put("txnamount", money(t.getDouble("txnamount"), cur))
                        .put("txncurrency", cur).put("txnrefno", t.optString("txnrefno"))
                        .put("txnbalance", money(t.getDouble("txnbalance"), cur)));
            }
            JSONObject reply = new JSONObject();
            reply.put("balance", new JSONObject().put("credit", money(user.getDouble("balance"), user.getString("currency")))
                    .put("currency", user.getString("currency")));
            reply.put("txn", txn);
            reply.put("total", mine.size());
            return reply.toString();
        });
    }

    /** The user's orders, newest first. */
    private static List<JSONObject> ordersOf(ShopServer s, JSONObject user) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        JSONArray orders = s.data.optJSONArray("orders");
        for (int i = 0; orders != null && i < orders.length(); i++) {
            if (orders.getJSONObject(i).getInt("user") == user.getInt("id")) mine.add(orders.getJSONObject(i));
        }
        mine.sort((a, b) -> a.optString("time").equals(b.optString("time"))
                ? b.optInt("id") - a.optInt("id") : b.optString("time").compareTo(a.optString("time")));
        return mine;
    }

    /** An amount as the shop shows it: no decimals for VND, KRW and JPY, two for other currencies. */
    private static String money(double value, String currency) {
        boolean whole = Arrays.asList("VND", "KRW", "JPY").contains(currency);
        return String.format(Locale.US, whole ? "%,.0f" : "%,.2f", value);
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return otherwise;
        }
    }
}
