/*
 * Stand-in for Google Places' GeoDataApi over the bundled city list (Cities): autocomplete
 * matches city names that start with the query, then names or "City, Country" texts that contain
 * it (ignoring case), places inside the bounds first, at most 5; lookup finds a city by place id.
 * The client must be connected with Places.GEO_DATA_API, else the result fails.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GeoDataApi {

    private static final int MAX_PREDICTIONS = 5;
    private static final Status NOT_CONNECTED = new Status(17, "API_NOT_CONNECTED");

    GeoDataApi() {
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            final GoogleApiClient client, final String query, final LatLngBounds bounds,
            final AutocompleteFilter filter) {
        return new PendingResult<AutocompletePredictionBuffer>() {
            @Override
            protected AutocompletePredictionBuffer compute() {
                if (!client.hasConnectedApi(Places.GEO_DATA_API)) {
                    return createFailedResult(NOT_CONNECTED);
                }
                String wanted = query.trim().toLowerCase(Locale.ROOT);
                int type = filter != null ? filter.getTypeFilter() : AutocompleteFilter.TYPE_FILTER_NONE;
                List<AutocompletePrediction> predictions = new ArrayList<>();
                // Any filter type other than none or cities gives an empty successful buffer here,
                // where Places also serves address, establishment, geocode and region filters.
                if (wanted.isEmpty() || (type != AutocompleteFilter.TYPE_FILTER_NONE
                        && type != AutocompleteFilter.TYPE_FILTER_CITIES)) {
                    return new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions);
                }
                // Rank 0 to 3: a name prefix beats a contained match, inside the bounds beats outside.
                for (int rank = 0; rank < 4; rank++) {
                    for (Place place : Cities.ALL) {
                        if (rank(place, wanted, bounds) == rank && predictions.size() < MAX_PREDICTIONS) {
                            predictions.add(new AutocompletePrediction(place, wanted));
                        }
                    }
                }
                return new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions);
            }

            @Override
            protected AutocompletePredictionBuffer createFailedResult(Status status) {
                return new AutocompletePredictionBuffer(status, Collections.<AutocompletePrediction>emptyList());
            }
        }.start();
    }

    /**
     * Takes one id here; the Places method takes several ids and gives a place for each.
     */
    public PendingResult<PlaceBuffer> getPlaceById(final GoogleApiClient client, final String placeId) {
        return new PendingResult<PlaceBuffer>() {
            @Override
            protected PlaceBuffer compute() {
                if (!client.hasConnectedApi(Places.GEO_DATA_API)) {
                    return createFailedResult(NOT_CONNECTED);
                }
                for (Place place : Cities.ALL) {
                    if (place.getId().equals(placeId)) {
                        return new PlaceBuffer(Status.RESULT_SUCCESS, Collections.singletonList(place));
                    }
                }
                return createFailedResult(new Status(13, "Unknown place id: " + placeId));
            }

            @Override
            protected PlaceBuffer createFailedResult(Status status) {
                return new PlaceBuffer(status, Collections.<Place>emptyList());
            }
        }.start();
    }

    /**
     * -1 when the place does not match.
     */
    private static int rank(Place place, String wanted, LatLngBounds bounds) {
        String name = place.getName().toString().toLowerCase(Locale.ROOT);
        int rank;
        if (name.startsWith(wanted)) {
            rank = 0;
        } else if (place.getAddress().toString().toLowerCase(Locale.ROOT).contains(wanted)) {
            rank = 2;
        } else {
            return -1;
        }
        return bounds == null || bounds.contains(place.getLatLng()) ? rank : rank + 1;
    }
}
