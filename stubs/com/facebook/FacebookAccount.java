/*
 * Stand-in for the Facebook account that signs in: Facebook's servers can't run here, so the
 * account comes from Java system properties that a run can set (facebook.id, facebook.first_name,
 * facebook.gender, facebook.birthday as MM/dd/yyyy, facebook.email, facebook.location). A property
 * left unset takes the default below; a property set to "" makes that field absent (an empty
 * facebook.id makes the sign-in be cancelled).
 */
package com.facebook;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FacebookAccount {

    public static final String ID = "id";
    public static final String FIRST_NAME = "first_name";
    public static final String GENDER = "gender";
    public static final String BIRTHDAY = "birthday";
    public static final String EMAIL = "email";
    public static final String LOCATION = "location";

    /** Field names in the order of DEFAULTS. */
    static final String[] FIELDS = {ID, FIRST_NAME, GENDER, BIRTHDAY, EMAIL, LOCATION};

    private static final String[] DEFAULTS = {
            "10150000000000001", "Camille", "female", "04/23/1992",
            "camille.martin@example.com", "Lyon, France"};

    /**
     * Must match the prefix in stubs/parse-server/facebook-auth.js.
     */
    private static final String TOKEN_SEED = "facebook-stand-in:";

    private FacebookAccount() {
    }

    /**
     * The field's value for the configured account, or null when the field is absent.
     */
    public static String get(String field) {
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i].equals(field)) {
                String value = System.getProperty("facebook." + field, DEFAULTS[i]);
                return value.isEmpty() ? null : value;
            }
        }
        return null;
    }

    /**
     * The access token Facebook would issue for this user id: the hex SHA-256 of a fixed seed and
     * the id. The server-side adapter computes the same to check it.
     */
    public static String tokenFor(String userId) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((TOKEN_SEED + userId).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
