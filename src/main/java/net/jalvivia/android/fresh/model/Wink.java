/*
 * Parse object of class Wink linking the user who sent it to the user who received it; the field
 * names are public so queries can use the same keys. isMutual is only read here and gives false
 * when the field is unset.
 */
package net.jalvivia.android.fresh.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("Wink")
public class Wink extends ParseObject {
    public static final String FIELD_TO_USER = "toUser";
    public static final String FIELD_FROM_USER = "fromUser";
    public static final String FIELD_IS_MUTUAL = "isMutual";

    public void setFromUser(ParseUser fromUser) {
        put(FIELD_FROM_USER, fromUser);
    }

    public ParseUser getFromUser() {
        return (ParseUser)get(FIELD_FROM_USER);
    }

    public void setToUser(ParseUser toUser) {
        put(FIELD_TO_USER, toUser);
    }

    public ParseUser getToUser() {
        return (ParseUser)get(FIELD_TO_USER);
    }

    public boolean isMutual() { return getBoolean(FIELD_IS_MUTUAL); }
}
