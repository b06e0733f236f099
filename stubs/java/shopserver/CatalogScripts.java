package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop server's catalog scripts: categories and news.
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
    }
}
