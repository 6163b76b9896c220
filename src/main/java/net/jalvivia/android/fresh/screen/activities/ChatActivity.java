/*
 * Shows one chat room: it looks the room up by id, decides which of its two users is the current
 * one, then lists the room's messages and lets the user send text, a camera photo or a Spotify
 * track. The room lookup and the message fetch each run at most one query at a time, marked by a
 * non-null query field that the query's callback clears. Messages are fetched again by a timed
 * poll while the screen is resumed and on push notices while it is started; new ones are appended
 * to mMessages, the list the adapter displays. Photo and song results only set a flag and request
 * the room, and the room callback sends them.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.managers.ModerationController;
import net.jalvivia.android.fresh.model.ChatRoom;
import net.jalvivia.android.fresh.model.Message;
import net.jalvivia.android.fresh.model.User;
import net.jalvivia.android.fresh.screen.adapters.ChatListAdapter;
import net.jalvivia.android.fresh.tracking.TrackingManager;
import net.jalvivia.android.fresh.utils.BadgeManager;
import net.jalvivia.android.fresh.utils.BitmapUtils;
import net.jalvivia.android.fresh.utils.Bitmapper;
import net.jalvivia.android.fresh.utils.BusinessUtils;
import net.jalvivia.android.fresh.utils.CropCircleTransformation;

import timber.log.Timber;

public class ChatActivity extends AppCompatActivity {
	private static final int CAMERA_REQUEST = 1888;
	/**
	 * Permission request code, matched in onRequestPermissionsResult, not in onActivityResult.
	 */
	private static final int WRITE_EXTERNAL_STORAGE = 1;
	private static final int NEW_SONG_REQUEST = 1999;
	/**
	 * Its own code, so the profile photo capture's result is not taken for a chat photo.
	 */
	private static final int PHOTO_OUT_OF_DATE_REQUEST = 1777;

	/**
	 * Subfolder of the public Pictures directory that camera photos are written to.
	 */
	public static final String FOLDER_FRESH = "Fresh";

	//extra
	public static final String EXTRA_ROOMID = "EXTRA_ROOMID";

	//state
	static final String STATE_ROOM_ID = "STATE_ROOM_ID";
	/**
	 * Keeps the camera file path across recreation, so onCreate can decode the photo again if the
	 * activity was destroyed while the camera was open.
	 */
	static final String STATE_PATH_IMAGE = "pathImage";
	static final String TARGET_USER = "TARGET_USER";
	private static final String PREFS_NAME = "preferences";
	/**
	 * Set to true on the Spotify search intent.
	 */
	private static final String FROM_CHAT = "FROM_CHAT";

	/**
	 * Poll interval in milliseconds, so 10000 means one fetch every 10 seconds while resumed.
	 */
	public static final int REFRESH_TIME = 10000;

	@Bind(R.id.etMessage) EditText etMessage;
	@Bind(R.id.btSend) ImageButton btSend;
	@Bind(R.id.btPhoto) ImageButton btPhoto;
	@Bind(R.id.btSpotify) ImageButton btSpotify;
	@Bind(R.id.progressBar) ProgressBar mProgressBar;
	@Bind(R.id.profile_name) TextView mProfileNameTextView;
	@Bind(R.id.profile_image_view) ImageView mProfileImageView;
	@Bind(R.id.ivOnline) ImageView onlineImageView;
	@Bind(R.id.textTutoChat) TextView mChatTextView;
	@Bind(R.id.noMessageChat) TextView noMessageTextView;
	@Bind(R.id.tutoChatLinearLayout) RelativeLayout mChatTutoLinearLayout;
	@Bind(R.id.llSendfake) LinearLayout mfakeLinearLayout;

	@Bind(R.id.rvChat)
	RecyclerView recyclerView;


	@Bind(R.id.sendProgress)
    ProgressBar sendProgress;



	/**
	 * objectId of the room, taken from EXTRA_ROOMID or from saved state.
	 */
	private String mRoomId;
	/**
	 * Null until the room loads, then replaced by a fresh list on each successful room lookup;
	 * held oldest first, so its last element gives the lower bound for the next fetch.
	 */
	private ArrayList<Message> mMessages;
	/**
	 * The other participant of the room, set in the room callback; mFromUser is the current user's
	 * side.
	 */
	private User targetUser;
	private User mFromUser;
	/**
	 * Absolute path of the file the camera writes to, set by createImageFile.
	 */
	String mCurrentPhotoPath;
	private ChatListAdapter chatListAdapter;
	/**
	 * Decoded photo waiting to be sent; the save callbacks of the send methods clear it.
	 */
	private Bitmap mLastPhoto;
	/**
	 * Screen width in pixels, passed as the target width when decoding a photo file.
	 */
	private int mRealScreenWidth;
	SharedPreferences settings;
	/**
	 * Non-null while a room lookup is in flight, and after onStop cancels one.
	 */
	ParseQuery<ChatRoom> queryChatRoom;
	/**
	 * Non-null while a message fetch is in flight.
	 */
	ParseQuery<Message> queryReceiveMessage;
	private ChatRoom mChatRoom;

	MessageRefreshHandler messageRefreshHandler;

	PushMessageBroadcastReceiver pushReceiver;

	/**
	 * Deferred sends: set before findChatRoom, read and cleared in its callback.
	 */
	boolean mNeedToSendSong = false;
	boolean mNeedToSendPhoto = false;
	String mCurrentSpotifyTrackId;
	boolean mChatTutorialDone;
	/**
	 * Stops a second photo send from starting while one is running; reset by the next successful
	 * message fetch.
	 */
	private boolean isSendingPhoto = false;
	private ModerationController moderationController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		ButterKnife.bind(this);
		// Created here and started only in onResume.
		messageRefreshHandler = new MessageRefreshHandler(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		mRealScreenWidth = size.x;

		pushReceiver = new PushMessageBroadcastReceiver(this);

		//Loading : on cache les messages
		mProgressBar.setVisibility(View.VISIBLE);
		// The list stays hidden until the first message fetch comes back.
		recyclerView.setVisibility(View.GONE);

		settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Read once per creation; hideTutorial writes it back as true.
		mChatTutorialDone = settings.getBoolean("chatTutorialDone", false);

		etMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Fires on any edit, including the setText calls of the send methods, so the first
				// keystroke dismisses the tutorial for good.
				if(mChatTutoLinearLayout.getVisibility() == View.VISIBLE) {
					hideTutorial();
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// toolbar : bouton retour et modération
		Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
			// Created only when the layout has a toolbar; the room callback hands it the target
			// user once known.
			moderationController = new ModerationController(toolbar);
			toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					return moderationController.onMenuItemClick(item);
				}
			});
        }

		// A Bitmap is not kept in the bundle, so the photo is decoded again from the saved path.
		if (savedInstanceState != null) {
			mCurrentPhotoPath = savedInstanceState.getString(STATE_PATH_IMAGE);
			if (mCurrentPhotoPath != null) {
				Bitmap bitmap = BitmapUtils.getFullImageFromFilePath(this, mCurrentPhotoPath, mRealScreenWidth);
				if (bitmap != null) {
					mLastPhoto = bitmap;
				}
			}
			mRoomId = savedInstanceState.getString(STATE_ROOM_ID);
		} else {
			mRoomId = getIntent().getStringExtra(EXTRA_ROOMID);
		}

		sendProgress.setVisibility(View.GONE);

		// Everything that needs the room (adapter, send buttons, profile header, messages) waits
		// for this lookup's callback.
		findChatRoom();
	}

	@Override
	protected void onStart() {
		super.onStart();

		User user = (User) ParseUser.getCurrentUser();
		// Sends a user whose photo is out of date to take a new one; onActivityResult handles only
		// the camera and song codes, so this request code matches neither branch there.
		if (user != null && BusinessUtils.isPhotoOutOfDate(user.getPhotoDate())) {
			CameraCaptureActivity.startForResultPhotoOutOfDate(this, PHOTO_OUT_OF_DATE_REQUEST);
		}

		// Push notices reach this screen only between onStart and onStop, where the listener is
		// unregistered.
		BadgeManager.getInstance(this).registerMessageReceiver(pushReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
			// A priori, si on n'a pas reçu la photo depuis le retour, c'est que la camera a sauvé la photo dans l'URI
			if (mCurrentPhotoPath != null) {
				Bitmap bitmap = BitmapUtils.getFullImageFromFilePath(this, mCurrentPhotoPath, mRealScreenWidth);
				if (bitmap != null) {
					mLastPhoto = bitmap;
				}
				// Broadcasts the new file so the media scanner lists it in the gallery.
				addPhotoToGallery();
			}
			// The photo is only queued here; the room callback sends it once the room is loaded.
			// If a lookup is already running, findChatRoom drops the call but the running callback
			// still sees the flag.
			if (mLastPhoto != null && !this.isSendingPhoto) {
				mNeedToSendPhoto = true;
				this.isSendingPhoto = true;
				findChatRoom();
			}
		}
		if (requestCode == NEW_SONG_REQUEST && resultCode == Activity.RESULT_OK) {
			// The chosen track id comes back in the "song" extra.
			mCurrentSpotifyTrackId = data.getStringExtra("song");
			mNeedToSendSong = true;
			findChatRoom();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		TrackingManager trackingManager = ParseApplication.from(this).getTrackingManager();
		trackingManager.logScreenView("SCREEN_CONVERSATION_DETAIL");

		// The first poll runs REFRESH_TIME after resuming, not right away.
		messageRefreshHandler.start();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Removes the pending poll so no refresh runs while paused.
		messageRefreshHandler.stop();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		savedInstanceState.putString(STATE_PATH_IMAGE, mCurrentPhotoPath);
		savedInstanceState.putString(STATE_ROOM_ID, mRoomId);

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onStop() {

		BadgeManager.getInstance(this).unregisterMessageReceiver(pushReceiver);

		// Stops the room and message lookups still in flight when leaving the screen. A cancelled
		// lookup never calls back: the next poll fetches the messages again, and onRestart looks
		// the room up again.
		if (queryChatRoom != null) {
			queryChatRoom.cancel();
		}
		if (queryReceiveMessage != null) {
			queryReceiveMessage.cancel();
			// Cleared so the next poll can start a fetch; queryChatRoom is left set on purpose, so
			// onRestart can tell that a lookup was cut off.
			queryReceiveMessage = null;
		}
		if (chatListAdapter != null) {
			// Stops playback when the screen is hidden; onDestroy releases the player.
			chatListAdapter.stopPlayer();
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The room lookup onStop cancelled is made again.
		if (queryChatRoom != null) {
			queryChatRoom = null;
			findChatRoom();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending image load into the header view.
		Glide.clear(mProfileImageView);
		if (chatListAdapter != null) {
			chatListAdapter.releasePlayer();
		}
		super.onDestroy();
	}

	@OnClick(R.id.bal_user_linear_layout)
	public void onProfilClicked() {
		// Customer care accounts have no profile screen.
		if (targetUser != null && !targetUser.getCustomerCare()) {
			startActivity(new Intent(this, BetterProfileActivity.class).putExtra("EXTRA_USERID", targetUser.getObjectId()));
		}

	}

	@OnClick(R.id.tutoChatLinearLayout)
	public void onTutoChatClicked() {
		hideTutorial();
	}

	public void loadProfileInfo() {
		// Called from an async callback, which can arrive after the activity is finishing or
		// destroyed.
		if (!this.isDestroyed()
				&& !this.isFinishing()){
			onlineImageView.setVisibility(targetUser.isOnline() ? View.VISIBLE : View.INVISIBLE);

			// tuto_chat is a format string, filled with the her or him string by the target user's
			// gender.
			mChatTextView.setText(String.format(getResources().getString(R.string.tuto_chat), targetUser.getGenderWoman() ? getResources().getString(R.string.profile_her)
					: getResources().getString(R.string.profile_him)));

			// The tutorial and its placeholder show only when it has never been dismissed and the
			// other side is not customer care.
			if (!mChatTutorialDone && !targetUser.getCustomerCare()) {
				mfakeLinearLayout.setVisibility(View.VISIBLE);
				mChatTutoLinearLayout.setVisibility(View.VISIBLE);
			} else {
				mfakeLinearLayout.setVisibility(View.GONE);
				mChatTutoLinearLayout.setVisibility(View.GONE);
			}
			mProfileNameTextView.setText(targetUser.getFirstName());

			ParseFile thumbnail = targetUser.getThumbnail();
			if (thumbnail != null) {
				Glide.with(this)
						.load(thumbnail.getUrl())
						.bitmapTransform(new CropCircleTransformation(this)).into(mProfileImageView);
			} else {
				// Clears a previously loaded image when the user has no thumbnail.
				mProfileImageView.setImageBitmap(null);
			}

			// After a camera result, isSendingPhoto is already true, so this branch skips and the
			// room callback's own flag check sends the photo instead.
			if (mLastPhoto != null && !this.isSendingPhoto && mNeedToSendPhoto) {
				mNeedToSendPhoto = false;
				this.isSendingPhoto = true;
				sendImage();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// On a grant the camera launch is tried again; on a denial nothing happens.
		if (requestCode == WRITE_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			launchCameraIntent();
		}
	}

	protected void addPhotoToGallery() {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// Needs mCurrentPhotoPath set; onActivityResult checks it before calling.
		File f = new File(mCurrentPhotoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}

	protected void displayNoMessages(boolean show) {
		if (show) {
			this.noMessageTextView.setVisibility(View.VISIBLE);
		} else {
			this.noMessageTextView.setVisibility(View.GONE);
		}
	}

	private void refreshMessages() {
		// Polls and push notices before the room loads do nothing, since receiveMessage reads
		// mChatRoom.
		if (mChatRoom != null) {
			receiveMessage();
		}
	}

	private void hideTutorial() {
		// Stored so loadProfileInfo keeps the tutorial hidden on later visits.
		settings.edit().putBoolean("chatTutorialDone", true).apply();
		mChatTutoLinearLayout.setVisibility(View.GONE);
		mfakeLinearLayout.setVisibility(View.GONE);
	}

	private void findChatRoom() {

		// A non-null queryChatRoom marks a room lookup in flight, so calls made meanwhile are
		// dropped. The photo and song flags set before those calls are still read by the pending
		// callback. The field is cleared at the end of the callback, on success and on error, or
		// by onRestart once onStop has cancelled the lookup.
		if (queryChatRoom == null) {
			// The includes fill both user objects and the target user's last photo in the same
			// response, so the callback can read them without another fetch.
			queryChatRoom = ParseQuery.getQuery(ChatRoom.class).whereEqualTo("objectId", mRoomId).include("targetUser").include("targetUser.lastPhoto").include("user");
			queryChatRoom.getFirstInBackground(new GetCallback<ChatRoom>() {
				public void done(ChatRoom chatRoom, ParseException e) {
					if (e == null) {
						mChatRoom = chatRoom;
						// The room stores two users; the one that is not the current user becomes
						// targetUser. For example, if the current user is the room's targetUser,
						// room.user is the other side, and the current side is marked read.
						if (ParseUser.getCurrentUser().equals(mChatRoom.getTargetUser())) {
							targetUser = mChatRoom.getUser();
							mFromUser = mChatRoom.getTargetUser();
							mChatRoom.setTargetUserHasRead(true);
						} else {
							targetUser = mChatRoom.getTargetUser();
							mFromUser = mChatRoom.getUser();
							mChatRoom.setUserHasRead(true);
						}
						// Saved without a callback, so a failure here is not reported.
						mChatRoom.saveInBackground();

						// Refreshed off the main thread. If this fetch fails, the targetUser
						// included by the room query is kept as is.
						targetUser.fetchInBackground();


						moderationController.setTargetUser(targetUser);
						// Builds a new empty list and adapter on every successful lookup, so the
						// following fetch has no lower bound and loads the whole history again.
						setupMessagePosting();
						loadProfileInfo();
						refreshMessages();
						// Each flag is cleared before its send so a later lookup does not send the
						// same item twice.
						if (mNeedToSendPhoto) {
							mNeedToSendPhoto = false;
							sendImage();
						}
						if (mNeedToSendSong) {
							mNeedToSendSong = false;
							sendSpotifySong(mCurrentSpotifyTrackId);
						}
					} else {
						//error chat room not found
						Log.e("Error Parse", "error in parse ChatRoom query:: ", e);
					}
					// Cleared on success and on error so the next findChatRoom starts a new query.
					queryChatRoom = null;
				}
			});
		}
	}

	private void setupMessagePosting() {
		recyclerView.setHasFixedSize(false);

		mMessages = new ArrayList<>();

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		// Stacking from the end keeps the newest messages at the bottom.
		layoutManager.setStackFromEnd(true);
		recyclerView.setLayoutManager(layoutManager);
		// create adapter bound to data from Message
		chatListAdapter = new ChatListAdapter(mFromUser.getObjectId(), mMessages, this);

		recyclerView.setAdapter(chatListAdapter);

		btSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty input sends nothing.
				if (!TextUtils.isEmpty(etMessage.getText())) {
					sendMessage();
				}
			}
		});

		btPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the storage permission is missing, it is requested first and the camera
				// opens from onRequestPermissionsResult.
				launchCameraIntent();
			}
		});

		btSpotify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = SpotifySearchActivity.createIntent(ChatActivity.this);
				i.putExtra(FROM_CHAT, true);
				// The result returns to onActivityResult under NEW_SONG_REQUEST.
				startActivityForResult(i, NEW_SONG_REQUEST);
			}
		});
	}

	private void sendSpotifySong(String sharedTrackId) {
        // The spinner replaces the send button until the next message fetch's callback swaps them
        // back.
        sendProgress.setVisibility(View.VISIBLE);
        btSend.setVisibility(View.GONE);

		if (targetUser != null && sharedTrackId != null && !sharedTrackId.isEmpty()) {
			TrackingManager trackingManager = ParseApplication.from(this).getTrackingManager();
			// Counts as a first message when nothing has been loaded yet.
			if (mMessages != null && !mMessages.isEmpty()) {
				trackingManager.logEvent("EVENT_CONVERSATION_MESSAGE_IN_CONVERSATION");
			} else {
				trackingManager.logEvent("EVENT_CONVERSATION_FIRST_MESSAGE");
			}
			trackingManager.logEvent("EVENT_CONVERSATION_SPOTIFY_MESSAGE");

			// Only the sender and the target user get read access.
			ParseACL groupACL = new ParseACL();
			groupACL.setReadAccess(ParseUser.getCurrentUser(), true);
			groupACL.setReadAccess(targetUser, true);

			Message message = new Message();
			message.setACL(groupACL);
			message.setUser(ParseUser.getCurrentUser());
			message.setSpotifyTrackId(sharedTrackId);
			message.setTargetUser(targetUser);
			message.setChatRoomId(mRoomId);


			// The room's preview is a separate message holding fixed text, not the track message
			// itself.
			Message lastMessage = new Message();
			lastMessage.setACL(groupACL);
			lastMessage.setBody(getResources().getString(R.string.song_bal_text));
			mChatRoom.setLastMessage(lastMessage);
			// The sender's side becomes read and the other side unread; for example, if the
			// current user is room.user, targetUserHasRead becomes false.
			if (mChatRoom.getUser().equals(ParseUser.getCurrentUser())) {
				mChatRoom.setTargetUserHasRead(false);
				mChatRoom.setUserHasRead(true);
			} else {
				mChatRoom.setTargetUserHasRead(true);
				mChatRoom.setUserHasRead(false);
			}
			// Set to 1 rather than incremented.
			mChatRoom.setUnreadMessageCounter(1);

			mChatRoom.addMessage(message);
			// After the room save, whether it failed or not, a fetch picks up the new message from
			// the server.
			mChatRoom.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					receiveMessage();
					mLastPhoto = null;
				}
			});

			etMessage.setText("");
		}
	}


	private void sendImage() {
        sendProgress.setVisibility(View.VISIBLE);
        btSend.setVisibility(View.GONE);

		TrackingManager trackingManager = ParseApplication.from(this).getTrackingManager();
		if (mMessages != null && !mMessages.isEmpty()) {
			trackingManager.logEvent("EVENT_CONVERSATION_MESSAGE_IN_CONVERSATION");
		} else {
			trackingManager.logEvent("EVENT_CONVERSATION_FIRST_MESSAGE");
		}

		ParseACL groupACL = new ParseACL();
		groupACL.setReadAccess(ParseUser.getCurrentUser(), true);
		groupACL.setReadAccess(targetUser, true);
		if (mLastPhoto != null) {
			Message message = new Message();
			message.setACL(groupACL);
			message.setUser(ParseUser.getCurrentUser());
			message.setTargetUser(targetUser);
			message.setChatRoomId(mChatRoom.getObjectId());

			// The queued bitmap is encoded as JPEG bytes for upload.
			byte[] bytearray = Bitmapper.withBitmap(mLastPhoto)
					.toJpeg()
					.toByteArray();
			if (bytearray != null) {
				// The file is uploaded on its own in the background and attached to the message
				// before the room save.
				ParseFile mediaFile = new ParseFile("photo_profile.jpg", bytearray);
				mediaFile.saveInBackground();
				message.setAttachedImage(mediaFile);
			}

			Message lastMessage = new Message();
			lastMessage.setACL(groupACL);
			lastMessage.setBody(getResources().getString(R.string.image_bal_text));
			// As for songs, the preview is a fixed text rather than the photo message.
			mChatRoom.setLastMessage(lastMessage);

			if (mChatRoom.getUser().equals(ParseUser.getCurrentUser())) {
				mChatRoom.setTargetUserHasRead(false);
				mChatRoom.setUserHasRead(true);
			} else {
				mChatRoom.setTargetUserHasRead(true);
				mChatRoom.setUserHasRead(false);
			}
			mChatRoom.setUnreadMessageCounter(1);

			mChatRoom.addMessage(message);
			mChatRoom.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					receiveMessage();
					mLastPhoto = null;
				}
			});
		}
	}

	private void sendMessage() {

        sendProgress.setVisibility(View.VISIBLE);
        btSend.setVisibility(View.GONE);

		String body = "";
		if (etMessage != null && targetUser!=null) {
			if (etMessage.getText() != null) {
				body = etMessage.getText().toString();
			}

			TrackingManager trackingManager = ParseApplication.from(this).getTrackingManager();
			if (mMessages != null && !mMessages.isEmpty()) {
				trackingManager.logEvent("EVENT_CONVERSATION_MESSAGE_IN_CONVERSATION");
			} else {
				trackingManager.logEvent("EVENT_CONVERSATION_FIRST_MESSAGE");
			}

			ParseACL groupACL = new ParseACL();
			groupACL.setReadAccess(ParseUser.getCurrentUser(), true);
			groupACL.setReadAccess(targetUser, true);

			Message message = new Message();
			message.setACL(groupACL);
			message.setUser(ParseUser.getCurrentUser());
			message.setTargetUser(targetUser);
			if (body != null && !body.isEmpty()) {
				message.setBody(body);
			}

			message.setChatRoomId(mChatRoom.getObjectId());

			// For text, the message itself serves as the room's preview.
			mChatRoom.setLastMessage(message);
			if (mChatRoom.getUser().equals(ParseUser.getCurrentUser())) {
				mChatRoom.setTargetUserHasRead(false);
				mChatRoom.setUserHasRead(true);
			} else {
				mChatRoom.setTargetUserHasRead(true);
				mChatRoom.setUserHasRead(false);
			}
			mChatRoom.setUnreadMessageCounter(1);

			mChatRoom.addMessage(message);
			mChatRoom.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					// A failed message is dropped from the room and given back to the input.
					if (e != null) {
						// revert drops the room's unsaved changes, including the added message,
						// and the text goes back to the input so the user can resend it.
						mChatRoom.revert();
						etMessage.setText(message.getBody());
						Toast.makeText(ChatActivity.this, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
					}
					receiveMessage();
					mLastPhoto = null;
				}
			});
			// The input is cleared at once, before the save result is known.
			etMessage.setText("");
		}
	}

	private void receiveMessage() {
		//récupère les derniers messages du chat
		if (queryReceiveMessage == null) {
			// Ascending order keeps the newest message last in mMessages.
			queryReceiveMessage = ParseQuery.getQuery(Message.class).whereEqualTo("chatRoomId", mChatRoom.getObjectId()).orderByAscending("createdAt");
			if (mMessages != null && mMessages.size() > 0) {
				// Only messages newer than the last one held come back; with an empty list the
				// query has no lower bound and returns up to the 1000 limit.
				queryReceiveMessage.whereGreaterThan("createdAt", mMessages.get(mMessages.size() - 1).getCreatedAt());
			}
			queryReceiveMessage.setLimit(1000);
			queryReceiveMessage.findInBackground(new FindCallback<Message>() {
				public void done(List<Message> messages, ParseException e) {
					// The initial spinner is hidden after the first fetch, even when it fails.
					mProgressBar.setVisibility(View.GONE);
					boolean addedNewMessage = false;
					if (e == null) {
						if (messages != null && messages.size() > 0) {
							for (Message mes : messages) {
								// Skips messages that Message.equals finds already in the list.
								if (!mMessages.contains(mes)) {
									mMessages.add(mes);
									addedNewMessage = true;
								}
							}
							// The current user's side is marked read only when messages came back.
							if (mChatRoom.getTargetUser().equals(ParseUser.getCurrentUser())) {
								mChatRoom.setTargetUserHasRead(true);
							} else {
								mChatRoom.setUserHasRead(true);
							}
							mChatRoom.saveInBackground();
						}
						// Any successful fetch releases the photo-send guard.
						ChatActivity.this.isSendingPhoto = false;
						scrollBottomIfNeeded();
					}
					// Runs on error too, with whatever the list already holds.
					if (mMessages.isEmpty()) {
						displayNoMessages(true);
					} else {
						recyclerView.setVisibility(View.VISIBLE);

						if (addedNewMessage) {
							// The adapter is refreshed only when at least one message was added.
							recyclerView.getAdapter().notifyDataSetChanged();
						}
						displayNoMessages(false);
					}
					// Swaps back the spinner and send button that the send methods hid.
					sendProgress.setVisibility(View.GONE);
					btSend.setVisibility(View.VISIBLE);

					// Cleared so the next poll or push can start a new fetch.
					queryReceiveMessage = null;
				}
			});
		}
	}

	private void scrollBottomIfNeeded() {
		// Direction 0 is handled like downward scrolling, so this jumps to the newest message only
		// when the list is already at its bottom; a user who scrolled up stays where they are.
		if (!recyclerView.canScrollVertically(0)) {
			recyclerView.scrollToPosition(mMessages.size() - 1);
		}
	}


	private void launchCameraIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Ensure that there's a camera activity to handle the intent
		if (intent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go

			File photoFile = null;
			try {
				// Returns null while the storage permission is being requested, so the camera is
				// not launched yet.
				photoFile = createImageFile();
			} catch (IOException ex) {
				Timber.e(ex, "Cannot create file");
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// EXTRA_OUTPUT makes the camera write the full-size photo to this file, which
				// onActivityResult then decodes.
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(intent, CAMERA_REQUEST);

			}
		}
	}

	private File createImageFile() throws IOException {
		// Create an image file name, or request the storage permission if it is missing
		File image = null;

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
			String imageFileName = "JPEG_" + timeStamp + "_";
			File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER_FRESH);

			// The result of mkdirs is not checked; if the folder is still missing, createTempFile
			// throws and launchCameraIntent logs it.
			storageDir.mkdirs();

			// createTempFile adds a random part between the prefix and ".jpg", so two photos taken
			// in the same second get different names.
			image = File.createTempFile(imageFileName, ".jpg", storageDir);
			Timber.i("Image path %s", image.getAbsolutePath());
			// Kept for onActivityResult and for onSaveInstanceState.
			mCurrentPhotoPath = image.getAbsolutePath();
		} else {
			// The answer arrives in onRequestPermissionsResult; null is returned meanwhile.
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
		}

		return image;
	}

	public static class PushMessageBroadcastReceiver implements BadgeManager.MessageListener {

		/**
		 * A weak reference, so holding this listener does not keep the activity alive.
		 */
		WeakReference<ChatActivity> activityWeakReference;

		public PushMessageBroadcastReceiver(ChatActivity activity) {
			activityWeakReference = new WeakReference<>(activity);
		}

		@Override
		public void onMessageChanged() {
			ChatActivity activity = activityWeakReference.get();
			if (activity != null && !activity.isDestroyed()
					&& !activity.isFinishing()) {
				activity.refreshMessages();
			}
		}
	}

	// Polls for new messages every REFRESH_TIME ms between start() and stop()
	static class MessageRefreshHandler extends Handler {
		/**
		 * A weak reference, so a queued delayed message does not keep the activity alive.
		 */
		final WeakReference<ChatActivity> reference;
		final int REFRESH = 1001;

		public MessageRefreshHandler(ChatActivity activity) {
			reference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == REFRESH) {
				ChatActivity activity = reference.get();
				if (activity != null) {
					activity.refreshMessages();
					// Reschedules after each poll, so the chain runs until stop() or until the
					// activity is collected.
					start();
				}
			}
		}

		public void start() {
			// Each call queues one more REFRESH message.
			sendEmptyMessageDelayed(REFRESH, REFRESH_TIME);
		}

		public void stop() {
			// Removes every queued REFRESH message, ending the chain.
			removeMessages(REFRESH);
		}
	}
}
