package net.jalvivia.android.fresh.utils;

import java.lang.ref.WeakReference;

/**
 * Holds its object weakly, so a pending callback or task does not keep an activity, a fragment or
 * a service alive. getReference returns null once the object has been collected.
 */
public class WeakReferenceWrapper<T> {

    private final WeakReference<T> reference;

    public WeakReferenceWrapper(T object) {
        this.reference = new WeakReference<>(object);
    }

    public T getReference() {
        return reference.get();
    }
}
