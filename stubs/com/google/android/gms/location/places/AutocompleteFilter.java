/*
 * Stand-in for Google Places' AutocompleteFilter: limits predictions to one type of place.
 */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    /**
     * Package-private here; Places makes these type constants public.
     */
    static final int TYPE_FILTER_NONE = 0;
    static final int TYPE_FILTER_CITIES = 5;

    private final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public int getTypeFilter() {
        return typeFilter;
    }

    public static final class Builder {

        private int typeFilter = TYPE_FILTER_NONE;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
