/*
 * Shows a full-screen overlay after a new photo. The static display inflates it over the
 * activity's content, and the caller then calls display(boolean) or displayFreezer. display loads
 * the current user's last-photo thumbnail with Glide. When the image is ready, animateScreen
 * reveals the text, shows a Facebook share button if photo sharing can be shown, and calls
 * onEndLayoutDisplayed. A tap on the layout calls onEndPhotoLayoutDismiss and removes the overlay.
 * Sharing uses the local photo path if one was given, otherwise the user's main image, downloading
 * it first when needed.
 */
package net.jalvivia.android.fresh.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.plattysoft.leonids.ParticleSystem;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.utils.BitmapUtils;
import net.jalvivia.android.fresh.utils.BusinessUtils;

import timber.log.Timber;

public class EndPhotoLayout extends FrameLayout {
  @Bind(R.id.endPhotoLayout)
  RelativeLayout mEndPhotoLayout;
  @Bind(R.id.endPhotoImageView)
  ImageView mEndPhotoImageView;
  @Bind(R.id.coutourPhotoImageView)
  ImageView mCoutourPhotoImageView;
  @Bind(R.id.endPhotoTitle)
  TextView mEndPhotoTitle;
  @Bind(R.id.endPhotoText)
  TextView mEndPhotoText;
  @Bind(R.id.btn_shareFB)
  Button facebookShareButton;
  @Bind(R.id.point_fab_new_photo)
  RelativeLayout mPointFab;
  @Bind(R.id.pointsNewPhotoText)
  TextView pointsNewPhotoText;
  /**
   * May be null. Both callbacks are skipped then.
   */
  Listener listener;
  /**
   * A null or empty path makes sharing fall back to the current user's main image.
   */
  String originalPhotoPath;

  /**
   * Inflates an EndPhotoLayout and adds it over the activity content.
   */
  public static EndPhotoLayout display(Activity activity, String originalPhotoPath, Listener listener) {
    // The content frame of the window, so the overlay covers the activity's views.
    ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView()
        .findViewById(android.R.id.content);
    // onFinishInflate runs during this inflate, so the children are already bound when display
    // returns. The listener and path are set afterwards and are only read later.
    EndPhotoLayout result = (EndPhotoLayout) LayoutInflater.from(activity).inflate(R.layout.end_photo, parent, false);
    result.listener = listener;
    result.originalPhotoPath = originalPhotoPath;
    // Added explicitly with MATCH_PARENT in both directions, because the inflate above did not
    // attach it.
    parent.addView(result, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    return result;
  }

  public EndPhotoLayout(Context context) {
    super(context);
  }

  public EndPhotoLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public EndPhotoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The root of R.layout.end_photo is this class. Its visible children come from
    // end_photo_layout, added into this.
    inflate(getContext(), R.layout.end_photo_layout, this);
    ButterKnife.bind(this);
  }

  /**
   * Requires a logged-in user with a last photo, because both are dereferenced without checks.
   * Without a thumbnail the image is cleared and animateScreen never runs, so onEndLayoutDisplayed
   * is not called.
   */
  public void display(boolean withPastilleAnimation) {
    User user = (User) ParseUser.getCurrentUser();
    ParseFile thumbnailFile = user.getLastPhoto().getThumbnail();
    // With no configuration, the points text keeps its layout value.
    if (BusinessUtils.configuration != null) {
      pointsNewPhotoText.setText("+" + BusinessUtils.configuration.getDailyGain());
    }

    if (thumbnailFile != null) {
      // on charge la miniature
      Glide.with(getContext())
          .load(thumbnailFile.getUrl())
          .centerCrop()
          .listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
              Timber.e(e, "Cannot get image");
              // Returning false lets Glide go on with its own failure handling after the log.
              return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
              animateScreen();
              // Returning false lets Glide still put the drawable into the image view.
              return false;
            }
          })
          .dontAnimate()
          .into(mEndPhotoImageView);
    } else {
      mEndPhotoImageView.setImageBitmap(null);
    }

    if (withPastilleAnimation) {
      Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.bounce_scale_new_photo);
      // The badge bounce starts 1000 ms after this call.
      anim.setStartOffset(1000);
      anim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          if (BusinessUtils.configuration != null) {
            // The daily gain sets both the particle pool and the burst size. For example, a gain
            // of 10 emits 10 particles from the points text, each living 1000 ms. The context must
            // be an Activity for this cast.
            ParticleSystem particleSystem = new ParticleSystem((Activity) getContext(), BusinessUtils.configuration.getDailyGain(), R.drawable.glace, 1000);
            particleSystem.setSpeedModuleAndAngleRange(0.3f, 0.6f, 10, 350)
                .setRotationSpeed(10)
                .setAcceleration(0.0001f, 270)
                .setFadeOut(2000, new AccelerateInterpolator(2))
                .oneShot(pointsNewPhotoText, BusinessUtils.configuration.getDailyGain());

          }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
      mPointFab.setVisibility(VISIBLE);
      mPointFab.startAnimation(anim);
    } else {
      mPointFab.setVisibility(GONE);
    }
  }

  /**
   * Notifies the listener first and then detaches the overlay.
   */
  @OnClick(R.id.endPhotoLayout)
  public void onEndPhotoLayoutClicked() {
    if (listener != null) {
      listener.onEndPhotoLayoutDismiss();
    }
    hide();
  }

  /**
   * Requires the overlay to still have a parent. A second call after removal would dereference a
   * null parent.
   */
  private void hide() {
    setVisibility(GONE);
    ViewGroup parent = (ViewGroup) getParent();
    parent.removeView(this);
  }

  /**
   * This layout is also used in the freezer. We have to display a different photo and message
   */
  public void displayFreezer() {
    // Swaps the frame image and both texts for the freezer variant. display(false) below hides the
    // badge as well.
    mCoutourPhotoImageView.setImageResource(R.drawable.refreshselfiefreeze);
    mEndPhotoTitle.setText(R.string.freezer_end_photo_title);
    mEndPhotoText.setText(R.string.freezer_end_photo);
    mPointFab.setVisibility(GONE);
    display(false);
  }

  /**
   * Runs from Glide's success callback. It makes the main layout visible and animates it in.
   */
  private void animateScreen() {
    Animation animationImage = AnimationUtils.loadAnimation(getContext(), R.anim.swagg_animation);
    Animation animationText = AnimationUtils.loadAnimation(getContext(), R.anim.scale_enter);

    //Translate and scale animation
    mEndPhotoLayout.setVisibility(VISIBLE);
    // setAnimation attaches the animation to start when the image is next drawn. The title and
    // text instead start the same shared Animation immediately.
    mEndPhotoImageView.setAnimation(animationImage);
    mEndPhotoText.startAnimation(animationText);
    mEndPhotoTitle.startAnimation(animationText);
    // The share button is shown only if the Facebook share dialog can handle photo content.
    // Otherwise it keeps its layout visibility.
    if (ShareDialog.canShow(SharePhotoContent.class)) {
      facebookShareButton.setVisibility(VISIBLE);
      facebookShareButton.setAnimation(animationText);
    }
    if (listener != null) {
      listener.onEndLayoutDisplayed();
    }
  }

  @OnClick(R.id.btn_shareFB)
  void shareNewSelfieOnFacebook() {
    // A main image not yet on the device is downloaded in the background first, then shared.
    final ParseFile mainImage = TextUtils.isEmpty(originalPhotoPath) ? ((User) ParseUser.getCurrentUser()).getMainImage() : null;
    // When the data is not loaded yet, this fetches it and calls this method again. On that second
    // pass isDataAvailable is true, so it reaches the tracking and sharing below just once.
    if (mainImage != null && !mainImage.isDataAvailable()) {
      mainImage.getDataInBackground(new GetDataCallback() {
        @Override
        public void done(byte[] data, ParseException e) {
          // If the fetch reports no error but the data is still unavailable, this logs with a null
          // exception.
          if (e == null && mainImage.isDataAvailable()) {
            shareNewSelfieOnFacebook();
          } else {
            Timber.e(e, "Cannot share the selfie");
          }
        }
      });
      return;
    }
    //Stats
    ParseApplication.from(getContext()).getTrackingManager().logEvent("EVENT_SHARE_PHOTO");
    //Retrieve the bitmap
    try {
      // A locally stored photo is preferred. Otherwise the main image, already on the device, is
      // read, and a ParseException from that read is logged.
      Bitmap selfie = resolveSelfieBitmap();
      // A missing main image or bytes that BitmapFactory cannot decode both end up as null here.
      if (selfie != null) {
        SharePhoto photo = new SharePhoto.Builder()
            .setBitmap(selfie)
            .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
            .addPhoto(photo)
            .build();
        // The dialog is shown only when the context is an Activity. Otherwise the bitmap is built
        // and nothing is shown.
        if (getContext() instanceof Activity) {
          ShareDialog.show((Activity) getContext(), content);
        }
      } else {
        Timber.e("Cannot resolve selfie Bitmap");
      }
    } catch (ParseException e) {
      Timber.e(e, "Cannot share the selfie");
    }
  }

  /**
   * Decodes the local file through BitmapUtils, which fixes its rotation, when a path is set.
   * Otherwise it reads the main image's bytes with getData, which can throw ParseException. The
   * caller has already loaded those bytes when the image exists.
   */
  private Bitmap resolveSelfieBitmap() throws ParseException {
    Bitmap bitmap;
    if (!TextUtils.isEmpty(originalPhotoPath)) {
      bitmap = BitmapUtils.resolveBitmapFixedRotation(getContext(), originalPhotoPath);
    } else {
      User me = (User) ParseUser.getCurrentUser();
      ParseFile parseFile = me.getMainImage();
      if (parseFile != null) {
        byte[] bitmapdata = parseFile.getData();
        bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
      } else {
        bitmap = null;
      }
    }
    return bitmap;
  }

  /**
   * Callbacks fired when the overlay finishes appearing after its image loads, and when the user
   * taps it away.
   */
  public static interface Listener {
    void onEndLayoutDisplayed();

    void onEndPhotoLayoutDismiss();
  }
}
