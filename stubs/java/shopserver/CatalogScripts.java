package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop server's catalog scripts: categories, news, the products of a category and the
 * current prices of cart items.
 */
class CatalogScripts {
    static void register(final ShopServer s) {
        s.script("android/getGCCategories", pairs -> {
            JSONObject reply = new JSONObject();
            reply.put("categories", s.data.getJSONArray("categories"));
            return reply.toString();
        });
        // With idonly: the ids of the news, newest first; without: the news items.
        s.script("android/getNewsList", pairs -> {
            JSONArray news = s.data.getJSONArray("news");
            JSONArray reply = new JSONArray();
            for (int i = news.length() - 1; i >= 0; i--) {
                JSONObject item = news.getJSONObject(i);
                reply.put("true".equals(pairs.get("idonly")) ? item.getString("id") : item);
            }
            return reply.toString();
        });
        // The products of a category (the first category when none is given), one group for the
        // category and one for each sub-category that has products:
        // {"groups":[{"id","title","products":[{"id","title","price","cost","currency","stock","photo"}]}]}
        s.script("android/getProducts", pairs -> {
            JSONArray categories = s.data.getJSONArray("categories");
            String wanted = pairs.get("category");
            JSONObject category = null;
            for (int i = 0; i < categories.length() && category == null; i++) {
                JSONObject top = categories.getJSONObject(i);
                if (wanted == null || wanted.isEmpty() || wanted.equals("0") || wanted.equals(top.get("id").toString())) {
                    category = top;
                }
                JSONArray children = top.getJSONArray("children");
                for (int j = 0; j < children.length() && category == null; j++) {
                    if (children.getJSONObject(j).get("id").toString().equals(wanted)) category = children.getJSONObject(j);
                }
            }
            JSONArray groups = new JSONArray();
            if (category != null) {
                JSONArray members = new JSONArray().put(category);
                JSONArray children = category.optJSONArray("children");
                for (int j = 0; children != null && j < children.length(); j++) members.put(children.getJSONObject(j));
                JSONArray products = s.data.getJSONArray("products");
                for (int m = 0; m < members.length(); m++) {
                    JSONObject member = members.getJSONObject(m);
                    JSONArray items = new JSONArray();
                    for (int p = 0; p < products.length(); p++) {
                        JSONObject product = products.getJSONObject(p);
                        if (product.get("cateid").toString().equals(member.get("id").toString())) items.put(product);
                    }
                    if (items.length() > 0) {
                        groups.put(new JSONObject().put("id", member.get("id")).put("title", member.getString("title")).put("products", items));
                    }
                }
            }
            return new JSONObject().put("groups", groups).toString();
        });
        // The current price and cost of the signed-in user's cart items ("items": ids joined by
        // commas), in the order given: {"cart":{"prods":[{"price","cost"}]}}.
        s.script("android/updateCartItems", pairs -> {
            if (s.user(pairs) == null) return ShopServer.refused();
            JSONArray prods = new JSONArray();
            String items = pairs.containsKey("items") ? pairs.get("items") : "";
            for (String id : items.split(",")) {
                if (id.isEmpty()) continue;
                JSONObject product = s.product(id);
                if (product == null) return new JSONObject().put("error", "Product " + id + " is no longer sold").toString();
                prods.put(new JSONObject().put("price", product.get("price")).put("cost", product.get("cost")));
            }
            return new JSONObject().put("cart", new JSONObject().put("prods", prods)).toString();
        });
    }
}
