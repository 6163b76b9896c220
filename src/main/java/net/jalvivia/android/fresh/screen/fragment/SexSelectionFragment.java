/*
 * Lets the user pick one sex, both or none as the profile's target, and pushes each change to the
 * hosting activity. Two text buttons and two images act as pairs. Either member of a pair flips
 * one shared flag and then sets both views' selected state from that flag, so the pair always
 * shows the same state. Every toggle reports both flags at once to ProfileCaptureActivity. While
 * the static MARCO_MODE is on, turning a choice on also plays a short sound.
 */
package net.jalvivia.android.fresh.screen.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.screen.activities.ProfileCaptureActivity;

public class SexSelectionFragment extends Fragment {


	@Bind(R.id.btn_girl)
	TextView btnGirl;

	@Bind(R.id.btn_boy)
	TextView btnBoy;

	@Bind(R.id.btn_beachsuitfemale)
	ImageView imageBeachSuitFemale;

	@Bind(R.id.btn_beachsuitmale)
	ImageView imageBeachSuitMale;

	/**
	 * Static, so it is shared by every instance in the process rather than set per fragment.
	 */
	public static boolean MARCO_MODE = false;

	/**
	 * Both flags start false on each new instance. They are not written to savedInstanceState.
	 */
	private boolean mIsMaleSelected = false;
	private boolean mIsFemaleSelected = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.fragment_sex_selection,
				container, false);
		return fragmentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The @Bind fields stay null until this runs, so the select methods only work once the
		// view has been created.
		ButterKnife.bind(SexSelectionFragment.this, view);
		// Records one screen view each time a view is created for this fragment.
		ParseApplication.from(getContext()).getTrackingManager()
				.logScreenView("SCREEN_PC_TARGET_SEX");

	}

	// PICTO MALE

	@OnClick(R.id.btn_beachsuitmale)
	public void onMaleClicked(View view)
	{
		// The toggle here is overwritten by selectBoy, which sets this same view from the flipped
		// flag. For example, a view that is not selected with the flag false ends up selected with
		// the flag true.
		if (view.isSelected()) {
			view.setSelected(false);
		} else{
			view.setSelected(true);
		}
		selectBoy();
	}


	// PICTO FEMALE

	@OnClick(R.id.btn_beachsuitfemale)
	public void onFemaleClicked(View view)
	{
		if (view.isSelected()) {
			view.setSelected(false);
		} else{
			view.setSelected(true);
		}
		selectGirl();
	}

	//BTN GIRL

	@OnClick(R.id.btn_girl)
	public void onBtnGirlClicked(View view)
	{
		if (view.isSelected()) {
			view.setSelected(false);
		} else{
			view.setSelected(true);
		}
		selectGirl();
	}

	//BTN BOY

	@OnClick(R.id.btn_boy)
	public void onBtnBoyClicked(View view)
	{
		if (view.isSelected()) {
			view.setSelected(false);
		} else{
			view.setSelected(true);
		}
		selectBoy();
	}

	/**
	 * Does nothing under any other host activity. The flags are still toggled and shown, but
	 * nothing receives them.
	 */
	public void communicateSexChoiceToActivity() {
		if (getActivity() instanceof ProfileCaptureActivity) {
			((ProfileCaptureActivity) getActivity()).setSexChoices(mIsFemaleSelected, mIsMaleSelected);
		}
	}

	// BOY

	private void selectBoy() {
		// Example: with both flags false, tapping the boy button makes this true, the activity
		// receives (false, true), and both male views become selected. Tapping the male image then
		// flips it back and sends (false, false).
		mIsMaleSelected = !mIsMaleSelected;
		communicateSexChoiceToActivity();

		btnBoy.setSelected(mIsMaleSelected);
		imageBeachSuitMale.setSelected(mIsMaleSelected);

		// The sound plays only when the choice turns on, never when it turns off.
		if (MARCO_MODE && mIsMaleSelected) {

			MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.marco);

			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Each tap creates its own player, and each player is released when it
					// finishes playing, so overlapping taps play overlapping sounds.
					mp.release();
				}
			});
			mp.start();
		}
	}

	// GIRL

	private void selectGirl() {

		mIsFemaleSelected = !mIsFemaleSelected;
		communicateSexChoiceToActivity();
		btnGirl.setSelected(mIsFemaleSelected);
		imageBeachSuitFemale.setSelected(mIsFemaleSelected);

		if (MARCO_MODE && mIsFemaleSelected) {

			MediaPlayer mp = MediaPlayer.create(getActivity(),
					R.raw.japonaise);

			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});

			mp.start();
		}
	}

}
