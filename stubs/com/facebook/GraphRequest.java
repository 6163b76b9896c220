/*
 * Stand-in for the Facebook SDK's GraphRequest, for the "me" request only: it answers with the
 * configured FacebookAccount's fields, limited to the "fields" parameter, and delivers the answer
 * later on the main thread as the SDK does. A missing, expired or foreign token gets an error and
 * a null object.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    /**
     * Receives the "me" object, or null with an error in the response.
     */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = null;
                String error = checkToken();
                if (error == null) {
                    try {
                        object = readMe();
                    } catch (JSONException e) {
                        error = e.getMessage();
                    }
                }
                GraphResponse response = new GraphResponse(object, error);
                Log.d("GraphRequest", "me -> " + response);
                if (callback != null) {
                    callback.onCompleted(object, response);
                }
            }
        });
    }

    private String checkToken() {
        if (accessToken == null) {
            return "An active access token must be used to query information about the current user.";
        }
        String id = FacebookAccount.get(FacebookAccount.ID);
        if (id == null || !id.equals(accessToken.getUserId())
                || !FacebookAccount.tokenFor(id).equals(accessToken.getToken())) {
            return "Invalid OAuth access token.";
        }
        if (accessToken.isExpired()) {
            return "Error validating access token: Session has expired.";
        }
        return null;
    }

    /**
     * The id always comes back; without a "fields" parameter only first_name is added. Absent
     * account fields are left out, and the location is an object with its "name".
     */
    private JSONObject readMe() throws JSONException {
        String fields = parameters.getString("fields");
        List<String> wanted = Arrays.asList((fields != null ? fields : FacebookAccount.FIRST_NAME)
                .replace(" ", "").split(","));
        JSONObject me = new JSONObject();
        me.put(FacebookAccount.ID, FacebookAccount.get(FacebookAccount.ID));
        for (String field : FacebookAccount.FIELDS) {
            String value = FacebookAccount.get(field);
            if (field.equals(FacebookAccount.ID) || value == null || !wanted.contains(field)) {
                continue;
            }
            if (field.equals(FacebookAccount.LOCATION)) {
                me.put(field, new JSONObject().put("name", value));
            } else {
                me.put(field, value);
            }
        }
        return me;
    }
}
