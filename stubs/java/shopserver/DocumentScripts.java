package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The shop server's document scripts (stand-in of the shop server, see ShopServer): the bank
 * accounts page, built from "bankaccounts", and the upload of a document photo, kept in
 * "documents" for the user who sent it.
 */
class DocumentScripts {
    static void register(final ShopServer s) {
        // HTML page listing the shop's bank accounts for transfers.
        s.script("android/bankAccounts", pairs -> {
            JSONArray accounts = s.data.getJSONArray("bankaccounts");
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                    + "<h3>Bank accounts</h3><table border=\"1\"><tr><th>Bank</th><th>Branch</th><th>Holder</th><th>Number</th></tr>");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject a = accounts.getJSONObject(i);
                html.append("<tr><td>").append(a.getString("bank")).append("</td><td>").append(a.getString("branch"))
                        .append("</td><td>").append(a.getString("holder")).append("</td><td>").append(a.getString("number"))
                        .append("</td></tr>");
            }
            return html.append("</table></body></html>").toString();
        });
        // Multipart upload: the "image" file part plus the usual pairs as text parts.
        s.script("android/uploadDocument", pairs -> {
            if (!pairs.containsKey("_multipart")) return "{\"error\":\"Expected a multipart upload\"}";
            Map<String, String> fields = new HashMap<>();
            Map<String, String> file = new HashMap<>();
            parseMultipart(pairs.get("_multipart"), pairs.get("_body"), fields, file);
            JSONObject user = s.user(fields);
            if (user == null) return ShopServer.refused();
            if (!file.containsKey("content") || file.get("content").isEmpty()) {
                return "{\"error\":\"No document was received\"}";
            }
            byte[] content = file.get("content").getBytes(StandardCharsets.ISO_8859_1);
            JSONObject doc = new JSONObject();
            doc.put("user", user.getInt("id"));
            doc.put("name", file.get("filename"));
            doc.put("type", file.get("type"));
            doc.put("size", content.length);
            doc.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            doc.put("content", Base64.getEncoder().encodeToString(content));
            JSONArray docs = s.data.getJSONArray("documents");
            docs.put(doc);
            int count = 0;
            for (int i = 0; i < docs.length(); i++) {
                if (docs.getJSONObject(i).getInt("user") == user.getInt("id")) count++;
            }
            JSONObject reply = new JSONObject();
            reply.put("success", true);
            reply.put("message", "Received " + file.get("filename") + " (" + content.length + " bytes). You have "
                    + count + " document(s) waiting for review.");
            return reply.toString();
        });
    }

    /**
     * Splits a multipart/form-data body (ISO-8859-1 text, so each char is one byte) at its
     * boundary: text parts go to fields, the part with a filename to file (filename, type, content).
     */
    private static void parseMultipart(String contentType, String body, Map<String, String> fields, Map<String, String> file) {
        String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                file.put("filename", headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                file.put("type", headers.matches("(?si).*Content-Type:.*")
                        ? headers.replaceAll("(?si).*Content-Type:\\s*([^\\r\\n]+).*", "$1").trim() : "");
                file.put("content", content);
            } else {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
