/*
 * Sends JSON requests to the local Parse REST endpoint with the master key and returns the parsed
 * response, so tests can seed and inspect data outside the app. The helpers build paths for users
 * and for other classes. They also encode pointers, geo points and dates in Parse's typed JSON
 * form, for use as field values or query constraints.
 */
package net.jalvivia.android.fresh;

import com.facebook.FacebookAccount;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tests' own access to the backend on this machine, with the master key: members and rows to
 * start from, and what the app left on the server.
 */
public final class Backend {

    /**
     * Base of every request; paths are appended to it without a leading slash.
     */
    private static final String URL = "http://localhost:1337/parse/";
    private static final String MASTER_KEY = "fresh-master-key";

    private Backend() {
    }

    /**
     * Signs up a member as the Facebook stand-in would, then sets the given fields. Returns the
     * user's JSON with objectId and sessionToken.
     */
    public static JSONObject createMember(String facebookId, JSONObject fields) throws IOException, JSONException {
        JSONObject facebook = new JSONObject()
                .put("id", facebookId)
                .put("access_token", FacebookAccount.tokenFor(facebookId))
                .put("expiration_date", "2099-01-01T00:00:00.000Z");
        // The response carries objectId and sessionToken. The fields below go in a separate
        // request, so the returned JSON does not contain them.
        JSONObject user = request("POST", "users", new JSONObject().put("authData", new JSONObject().put("facebook", facebook)));
        // A null or empty object sends no update.
        if (fields != null && fields.length() > 0) {
            request("PUT", "users/" + user.getString("objectId"), fields);
        }
        return user;
    }

    public static JSONObject create(String className, JSONObject fields) throws IOException, JSONException {
        return request("POST", "classes/" + className, fields);
    }

    public static JSONObject update(String className, String objectId, JSONObject fields) throws IOException, JSONException {
        // Users live under the users endpoint rather than classes/_User, so update, get, delete
        // and find route that class name there.
        return request("PUT", ("_User".equals(className) ? "users/" : "classes/" + className + "/") + objectId, fields);
    }

    public static JSONObject get(String className, String objectId) throws IOException, JSONException {
        return request("GET", ("_User".equals(className) ? "users/" : "classes/" + className + "/") + objectId, null);
    }

    public static void delete(String className, String objectId) throws IOException, JSONException {
        request("DELETE", ("_User".equals(className) ? "users/" : "classes/" + className + "/") + objectId, null);
    }

    public static JSONArray find(String className, JSONObject where) throws IOException, JSONException {
        // The where clause is sent URL-encoded as a query parameter, and the matches come back in
        // the response's results array.
        String path = ("_User".equals(className) ? "users" : "classes/" + className)
                + "?where=" + URLEncoder.encode(where.toString(), "UTF-8");
        return request("GET", path, null).getJSONArray("results");
    }

    public static JSONObject pointer(String className, String objectId) throws JSONException {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    public static JSONObject geoPoint(double latitude, double longitude) throws JSONException {
        return new JSONObject().put("__type", "GeoPoint").put("latitude", latitude).put("longitude", longitude);
    }

    public static JSONObject date(long millis) throws JSONException {
        // A new formatter on each call, set to UTC and a US locale, gives the ISO-8601 text with
        // milliseconds that a Parse Date value holds.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return new JSONObject().put("__type", "Date").put("iso", format.format(new java.util.Date(millis)));
    }

    private static JSONObject request(String method, String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "fresh-app-id");
        connection.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
        connection.setRequestProperty("Content-Type", "application/json");
        // Only requests with a body open the output stream; get, delete and find send none.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // A failed status leaves the body in the error stream, which is read instead so its text
        // can go into the exception.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the body in 4 KB chunks until read reports the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String text = bytes.toString("UTF-8");
        if (status >= 400) {
            throw new IOException(method + " " + path + ": " + status + " " + text);
        }
        // A successful response whose body is not a JSON object, DELETE included, throws
        // JSONException here.
        return new JSONObject(text);
    }
}
