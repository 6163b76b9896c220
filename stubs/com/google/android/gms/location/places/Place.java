/*
 * Stand-in for Google Places' Place: a city of the bundled list, with its name, address and
 * coordinates.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    private final String id;
    private final String name;
    private final String country;
    private final LatLng latLng;

    Place(String id, String name, String country, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.country = country;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return name + ", " + country;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
