package net.jalvivia.android.fresh.utils.geodata;

import android.widget.Filter;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Filter that asks the Places API for cities matching the typed text. The query blocks on the
 * filter's worker thread; the results are handed to the callback on the UI thread.
 */
public class CityAutoCompletePredictionFilter extends Filter {

    /**
     * Longest wait for the predictions, in seconds.
     */
    private static final int PREDICTION_WAIT = 60;

    /**
     * Places type filter value that keeps only cities.
     */
    private static final int TYPE_FILTER_CITIES = 5;

    /**
     * Receives each new list of predictions; null when the query failed or was not run.
     */
    public interface Callback {
        void onPredictionFinished(List<Result> results);
    }

    /**
     * One prediction: the place id, used to fetch its coordinates, and the text shown for it.
     */
    public static class Result {

        private final String placeId;
        private final String description;

        public Result(String placeId, String description) {
            this.placeId = placeId;
            this.description = description;
        }

        public String getPlaceId() {
            return placeId;
        }

        /**
         * The text shown in the dropdown and put into the field when the result is picked.
         */
        @Override
        public String toString() {
            return description;
        }
    }

    private final Callback callback;
    private final GoogleApiClient googleApiClient;
    private final AutocompleteFilter cityFilter;

    public CityAutoCompletePredictionFilter(Callback callback, GoogleApiClient googleApiClient) {
        this.callback = callback;
        this.googleApiClient = googleApiClient;
        this.cityFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(TYPE_FILTER_CITIES)
                .build();
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        if (constraint != null && constraint.length() > 0) {
            List<Result> results = getPredictions(constraint.toString());
            if (results != null) {
                filterResults.values = results;
                filterResults.count = results.size();
            }
        }
        return filterResults;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        callback.onPredictionFinished(results != null ? (List<Result>) results.values : null);
    }

    /**
     * Runs on the filter's worker thread. Returns null when the client is not connected or the
     * query does not succeed. No bounds are given, so cities are searched worldwide.
     */
    private List<Result> getPredictions(String query) {
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            Timber.e("Google API client is not connected");
            return null;
        }

        PendingResult<AutocompletePredictionBuffer> pendingResult = Places.GeoDataApi
                .getAutocompletePredictions(googleApiClient, query, null, cityFilter);
        AutocompletePredictionBuffer predictions = pendingResult.await(PREDICTION_WAIT, TimeUnit.SECONDS);

        Status status = predictions.getStatus();
        if (!status.isSuccess()) {
            Timber.e("Error getting place predictions: %s", status.toString());
            predictions.release();
            return null;
        }

        // The texts are copied out before the buffer is released.
        List<Result> results = new ArrayList<>(predictions.getCount());
        Iterator<AutocompletePrediction> iterator = predictions.iterator();
        while (iterator.hasNext()) {
            AutocompletePrediction prediction = iterator.next();
            results.add(new Result(prediction.getPlaceId(), prediction.getFullText(null).toString()));
        }
        predictions.release();
        return results;
    }
}
