/*
 * Collects a birth date and a place during profile capture and passes the chosen place to the
 * hosting ProfileCaptureActivity as a ParseGeoPoint. onCreateView builds a Google API client for
 * location and place data and starts connecting it. onConnected then attaches a place autocomplete
 * adapter to the text field and tries to get the device location. A place comes either from the
 * device, where a fix is reverse-geocoded into the field, or from a tapped suggestion, which is
 * looked up by id and saved without changing the text. The date is set through displayDate and
 * clearDate, and tapping the date text opens a picker that starts on the current choice.
 */
package net.jalvivia.android.fresh.screen.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.parse.ParseGeoPoint;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.screen.activities.ProfileCaptureActivity;

/**
 * A simple {@link Fragment} subclass.
 */
public class PlaceSelectionFragment extends Fragment
        implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        AdapterView.OnItemClickListener{


    /**
     * Provides the entry point to Google Play services.
     */
    private GoogleApiClient mLocationClient;

    /**
     * Display the date of the selected birthday
     */
    private TextView birthdateText;
    /**
     * Keep track of the selected birth date
     */
    private Calendar selectedBirthDate = null;

    /* Google AutocompleteTextView */

    private static final int AUTOCOMPLETE_PREDICTION_WAIT = 60;
    /**
     * Southwest and northeast corners of the box sent with every autocomplete prediction request.
     */
    private static final LatLngBounds FRANCE_BOUNDS =
            new LatLngBounds(new LatLng(42.380637, -1.942866), new LatLng(51.060192, 8.296391));
    /**
     * Vertical offset, in pixels, of the suggestion dropdown below the text field; it is applied
     * in onConnected.
     */
    private static final int DROPDOWN_VERTICAL_OFFSET = 30;

    /**
     * Found only when a context exists in onCreateView. onConnected attaches the adapter to it,
     * and saveAndDisplayLocation writes the geocoded locality into it.
     */
    private AutoCompleteTextView mAutoCompleteTextView;
    /**
     * Created in onConnected, so the field offers no suggestions until the client has connected.
     */
    private PlaceArrayAdapter mPlaceArrayAdapter;

    /**
     * Request code for the location permission prompt; onRequestPermissionsResult matches on it.
     */
    private static final int ACCESS_FINE_LOCATION = 1;

    // Update interval in milliseconds
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

    // A fast interval ceiling in milliseconds
    private static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = 1000;

    /**
     * Used only when the fused provider has no last known fix. It asks for high accuracy, updates
     * every 5000 ms and at most one update every 1000 ms.
     */
    private LocationRequest locationRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_selection, container, false);

        birthdateText = (TextView) view.findViewById(R.id.birthdate_text);
        birthdateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts on the current selection, which stays null until displayDate
                // runs. The picker is shown only while the fragment is attached to an activity.
                DatePickerFragment newFragment = DatePickerFragment.newInstance(selectedBirthDate);
                FragmentActivity activity = getActivity();

                if (activity != null) {
                    newFragment.show(activity.getSupportFragmentManager(), "datePicker");
                }
            }
        });

        Context context = getContext();

        // Built before the context check. launchGeoloc reads it when no last known location
        // exists.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);

        if (context != null) {
            // The client uses the application context and includes both the location and the
            // Places geo-data APIs. Connecting is asynchronous and continues in onConnected or
            // onConnectionFailed.
            mLocationClient = new GoogleApiClient.Builder(context.getApplicationContext()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).addApi(Places.GEO_DATA_API).build();
            mLocationClient.connect();

            mAutoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteTextView);

            // The context is cast to ProfileCaptureActivity, so this fragment must be hosted by
            // that activity. A location text the activity already holds is restored into the
            // field.
            if (((ProfileCaptureActivity) context).getLocation() != null) {
                mAutoCompleteTextView.setText(((ProfileCaptureActivity) context).getLocation() );
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ParseApplication.from(getContext()).getTrackingManager().logScreenView("SCREEN_PC_BIRTHDAY_LOCATION");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The client is built with the view, so it is released with it: location updates requested
     * when there was no last fix stop, and the client disconnects.
     */
    @Override
    public void onDestroyView() {
        if (mLocationClient != null) {
            // removeLocationUpdates needs a connected client, so it is skipped otherwise;
            // disconnect runs in both cases.
            if (mLocationClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
            }
            mLocationClient.disconnect();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the location request code is handled. A grant sends the flow back into
        // launchGeoloc, which now passes the permission check. A denial, or an empty result from a
        // cancelled prompt, leaves the place to be typed by hand.
        switch (requestCode) {
            case ACCESS_FINE_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchGeoloc();
                }
            }
        }
    }

    /**
     * Unlike onCreateView, this checks the host type before casting, and it does nothing while the
     * fragment is detached.
     */
    private void communicatePlaceFieldToActivity(ParseGeoPoint parseGeoPoint) {
        if (getActivity() instanceof ProfileCaptureActivity) {
            ((ProfileCaptureActivity) getActivity()).setPlaceChoice(parseGeoPoint);
        }
    }

    /**
     * Hides the keyboard for whichever view has focus in the activity. HIDE_NOT_ALWAYS leaves a
     * keyboard the user opened explicitly, and nothing happens when detached or when nothing has
     * focus.
     */
    private void hideKeyboard() {
        Activity currentActivity = getActivity();
        if (currentActivity != null) {
            View view = currentActivity.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    /*
     * Geoloc
     */

    private void launchGeoloc() {
        // Gets the device location in up to three passes. If the client has dropped, it
        // reconnects, and onConnected calls back in here. If the permission is missing, it asks
        // for it, and the permission result calls back in here. Otherwise it uses the last known
        // fix, or requests high-accuracy updates delivered to onLocationChanged.
        Activity activity = getActivity();
        if (getView() == null || getActivity() == null) {//the view or the activity can be null
            return;
        }

        if (mLocationClient != null && !mLocationClient.isConnected()) {
            mLocationClient.connect();
        } else {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
                if (lastLocation != null) {
                    saveAndDisplayLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), true);
                } else {
                    // Updates keep arriving at the request's intervals until onDestroyView removes
                    // them, and each one is saved and geocoded again.
                    LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, locationRequest, this);
                }
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        ACCESS_FINE_LOCATION);
            }
        }
    }


    /**
     * Always passes the point to the activity first. Only when userLocation is true does it
     * reverse-geocode to at most one address and put that address's locality in the field. For
     * example, a device fix at 45.0, 5.0 reaches the activity, and the locality of the returned
     * address then replaces the field's text. A place picked from the suggestions passes false and
     * keeps the name the user chose. Any exception from the geocoding step is logged and leaves
     * the field unchanged.
     */
    private void saveAndDisplayLocation(double latitude, double longitude, boolean userLocation) {
        ParseGeoPoint parseGeoPoint = new ParseGeoPoint();
        parseGeoPoint.setLatitude(latitude);
        parseGeoPoint.setLongitude(longitude);

        communicatePlaceFieldToActivity(parseGeoPoint);
        try {
            if (getActivity() != null && userLocation) {
                Geocoder geo = new Geocoder(getActivity().getApplication().getApplicationContext(), Locale.getDefault());
                List<Address> addresses = geo.getFromLocation(latitude, longitude, 1);
                if (addresses.isEmpty()) {
                    Log.d("waiting for location", "waiting for location");
                } else {
                    if (addresses.size() > 0) {
                        Log.d("LOCATION UPDATE", addresses.get(0).getFeatureName() + "," + addresses.get(0).getLocality() + "," + addresses.get(0).getAdminArea() + "," + addresses.get(0).getCountryName());
                        mAutoCompleteTextView.setText(addresses.get(0).getLocality());
                    }
                }
            }
        } catch (Exception e) {
            Log.d("Location", "error : " + e.getMessage());
        }
    }


    /*
     *  DatePickerDialog
     */

    public void displayDate(int year, int month, int day) {
        // month is zero-based, as GregorianCalendar expects, so 0 is January and 11 is December.
        // The date is shown in the default locale's date format.
        selectedBirthDate = new GregorianCalendar(year, month, day);
        birthdateText.setText(DateFormat.getDateInstance().format(selectedBirthDate.getTime()));
    }

    public void clearDate() {
        // Clears only the shown text; selectedBirthDate keeps its value and still sets the
        // picker's starting date.
        birthdateText.setText("");
    }


    /*
     *  Google API Callbacks
     */

    @Override
    public void onConnected(Bundle connectionHint) {
        Activity activity = getActivity();

        // Connecting can finish after the view is gone, so nothing is wired unless both the
        // activity and the view exist.
        if (activity == null || getView() == null) {
            return;
        }

        // The filter and FRANCE_BOUNDS stay fixed for the adapter's lifetime and go with every
        // prediction request.
        AutocompleteFilter filter = new AutocompleteFilter.Builder().setTypeFilter(5).build();
        if (getActivity() != null) {
            mPlaceArrayAdapter = new PlaceArrayAdapter(getActivity().getApplicationContext(), R.layout.list_place_items, FRANCE_BOUNDS, filter);
        }
        // setGoogleApiClient keeps the client only if it is connected, which it is inside this
        // callback. A later reconnect runs this callback again and builds a new adapter.
        mPlaceArrayAdapter.setGoogleApiClient(mLocationClient);
        mAutoCompleteTextView.setAdapter(mPlaceArrayAdapter);
        mAutoCompleteTextView.setDropDownVerticalOffset(DROPDOWN_VERTICAL_OFFSET);
        mAutoCompleteTextView.setOnItemClickListener(this);

        // Location is tried only once connected, since launchGeoloc on a disconnected client would
        // just call connect again.
        launchGeoloc();
    }

    /**
     * Callback called when the client is temporarily in a disconnected state.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.i("CONNEXION SUSPENDED ", "CONNECTION Suspended for Geoloc");
    }

    /**
     * Callback called when the client could not connect to Google Play services.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Failure is only logged. The field then gets no suggestions and no location is fetched,
        // because both are started from onConnected.
        Log.i("CONNEXION FAILED ", "CONNECTION Failed for Geoloc");
    }

    /**
     * Callback called when a new location is available.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Null locations are ignored; every other one is saved and reverse-geocoded.
        if (location != null) {
            saveAndDisplayLocation(location.getLatitude(), location.getLongitude(), true);
        }
    }


    /*
     *  Autocomplete
     */

    class PlaceArrayAdapter extends ArrayAdapter<PlaceArrayAdapter.PlaceAutocomplete> implements Filterable {

        private static final String TAG = "PlaceArrayAdapter";
        /**
         * Null whenever the client given to setGoogleApiClient was not connected; getPredictions
         * then returns null and no suggestions appear.
         */
        private GoogleApiClient mGoogleApiClient;
        private LatLngBounds mBounds;
        private AutocompleteFilter mPlaceFilter;
        /**
         * Replaced only in publishResults, on the UI thread. getCount reads it and treats null as
         * an empty list.
         */
        private ArrayList<PlaceAutocomplete> mResultList;

        PlaceArrayAdapter(Context context, int resource, LatLngBounds bounds, AutocompleteFilter filter) {
            super(context, resource);
            mBounds = bounds;
            mPlaceFilter = filter;
        }

        void setGoogleApiClient(GoogleApiClient googleApiClient) {
            if (googleApiClient == null || !googleApiClient.isConnected()) {
                mGoogleApiClient = null;
            } else {
                mGoogleApiClient = googleApiClient;
            }
        }

        @Override
        public int getCount() {
            return mResultList == null ? 0 : mResultList.size();
        }

        @Override
        public PlaceAutocomplete getItem(int position) {
            return mResultList.get(position);
        }

        /**
         * Blocks for up to AUTOCOMPLETE_PREDICTION_WAIT (60) seconds on the Places API, so it has
         * to run off the UI thread, as Filter.performFiltering does. Each prediction becomes a
         * PlaceAutocomplete holding its place id and primary text. The buffer is released on both
         * the error and success paths. Returns null when there is no client or the request fails,
         * and otherwise a list that may be empty.
         */
        private ArrayList<PlaceAutocomplete> getPredictions(CharSequence constraint) {
            ArrayList<PlaceAutocomplete> resultList = null;
            if (mGoogleApiClient != null) {
                Log.i(TAG, "Executing autocomplete query for: " + constraint);
                PendingResult<AutocompletePredictionBuffer> results =
                        Places.GeoDataApi
                                .getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                                        mBounds, mPlaceFilter);
                // Wait for predictions, set the timeout.
                AutocompletePredictionBuffer autocompletePredictions = results
                        .await(AUTOCOMPLETE_PREDICTION_WAIT, TimeUnit.SECONDS);
                // A request that times out in await also arrives here with a status that is not a
                // success.
                final Status status = autocompletePredictions.getStatus();
                if (!status.isSuccess()) {
                    Toast.makeText(getContext(), "Error: " + status.toString(), Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Error getting place predictions: " + status
                            .toString());
                    autocompletePredictions.release();
                    return null;
                }

                Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                        + " predictions.");
                Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
                resultList = new ArrayList<>(autocompletePredictions.getCount());
                while (iterator.hasNext()) {
                    AutocompletePrediction prediction = iterator.next();
                    // Passing a null style returns the primary text without any highlighting of
                    // the matched part.
                    resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
                            prediction.getPrimaryText(null)));
                }
                // Buffer release
                autocompletePredictions.release();
            } else {
                Log.e(TAG, "Google API client is not connected.");
            }

            return resultList;
        }

        @Override
        public Filter getFilter() {
            // performFiltering runs on a worker thread and only fills FilterResults;
            // publishResults then swaps mResultList on the UI thread, so getCount and getItem
            // never see a half-built list.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // A null constraint returns empty results, so publishResults sets the list to
                    // null and the count drops to 0.
                    if (constraint != null) {
                        // Query the autocomplete API for the entered constraint. The list the
                        // adapter reads is only replaced in publishResults, on the UI thread.
                        ArrayList<PlaceAutocomplete> resultList = getPredictions(constraint);
                        if (resultList != null) {
                            // Results
                            results.values = resultList;
                            results.count = resultList.size();
                        }
                    }
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // A failed query leaves values null, so the list becomes null and getCount
                    // returns 0.
                    mResultList = results != null ? (ArrayList<PlaceAutocomplete>) results.values : null;
                    if (results != null && results.count > 0) {
                        // The API returned at least one result, update the data.
                        notifyDataSetChanged();
                    } else {
                        // The API did not return any results, invalidate the data set.
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }

        /**
         * Pairs the place id, used for the details lookup when a row is tapped, with the text
         * shown in the list.
         */
        class PlaceAutocomplete {

            private CharSequence placeId;
            private CharSequence description;

            PlaceAutocomplete(CharSequence placeId, CharSequence description) {
                setPlaceId(placeId);
                setDescription(description);
            }

            CharSequence getPlaceId() {
                return placeId;
            }

            void setPlaceId(CharSequence placeId) {
                this.placeId = placeId;
            }

            void setDescription(CharSequence description) {
                this.description = description;
            }

            /**
             * ArrayAdapter's rows and the text completed into the field both use this value, so
             * each shows the prediction's primary text.
             */
            @Override
            public String toString() {
                return description.toString();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideKeyboard();
        // The row comes back as a PlaceAutocomplete because this adapter supplies the rows.
        PlaceArrayAdapter.PlaceAutocomplete item = (PlaceArrayAdapter.PlaceAutocomplete) parent.getItemAtPosition(position);
        final String placeId = item.getPlaceId().toString();

        // The lookup uses the same client and finishes asynchronously, possibly after the view is
        // gone. The callback only calls saveAndDisplayLocation with userLocation false, which
        // touches just the activity and checks that the fragment is attached.
        PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                .getPlaceById(mLocationClient, placeId);

        placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(@NonNull PlaceBuffer places) {
                // Takes the first place in the buffer, if the lookup found one. It is saved with
                // userLocation false, so the name the user picked is not overwritten by reverse
                // geocoding. The buffer is released once read.
                if (places.getStatus().isSuccess() && places.getCount() > 0) {
                    Place place = places.get(0);
                    LatLng newLatLng = place.getLatLng();

                    saveAndDisplayLocation(newLatLng.latitude, newLatLng.longitude, false);
                }
                places.release();
            }
        });
    }
}
