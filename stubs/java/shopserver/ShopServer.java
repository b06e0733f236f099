package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Working replacement of the shop server (stubs/): an HTTP server on 127.0.0.1 and a free port that
 * answers the app's scripts ("android/...") from the shop data in stubs/data/*.json (their top-level
 * keys merged into one object), kept and changed in memory. Each group of scripts registers itself
 * from its own class.
 */
public class ShopServer {
    /** One script: the request's pairs in, the reply's text out. */
    public interface Script {
        String run(Map<String, String> pairs) throws Exception;
    }

    public final JSONObject data = new JSONObject();
    private final Map<String, Script> scripts = new HashMap<>();
    private HttpServer http;

    public ShopServer(File dataFolder) throws Exception {
        File[] files = dataFolder.listFiles();
        java.util.Arrays.sort(files);
        for (File f : files) {
            JSONObject part = new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
            for (java.util.Iterator<String> k = part.keys(); k.hasNext(); ) {
                String key = k.next();
                data.put(key, part.get(key));
            }
        }
        CatalogScripts.register(this);
        AccountScripts.register(this);
        CheckoutScripts.register(this);
        OrderScripts.register(this);
        MessageScripts.register(this);
        DocumentScripts.register(this);
    }

    public ShopServer() throws Exception {
        this(new File("stubs/data"));
    }

    public void script(String name, Script script) {
        scripts.put(name, script);
    }

    /** Starts listening and returns the base address for Define.SERVER. */
    public String start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The base address start() returned, for replies that name the server's own pages. */
    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> pairs = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) parseForm(query, pairs);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String text = new String(body, "UTF-8");
            if (type != null && type.startsWith("application/json")) {
                JSONObject json = new JSONObject(text);
                for (java.util.Iterator<String> k = json.keys(); k.hasNext(); ) {
                    String key = k.next();
                    pairs.put(key, json.get(key).toString());
                }
            } else if (type != null && type.startsWith("multipart/form-data")) {
                pairs.put("_multipart", type);
                pairs.put("_body", new String(body, "ISO-8859-1"));
            } else if (body.length > 0) {
                parseForm(text, pairs);
            }
            byte[] reply;
            String contentType = "application/json; charset=utf-8";
            if (path.startsWith("img/")) {
                reply = Images.png(path);
                contentType = "image/png";
            } else {
                Script script = scripts.get(path);
                if (script == null) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                String out;
                synchronized (this) {
                    out = script.run(pairs);
                }
                if (out.startsWith("<")) contentType = "text/html; charset=utf-8";
                reply = out.getBytes("UTF-8");
            }
            ex.getResponseHeaders().set("Content-Type", contentType);
            ex.sendResponseHeaders(200, reply.length);
            OutputStream os = ex.getResponseBody();
            os.write(reply);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> pairs) throws Exception {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            pairs.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    // ---- shared helpers of the scripts ----

    /** The user whose token the request carries ("_token" or "_tokenid"), or null. */
    public JSONObject user(Map<String, String> pairs) throws Exception {
        String token = pairs.containsKey("_token") ? pairs.get("_token") : pairs.get("_tokenid");
        if (token == null || token.isEmpty()) return null;
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (token.equals(u.optString("token"))) return u;
        }
        return null;
    }

    /** A new session token for the user. */
    public String newToken(JSONObject user) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        user.put("token", token);
        return token;
    }

    /** The reply for a request whose token the server does not know: the app logs out on code 2. */
    public static String refused() {
        return "{\"error\":\"Your session has expired, please sign in again\",\"code\":\"2\"}";
    }

    public JSONObject product(String id) throws Exception {
        JSONArray products = data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("id").equals(id)) return products.getJSONObject(i);
        }
        return null;
    }
}
