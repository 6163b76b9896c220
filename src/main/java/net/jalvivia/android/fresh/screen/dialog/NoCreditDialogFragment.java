package net.jalvivia.android.fresh.screen.dialog;

import android.animation.Animator;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.ButterKnife;
import butterknife.OnClick;

import net.jalvivia.android.fresh.R;

/**
 * Told to a member who has no ice creams left for a like or a freeze. "Buy" hands over to the
 * host activity, which must implement OnButtonClickListener to open the market; "cancel" only
 * closes. From Lollipop on, the dialog opens with a circular reveal from the point it is given,
 * typically the centre of the button that was tapped.
 */
public class NoCreditDialogFragment extends DialogFragment {

    private static final String ARG_CENTER_X = "ARG_CENTER_X";
    private static final String ARG_CENTER_Y = "ARG_CENTER_Y";
    private static final int REVEAL_DURATION = 400;

    /**
     * cx and cy are the reveal's origin; a point outside the dialog is brought back to its edge.
     */
    public static NoCreditDialogFragment createDialog(int cx, int cy) {
        Bundle args = new Bundle();
        args.putInt(ARG_CENTER_X, cx);
        args.putInt(ARG_CENTER_Y, cy);
        NoCreditDialogFragment fragment = new NoCreditDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_no_credit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Only on the first showing: a restored dialog appears at once.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            revealWhenLaidOut(view);
        }
    }

    @OnClick(R.id.btn_buy)
    public void onBuyClicked() {
        if (getActivity() instanceof OnButtonClickListener) {
            ((OnButtonClickListener) getActivity()).onBuyClick();
        }
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelClicked() {
        dismiss();
    }

    /**
     * The reveal needs the view's size, so it waits for the first layout pass.
     */
    private void revealWhenLaidOut(final View view) {
        view.setVisibility(View.INVISIBLE);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Bundle args = getArguments();
                int width = view.getWidth();
                int height = view.getHeight();
                int cx = Math.max(0, Math.min(width, args != null ? args.getInt(ARG_CENTER_X, width / 2) : width / 2));
                int cy = Math.max(0, Math.min(height, args != null ? args.getInt(ARG_CENTER_Y, height / 2) : height / 2));
                // The farthest corner from the origin, so the circle ends up covering the whole view.
                float radius = (float) Math.hypot(Math.max(cx, width - cx), Math.max(cy, height - cy));
                view.setVisibility(View.VISIBLE);
                if (view.isAttachedToWindow()) {
                    Animator reveal = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, radius);
                    reveal.setDuration(REVEAL_DURATION);
                    reveal.start();
                }
            }
        });
    }

    /**
     * Implemented by the activities that show this dialog.
     */
    public interface OnButtonClickListener {
        void onBuyClick();
    }
}
