package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Base64;

/**
 * The shop server's account scripts: sign in (password, Google, Facebook) and sign up. Users are
 * kept in data "users" (stubs/data/accounts.json); passwords are stored as SHA-1 hex.
 */
class AccountScripts {
    static void register(final ShopServer s) {
        // username + raw password; or google/facebook with id_token: the account of that email,
        // created on its first sign-in
        s.script("android/login", pairs -> {
            String username = pairs.containsKey("username") ? pairs.get("username").trim() : "";
            JSONObject user = find(s, username);
            boolean google = "true".equals(pairs.get("google"));
            if (google || "true".equals(pairs.get("facebook"))) {
                String idToken = pairs.containsKey("id_token") ? pairs.get("id_token") : "";
                if (username.isEmpty() || idToken.isEmpty() || (google && !username.equalsIgnoreCase(googleEmail(idToken)))) {
                    return error("The sign-in token does not belong to this account");
                }
                if (user == null) {
                    user = create(s, username, pairs.get("first_name"), pairs.get("last_name"), "", "");
                }
            } else if (user == null || !sha1(pairs.containsKey("password") ? pairs.get("password") : "").equals(user.optString("password"))) {
                return error("Wrong username or password");
            }
            JSONObject reply = signedIn(user, "_token", s.newToken(user));
            reply.put("class", user.optString("class"));
            reply.put("spent", user.opt("spent"));
            return reply.toString();
        });
        // username (the email), userfullname, userphone, password as SHA-1 hex
        s.script("android/quickSignup", pairs -> {
            String email = pairs.containsKey("username") ? pairs.get("username").trim() : "";
            String password = pairs.containsKey("password") ? pairs.get("password") : "";
            JSONObject reply = new JSONObject();
            if (find(s, email) != null) {
                reply.put("success", false);
                reply.put("error", "This email is already registered");
                return reply.toString();
            }
            String fullname = pairs.containsKey("userfullname") ? pairs.get("userfullname").trim() : "";
            int space = fullname.indexOf(' ');
            JSONObject user = create(s, email, space < 0 ? fullname : fullname.substring(0, space),
                    space < 0 ? "" : fullname.substring(space + 1).trim(), pairs.get("userphone"), password);
            return signedIn(user, "token", s.newToken(user)).toString();
        });
    }

    /** The reply of a sign-in: success, the new token under tokenKey, and the user's fields. */
    private static JSONObject signedIn(JSONObject user, String tokenKey, String token) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("success", true);
        reply.put(tokenKey, token);
        reply.put("first", user.optString("firstname"));
        reply.put("last", user.optString("lastname"));
        reply.put("email", user.optString("email"));
        reply.put("phone", user.optString("mobile"));
        reply.put("balance", user.opt("balance"));
        reply.put("ip", user.optString("ip"));
        reply.put("cc", user.optString("cc"));
        return reply;
    }

    /** The user whose username or email is the given one, or null. */
    private static JSONObject find(ShopServer s, String name) throws Exception {
        JSONArray users = s.data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (!name.isEmpty() && (name.equalsIgnoreCase(u.optString("username")) || name.equalsIgnoreCase(u.optString("email")))) {
                return u;
            }
        }
        return null;
    }

    /** A new account (no balance, lowest class) appended to the users. */
    private static JSONObject create(ShopServer s, String email, String first, String last, String phone, String password) throws Exception {
        JSONArray users = s.data.getJSONArray("users");
        int id = 0;
        for (int i = 0; i < users.length(); i++) {
            id = Math.max(id, users.getJSONObject(i).getInt("id"));
        }
        JSONObject user = new JSONObject();
        user.put("id", id + 1);
        user.put("username", email);
        user.put("password", password);
        user.put("token", "");
        user.put("firstname", first == null ? "" : first);
        user.put("lastname", last == null ? "" : last);
        user.put("email", email);
        user.put("mobile", phone == null ? "" : phone);
        user.put("balance", 0);
        user.put("currency", "VND");
        user.put("ip", "127.0.0.1");
        user.put("cc", "VN");
        user.put("class", "Bronze");
        user.put("spent", 0);
        users.put(user);
        return user;
    }

    /** The email a Google id token (a JWT) names, or "" when the token cannot be read. */
    private static String googleEmail(String idToken) {
        try {
            String payload = idToken.split("\\.")[1];
            return new JSONObject(new String(Base64.getUrlDecoder().decode(payload), "UTF-8")).getString("email");
        } catch (Exception e) {
            return "";
        }
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String error(String message) throws Exception {
        return new JSONObject().put("error", message).toString();
    }
}
