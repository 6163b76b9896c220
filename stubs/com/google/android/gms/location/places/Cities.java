/*
 * Stand-in data for the Google Places server: the bundled list of cities that GeoDataApi searches.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Cities {

    /** Place id, name, country, latitude, longitude. */
    private static final Object[][] ROWS = {
            {"city-paris", "Paris", "France", 48.8566, 2.3522},
            {"city-marseille", "Marseille", "France", 43.2965, 5.3698},
            {"city-lyon", "Lyon", "France", 45.7640, 4.8357},
            {"city-toulouse", "Toulouse", "France", 43.6047, 1.4442},
            {"city-nice", "Nice", "France", 43.7102, 7.2620},
            {"city-nantes", "Nantes", "France", 47.2184, -1.5536},
            {"city-strasbourg", "Strasbourg", "France", 48.5734, 7.7521},
            {"city-montpellier", "Montpellier", "France", 43.6108, 3.8767},
            {"city-bordeaux", "Bordeaux", "France", 44.8378, -0.5792},
            {"city-lille", "Lille", "France", 50.6292, 3.0573},
            {"city-rennes", "Rennes", "France", 48.1173, -1.6778},
            {"city-reims", "Reims", "France", 49.2583, 4.0317},
            {"city-saint-etienne", "Saint-Étienne", "France", 45.4397, 4.3872},
            {"city-saint-denis", "Saint-Denis", "France", 48.9362, 2.3574},
            {"city-toulon", "Toulon", "France", 43.1242, 5.9280},
            {"city-grenoble", "Grenoble", "France", 45.1885, 5.7245},
            {"city-dijon", "Dijon", "France", 47.3220, 5.0415},
            {"city-angers", "Angers", "France", 47.4784, -0.5632},
            {"city-le-havre", "Le Havre", "France", 49.4944, 0.1079},
            {"city-brussels", "Brussels", "Belgium", 50.8503, 4.3517},
            {"city-geneva", "Geneva", "Switzerland", 46.2044, 6.1432},
            {"city-luxembourg", "Luxembourg", "Luxembourg", 49.6116, 6.1319},
            {"city-london", "London", "United Kingdom", 51.5074, -0.1278},
            {"city-barcelona", "Barcelona", "Spain", 41.3851, 2.1734},
            {"city-madrid", "Madrid", "Spain", 40.4168, -3.7038},
            {"city-berlin", "Berlin", "Germany", 52.5200, 13.4050},
            {"city-rome", "Rome", "Italy", 41.9028, 12.4964},
            {"city-casablanca", "Casablanca", "Morocco", 33.5731, -7.5898},
            {"city-montreal", "Montreal", "Canada", 45.5017, -73.5673},
            {"city-new-york", "New York", "United States", 40.7128, -74.0060},
    };

    /**
     * Only these thirty bundled cities can ever be found or looked up, where the Places service
     * searches places worldwide.
     */
    static final List<Place> ALL;

    static {
        List<Place> places = new ArrayList<>();
        for (Object[] row : ROWS) {
            places.add(new Place((String) row[0], (String) row[1], (String) row[2],
                    new LatLng((Double) row[3], (Double) row[4])));
        }
        ALL = Collections.unmodifiableList(places);
    }

    private Cities() {
    }
}
