package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The shop server's message scripts: push notifications per device id ("notifications", from
 * stubs/data/messages.json) and the shop's reviews ("reviews", with the rated subjects of each review
 * target in "reviewSubjects"). A user may review once he has a completed order (status 95 in
 * "orders"), once a day.
 */
class MessageScripts {
    static final int REVIEW_PAGE = 25;

    static void register(final ShopServer s) {
        s.script("android/getPushNotifications", pairs -> {
            JSONObject reply = new JSONObject();
            reply.put("notifications", deviceNotifications(s, pairs.get("device_id")));
            return reply.toString();
        });
        // "id": the ids to delete, joined by commas; only the asking device's own are deleted.
        s.script("android/deleteNotification", pairs -> {
            Set<String> ids = new HashSet<>(Arrays.asList(pairs.getOrDefault("id", "").split(",")));
            JSONArray list = deviceNotifications(s, pairs.get("_deviceid"));
            int deleted = 0;
            for (int i = list.length() - 1; i >= 0; i--) {
                if (ids.contains(String.valueOf(list.getJSONObject(i).getInt("id")))) {
                    list.remove(i);
                    deleted++;
                }
            }
            JSONObject result = new JSONObject();
            result.put("success", deleted > 0);
            return new JSONObject().put("delete", result).toString();
        });
        s.script("android/markNotificationView", pairs -> {
            JSONObject devices = s.data.getJSONObject("notifications");
            boolean found = false;
            for (java.util.Iterator<String> k = devices.keys(); k.hasNext(); ) {
                JSONArray list = devices.getJSONArray(k.next());
                for (int i = 0; i < list.length(); i++) {
                    JSONObject n = list.getJSONObject(i);
                    if (String.valueOf(n.getInt("id")).equals(pairs.get("id"))) {
                        n.put("status", 1);
                        found = true;
                    }
                }
            }
            return new JSONObject().put("success", found).toString();
        });
        // The reviews, newest first, REVIEW_PAGE from "start"; "count" is the number of all.
        s.script("android/getReview", pairs -> {
            JSONArray reviews = s.data.getJSONArray("reviews");
            int start = Math.max(0, Integer.parseInt(pairs.getOrDefault("start", "0")));
            JSONArray items = new JSONArray();
            for (int i = reviews.length() - 1 - start; i >= 0 && items.length() < REVIEW_PAGE; i--) {
                JSONObject r = reviews.getJSONObject(i);
                JSONArray scores = r.getJSONArray("scores");
                double sum = 0;
                int rated = 0;
                for (int j = 0; j < scores.length(); j++) {
                    if (scores.getDouble(j) > 0) {
                        sum += scores.getDouble(j);
                        rated++;
                    }
                }
                JSONObject rating = new JSONObject();
                rating.put("reviewer", r.getString("reviewer"));
                rating.put("state", r.getString("state"));
                rating.put("message", r.getString("message"));
                rating.put("date", r.getString("date"));
                rating.put("residence", r.getString("residence"));
                rating.put("average", rated == 0 ? 0 : Math.round(sum / rated * 2) / 2.0);
                items.put(new JSONObject().put("rating", rating));
            }
            JSONObject reply = new JSONObject();
            reply.put("count", reviews.length());
            reply.put("items", items);
            return reply.toString();
        });
        s.script("android/getReviewSubjects", pairs -> {
            JSONObject user = s.user(pairs);
            if (user == null) return ShopServer.refused();
            JSONObject reply = new JSONObject();
            reply.put("purchased", paidOrder(s, user) != null);
            reply.put("voted", votedToday(s, user, pairs.get("id")));
            reply.put("subjects", subjects(s, pairs.get("id")));
            return reply.toString();
        });
        // "score": one score (0 to 5) per subject, joined by commas, at least one above 0.
        s.script("android/createReview", pairs -> {
            JSONObject user = s.user(pairs);
            if (user == null) return ShopServer.refused();
            JSONObject order = paidOrder(s, user);
            String target = pairs.getOrDefault("id", "");
            String message = pairs.getOrDefault("message", "").trim();
            JSONObject reply = new JSONObject();
            if (order == null || votedToday(s, user, target)) {
                return reply.put("success", false).put("error", order == null
                        ? "Only buyers of a completed order can write feedback" : "Feedback already written today").toString();
            }
            String[] parts = pairs.getOrDefault("score", "").split(",");
            JSONArray scores = new JSONArray();
            boolean anyRated = false;
            for (String part : parts) {
                double score;
                try {
                    score = Double.parseDouble(part);
                } catch (NumberFormatException e) {
                    score = -1;
                }
                if (score < 0 || score > 5) return reply.put("success", false).put("error", "Bad score").toString();
                anyRated |= score > 0;
                scores.put(score);
            }
            if (parts.length != subjects(s, target).length() || !anyRated || message.isEmpty()) {
                return reply.put("success", false).put("error", "Rate the subjects and write a message").toString();
            }
            JSONObject review = new JSONObject();
            review.put("target", target);
            review.put("user", user.getInt("id"));
            review.put("reviewer", user.getString("firstname"));
            JSONObject address = order.optJSONObject("address");
            review.put("state", address != null ? address.optString("state") : "");
            review.put("residence", user.optString("cc", "VN"));
            review.put("message", message);
            review.put("date", LocalDate.now().toString());
            review.put("scores", scores);
            s.data.getJSONArray("reviews").put(review);
            return reply.put("success", true).toString();
        });
    }

    /** The device's notification list (kept in the data, so changes to it stay). */
    private static JSONArray deviceNotifications(ShopServer s, String device) throws Exception {
        JSONObject devices = s.data.getJSONObject("notifications");
        if (device == null || device.isEmpty()) return new JSONArray();
        if (!devices.has(device)) devices.put(device, new JSONArray());
        return devices.getJSONArray(device);
    }

    /** The user's latest completed order (status 95), or null. */
    private static JSONObject paidOrder(ShopServer s, JSONObject user) throws Exception {
        JSONArray orders = s.data.optJSONArray("orders");
        JSONObject found = null;
        for (int i = 0; orders != null && i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.optInt("user") == user.getInt("id") && o.optInt("status") == 95) found = o;
        }
        return found;
    }

    private static boolean votedToday(ShopServer s, JSONObject user, String target) throws Exception {
        JSONArray reviews = s.data.getJSONArray("reviews");
        String today = LocalDate.now().toString();
        for (int i = 0; i < reviews.length(); i++) {
            JSONObject r = reviews.getJSONObject(i);
            if (r.optInt("user") == user.getInt("id") && r.getString("target").equals(target)
                    && r.getString("date").equals(today)) return true;
        }
        return false;
    }

    private static JSONArray subjects(ShopServer s, String target) throws Exception {
        JSONArray subjects = s.data.getJSONObject("reviewSubjects").optJSONArray(target == null ? "" : target);
        return subjects != null ? subjects : new JSONArray();
    }
}
