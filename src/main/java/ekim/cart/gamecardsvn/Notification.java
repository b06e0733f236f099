/*
 * Holds one notification's fields, read once from a string map: id and status are parsed to ints,
 * the other fields are kept as given, and nothing changes afterwards.
 */
package ekim.cart.gamecardsvn;

import java.util.Map;

/**
 * One push notification of the device, from the map of its fields.
 */
public class Notification {
    private final int id, status;
    private final String title, content, send_date;

    /**
     * "id" and "status" must be numeric strings, because a missing or non-numeric value makes
     * Integer.parseInt throw NumberFormatException; missing text fields just stay null.
     */
    public Notification(Map<String, String> data) {
        this.id = Integer.parseInt(data.get("id"));
        this.title = data.get("title");
        this.content = data.get("content");
        this.send_date = data.get("send_date");
        this.status = Integer.parseInt(data.get("status"));
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSend_date() {
        return send_date;
    }

    public int getStatus() {
        return status;
    }
}
