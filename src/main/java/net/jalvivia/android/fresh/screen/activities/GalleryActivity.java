/*
 * Shows one user's photos in a swipeable pager, newest first, with a like button and a deletion
 * menu on the toolbar. Opening the screen fetches the user by the id in the launch intent, then
 * that user's photos, in two chained background queries; the pager holds pages and the start index
 * is applied only after both answer. Each page selection, real or forced after loading, re-labels
 * the like count and asks the server whether the current user already liked that photo, with the
 * button disabled until that answer. Deletions come back through the controller callback, which
 * shrinks the adapter and sets the result to OK.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.managers.PictureDeletionController;
import net.jalvivia.android.fresh.model.Photos;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.screen.adapters.ImageAdapter;

public class GalleryActivity extends AppCompatActivity implements PictureDeletionController.Callback {


    /**
     * Intent keys shared by both launch helpers and read back in onCreate.
     */
    private static final String EXTRA_USERID ="EXTRA_USERID";
    private static final String EXTRA_INDEX ="EXTRA_INDEX";
    @Bind(R.id.view_pager)
    ViewPager viewPager;
    @Bind(R.id.like_text)
    Button buttonLike;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    private ImageAdapter adapter;
    private PictureDeletionController pictureDeletionController;
    /**
     * Page to open once photos load; stays 0 when the intent carries no index.
     */
    private int index=0;
    /**
     * Kept in a field so the photo query callback can invoke it by hand for the first page.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Launches the gallery for the given user id, opening at the given position in that user's
     * newest-first photo list.
     */
    public static void start(Context ctx, String userId, int index) {
        ctx.startActivity(new Intent(ctx, GalleryActivity.class)
                .putExtra(GalleryActivity.EXTRA_USERID, userId)
                .putExtra(GalleryActivity.EXTRA_INDEX, index)
        );
    }

    /**
     * The request code comes back to the caller's onActivityResult.
     */
    public static void startForResult(Activity activity, String userId, int index, int requestCode) {
        activity.startActivityForResult(new Intent(activity, GalleryActivity.class)
                .putExtra(GalleryActivity.EXTRA_USERID, userId)
                .putExtra(GalleryActivity.EXTRA_INDEX, index), requestCode
        );
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ButterKnife.bind(this);
        // Created after binding because it is given the bound toolbar, and the toolbar's menu
        // clicks are delegated to it below.
        pictureDeletionController = new PictureDeletionController(toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return pictureDeletionController.onMenuItemClick(item);
            }
        });
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Photos photo = getCurrentPhoto();
                pictureDeletionController.setPictureShown(position, photo);
                // Disabled first so a tap cannot like before checkAlreadyLiked answers; meanwhile
                // the label shows the stored count, e.g. "4 likes".
                buttonLike.setEnabled(false);
                checkAlreadyLiked();
                buttonLike.setText(photo.getLikingCount() + " likes");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        // No photo is shown until the queries answer; the page set up enables the button.
        buttonLike.setEnabled(false);
        buttonLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Photos photo = getCurrentPhoto();
                // Disabled until the save answers, so a second tap cannot like twice.
                buttonLike.setEnabled(false);

                // Register the current user as a liker and bump the counter before saving
                final ParseRelation<ParseObject> relation = photo.getLikingUser();
                relation.add(ParseUser.getCurrentUser());
                // The relation add and the incremented count go out in one save. The label
                // changes only when that save succeeds; a failed like is undone for another try.
                photo.incrementLikingCount();
                photo.saveInBackground(new SaveCallback() {
                    public void done(ParseException e) {
                        if (e == null) {
                            buttonLike.setText(photo.getLikingCount() + " likes");
                            buttonLike.setEnabled(false);
                        } else {
                            photo.revert();
                            buttonLike.setEnabled(true);
                            Toast.makeText(GalleryActivity.this, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // Read last, after the listeners exist, because the queries started here answer
        // asynchronously and their callbacks use the page listener and the button.
        String userId = getIntent().getStringExtra(EXTRA_USERID);
        index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        getProfile(userId);

    }

    @Override
    protected void onResume() {
        super.onResume();
        ParseApplication.from(this).getTrackingManager().logScreenView("SCREEN_GALERY");

    }

    /**
     * Moves to the previous page before removing the deleted one; at position 0 the target is -1,
     * which ViewPager clamps to 0. RESULT_OK lets a caller that used startForResult know the
     * photos changed.
     */
    @Override
    public void onPhotoDeleted(int position) {
        viewPager.setCurrentItem(position - 1, true);
        adapter.removePhotoAt(position);
        setResult(Activity.RESULT_OK);

    }


    /**
     * Counts the members of the photo's liking relation whose objectId is the current user's, so a
     * count of 1 means already liked and 0 lets the button be enabled.
     */
    private void checkAlreadyLiked() {
        final Photos currentPhoto = getCurrentPhoto();
        final ParseRelation<ParseObject> relation = currentPhoto.getLikingUser();
        ParseQuery<ParseObject> relationQuery = relation.getQuery();
        relationQuery.whereEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
        relationQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                // An answer for a photo no longer shown is dropped; a failed check keeps it disabled.
                if (currentPhoto != getCurrentPhoto()) {
                    return;
                }
                if (e != null || count > 0) {

                    buttonLike.setEnabled(false);
                } else {
                    buttonLike.setEnabled(true);
                }
            }
        });

    }

    /**
     * Callers reach this only once photos are in the adapter: page selection needs pages, and the
     * like button is enabled only by a check that itself follows a selection.
     */
    private Photos getCurrentPhoto() {
        return ((ImageAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
    }

    /**
     * The adapter is created and attached only when the user loads, so on failure the pager stays
     * empty and the like button disabled.
     */
    private void getProfile(String objectId) {
        ParseQuery<User> query = ParseQuery.getQuery(User.class);
        query.getInBackground(objectId, new GetCallback<User>() {
            @Override
            public void done(User parseObject, ParseException e) {
                if (e == null && parseObject != null) {
                    adapter = new ImageAdapter();
                    viewPager.setAdapter(adapter);
                    getUserPhotos(parseObject);
                    // Hands the deletion controller the fetched user and this activity, which
                    // receives onPhotoDeleted.
                    pictureDeletionController.setupIfMe(parseObject, GalleryActivity.this);
                }
            }
        });
    }

    private void getUserPhotos(@NonNull User parseObject) {

        // Selects rows of the Photos class whose user pointer is this user, newest photoDate
        // first, so the start index counts from the newest photo.
        ParseQuery<ParseObject> galleryImagesQuery = ParseQuery.getQuery("Photos");
        galleryImagesQuery.whereEqualTo("user", parseObject);
        galleryImagesQuery.orderByDescending("photoDate");
        galleryImagesQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // Results arriving while the activity is finishing are dropped; null entries in
                // the list are skipped.
                if (e == null && list != null && viewPager != null && !isFinishing()) {
                    ImageAdapter adapter = (ImageAdapter) viewPager.getAdapter();
                    for (ParseObject parseObject : list) {
                        if (parseObject != null) {
                            adapter.addPhoto((Photos) parseObject);
                        }
                    }
                    // The starting index is applied only after the photos are added, because
                    // ViewPager clamps the target item into the adapter's range and an earlier
                    // call on the empty adapter would land on 0. The pager tells no listener when it
                    // is already at that page, so the page shown is set up here.
                    viewPager.setCurrentItem(index, false);
                    // With no photos there is no page to set up, so the forced selection is
                    // skipped and the button stays disabled.
                    if (adapter.getCount() > 0) {
                        pageChangeListener.onPageSelected(viewPager.getCurrentItem());
                    }

                } else {
                    // A failed query, a null list or a finishing activity only logs; nothing is
                    // retried.
                    Log.i("DONE", "FAILED");
                }
            }
        });

    }
}
