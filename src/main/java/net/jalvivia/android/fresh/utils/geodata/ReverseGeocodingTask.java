package net.jalvivia.android.fresh.utils.geodata;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Looks up the address of a location with Android's Geocoder off the main thread. The callback
 * runs on the main thread, with at least one address or with an error. It is held weakly, so a
 * pending lookup does not keep a closed screen alive; once collected, nothing is called.
 */
public class ReverseGeocodingTask extends AsyncTask<Location, Void, List<Address>> {

    private static final int MAX_RESULTS = 1;

    public interface Callback {
        /**
         * @param addresses never empty
         */
        void onReverseGeocodeResults(Location location, List<Address> addresses);

        void onReverseGeocodeError();
    }

    private final Geocoder geocoder;
    private final WeakReference<Callback> callbackReference;
    private Location location;

    public ReverseGeocodingTask(Context context, Callback callback) {
        this.geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
        this.callbackReference = new WeakReference<>(callback);
    }

    @Override
    protected List<Address> doInBackground(Location... locations) {
        location = locations[0];
        try {
            return geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), MAX_RESULTS);
        } catch (IOException | IllegalArgumentException e) {
            Timber.e(e, "Reverse geocoding failed");
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Address> addresses) {
        Callback callback = callbackReference.get();
        if (callback == null) {
            return;
        }
        if (addresses != null && !addresses.isEmpty()) {
            callback.onReverseGeocodeResults(location, addresses);
        } else {
            callback.onReverseGeocodeError();
        }
    }
}
