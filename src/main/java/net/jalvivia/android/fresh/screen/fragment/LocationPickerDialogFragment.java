/*
 * Lets the current user set their location, either detected on the device or chosen from Places
 * autocomplete suggestions. A detected location comes from the last known fix or fused updates and
 * is reverse-geocoded into "locality, country" text. OK stays disabled until either path calls
 * saveSelectedLocation, and any typing disables it again. On OK, selectedLat and selectedLng
 * become a ParseGeoPoint on the user, saved in the background. The GoogleApiClient is connected in
 * onStart and disconnected in onStop. onConnected starts geolocation and wires the autocomplete,
 * while a suspended or failed connection dismisses the dialog with an error toast.
 */
package net.jalvivia.android.fresh.screen.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.utils.geodata.CityAutoCompletePredictionFilter;
import net.jalvivia.android.fresh.utils.geodata.ReverseGeocodingTask;

import timber.log.Timber;

public class LocationPickerDialogFragment extends DialogFragment
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, ReverseGeocodingTask.Callback {

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this fragment's location
     * permission request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1664;

    @Bind(R.id.location_edittext)
    AutoCompleteTextView locationAutoCompleteTextView;

    private GoogleApiClient googleApiClient;
    private PlacesAutoCompleteAdapter placesAutoCompleteAdapter;
    private AlertDialog alertDialog;
    /**
     * The last coordinate from geolocation or a picked place; OK reads them, and OK is enabled
     * only after saveSelectedLocation has set them.
     */
    private double selectedLat, selectedLng;
    private User currentUser;
    private TextWatcher textWatcher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        googleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .build();

        // Captured once; the OK handler modifies and saves this instance.
        currentUser = (User) ParseUser.getCurrentUser();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back and outside touches can't dismiss, so the dialog closes only through its buttons or
        // the error path.
        setCancelable(false);
        googleApiClient.connect();
        // Must follow super.onStart(), which shows the dialog; AlertDialog buttons exist only once
        // it has been shown. onCreateDialog must also have run, since it sets alertDialog.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    @Override
    public void onStop() {
        // Runs before disconnect because removing updates needs a connected client.
        stopGeolocation();

        googleApiClient.disconnect();

        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked because only one permission is requested. On denial
        // nothing happens, and OK stays disabled until a suggestion is picked.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startGeolocation();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        View customView = LayoutInflater.from(getContext())
                .inflate(R.layout.location_view, null);

        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.change_location)
                .setView(customView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // save selected location
                        ParseGeoPoint parseGeoPoint = new ParseGeoPoint();
                        parseGeoPoint.setLatitude(selectedLat);
                        parseGeoPoint.setLongitude(selectedLng);
                        currentUser.setLocation(parseGeoPoint);

                        // The dialog is gone when the save answers, so the toast uses the
                        // application context.
                        final Context context = getContext().getApplicationContext();
                        currentUser.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                // A null exception shows location_updated; any error shows
                                // unexpected_error.
                                Toast.makeText(context, e == null ? R.string.location_updated : R.string.unexpected_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // Binding right after create sets locationAutoCompleteTextView before onConnected uses it.
        ButterKnife.bind(this, customView);

        return alertDialog;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs again on each connection, which also retries after startGeolocation itself
        // triggered connect.
        startGeolocation();

        // set autocomplete adapter
        placesAutoCompleteAdapter = new PlacesAutoCompleteAdapter(getContext(), googleApiClient);
        locationAutoCompleteTextView.setAdapter(placesAutoCompleteAdapter);

        // click listener on autocomplete item
        locationAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                // The item comes from the list that onPredictionFinished last filled.
                CityAutoCompletePredictionFilter.Result result = placesAutoCompleteAdapter.getItem(position);
                Places.GeoDataApi.getPlaceById(googleApiClient, result.getPlaceId()).setResultCallback(new ResultCallbacks<PlaceBuffer>() {
                    @Override
                    public void onSuccess(@NonNull PlaceBuffer places) {
                        // Only the first place in the buffer is used. The buffer is released after
                        // its coordinates are read.
                        Place place = places.get(0);
                        LatLng latLng = place.getLatLng();
                        saveSelectedLocation(latLng.latitude, latLng.longitude);
                        places.release();
                    }

                    @Override
                    public void onFailure(@NonNull Status status) {
                        Timber.e("Error getting place info: %d - %s", status.getStatusCode(), status.getStatusMessage());
                    }
                });
            }
        });

        // disable save button if the user update location input
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit, typed or otherwise, invalidates the stored coordinate until a new one
                // is saved.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        locationAutoCompleteTextView.addTextChangedListener(textWatcher);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Timber.e("Connection suspended with error : %d", cause);
        dismissWithErrorToast();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Timber.e(connectionResult.toString());
        dismissWithErrorToast();
    }

    private void dismissWithErrorToast() {
        Toast.makeText(getContext(), R.string.unexpected_error, Toast.LENGTH_SHORT).show();
        dismiss();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first non-null fix stops further updates, so each detection reverse-geocodes once.
        if (location != null) {
            stopGeolocation();
            // The task reports back through onReverseGeocodeResults or onReverseGeocodeError.
            new ReverseGeocodingTask(getContext(), this).execute(location);
        }
    }

    @Override
    public void onReverseGeocodeResults(Location location, List<Address> addresses) {
        // Only the first address is used, shown as locality, a comma and a space, then the country
        // name.
        Address address = addresses.get(0);
        // The watcher is detached around setText so this text does not disable OK, and passing
        // false to setText keeps the suggestion filter from running.
        locationAutoCompleteTextView.removeTextChangedListener(textWatcher);
        locationAutoCompleteTextView.setText(address.getLocality() + ", " + address.getCountryName(), false);
        locationAutoCompleteTextView.addTextChangedListener(textWatcher);
        saveSelectedLocation(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onReverseGeocodeError() {
        // Only logged; OK stays disabled unless the user picks a suggestion.
        Timber.e("Reverse geocode error ...");
    }

    private void hideKeyboard() {
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(locationAutoCompleteTextView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            locationAutoCompleteTextView.clearFocus();
        }
    }

    private void saveSelectedLocation(double lat, double lng) {
        selectedLat = lat;
        selectedLng = lng;
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
    }

    private void startGeolocation() {
        // When not connected it starts a connection and returns; onConnected calls back in here
        // once it is up.
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
            return;
        }

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // A cached fix is used at once; only without one are updates requested.
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (location != null) {
                onLocationChanged(location);
            } else {
                LocationRequest locationRequest = new LocationRequest();
                // Intervals are in milliseconds: updates about every 5 s, and never faster than
                // one per second.
                locationRequest.setInterval(5000);
                locationRequest.setFastestInterval(1000);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        } else {
            // Fragment.requestPermissions delivers the answer to this fragment's
            // onRequestPermissionsResult, which retries on grant.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Updates can only have been requested on a connected client, and removing them needs one.
     */
    private void stopGeolocation() {
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    /**
     * Suggestion adapter whose filter queries city predictions through the shared client and
     * pushes results back through onPredictionFinished.
     */
    private static class PlacesAutoCompleteAdapter extends ArrayAdapter<CityAutoCompletePredictionFilter.Result>
            implements Filterable, CityAutoCompletePredictionFilter.Callback {

        private final GoogleApiClient googleApiClient;
        private CityAutoCompletePredictionFilter cityAutoCompletePredictionFilter;

        PlacesAutoCompleteAdapter(Context context, GoogleApiClient googleApiClient) {
            super(context, R.layout.list_place_items);
            this.googleApiClient = googleApiClient;
        }

        @Override
        public Filter getFilter() {

            // Created on first use and reused, so the adapter keeps one filter for its lifetime.
            if (cityAutoCompletePredictionFilter == null) {
                cityAutoCompletePredictionFilter = new CityAutoCompletePredictionFilter(this, googleApiClient);
            }

            return cityAutoCompletePredictionFilter;
        }

        @Override
        public void onPredictionFinished(List<CityAutoCompletePredictionFilter.Result> results) {
            // Each result set replaces the previous one; a null result leaves the list empty.
            clear();
            if (results != null) {
                addAll(results);
            }
        }
    }
}
