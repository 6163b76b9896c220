/*
 * Looks up each view the chat screen uses in the given source through the ButterKnife Finder,
 * casts it to the type of the matching ChatActivity field and stores it there. It also attaches
 * click handlers for the tutorial overlay and the user header. bind must run before the activity
 * reads any of these fields, and unbind clears the same fields afterwards.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.jalvivia.android.fresh.R;

/**
 * The type parameter lets the same binding serve ChatActivity or a subclass of it, since only the
 * fields and handlers it declares are touched.
 */
public class ChatActivity$$ViewBinder<T extends ChatActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field in that error, so a layout change that drops a view shows up at bind time.
    view = finder.findRequiredView(source, R.id.etMessage, "field 'etMessage'");
    // castView converts the found View to the field's declared type, inferred from the assignment;
    // a layout view of another type fails here with the same description.
    target.etMessage = finder.castView(view, R.id.etMessage, "field 'etMessage'");
    view = finder.findRequiredView(source, R.id.btSend, "field 'btSend'");
    target.btSend = finder.castView(view, R.id.btSend, "field 'btSend'");
    view = finder.findRequiredView(source, R.id.btPhoto, "field 'btPhoto'");
    target.btPhoto = finder.castView(view, R.id.btPhoto, "field 'btPhoto'");
    view = finder.findRequiredView(source, R.id.btSpotify, "field 'btSpotify'");
    target.btSpotify = finder.castView(view, R.id.btSpotify, "field 'btSpotify'");
    view = finder.findRequiredView(source, R.id.profile_name, "field 'mProfileNameTextView'");
    target.mProfileNameTextView = finder.castView(view, R.id.profile_name, "field 'mProfileNameTextView'");
    view = finder.findRequiredView(source, R.id.profile_image_view, "field 'mProfileImageView'");
    target.mProfileImageView = finder.castView(view, R.id.profile_image_view, "field 'mProfileImageView'");
    view = finder.findRequiredView(source, R.id.ivOnline, "field 'onlineImageView'");
    target.onlineImageView = finder.castView(view, R.id.ivOnline, "field 'onlineImageView'");
    view = finder.findRequiredView(source, R.id.textTutoChat, "field 'mChatTextView'");
    target.mChatTextView = finder.castView(view, R.id.textTutoChat, "field 'mChatTextView'");
    view = finder.findRequiredView(source, R.id.noMessageChat, "field 'noMessageTextView'");
    target.noMessageTextView = finder.castView(view, R.id.noMessageChat, "field 'noMessageTextView'");
    // The description names both a field and a method because this one view is stored and also
    // gets the tutorial click handler.
    view = finder.findRequiredView(source, R.id.tutoChatLinearLayout, "field 'mChatTutoLinearLayout' and method 'onTutoChatClicked'");
    target.mChatTutoLinearLayout = finder.castView(view, R.id.tutoChatLinearLayout, "field 'mChatTutoLinearLayout'");
    // DebouncingOnClickListener filters out rapid repeat clicks, so a double tap calls the
    // activity handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onTutoChatClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.llSendfake, "field 'mfakeLinearLayout'");
    target.mfakeLinearLayout = finder.castView(view, R.id.llSendfake, "field 'mfakeLinearLayout'");
    view = finder.findRequiredView(source, R.id.rvChat, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.rvChat, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.sendProgress, "field 'sendProgress'");
    target.sendProgress = finder.castView(view, R.id.sendProgress, "field 'sendProgress'");
    // This view gets only a click handler and no field, so unbind has nothing to clear for it; its
    // listener stays on the view.
    view = finder.findRequiredView(source, R.id.bal_user_linear_layout, "method 'onProfilClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onProfilClicked();
      }
    });
  }

  /**
   * Nulls every field that bind set so the activity stops referring to its views; listeners
   * already attached to views are left in place.
   */
  @Override public void unbind(T target) {
    target.etMessage = null;
    target.btSend = null;
    target.btPhoto = null;
    target.btSpotify = null;
    target.mProfileNameTextView = null;
    target.mProfileImageView = null;
    target.onlineImageView = null;
    target.mChatTextView = null;
    target.noMessageTextView = null;
    target.mChatTutoLinearLayout = null;
    target.mfakeLinearLayout = null;
    target.recyclerView = null;
    target.mProgressBar = null;
    target.sendProgress = null;
  }
}
