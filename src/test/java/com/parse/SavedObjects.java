package com.parse;

import java.util.Date;

/**
 * Model objects as the server hands them back, with the creation and update dates a test needs.
 */
public final class SavedObjects {

    private SavedObjects() {
    }

    public static <T extends ParseObject> T saved(Class<T> type, Date createdAt, Date updatedAt) {
        T object = ParseObject.createWithoutData(type, "saved" + System.nanoTime());
        object.setState(object.getState().newBuilder().createdAt(createdAt).updatedAt(updatedAt).build());
        return object;
    }
}
