/*
 * Binds the song-attachment views of an AudioMessageViewHolder on top of the views bound for its
 * base message holder. bind first lets the parent binder fill the inherited fields, then looks up
 * and stores five views and attaches a click handler to the play button only. unbind clears the
 * parent fields first and then its own.
 */
package net.jalvivia.android.fresh.screen.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import net.jalvivia.android.fresh.R;

public class AudioMessageViewHolder$$ViewBinder<T extends AudioMessageViewHolder> extends MessageBaseViewHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Runs before the audio views are looked up, so the shared base views are set even though they
    // are not listed here.
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.attachedSongView, "field 'attachedSong'");
    target.attachedSong = finder.castView(view, R.id.attachedSongView, "field 'attachedSong'");
    view = finder.findRequiredView(source, R.id.blurredImageView, "field 'blurredImageView'");
    target.blurredImageView = finder.castView(view, R.id.blurredImageView, "field 'blurredImageView'");
    view = finder.findRequiredView(source, R.id.artistNameTextView, "field 'artistNameTextView'");
    target.artistNameTextView = finder.castView(view, R.id.artistNameTextView, "field 'artistNameTextView'");
    view = finder.findRequiredView(source, R.id.songNameTextView, "field 'songNameTextView'");
    target.songNameTextView = finder.castView(view, R.id.songNameTextView, "field 'songNameTextView'");
    // Of the five views, only the play button receives a listener. It forwards debounced clicks to
    // onClickSong.
    view = finder.findRequiredView(source, R.id.playButton, "field 'playButton'");
    target.playButton = finder.castView(view, R.id.playButton, "field 'playButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickSong(p0);
        }
      });
  }

  /**
   * Clears the fields only. The play button's listener stays attached.
   */
  @Override public void unbind(T target) {
    super.unbind(target);
    target.attachedSong = null;
    target.blurredImageView = null;
    target.artistNameTextView = null;
    target.songNameTextView = null;
    target.playButton = null;
  }
}
