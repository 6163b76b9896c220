/*
 * Picks a birth date in a DatePickerDialog. The dialog starts at the date given to newInstance, or
 * else today minus MIN_LEGAL_AGE years. A date making the user younger than that shows a warning,
 * and neither listener method is called. An old enough date is stored on the current Parse user,
 * saved in the background and reported through the hosting activity's OnDatePickedListener, which
 * onAttach requires. Cancelling, or having no current user, reports onDateCancelled.
 */
package net.jalvivia.android.fresh.screen.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Calendar;

import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.User;

public class DatePickerFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {

    public static final int MIN_LEGAL_AGE = 18;

    public static final String SELECTED_YEAR = "selected_year";
    public static final String SELECTED_MONTH = "selected_month";
    public static final String SELECTED_DAY = "selected_day";

    private OnDatePickedListener listener;

    public static DatePickerFragment newInstance(Calendar selectedBirthDate) {
        Bundle args = new Bundle();
        // With a null date the bundle stays empty, so onCreateDialog's defaults apply.
        if (selectedBirthDate != null) {
            args.putInt(SELECTED_YEAR, selectedBirthDate.get(Calendar.YEAR));
            args.putInt(SELECTED_MONTH, selectedBirthDate.get(Calendar.MONTH));
            args.putInt(SELECTED_DAY, selectedBirthDate.get(Calendar.DAY_OF_MONTH));
        }
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnDatePickedListener) {
            listener = (OnDatePickedListener) activity;
        } else {
            // Fails at attach time when the host activity does not implement the listener.
            throw new ClassCastException(activity.toString()
                    + " must implement OnDatePickedListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        Calendar c = Calendar.getInstance();
        // For a current year Y the default is Y − 18 on today's month and day. The month is
        // Calendar's 0-based value, which is what DatePickerDialog takes.
        int year = args.getInt(SELECTED_YEAR, c.get(Calendar.YEAR) - MIN_LEGAL_AGE);
        int month = args.getInt(SELECTED_MONTH, c.get(Calendar.MONTH));
        int day = args.getInt(SELECTED_DAY, c.get(Calendar.DAY_OF_MONTH));

        // Returns null when not attached to an activity.
        return (getActivity() == null) ? null :
                new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onDateCancelled();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // check age
        Calendar birthDate = Calendar.getInstance();
        // Only the date is set, so birthDate keeps the time of day from getInstance, taken just
        // before minLegalAge. For someone turning 18 today, birthDate is then not after
        // minLegalAge and is accepted; one day later is rejected.
        birthDate.set(year, month, day);

        // user should be at least attain the minimum age
        Calendar minLegalAge = Calendar.getInstance();
        minLegalAge.add(Calendar.YEAR, -MIN_LEGAL_AGE);

        // too young
        if (minLegalAge.before(birthDate)) {

            // show warning dialog
            new AlertDialog.Builder(view.getContext())
                    .setTitle(R.string.adult_warning_title)
                    .setMessage(R.string.adult_warning_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        } else {
            // A null user means the date can't be stored, so it is reported as a cancel.
            User user = getCurrentUser();

            // save the birth date
            if (user != null) {
                user.setBirthDate(birthDate.getTime());
                saveInBackground(user);

                if (listener != null) {
                    listener.onDatePicked(year, month, day);
                }
            } else {
                if (listener != null) {
                    listener.onDateCancelled();
                }
            }
        }
    }

    /**
     * The current-user lookup and the save go through these package-private methods, so a
     * same-package subclass can replace them.
     */
    User getCurrentUser() {
        return (User) ParseUser.getCurrentUser();
    }

    void saveInBackground(ParseObject parseObject) {
        parseObject.saveInBackground();
    }

    public interface OnDatePickedListener {

        void onDatePicked(int year, int month, int day);

        void onDateCancelled();

    }
}
