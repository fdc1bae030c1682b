/*
 * Runs a one-track audio player screen built around a single MediaPlayer. An incoming intent names
 * a URI. processIntent resolves its path, display name and DRM status, doPrepare loads it, and
 * mOnPreparedListener marks it prepared and starts playback when bPlay asks for it. mCurrentState
 * mirrors the player's state as bit-flagged constants, and control paths test those bits instead
 * of asking the player. Delayed UI work runs through mHandler, which queueUpdate starves while
 * paused. Album art is decoded on a Worker thread and posted back. With a key_filename extra, next
 * and previous walk that file's media-store bucket in the given sort order.
 */
package com.sec.android.app.soundplayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.drm.mobile2.Drm2Options;
import android.drm.mobile2.OMADRMException;
import android.drm.mobile2.OMADRMManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.hardware.SecHardwareInterface;
import com.sec.android.touchwiz.widget.TwSeekBar;
import com.sec.android.touchwiz.widget.TwSeekBarBubble;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that owns the player, every view and every receiver. Nearly all state is touched on the
 * main thread. Two exceptions run work elsewhere and post results back through mHandler:
 * AlbumArtHandler, which decodes artwork on the worker looper, and BatteryChecker, which reads
 * battery files in an AsyncTask.
 */
public class SoundPlayer extends Activity {

   /**
    * Tag for every log call in this class and its inner classes; Worker alone logs under its own
    * name.
    */
   protected final String TAG = "PreviewPlayer";

   // Media player states; the high bits mark "controllable" and "prepared" states.
   private static final int MEDIA_PLAYER_STATE_ERROR = 1;
   /**
    * END shares the value 1 with ERROR, and isPlaying treats any state equal to 1 as the error
    * case, resetting the player rather than querying it.
    */
   private static final int MEDIA_PLAYER_STATE_END = 1;
   private static final int MEDIA_PLAYER_STATE_IDLE = 2;
   private static final int MEDIA_PLAYER_STATE_INITIALIZED = 4;
   /**
    * State values combine a low state bit with the two flag bits defined below. PREPARING is
    * 0x10008: it has the controllable bit 0x10000 but not the prepared bit 0x1000, so
    * canStartMediaPlayer is false while stopPlay may still call stop().
    */
   private static final int MEDIA_PLAYER_STATE_PREPARING = 0x10008;
   /**
    * STOPPED is 0x10010: controllable, not prepared. getDuration, updatePlayStatus and
    * updateMediaInfo accept it by an explicit equality test alongside canStartMediaPlayer.
    */
   private static final int MEDIA_PLAYER_STATE_STOPPED = 0x10010;
   /**
    * PREPARED through PLAYBACKCOMPLETED all carry 0x1000, so canStartMediaPlayer is true for each;
    * for example PAUSED 0x11040 & 0x1000 gives 0x1000, a non-zero result.
    */
   private static final int MEDIA_PLAYER_STATE_PREPARED = 0x11010;
   private static final int MEDIA_PLAYER_STATE_STARTED = 0x11020;
   private static final int MEDIA_PLAYER_STATE_PAUSED = 0x11040;
   private static final int MEDIA_PLAYER_STATE_PLAYBACKCOMPLETED = 0x11080;
   /**
    * Tested by stopPlay: only states with this bit get stop() called. IDLE (2) and INITIALIZED (4)
    * lack it, so stopping from them leaves the player untouched.
    */
   private static final int PV_STATE_CONTROLLABLE = 0x10000;
   /**
    * Tested by canStartMediaPlayer to decide whether start, seek, duration and position calls may
    * reach the player.
    */
   private static final int PV_STATE_PREPARED = 0x1000;

   // Option menu item ids
   private static final int MENU_TRANSFER_TO_PHONE = 2;
   private static final int MENU_TRANSFER_TO_BTHEADSET = 3;
   private static final int MENU_SHARE_TRACK_VIA = 4;
   private static final int MENU_SET_AS = 5;
   /**
    * Only MENU_DETAILS carries its own click listener; the other ids are dispatched by
    * onOptionsItemSelected, and onPrepareOptionsMenu looks each of them up to set visibility.
    */
   private static final int MENU_DETAILS = 10;

   // Search item kinds shown in the search dialog
   private static final int SEARCHITEM_TYPE_ARTIST = 0;
   /**
    * Stored in GoogleSearchItem.type; mGoogleSearchListener chooses the query text and the media
    * focus mime from it.
    */
   private static final int SEARCHITEM_TYPE_TITLE = 1;
   private static final int SEARCHITEM_TYPE_ALBUM = 2;

   /**
    * Set to this activity in onCreate; used wherever a Context is needed, including inner classes
    * and dialogs.
    */
   protected Context mContext;

   /**
    * Replaced with a fresh instance on a new intent, next or previous file, storage eject, any
    * playback error and the STOP_MUSIC_PLAY watchdog. It becomes null only in onDestroy, which is
    * why many paths still test it for null.
    */
   protected MediaPlayer mMediaPlayer = null;
   /**
    * Hand-kept mirror of the player's state. Every call that changes the player's state is
    * followed by an assignment here, and the rest of the class reads these bits instead of asking
    * the MediaPlayer.
    */
   protected int mCurrentState = MEDIA_PLAYER_STATE_END;
   /**
    * Cached resolver used for media-store queries, artwork streams and row updates.
    */
   private ContentResolver mContentResolver;
   /**
    * URI currently loaded. onPrepareOptionsMenu swaps a file URI for its media-store content URI
    * when a matching row exists, and playNext or playPrev replace it with a file URI.
    */
   protected Uri mCurrentUri;
   /**
    * Filesystem path behind mCurrentUri, or null when getAudioFilePath cannot resolve one; DRM
    * checks, eject matching, the watchdog decision and the bucket walk all key on it.
    */
   protected String mCurrentFilePth;
   /**
    * Provider display name for the preview URI; getAlbumInfo uses it as the title for URIs that
    * are neither media-store, file nor http.
    */
   protected String mCurrentDisplayName;
   /**
    * Raw data string and mime type of the last intent. The mime type gates sharing, picks the
    * share intent type, and triggers the MIDI and iMelody volume adjustment.
    */
   protected String intentStreamMedia;
   protected String intentStreamMimeType;

   /**
    * One toast reused for playback, call and DRM messages so a new message replaces the text
    * instead of stacking toasts; clearPopup cancels it on pause.
    */
   private Toast mSoundPlayerToast;

   /**
    * Toast used only for the storage-inserted message in mMediaReceiver.
    */
   private Toast mToast;
   /**
    * Partial wake lock held while playing. It is not reference counted, so a single release frees
    * it however many times startPlay acquired it.
    */
   private PowerManager.WakeLock mWakeLock;

   protected TextView mTvTitle;
   protected TextView mTvArtist;
   protected TextView mTvAlbum;
   protected ImageView mButtonPlay;
   protected ImageView mButtonRew;
   protected ImageView mButtonFF;
   protected ImageView mButtonVolume;
   protected ImageView mViewAlbumImage;
   protected ViewGroup mViewProgressBar;

   protected TextView mPlayedTimeView;
   protected TextView mDurationView;
   protected SeekBar mProgressBar;
   protected TwSeekBar mVolumeSeekBar;
   protected TwSeekBarBubble mVolumeBubble;

   protected View mTitleInfoButton;

   /**
    * True from a touch-down on FF (or REW) until its release is handled, so the release branch
    * runs once even if the finger slides off and later lifts.
    */
   private boolean bPressedFF;
   private boolean bPressedREW;
   /**
    * Cleared by mOnInfoListener when the source reports it cannot seek; setPosition then refuses
    * every seek. doPrepare sets it back to true for each new source.
    */
   protected boolean mIsSeekable = true;
   /**
    * Last buffering percentage, 0 to 100, shown as the seek bar's secondary progress.
    */
   protected int mBufferPercentage;

   protected AlertDialog drmDialog;
   protected AlertDialog preparingDialog;
   /**
    * Low-battery dialog kept so clearPopup and its own buttons can dismiss it.
    */
   AlertDialog batteryMessageBox;

   /**
    * Search dialogs and the share dialog. googleSearchMessageBox and shareMusicMessageBox are
    * created once and later reused with a fresh adapter.
    */
   AlertDialog googleSearchMessageBox;
   AlertDialog searchItemChooserMessageBox;
   AlertDialog shareMusicMessageBox;

   /**
    * Builder reassigned by every dialog this class creates; only the dialog each one produces is
    * kept.
    */
   protected AlertDialog.Builder mTwOptionPopupDialog;

   /**
    * Id passed to showDialog and dismissDialog; onCreateDialog builds the Set As list for it.
    */
   protected final int SETAS_OPTION_POPUP_DIALOG = 0;

   /**
    * Handler bound to mAlbumArtWorker's looper, so artwork decoding runs off the main thread.
    */
   protected AlbumArtHandler mAlbumArtHandler;
   protected Worker mAlbumArtWorker;
   /**
    * Last artwork delivered to the main thread; changeView re-applies it to the freshly inflated
    * album view after rotation.
    */
   private Bitmap mBitmap;

   /**
    * Track length in ms, cached from getDuration. It is the divisor for all progress math; while
    * it is 0 refreshPlayedTime draws nothing and the long-press seek is skipped.
    */
   protected int mMediaDuration;

   /**
    * Set once the first artwork message has been applied.
    */
   protected boolean mMusicPlayerInitDone;
   /**
    * True from onPause until onResume, and after onDestroy. While set, queueUpdate discards every
    * message it is asked to queue.
    */
   protected boolean mPause;

   /**
    * Gesture detector for touches that reach the activity itself; its listener only logs null
    * events.
    */
   protected OnGestureListener mGestureSweepListener;
   protected GestureDetector mGestureDetector;
   protected AudioManager mAudioManager;

   /**
    * Current battery check task; onResume cancels a running one before starting another.
    */
   private BatteryChecker mBatteryChecker;
   /**
    * Phone state listener that pauses playback on ringing or off-hook.
    */
   private CallListener listener;

   /**
    * LAUNCH_PREVIEW or LAUNCH_MYFILES. Only LAUNCH_MYFILES lets playNext and playPrev move, and it
    * selects the previous/next button images over rewind/forward.
    */
   protected int mLaunchMode;
   public final int LAUNCH_PREVIEW = 1;
   public final int LAUNCH_MYFILES = 3;

   /**
    * Compared with the what code in mOnErrorListener to pick the toast text.
    */
   private final int MEDIA_ERROR_NOTSUPPORT = -4;
   private final int MEDIA_ERROR_CURRUPT = -10;

   /**
    * Refreshed by processIntent, playNext, playPrev and checkDrmRight. While true, playback starts
    * only after checkDrmRight returns 0.
    */
   private boolean bIsDrmFile;
   /**
    * Stops checkDrmRight from stacking a second DRM dialog. It is cleared whenever a DRM dialog
    * closes, a prepare completes, playback starts or the file changes.
    */
   private boolean bDrmPopupShown;

   // mHandler messages
   private final int FINISH_MUSICPLAYER = 1;
   /**
    * Self-repeating refresh of position and progress, every 100 ms while playing.
    */
   private final int SHOW_PROGRESS = 2;
   private final int REFRESH_MEDIA_INFO = 3;
   private final int ALBUMART_ARTWORK_CHANGED = 8;
   private final int FF_SHORT_PRESSED_EVENT = 10;
   private final int FF_REW_SHORT_RELEASED_EVENT = 11;
   private final int REW_SHORT_PRESSED_EVENT = 12;
   private final int FF_REW_LONG_RELEASED_EVENT = 13;
   private final int FF_REW_LONG_PRESSED_EVENT = 15;
   /**
    * GETTING_FILEPATH shows the preparing dialog during async preparation; GETTED_FILEPATH hides
    * it and cancels a show that is still pending.
    */
   private final int GETTING_FILEPATH = 20;
   private final int GETTED_FILEPATH = 21;
   /**
    * Periodic seek to the bar's position, every 2 s while the user holds the seek bar.
    */
   private final int UPDATE_PROGRESSBAR = 22;
   private final int HIDE_VOLUME_BAR = 31;
   private final int HIDE_ADDITIONAL_BAR = 32;
   /**
    * Queued 300 ms after completion to rewind to 0 and redraw.
    */
   private final int MUSICPLAYER_END = 50;
   /**
    * Watchdog queued 10 s ahead of a synchronous prepare of an external-storage file. onPrepared,
    * onError, stopPlay and a failed prepare remove it; if it fires, the handler throws.
    */
   private final int STOP_MUSIC_PLAY = 900;

   // mAlbumArtHandler message
   private final int ALBUM_ART_DECODED = 7;

   /**
    * Whether the progress panel is showing.
    */
   protected boolean isShownAdditionalBar;
   private boolean isShownVolumeBar;
   protected boolean isMediaUnMounted = false;
   protected boolean isEjectSD = false;

   /**
    * Whether onPrepared should start playback. startPlay and a new intent set it; pausePlay clears
    * it, so a later re-prepare in onResume leaves the track paused.
    */
   private boolean bPlay = true;

   /**
    * Metadata for the current track, filled by updateMediaInfo. The search button and
    * mGoogleSearchListener read it; onNewIntent clears it.
    */
   protected MusicAlbumInfo mediaAlbumInfo;
   private MusicDrmManager mMusicDrmManager;

   /**
    * Share targets in the order they are shown, so mShareListener can map a clicked row back to
    * its activity.
    */
   private List<ResolveInfo> mShareList;

   /**
    * Query built from the chosen metadata row; mSearchListener copies it into the search intent.
    */
   private SearchItemQueryInfo searchQueryItem;
   protected ArrayList<GoogleSearchItem> searchItemList;

   /**
    * Search targets in chooser order, indexed by mSearchListener.
    */
   private List<ResolveInfo> mSearchList;

   PowerManager powermanager;

   /**
    * Set when the details screen is opened. onStop then keeps playback and media-key routing
    * alive, so onStart need not register it again; onResume or the unregister command clears it.
    */
   private boolean bLaunchedRichInfo;

   /**
    * Values of arg1 on FF_REW_LONG_PRESSED_EVENT: FF_MODE seeks forward, anything else backward.
    */
   final int FF_MODE = 0;
   final int REW_MODE = 1;

   /**
    * Sort order, bucket id and starting path from a key_filename launch; -1 and null mean preview
    * mode.
    */
   protected int myFiles_sortOrder = -1;
   protected String myFiles_bucketID = null;
   protected String myFiles_path = null;

   /**
    * Zero-based index of the current file among its bucket's rows in myFiles_sortOrder, or -1 when
    * it was not found.
    */
   protected int myFiles_iPos = -1;
   protected boolean mViewChanging;

   /**
    * Skip steps in ms for repeated FF/REW. skipCount indexes this array and is clamped to the last
    * entry, so holding a button jumps 1 s, 2 s, 4 s, 8 s, then 16 s on every later repeat.
    */
   public final int[] SKIP_TIME = { 1000, 2000, 4000, 8000, 16000 };
   /**
    * Reset to 0 on every FF/REW release, so the next hold starts again at 1 s.
    */
   protected int skipCount;
   /**
    * Default of -1 for the main list type passed by an intent.
    */
   protected int intentIndexOfMainListType = -1;

   /**
    * When false, the played-time view counts down the remaining time instead of counting up.
    */
   protected boolean showTimeElapsed = true;

   /**
    * Set by onDestroy, finishMusicPlayer and storage eject. Receivers, updateMediaInfo,
    * refreshPlayedTime and updateStreamBufferStatus return early once it is set.
    */
   protected boolean isActivityExit = false;

   /**
    * Set by onPrepared when an http or sshttp source reports no positive duration; it disables
    * seeking, the FF/REW buttons and the duration view.
    */
   protected boolean mIsLiveStreamMode;

   /**
    * While a prepare is outstanding, stopPlay only records mIsStopRequested; onPrepared then stops
    * instead of playing and clears both flags.
    */
   protected boolean mIsPrepareRequested = false;
   protected boolean mIsStopRequested = false;

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Touches that reach the activity go only to the gesture detector, whose listener keeps
      // SimpleOnGestureListener's defaults apart from logging.
      return mGestureDetector.onTouchEvent(event);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Log.d( TAG, "onCreate() is called");

      // Hardware volume keys act on the music stream while this screen is in front; onKeyDown also
      // adjusts that stream directly.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      mContext = this;
      mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
      // A new player starts IDLE; it stays there until onResume or onNewIntent calls doPrepare.
      mMediaPlayer = new MediaPlayer();
      mCurrentState = MEDIA_PLAYER_STATE_IDLE;
      mPause = false;
      isActivityExit = false;
      mMusicPlayerInitDone = false;
      mViewChanging = false;
      setContentView(R.layout.sound_player);

      mContentResolver = mContext.getContentResolver();

      // Must exist before processIntent, which asks it whether the file is DRM protected.
      mMusicDrmManager = new MusicDrmManager(this);

      // Views are bound before processIntent and setPreviewUriAndFilePath because the latter sets
      // the REW and FF button images.
      initializeControls();

      processIntent(getIntent());

      isShownVolumeBar = false;

      // The Worker constructor blocks until its thread has a Looper, so the handler can be built
      // on that looper straight away.
      mAlbumArtWorker = new Worker("album art worker");
      mAlbumArtHandler = new AlbumArtHandler(mAlbumArtWorker.getLooper());

      registerMediaScannerReceiver();

      // The preparing dialog is built once here; GETTING_FILEPATH shows it and GETTED_FILEPATH
      // dismisses it.
      AlertDialog.Builder processingPopup = new AlertDialog.Builder(this);
      LayoutInflater inflater = LayoutInflater.from(this);

      View progressBarView = inflater.inflate(R.layout.list_progressbar, null);
      ProgressBar pBar = (ProgressBar) progressBarView.findViewById(R.id.PopupProgressBar);
      TextView pText = (TextView) progressBarView.findViewById(R.id.ProgressBarText);
      pText.setText(R.string.preparing);

      pBar.setIndeterminate(true);

      IntentFilter vIntentFilter = new IntentFilter();
      vIntentFilter.addAction(AudioManager.VOLUME_CHANGED_ACTION);
      // Keeps the volume button's mute image in step with volume changes made anywhere.
      registerReceiver(mVolumeChangeReceiver, vIntentFilter);

      processingPopup.setView(progressBarView);
      processingPopup.setCancelable(true);
      preparingDialog = processingPopup.create();

      IntentFilter iFilter = new IntentFilter();
      iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
      // The battery broadcast is sticky, so mLowBatteryReceiver also runs right after this
      // registration with the current level.
      registerReceiver(mLowBatteryReceiver, iFilter);

      mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

      powermanager = (PowerManager)getSystemService(Context.POWER_SERVICE);
      // Acquired in startPlay; released on pause, stop, completion, error and destroy.
      mWakeLock = powermanager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MusicPlayer-Sleep");
      mWakeLock.setReferenceCounted(false);

      listener = new CallListener();
      // Call-state events pause playback through CallListener.
      registerTelephonyListener();

      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("com.android.music.musicservicecommand");
      // Listens on the same action that pauseAnotherPlay broadcasts; the receiver recognises and
      // skips its own broadcasts.
      registerReceiver(mActivityUpdateReceiver, intentFilter);

      iFilter = new IntentFilter();
      iFilter.addAction("com.sec.android.app.soundplayer.command");
      registerReceiver(mSoundPlayerActivityUpdateReceiver, iFilter);

      iFilter = new IntentFilter();
      iFilter.addAction(Intent.ACTION_HEADSET_PLUG);
      registerReceiver(mHeadsetReceiver, iFilter);

      bDrmPopupShown = false;

      // Resolves the bucket position and sets the launch mode and button images from it; it reads
      // the REW and FF views bound above.
      setPreviewUriAndFilePath();

      // While the media scanner is running the screen shows a toast and finishes instead of
      // playing; onResume repeats this check.
      if (MusicUtils.isMediaScannerScanning(this)) {
         // show a toast that the media scanner is running, and
         // we
         // are done.
         if (mScanToast == null) {
            mScanToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         } else {
            mScanToast.cancel();
         }
         mScanToast.setText(R.string.media_scanner_is_running);
         mScanToast.setDuration(Toast.LENGTH_LONG);
         mScanToast.show();
         finish();
      }
      else{
         mScanToast = null;
      }
   }

   @Override
   protected void onNewIntent(Intent intent) {
      Log.d( TAG, "onNewIntent() is called");
      super.onNewIntent(intent);
      // Intents replayed from recents carry FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY and are only
      // logged, so the current track keeps its state.
      if (intent != null
            && ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY))
      {
         // A new track must be able to queue UI messages, so the paused flag is cleared before
         // anything is queued.
         mPause = false;

         processIntent(intent);

         setPreviewUriAndFilePath();

         // The old player is stopped if playing, reset, released and replaced, with mCurrentState
         // following each step, so later bit tests see IDLE on the new instance.
         if (mMediaPlayer != null) {
            if (isPlaying()) {
               mMediaPlayer.stop();
               mCurrentState = MEDIA_PLAYER_STATE_STOPPED;
            }
            mMediaPlayer.reset();
            mCurrentState = MEDIA_PLAYER_STATE_IDLE;
            mMediaPlayer.release();
            mCurrentState = MEDIA_PLAYER_STATE_END;
            mMediaPlayer = new MediaPlayer();
            mCurrentState = MEDIA_PLAYER_STATE_IDLE;
            bPlay = true;
            // DRM files start only when checkDrmRight returns 0; otherwise it has already shown a
            // toast or dialog, and playback waits for the user.
            if (!bIsDrmFile || checkDrmRight() == 0) {
               doPrepare(bPlay);
            }
         }

         // Cleared so the search button cannot offer the previous track's metadata before
         // updateMediaInfo runs for the new one.
         mediaAlbumInfo = null;

         if (mMenu != null) {
            mMenu.close();
         }
      } else {
         Log.e(TAG,"onNewIntent() intent==null");
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Kept so a new intent, a track change or rotation can close an open menu.
      mMenu = menu;
      menu.add(0, MENU_TRANSFER_TO_PHONE, 3, R.string.menu_transfer_to_phone)
            .setIcon(R.drawable.ic_menu_transfer_to_phone);
      menu.add(0, MENU_TRANSFER_TO_BTHEADSET, 4, R.string.menu_transfer_to_btheadset)
            .setIcon(R.drawable.ic_menu_transfer_to_bt_headset);
      menu.add(0, MENU_SHARE_TRACK_VIA, 5, R.string.menu_share_track_via)
            .setIcon(R.drawable.ic_menu_share_track_via);
      menu.add(0, MENU_SET_AS, 6, R.string.menu_set_as)
            .setIcon(R.drawable.ic_menu_set_as);
      menu.add(0, MENU_DETAILS, 9, getString(R.string.IDS_MUSIC_OPT_DETAILS_DETAILS))
            .setIcon(R.drawable.ic_menu_details)
            .setOnMenuItemClickListener(menuDetailsOnClickListener);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // A file URI is swapped for its media-store content URI when a row matches the path, so
      // share and Set As see a content URI.
      if (mCurrentUri != null) {
         mCurrentUri = makeContentUriFromFileUri(mCurrentUri);
      }
      boolean bSendAs;
      boolean bRingtone;
      // Without a URI, path and mime type, both share and Set As are hidden. Non media-store URIs
      // get neither; DRM files follow the rights object's flags; a file that failed to prepare may
      // be shared but not set as a ringtone; otherwise both show for media-store external or
      // internal URIs.
      if (mCurrentUri != null && mCurrentFilePth != null && intentStreamMimeType != null) {
         if (!mCurrentUri.toString().startsWith("content://media/")) {
            bSendAs = false;
            bRingtone = false;
         } else if (bIsDrmFile) {
            Drm2Options optionInfo = mMusicDrmManager.getOptionInfo();
            if (optionInfo == null) {
               bSendAs = false;
               bRingtone = false;
            } else {
               bRingtone = optionInfo.bRingtone;
               bSendAs = optionInfo.bSendAs;
            }
         } else if (bErrorFile) {
            bSendAs = true;
            bRingtone = false;
         } else {
            String strUri = mCurrentUri.toString();
            if (!strUri.startsWith("content://media/external") && !strUri.startsWith("content://media/internal")
                  && !strUri.startsWith("file://") && !strUri.startsWith("content://drm/")) {
               bSendAs = false;
               bRingtone = false;
            } else {
               bSendAs = true;
               bRingtone = true;
            }
            Log.d(TAG, String.format("onPrepareOptionsMenu(%s, isDrm=%s,isRingtone=%s,isSendAs=%s)",
                  strUri, false, bRingtone, bSendAs));
         }
      } else {
         bSendAs = false;
         bRingtone = false;
      }

      if (mAudioManager == null) {
         mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      }
      // With an A2DP sink connected and routing on, the menu offers moving audio back to the
      // phone; otherwise it offers the headset.
      if (BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED && mAudioManager.isBluetoothA2dpOn()) {
         menu.findItem(MENU_TRANSFER_TO_BTHEADSET).setVisible(false);
         menu.findItem(MENU_TRANSFER_TO_PHONE).setVisible(true);
      } else {
         menu.findItem(MENU_TRANSFER_TO_BTHEADSET).setVisible(true);
         menu.findItem(MENU_TRANSFER_TO_PHONE).setVisible(false);
      }

      // Live streams never offer share or Set As, whatever the checks above decided.
      if (mIsLiveStreamMode) {
         bSendAs = false;
         bRingtone = false;
      }
      menu.findItem(MENU_SET_AS).setVisible(bRingtone);
      menu.findItem(MENU_SHARE_TRACK_VIA).setVisible(bSendAs);
      // Details need a file path to describe.
      menu.findItem(MENU_DETAILS).setVisible(mCurrentFilePth != null);
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      Log.d(TAG, "onOptionsItemSelected() is called," + itemId);
      try {
         switch (itemId) {
         case MENU_TRANSFER_TO_PHONE:
            // Turning forced A2DP off routes audio back to the phone.
            mAudioManager.setBluetoothA2dpOn(false);
            break;

         case MENU_TRANSFER_TO_BTHEADSET:
            // With a sink already connected, routing is forced on; without one, the Bluetooth
            // device picker is opened in a new task to choose a headset.
            if (BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED) {
               mAudioManager.setBluetoothA2dpOn(true);
            } else {
               Intent pickerIntent = new Intent("android.bluetooth.devicepicker.action.LAUNCH");
               pickerIntent.putExtra("android.bluetooth.devicepicker.extra.NEED_AUTH", true);
               pickerIntent.putExtra("android.bluetooth.devicepicker.extra.FILTER_TYPE", 4);
               pickerIntent.putExtra("android.bluetooth.FromHeadsetActivity", true);
               pickerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               startActivity(pickerIntent);
            }
            break;

         case MENU_SHARE_TRACK_VIA: {
            Log.d(TAG, "onOptionsItemSelected(): MENU_SHARE_TRACK_VIA" + intentStreamMimeType);
            PackageManager pm = mContext.getPackageManager();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType(intentStreamMimeType);
            // Every activity that accepts ACTION_SEND for the track's mime type becomes a row in
            // the share dialog.
            mShareList = pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY
                  | PackageManager.GET_RESOLVED_FILTER | PackageManager.GET_INTENT_FILTERS);
            ArrayList<ShareAppItem> shareAppItems = new ArrayList<ShareAppItem>();
            for (int i = 0; i < mShareList.size(); i++) {
               ResolveInfo info = mShareList.get(i);
               shareAppItems.add(new ShareAppItem(info.loadIcon(pm), (String) info.loadLabel(pm)));
            }
            ShareAppListAdapter adapter = new ShareAppListAdapter(mContext, shareAppItems);
            // The dialog is built once; later opens swap in a new adapter. mShareList is refreshed
            // just above, so mShareListener indexes the same rows the adapter shows.
            if (shareMusicMessageBox != null) {
               shareMusicMessageBox.getListView().setAdapter(adapter);
            } else {
               mTwOptionPopupDialog = new AlertDialog.Builder(this);
               mTwOptionPopupDialog.setTitle(R.string.menu_share_track_via);
               mTwOptionPopupDialog.setAdapter(adapter, mShareListener);
               shareMusicMessageBox = mTwOptionPopupDialog.create();
            }
            shareMusicMessageBox.show();
            break;
         }

         case MENU_SET_AS:
            showDialog(SETAS_OPTION_POPUP_DIALOG);
            break;

         default:
            break;
         }
      } catch (ActivityNotFoundException e) {
         Log.e(TAG, "onOptionsItemSelected:ActivityNotFoundException" + e.toString());
      }
      // The selection is always reported as handled, even when the item id is unknown or the
      // activity launch failed.
      return true;
   }

   /**
    * Opens the details screen with the URI, duration, launch mode and path. bLaunchedRichInfo
    * makes onStop keep playback and media-key routing while that screen covers this one.
    */
   protected MenuItem.OnMenuItemClickListener menuDetailsOnClickListener = new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
         Log.d(TAG, "menuDetailsOnClickListener:onMenuItemClick() is called");
         Intent intent = new Intent(mContext, RichInformationMainActivity.class);
         if (mMediaPlayer != null) {
            intent.putExtra("playing_uri", mCurrentUri.toString());
            intent.putExtra("media.duration", getDuration());
            intent.putExtra("media.launch.mode", mLaunchMode);
            intent.putExtra("playng_filepath", mCurrentFilePth);
            bLaunchedRichInfo = true;
            startActivity(intent);
            overridePendingTransition(R.anim.y_axis_rotate_enter, R.anim.y_axis_rotate_exit);
         }
         return false;
      }
   };

   /**
    * Static so a later instance of this activity can cancel the scanner toast that an earlier one
    * left on screen.
    */
   private static Toast mScanToast = null;
   protected Menu mMenu;
   /**
    * Registered in onStart. It is removed in onStop unless the details screen is open, on the
    * unregister command, and in onDestroy. It handles A2DP state changes, audio-becoming-noisy and
    * this package's media-key action.
    */
   private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         if (isActivityExit || intent == null) {
            return;
         }

         String action = intent.getAction();
         String cmd = intent.getStringExtra("command");
         Log.d( TAG, "mBluetoothReceiver() cmd: " + cmd );
         Log.d( TAG, "mBluetoothReceiver() action: " + action );

         int sinkState = 0;
         int previousSinkState = 0;
         if (BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED.equals(action)) {
            sinkState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                  BluetoothA2dp.STATE_DISCONNECTED);
            previousSinkState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE,
                  BluetoothA2dp.STATE_DISCONNECTED);
            Log.d(TAG,String.format("ACTION_SINK_STATE_CHANGED %d->%d", previousSinkState,
                  sinkState));

            // Pauses only when a sink that was streaming disconnects, not on every disconnect.
            if ((sinkState == BluetoothA2dp.STATE_DISCONNECTED || sinkState == BluetoothA2dp.STATE_DISCONNECTING)
                  && previousSinkState == BluetoothA2dp.STATE_PLAYING) {
               pausePlay();
            }else if (sinkState == BluetoothA2dp.STATE_PLAYING && mMediaPlayer != null && intentStreamMimeType != null &&
                  (intentStreamMimeType.equals("audio/midi") || intentStreamMimeType.equals("audio/sp-midi") ||
                        intentStreamMimeType.equals("audio/imelody"))){

               // For MIDI and iMelody types, the player volume is set from the value
               // AudioManager.getParameters returns for the query string below. That value must
               // parse as a float, otherwise parseFloat throws.
               float myVolume = (1.0f);
                if(mAudioManager!= null){
                    String strVolume = mAudioManager.getParameters("situation=6;device=0");
                    myVolume = Float.parseFloat(strVolume);
                }

                mMediaPlayer.setVolume(myVolume, myVolume);
            }
         }else if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action))
         {
            // A noisy event that comes from an A2DP disconnect is left to the sink-state branch;
            // otherwise it pauses only when A2DP routing is off.
            boolean bFromBT = intent.getBooleanExtra("android.bluetooth.a2dp.extra.DISCONNECT_A2DP", false);
            boolean bBtA2dpOn = mAudioManager.isBluetoothA2dpOn();
            if (!bBtA2dpOn && bFromBT == false)
            {
               pausePlay();
            }
         } else if ("com.sec.android.app.soundplayer.MediaKey".equals(action)) {
            KeyEvent key = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Log.d(TAG,"onReceive() ACTION_MEDIA_BUTTON: " + key);
            if (key != null) {
               int keycode = key.getKeyCode();
               int keyAction = key.getAction();
               int repeatCount = key.getRepeatCount();
               // Media keys act only for the wired headset hook or while A2DP is on, and only on
               // the first ACTION_DOWN, so auto-repeat does not toggle play and pause over and
               // over.
               if (keycode == KeyEvent.KEYCODE_HEADSETHOOK
                     || mAudioManager.isBluetoothA2dpOn() == true) {
                  if (repeatCount == 0 && keyAction == KeyEvent.ACTION_DOWN) {
                     switch (keycode) {
                     case KeyEvent.KEYCODE_HEADSETHOOK:
                     case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if (isPlaying()) {
                           pausePlay();
                        }else {
                           startPlay();
                        }
                        break;
                     case KeyEvent.KEYCODE_MEDIA_STOP:
                        stopPlay();
                        break;
                     case KeyEvent.KEYCODE_MEDIA_NEXT:
                        playNext();
                        break;
                     case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        // Previous restarts the track when more than 3 s in: at 5 000 ms it seeks
                        // to 0, at 2 000 ms it moves to the prior file.
                        if (mMediaPlayer != null && canStartMediaPlayer() && mMediaPlayer.getCurrentPosition() > 3000) {
                           mMediaPlayer.seekTo(0);
                           updatePlayStatus();
                        } else {
                           playPrev();
                        }
                        break;
                     case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        // FF and REW keys start the same 300 ms repeating skip as the on-screen
                        // buttons; ACTION_UP below ends it.
                        mHandler.sendEmptyMessage(FF_SHORT_PRESSED_EVENT);
                        break;
                     case KeyEvent.KEYCODE_MEDIA_REWIND:
                        mHandler.sendEmptyMessage(REW_SHORT_PRESSED_EVENT);
                        break;
                     }
                  } else if (keyAction == KeyEvent.ACTION_UP) {
                     if (keycode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                        // Resetting skipCount makes the next hold start again at the 1 s step.
                        skipCount = 0;
                        mHandler.sendEmptyMessage(FF_REW_SHORT_RELEASED_EVENT);
                     } else if (keycode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                        skipCount = 0;
                        mHandler.sendEmptyMessage(FF_REW_LONG_RELEASED_EVENT);
                     }
                  }
               } else {
                  Log.d(TAG,"isBluetoothA2dpOn() == false, playing with speaker");
               }
            }
         }
      }
   };

   /**
    * When a headset is plugged in (the "state" extra is 1), MIDI and iMelody types get the same
    * volume adjustment startPlay applies.
    */
   private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         int state = intent.getIntExtra("state", 0);
         boolean plugged = false;
         if (state == 1)
            plugged = true;
         Log.d(TAG, "mHeadsetReceiver:onReceive(action=" + action + "," + plugged + ") is called");

         if (action.equals(Intent.ACTION_HEADSET_PLUG) && plugged && mMediaPlayer != null && intentStreamMimeType != null &&
               (intentStreamMimeType.equals("audio/midi") || intentStreamMimeType.equals("audio/sp-midi") ||
                   intentStreamMimeType.equals("audio/imelody"))){

             float myVolume = (1.0f);
             if(mAudioManager!= null){
                 String strVolume = mAudioManager.getParameters("situation=6;device=0");
                 myVolume = Float.parseFloat(strVolume);
             }

             mMediaPlayer.setVolume(myVolume, myVolume);
         }
      }
   };

   /**
    * Swaps the volume button between the mute and normal images whenever the music stream volume
    * changes, including changes made by other apps.
    */
   private BroadcastReceiver mVolumeChangeReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         if (intent == null)
            return;

         String action = intent.getAction();
         if (action.equals(AudioManager.VOLUME_CHANGED_ACTION)) {
            int streamType = intent.getIntExtra(AudioManager.EXTRA_VOLUME_STREAM_TYPE, 0);
            if(streamType == AudioManager.STREAM_MUSIC) {
               int stream_volume = intent.getIntExtra(AudioManager.EXTRA_VOLUME_STREAM_VALUE, 0);
               if (stream_volume <= 0){
                  mButtonVolume.setImageResource(R.drawable.music_play_mute_button);
               }else {
                  mButtonVolume.setImageResource(R.drawable.music_play_volume_button);
               }
            }
         }
      }
   };

   /**
    * Handles the shared music-service command action. Pause and stop broadcasts that carry this
    * class's package string and the current URI come from this screen's own pauseAnotherPlay and
    * are ignored; any other pause or stop acts on this player.
    */
   private BroadcastReceiver mActivityUpdateReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         if (isActivityExit || intent == null) {
            return;
         }

         String action = intent.getAction();
         String cmd = intent.getStringExtra("command");
         Log.d( TAG, "mActivityUpdateReceiver() cmd: " + cmd );
         Log.d( TAG, "mActivityUpdateReceiver() action: " + action );

         if ("pause".equals(cmd)) {
            String from = intent.getStringExtra("from");
            String playingUri = intent.getStringExtra("playingUri");

            Log.d(TAG,String.format("CMDPAUSE(%s,%s,%s)",from,playingUri,
                  (mCurrentUri!=null)?mCurrentUri.toString():null));
            // The sender and this test both use getClass().getPackage().toString(), so the strings
            // match for broadcasts sent by this class.
            if (from != null && from.equals(getClass().getPackage().toString()) && playingUri != null &&
                  mCurrentUri != null && playingUri.equals(mCurrentUri.toString()))
            {
               Log.d(TAG,"CMDPAUSE, But it is mine...Not pause");
            }else {
               pausePlay();
            }

         } else if ("togglepause".equals(cmd)) {
            if (isPlaying()) {
               pausePlay();
            } else {
               startPlay();
            }
         } else if ("stop".equals(cmd)) {
            String from = intent.getStringExtra("from");
            String playingUri = intent.getStringExtra("playingUri");

            Log.d(TAG,String.format("CMDSTOP(%s,%s,%s)",from,playingUri,
                  (mCurrentUri!=null)?mCurrentUri.toString():null));
            if (from != null && from.equals(getClass().getPackage().toString()) && playingUri != null &&
                  mCurrentUri != null && playingUri.equals(mCurrentUri.toString()))
            {
               Log.d(TAG,"CMDSTOP, But it is mine...Not stop");
            }else {
               stopPlay();
            }
         }
      }
   };

   /**
    * Package-specific command action: "pause" pauses, and "unregister_bt_receiver" drops Bluetooth
    * and media-button routing. The receiver may already be unregistered, hence the caught
    * IllegalArgumentException.
    */
   private BroadcastReceiver mSoundPlayerActivityUpdateReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         if (isActivityExit || intent == null) {
            return;
         }

         String action = intent.getAction();
         String cmd = intent.getStringExtra("command");
         Log.d( TAG, "mActivityUpdateReceiver() cmd: " + cmd );
         Log.d( TAG, "mActivityUpdateReceiver() action: " + action );

         if ("pause".equals(cmd)) {
            pausePlay();
         } else if("unregister_bt_receiver".equals(cmd)) {
            // Dropped for good, so the next onStart registers again.
            bLaunchedRichInfo = false;
            try {
               unregisterReceiver(mBluetoothReceiver);
            } catch (IllegalArgumentException e) {
               Log.e(TAG,"mSoundPlayerActivityUpdateReceiver()...unregisterReceiver mBluetoothReceiver "+e.toString());
            }
            mAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(
                  getPackageName(), MediaButtonIntentReceiver.class.getName()));
         }
      }
   };

   /**
    * Main-thread dispatcher for all delayed UI work. Most messages arrive through queueUpdate,
    * which discards them while mPause is set; direct sendEmptyMessage calls bypass that check.
    */
   final Handler mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         // SHOW_PROGRESS fires every 100 ms, so it is left out of the log.
         if(msg.what != SHOW_PROGRESS)
            Log.d(TAG,"mHandler(msg.what= "+msg.what+")");
         switch (msg.what) {
         case FINISH_MUSICPLAYER:
            finishMusicPlayer();
            break;

         case SHOW_PROGRESS:
            // Self-repeating 100 ms loop. queueUpdate removes any pending SHOW_PROGRESS first, so
            // only one loop runs; onPause, pausePlay, stopPlay and completion end it.
            updatePlayStatus();
            queueUpdate(SHOW_PROGRESS, 100);
            break;

         case REFRESH_MEDIA_INFO:
            // Restarts the progress loop at once, then redraws the track info.
            queueUpdate(SHOW_PROGRESS, 0);
            updateMediaInfo();
            break;

         case ALBUMART_ARTWORK_CHANGED:
            // Artwork decoded on the worker thread arrives here; a null bitmap hides the album
            // view instead.
            mBitmap = (Bitmap) msg.obj;
            if (mBitmap != null) {
               mViewAlbumImage.setImageBitmap(mBitmap);
               mViewAlbumImage.setVisibility(View.VISIBLE);
            } else {
               mViewAlbumImage.setVisibility(View.INVISIBLE);
            }
            mMusicPlayerInitDone = true;
            break;

         // Each repeat queues the next one 300 ms ahead before skipping, giving a continuous skip
         // while the button is held; the release event removes the pending repeat.
         case FF_SHORT_PRESSED_EVENT:
            queueUpdate(FF_SHORT_PRESSED_EVENT, 300);
            skipForward();
            break;

         case FF_REW_SHORT_RELEASED_EVENT:
            // Ends the FF repeat. Unless the panel was opened by tapping the album art, it is
            // hidden 3 s later.
            mHandler.removeMessages(FF_SHORT_PRESSED_EVENT);
            if (!additionalPanelFromAlbumArt) {
               mHandler.removeMessages(HIDE_ADDITIONAL_BAR);
               mHandler.sendEmptyMessageDelayed(HIDE_ADDITIONAL_BAR, 3000);
            }
            break;

         case REW_SHORT_PRESSED_EVENT:
            queueUpdate(REW_SHORT_PRESSED_EVENT, 300);
            skipBackword();
            break;

         case FF_REW_LONG_RELEASED_EVENT:
            // REW counterpart of the FF release above.
            mHandler.removeMessages(REW_SHORT_PRESSED_EVENT);
            if (!additionalPanelFromAlbumArt) {
               mHandler.removeMessages(HIDE_ADDITIONAL_BAR);
               mHandler.sendEmptyMessageDelayed(HIDE_ADDITIONAL_BAR, 3000);
            }
            break;

         // Long-press seek. Steps follow SKIP_TIME through ffRewRepeatTime, which is pulled back
         // to 3 once it reaches 4, so successive repeats move 1 s, 2 s, 4 s, then 8 s every time.
         // FF_MODE in arg1 moves forward, anything else backward, and the target is clamped to
         // 0..mMediaDuration.
         case FF_REW_LONG_PRESSED_EVENT: {
            if (mMediaPlayer != null && canStartMediaPlayer()) {
               // With no duration there is nothing to clamp against. The break also skips the
               // re-queue below, which ends the repeat.
               if (mMediaDuration == 0) {
                  Log.e(TAG,
                        "'FF_REW_LONG_PRESSED_EVENT'is received. But durationTime==0");
                  break;
               }
               int deltaTime = SKIP_TIME[ffRewRepeatTime++]
                     * ((msg.arg1 == FF_MODE) ? 1 : -1);

               int curPosition = mMediaPlayer.getCurrentPosition() + deltaTime;
               if (curPosition < 0) {
                  mMediaPlayer.seekTo(0);
               } else if (curPosition >= mMediaDuration) {
                  mMediaPlayer.seekTo(mMediaDuration);
               } else {
                  mMediaPlayer.seekTo(curPosition);
               }
               if (ffRewRepeatTime >= 4) {
                  ffRewRepeatTime = 3;
               }
            }

            // The Looper recycles a message after dispatch, so a copy is queued 300 ms later to
            // keep repeating; removeMessages first keeps only one repeat pending.
            Message fakeIntentMsg = Message.obtain();
            fakeIntentMsg.copyFrom(msg);
            mHandler.removeMessages(FF_REW_LONG_PRESSED_EVENT);
            mHandler.sendMessageDelayed(fakeIntentMsg, 300);

            if (!isShownAdditionalBar) {
               showAdditionalPanel(false);
            }

            break;
         }

         case UPDATE_PROGRESSBAR: {
            // While the bar is held, the player seeks to its position every 2 s: progress 40 on a
            // 180 000 ms track gives 0.40 × 180 000 = 72 000 ms.
            int progress = mProgressBar.getProgress();
            int position = (int) ((double)progress / 100 * mMediaDuration);
            setPosition(position);
            queueUpdate(SHOW_PROGRESS, 0);
            queueUpdate(UPDATE_PROGRESSBAR, 2000);
            break;
         }

         case GETTING_FILEPATH: {
            // The preparing dialog is not shown while the screen is paused.
            if (!mPause) {
               if (!preparingDialog.isShowing()) {
                  preparingDialog.show();
               }
            }
            break;
         }

         case GETTED_FILEPATH: {
            // Dismissing also cancels a GETTING_FILEPATH that has not run yet, so the dialog
            // cannot appear after preparation has already ended.
            if (preparingDialog != null && preparingDialog.isShowing()) {
               preparingDialog.dismiss();
            }
            removeMessages(GETTING_FILEPATH);
            break;
         }

         case HIDE_VOLUME_BAR: {
            hideVolumePanel();
            break;
         }

         case HIDE_ADDITIONAL_BAR: {
            hideAdditionalPanel();
            break;
         }

         case MUSICPLAYER_END: {
            // Rewinds after completion and redraws, leaving the screen at position 0 ready to play
            // again.
            mMediaPlayer.seekTo(0);
            updateMediaInfo();
            break;
         }

         case STOP_MUSIC_PLAY: {
            // Prepare watchdog. The player is replaced with a new idle one, and then an Error is
            // thrown on the main thread, which ends the process.
            mMediaPlayer.release();
            mCurrentState = MEDIA_PLAYER_STATE_END;
            mMediaPlayer = new MediaPlayer();
            mCurrentState = MEDIA_PLAYER_STATE_IDLE;

            mMediaPlayer.setWakeMode(mContext,PowerManager.PARTIAL_WAKE_LOCK);
            String errorMsg = "msg.what == STOP_MUSIC_PLAY";
            Log.e(TAG, errorMsg);
            throw new Error(errorMsg);
         }
         default:
            break;
         }
      }
      // Steps back by SKIP_TIME[skipCount] and then grows skipCount, clamped to the last index.
      // From 30 000 ms, the third repeat (skipCount 2) lands at 26 000 ms; results at or below 0
      // become 0.
      private void skipBackword(){
         mHandler.removeMessages(HIDE_ADDITIONAL_BAR);
         if (!isShownAdditionalBar) {
            showAdditionalPanel(false);
         }
         if ((SKIP_TIME.length - 1) < skipCount) {
            skipCount = SKIP_TIME.length - 1;
         }
         int position = mMediaPlayer.getCurrentPosition() - SKIP_TIME[skipCount];
         if (position <= 0) {
            position = 0;
         }
         setPosition(position);
         refreshPlayStatus(position);

         ++skipCount;
      }

      // Forward counterpart. The target is capped at mMediaDuration, so the later range check
      // always passes; for example, 178 000 ms plus 4 000 ms on a 180 000 ms track seeks to 180
      // 000 ms.
      private void skipForward(){
         mHandler.removeMessages(HIDE_ADDITIONAL_BAR);
         if (!isShownAdditionalBar) {
            showAdditionalPanel(false);
         }
         if ((SKIP_TIME.length - 1) < skipCount) {
            skipCount = SKIP_TIME.length - 1;
         }
         int position = mMediaPlayer.getCurrentPosition() + SKIP_TIME[skipCount];
         if (mMediaDuration <= position) {
            position = mMediaDuration;
         }
         if (mMediaDuration >= position) {
            setPosition(position);
            refreshPlayStatus(position);
         }
         ++skipCount;
      }

   };

   /**
    * On each battery update, a level of 10 or less while the status is not charging shows a toast
    * and queues FINISH_MUSICPLAYER. That finish is dropped if the screen is paused.
    */
   private final BroadcastReceiver mLowBatteryReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            int battLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
            int battStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                  BatteryManager.BATTERY_STATUS_UNKNOWN);

            if ((battLevel <= 10) && (battStatus != BatteryManager.BATTERY_STATUS_CHARGING)) {
               Toast.makeText(SoundPlayer.this, R.string.IDS_MP_POP_LOW_BATTERY, Toast.LENGTH_SHORT).show();
               queueUpdate(FINISH_MUSICPLAYER, 0 );
            }
         }

      }
   };

   /**
    * Storage events with a file: scheme. Unmount only sets a flag. Mount finishes the screen, with
    * a toast when this activity is on top. Eject of the volume holding mCurrentFilePth tears the
    * player down, then the screen stops and finishes.
    */
   private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();

         ActivityManager activityManager;
         Log.d(TAG,"mMediaReceiver:onReceive() is called,"+action);
        if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
           isMediaUnMounted = true;

        }else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            Log.e(TAG,"MEDIA_MOUNTED");
            isMediaUnMounted = false;
            intent.getData().getPath();

            activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is fetched; whether its top activity's name contains SoundPlayer
            // decides if the inserted-card toast is shown.
            List<ActivityManager.RunningTaskInfo> rt = activityManager.getRunningTasks(1);
            if (rt.get(0).topActivity.toString().contains("SoundPlayer"))
            {
               mToast.setText(mContext.getString(R.string.sd_card_has_been_inserted, mContext.getString(R.string.app_name)));
               mToast.setDuration(Toast.LENGTH_SHORT);
               mToast.show();
            }
            finish();

        }else if(action.equals(Intent.ACTION_MEDIA_EJECT)){
           String ActionPath = intent.getData().getPath();

           Log.d(TAG,"Intent : "+ActionPath);
           // Prefix match on the ejected volume path: a current file at /mnt/sdcard/music/a.mp3
           // matches an eject of /mnt/sdcard.
           if (ActionPath != null && mCurrentFilePth!=null && mCurrentFilePth.startsWith(ActionPath)
                 && mMediaPlayer!=null) {
              mMediaPlayer.stop();
              mCurrentState = MEDIA_PLAYER_STATE_STOPPED;
              mMediaPlayer.reset();
              mCurrentState = MEDIA_PLAYER_STATE_IDLE;
              mMediaPlayer.release();
              mCurrentState = MEDIA_PLAYER_STATE_END;
              mMediaPlayer = new MediaPlayer();
              mCurrentState = MEDIA_PLAYER_STATE_IDLE;
              mMediaPlayer.setWakeMode(mContext,PowerManager.PARTIAL_WAKE_LOCK);
           }
           Toast.makeText(mContext, R.string.media_scanner_is_running, Toast.LENGTH_SHORT).show();
           // isActivityExit is set before stopPlay and finish, so receivers and refreshes that run
           // afterwards return early.
           isActivityExit = true;
           stopPlay();
           finishMusicPlayer();
        }
      }
   };

   /**
    * Shows the progress panel and cancels any pending auto-hide. fromalbumart records whether an
    * album-art tap opened it; in that case FF/REW release schedules no hide.
    */
   void showAdditionalPanel(boolean fromalbumart) {
      isShownAdditionalBar = true;
      mHandler.removeMessages(HIDE_ADDITIONAL_BAR);
      mViewProgressBar.setVisibility(View.VISIBLE);

      additionalPanelFromAlbumArt = fromalbumart;
   }

   /**
    * Hides the progress panel with a 300 ms fade. The alpha animation is attached just before the
    * view is set INVISIBLE, so the fade plays as it goes.
    */
   void hideAdditionalPanel() {
      isShownAdditionalBar = false;
      mHandler.removeMessages(HIDE_ADDITIONAL_BAR);

      Animation fadeOutPropertyBarAnimation = new AlphaAnimation(1.0f, 0.0f);
      Animation fadeOutProgressBarAnimation = new AlphaAnimation(1.0f, 0.0f);
      fadeOutPropertyBarAnimation.setDuration(300);
      fadeOutPropertyBarAnimation.startNow();
      fadeOutProgressBarAnimation.setDuration(300);
      fadeOutProgressBarAnimation.startNow();

      mViewProgressBar.setAnimation(fadeOutProgressBarAnimation);
      mViewProgressBar.setVisibility(View.INVISIBLE);
   }

   /**
    * Shows the volume bubble and schedules HIDE_VOLUME_BAR 3 s later; each call restarts that
    * timer, so repeated key presses keep it visible.
    */
   void showVolumePanel() {
      mVolumeBubble.setVisibility(View.VISIBLE);
      isShownVolumeBar = true;

      showBubble(mVolumeSeekBar.getProgress(), mVolumeSeekBar);
      mHandler.removeMessages(HIDE_VOLUME_BAR);
      queueUpdate(HIDE_VOLUME_BAR, 3000);
   }

   /**
    * Places the bubble one thumb width left of the thumb centre and below it. At progress 15 it is
    * half the thumb height plus 20 lower, at 0 half the height, otherwise half plus 10. A pending
    * hide is cancelled and a new one posted 1 s later, so the bubble text hides before the panel
    * does.
    */
   private void showBubble(int progress, TwSeekBar seekBar) {
      mVolumeBubble.setBubbleText(Integer.toString(progress));
      int bubbleXPos = seekBar.getThumbCenterPosX();
      int bubbleYPos = seekBar.getThumbCenterPosY();

      bubbleXPos = bubbleXPos - seekBar.getThumbWidth();
      if (progress ==15) {
         bubbleYPos = bubbleYPos + (seekBar.getThumbHeight() / 2) + 20;
      } else if (progress ==0 ) {
         bubbleYPos = bubbleYPos + (seekBar.getThumbHeight() / 2);
      } else {
         bubbleYPos = bubbleYPos + (seekBar.getThumbHeight() / 2) + 10;
      }
      mVolumeBubble.setBubblePosition(seekBar, bubbleXPos, bubbleYPos);
      mVolumeBubble.showBubble();
      mVolumeBubble.invalidate();
      if (mIsVolumeBubbleRunable) {
         mVolumeBubble.removeCallbacks(mHideBubble);
      }
      mIsVolumeBubbleRunable = mVolumeBubble.postDelayed(mHideBubble, 1000);
   }

   /**
    * Cancels the pending auto-hide so a later show starts a fresh 3 s timer.
    */
   void hideVolumePanel() {
      mHandler.removeMessages(HIDE_VOLUME_BAR);
      isShownVolumeBar = false;
      mVolumeBubble.setVisibility(View.INVISIBLE);
   }

   /**
    * D-pad left and right on the seek bar drive the same repeat messages as the REW and FF
    * buttons. Returning false leaves the SeekBar's own key handling in place.
    */
   private View.OnKeyListener mProgressBarKeyListener = new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
         switch (event.getAction()) {
         case KeyEvent.ACTION_DOWN:
            // Only the first press starts the repeat; auto-repeated downs would start more loops.
            if (event.getRepeatCount() > 0)
               break;
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
               queueUpdate(REW_SHORT_PRESSED_EVENT, 300);
               break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
               queueUpdate(FF_SHORT_PRESSED_EVENT, 300);
               break;
            }
            break;
         case KeyEvent.ACTION_UP:
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
               skipCount = 0;
               queueUpdate(FF_REW_LONG_RELEASED_EVENT, 0);
               break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
               skipCount = 0;
               queueUpdate(FF_REW_SHORT_RELEASED_EVENT, 0);
               break;
            }
            break;
         }
         return false;
      }
   };
   /**
    * Result of the last postDelayed for mHideBubble; while true a hide may still be pending and is
    * removed before reposting.
    */
   protected boolean mIsVolumeBubbleRunable = false;

   /**
    * Every change, from a drag or from changeVolume's setProgress, writes the stream volume and
    * restarts the panel timer.
    */
   private TwSeekBar.OnTwSeekBarChangeListener mVolumeSeekBarChangeListener = new TwSeekBar.OnTwSeekBarChangeListener() {
      @Override
      public void onProgressChanged(TwSeekBar seekBar, int progress, boolean fromUser) {
         setVolume(progress);
         showVolumePanel();
      }

      @Override
      public void onStartTrackingTouch(TwSeekBar seekBar) {
         showBubble(seekBar.getProgress(), seekBar);
      }

      @Override
      public void onStopTrackingTouch(TwSeekBar seekBar) {
         mVolumeBubble.hideBubble();
         mVolumeBubble.invalidate();
      }
   };
   /**
    * Hides only the bubble text; the panel itself stays until HIDE_VOLUME_BAR or a tap.
    */
   private Runnable mHideBubble = new Runnable() {
      @Override
      public void run() {
         mVolumeBubble.hideBubble();
         mVolumeBubble.invalidate();
      }
   };

   /**
    * Binds every view and listener of the sound_player layout. onCreate and changeView call it
    * after setContentView, so every view field is replaced on rotation.
    */
   private void initializeControls() {
      mGestureSweepListener = new OnGestureListener();
      mGestureDetector = new GestureDetector(this, mGestureSweepListener);

      // FF touch: down starts the 300 ms repeat; up, or losing the pressed state, ends it and
      // passes the time held, so a short tap means next file.
      View.OnTouchListener ffTouchListener = new View.OnTouchListener() {
         public boolean onTouch(View view, MotionEvent motionEvent) {
            int primitiveActionValue = motionEvent.getAction();
            long pressedTime = motionEvent.getEventTime() - motionEvent.getDownTime();

            if (primitiveActionValue == MotionEvent.ACTION_DOWN) {
               bPressedFF = true;
               onFFDown();
            } else if (bPressedFF
                  && (primitiveActionValue == MotionEvent.ACTION_UP || !view.isPressed())) {
               bPressedFF = false;
               onFFUp(pressedTime);
            }

            return false;
         }

      };

      // REW touch, mirroring FF: down starts the repeat, release ends it, and a short tap restarts
      // the track or moves to the previous file.
      View.OnTouchListener rewTouchListener = new View.OnTouchListener() {
         public boolean onTouch(View view, MotionEvent motionEvent) {
            int primitiveActionValue = motionEvent.getAction();
            long pressedTime = motionEvent.getEventTime() - motionEvent.getDownTime();

            if (primitiveActionValue == MotionEvent.ACTION_DOWN) {
               bPressedREW = true;
               onRewDown();
            } else if (bPressedREW
                  && (primitiveActionValue == MotionEvent.ACTION_UP || !view.isPressed())) {
               bPressedREW = false;
               onRewUp(pressedTime);
            }
            return false;

         }
      };

      mViewProgressBar = (ViewGroup) findViewById(R.id.MusicPlayerProgressBarRelativeLayout);
      mViewProgressBar.setVisibility(View.INVISIBLE);

      mViewAlbumImage = (ImageView) findViewById(R.id.ImageViewAlbumImage);
      mViewAlbumImage.setScaleType(ImageView.ScaleType.FIT_XY);
      mViewAlbumImage.setAlpha(255);
      // Taps on the album art toggle the progress panel. A panel opened this way is not
      // auto-hidden after FF/REW release.
      MusicPlayerBaseOnTouchListener albumImageTouchListener = new MusicPlayerBaseOnTouchListener(new GestureDetector(this, new OnAlbumArtGestureListener()));
      albumImageTouchListener.setHandler(new MusicPlayerBaseOnTouchListener.TouchHandler() {
         @Override
         public void doHandle() {
            if (isShownAdditionalBar) {
               hideAdditionalPanel();
            } else {
               showAdditionalPanel(true);
            }
         }
      });
      mViewAlbumImage.setOnTouchListener(albumImageTouchListener);
      mViewAlbumImage.setOnKeyListener(new MusicPlayerBaseOnKeyListener());

      mVolumeSeekBar = (TwSeekBar) findViewById(R.id.volumeseekbar);
      mVolumeSeekBar.setOnTwSeekBarChangeListener(mVolumeSeekBarChangeListener);
      mVolumeSeekBar.setSeekThumbFontEnable(true);

      mVolumeBubble = (TwSeekBarBubble) findViewById(R.id.volumeseekbubble);
      mVolumeBubble.setBubbleText(Integer.toString(mVolumeSeekBar.getProgress()));
      mVolumeBubble.setBubbleAlign(1);
      mVolumeBubble.setVisibility(View.INVISIBLE);
      isShownVolumeBar = false;
      mVolumeBubble.setOnClickListener(new View.OnClickListener() {
         public void onClick(View arg0) {
            hideVolumePanel();
         }
      });

      mButtonPlay = (ImageView) findViewById(R.id.ImageButtonPlay);
      mButtonPlay.setImageResource(R.drawable.music_play_control_play_btn_selector);
      mButtonPlay.setOnClickListener(new View.OnClickListener() {
         public void onClick(View arg0) {
            doPlay();
         }
      });

      mButtonRew = (ImageView) findViewById(R.id.ImageButtonREW);
      mButtonRew.setOnTouchListener(rewTouchListener);
      mButtonRew.setOnKeyListener(new MusicPlayerBaseOnKeyListener());

      mButtonFF = (ImageView) findViewById(R.id.ImageButtonFF);
      mButtonFF.setOnTouchListener(ffTouchListener);
      mButtonFF.setOnKeyListener(new MusicPlayerBaseOnKeyListener());

      mProgressBar = (SeekBar) findViewById(R.id.MusicPlayerProgressBar);
      mProgressBar.setOnSeekBarChangeListener(mSeekListener);
      mProgressBar.setOnKeyListener(mProgressBarKeyListener);

      mPlayedTimeView = (TextView) findViewById(R.id.MusicPlayerPlayedTime);
      mDurationView = (TextView) findViewById(R.id.MusicPlayerMediaDuration);

      mTitleInfoButton = findViewById(R.id.album_appwidget_button);

      // Builds search rows from the current metadata: artist, title unless it is the unknown
      // placeholder, and album. The dialog is created once; later taps give its list view a new
      // adapter. With no rows nothing opens.
      View.OnClickListener titleInfoClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View arg0) {
            if (mediaAlbumInfo != null) {
               searchItemList = new ArrayList<GoogleSearchItem>();

               if (mediaAlbumInfo.mArtist != null) {
                  searchItemList.add(new GoogleSearchItem(SEARCHITEM_TYPE_ARTIST,
                        mediaAlbumInfo.mArtist));
               }
               // This placeholder is the exact text updateMediaInfo and getAlbumInfo use for a
               // missing title, so an untitled track offers no title search.
               if (mediaAlbumInfo.mTitle != null &&
                     ! mediaAlbumInfo.mTitle.equals("<"+mContext.getString(R.string.IDS_MUSIC_BODY_UNKNOWN)+">")) {
                  searchItemList.add(new GoogleSearchItem(SEARCHITEM_TYPE_TITLE,
                        mediaAlbumInfo.mTitle));
               }
               if (mediaAlbumInfo.mAlbum != null) {
                  searchItemList.add(new GoogleSearchItem(SEARCHITEM_TYPE_ALBUM,
                        mediaAlbumInfo.mAlbum));
               }

               if (searchItemList.size() > 0) {
                  if (googleSearchMessageBox == null) {
                     ListAdapter adapter = new GoogleSearchAdapter(
                           mContext, R.id.music_player_search_dialog_row_textview,
                           searchItemList);

                     mTwOptionPopupDialog = new AlertDialog.Builder(mContext);

                     mTwOptionPopupDialog.setAdapter(adapter, mGoogleSearchListener);
                     mTwOptionPopupDialog.setTitle(R.string.list_menu_search);

                     googleSearchMessageBox = mTwOptionPopupDialog.create();
                     googleSearchMessageBox.show();
                  } else {
                     ListAdapter adapter = new GoogleSearchAdapter(
                           mContext, R.id.music_player_search_dialog_row_textview,
                           searchItemList);
                     if (googleSearchMessageBox.getListView() != null) {
                        googleSearchMessageBox.getListView().setAdapter(adapter);
                        googleSearchMessageBox.show();
                     } else {
                        Log.e(TAG,
                              "googleSearchMessageBox != null - atdialog.getListView() is null");
                     }
                  }
               } else {
                  Log.d(TAG, "mTitleInfoButton: Touched, but searchItemList.size()==0");
               }
            }
         }
      };
      mTitleInfoButton.setOnClickListener(titleInfoClickListener);

      mButtonVolume = (ImageView) findViewById(R.id.ImageButtonTopVolume);

      View.OnClickListener volumeClickListener = new View.OnClickListener() {
         public void onClick(View arg0) {
            if (isShownVolumeBar) {
               hideVolumePanel();
            } else {
               // changeVolume(0) keeps the current level but copies it into the seek bar before
               // the panel shows.
               changeVolume(0);
               showVolumePanel();
            }

         }
      };
      mButtonVolume.setOnClickListener(volumeClickListener);
   }

   /**
    * Index into SKIP_TIME for the long-press seek; the handler keeps it within 0 to 4.
    */
   private int ffRewRepeatTime = 0;
    /**
     * True when the panel was opened from the album art; FF/REW release then leaves it up.
     */
    protected boolean additionalPanelFromAlbumArt = false;

    void onFFDown() {
      // The first skip happens only after 300 ms, so a quick tap is released before any seek.
      queueUpdate(FF_SHORT_PRESSED_EVENT, 300);
   }

   /**
    * Any release ends the repeat. A hold under 300 ms counts as a tap and moves to the next file,
    * which acts only in LAUNCH_MYFILES mode: 150 ms calls playNext, while after 800 ms the skips
    * already made stand.
    */
   void onFFUp(long pressdTime) {
      skipCount = 0;
      queueUpdate(FF_REW_SHORT_RELEASED_EVENT, 0);

      if (pressdTime < 300) {
         playNext();
      }
   }

   void onRewDown() {
      queueUpdate(REW_SHORT_PRESSED_EVENT, 300);
   }

   /**
    * Any release ends the repeat. A tap under 300 ms restarts the track when more than 3 s in,
    * otherwise it moves to the previous file.
    */
   void onRewUp(long pressdTime) {
      skipCount = 0;
      queueUpdate(FF_REW_LONG_RELEASED_EVENT, 0);

      if (pressdTime < 300) {
         if (canStartMediaPlayer() && mMediaPlayer.getCurrentPosition() > 3000) {
            mMediaPlayer.seekTo(0);
            updatePlayStatus();
         } else {
            playPrev();
         }
      }
   }

   /**
    * Volume keys are consumed here: they step the music stream by one, clamped to 0..max, and show
    * the panel. Back stops playback before the default handling finishes the activity.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean bRet = false;
      if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
         changeVolume(-1);
         showVolumePanel();
         bRet = true;
      } else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
         changeVolume(+1);
         showVolumePanel();
         bRet = true;
      } else {
         if (KeyEvent.KEYCODE_BACK == keyCode) {
            doBackKeyEvent(keyCode);
         }

         bRet = super.onKeyDown(keyCode, event);
      }
      return bRet;
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      return super.onKeyUp(keyCode, event);
   }

   /**
    * Cancels a pending post-completion rewind, then stops; stopPlay only defers if a prepare is
    * still in flight.
    */
   protected void doBackKeyEvent(int keyCode) {
      if(mHandler.hasMessages(MUSICPLAYER_END)) {
         mHandler.removeMessages(MUSICPLAYER_END);
      }
      stopPlay();
   }


   /**
    * Reads the data URI, the mime type and the optional key_filename extra. key_filename selects
    * LAUNCH_MYFILES with the intent's sort order; otherwise preview mode reads a display name from
    * the URI's provider. The resolved file path then decides bIsDrmFile.
    */
   private void processIntent(Intent intent) {
      Log.d(TAG,"processIntent() is called");

      if (intent != null) {
         intentStreamMedia = intent.getDataString();
         intentStreamMimeType = intent.getType();
         myFiles_path = intent.getStringExtra("key_filename");

         mIsLiveStreamMode = false;
         // A null data string leaves mCurrentUri from an earlier intent in place.
         if (intentStreamMedia != null) {
            mCurrentUri = Uri.parse(intentStreamMedia);
         }
         mCurrentFilePth = getAudioFilePath(mCurrentUri);
         if (myFiles_path != null) {
            Log.d(TAG,"processIntent() LAUNCH_MYFILES");
            mLaunchMode = LAUNCH_MYFILES;
            myFiles_sortOrder = intent.getIntExtra("sort_order", -1);
            mCurrentDisplayName = null;
         } else {
            Log.d(TAG,"processIntent() LAUNCH_PREVIEW");
            mLaunchMode = LAUNCH_PREVIEW;
            myFiles_sortOrder = -1;
            if (intentStreamMedia != null) {
               Cursor cursor = null;
               try {
                  cursor = getContentResolver().query(mCurrentUri, null, null, null, null);
                  if (cursor != null) {
                     int displayNameColumn;
                     // MMS part rows hold the name in column cl; media-store rows in DISPLAY_NAME.
                     if(intentStreamMedia.startsWith("content://mms/part/")){
                        displayNameColumn = cursor.getColumnIndex("cl");
                     }
                     else{
                        displayNameColumn = cursor
                           .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                     }
                     if (displayNameColumn >= 0) {
                        if (cursor.moveToFirst()){
                           mCurrentDisplayName = cursor.getString(displayNameColumn);
                           // The MMS name's characters are turned back into ISO-8859-1 bytes and
                           // decoded again with the platform default charset.
                           if (intentStreamMedia.startsWith("content://mms/part/")
                                 && mCurrentDisplayName != null )
                              mCurrentDisplayName =
                                 new String(mCurrentDisplayName.getBytes("ISO-8859-1"));
                        }
                        else{
                           mCurrentDisplayName = null;
                        }
                     }else{
                        mCurrentDisplayName = null;
                     }
                  }else{
                     mCurrentDisplayName = null;
                  }

               } catch (Exception e) {
                  // Any failure during the lookup leaves the display name null; the cursor is
                  // closed in finally either way.
                  e.printStackTrace();
                  mCurrentDisplayName = null;
               }finally{
                  if(cursor!=null){
                     cursor.close();
                  }
               }
            }
         }
      }

      Log.d(TAG,
            "processIntent():intentStreamMedia=" + intentStreamMedia + ",intentStreamMimeType="
                  + intentStreamMimeType + ", mCurrentFilePth=" + mCurrentFilePth);

      if (mCurrentFilePth != null) {
         try {
            this.bIsDrmFile = mMusicDrmManager.IsDrmFile(mCurrentFilePth);
         } catch (FileNotFoundException e) {
            // When the file is missing, bIsDrmFile keeps its value from the previous track.
            Log.e(TAG,"FileNotFoundException..." + e.toString());
         }
      } else {
         this.bIsDrmFile = false;
      }

   }

   /**
    * Yes on the unlock prompt. For files the DRM manager recognises by extension, license
    * acquisition starts with the file's DCF header. An exception is logged; the dialog closes
    * either way, so a later play asks again.
    */
   private final DialogInterface.OnClickListener mDrmPopupOkListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
         try {
            OMADRMManager manager = OMADRMManager.getInstance();
            if (manager.IsDrmFileByExt(mCurrentFilePth)) {
               manager.acquireLicense(getApplicationContext(), mCurrentFilePth,
                   manager.getDCFHeaderInfo(mCurrentFilePth));
            }
         } catch (OMADRMException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
         } catch (Exception e) {
            e.printStackTrace();
         }
         drmDialog.dismiss();
         bDrmPopupShown = false;
      }
   };

   /**
    * Yes on a play-now prompt: closes it and prepares with playback, the path that starts a DRM
    * track after checkDrmRight stopped it.
    */
   private final DialogInterface.OnClickListener mDrmPopupPlayListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
         drmDialog.dismiss();
         bDrmPopupShown = false;
         bPlay = true;
         doPrepare(bPlay);
      }
   };

   /**
    * No on any DRM prompt: closes it and leaves the track unprepared.
    */
   private final DialogInterface.OnClickListener mDrmPopupCancelListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
         drmDialog.dismiss();
         bDrmPopupShown = false;
      }
   };

   /**
    * Every delayed UI message goes through here. SHOW_PROGRESS is de-duplicated before queueing.
    * While mPause is set nothing is queued at all, so requests made while paused are lost, not
    * deferred.
    */
   void queueUpdate(int action, long delay) {
      Log.d(TAG, "queueUpdate("+action+","+delay+") is called");
      if (action == SHOW_PROGRESS) {
         mHandler.removeMessages(SHOW_PROGRESS);
      }
      if (!mPause) {
         Message msg = Message.obtain(mHandler, action);
         mHandler.sendMessageDelayed(msg, delay);
      }
   }

   /**
    * Live mode disables seeking and FF/REW and hides the duration; leaving it restores them.
    */
   protected void setLiveStreamMode(boolean isLiveStream){
      Log.d(TAG, "setLiveStreamMode(isLiveStream="+isLiveStream+")");

      boolean isEnabled = !isLiveStream;

      mProgressBar.setEnabled(isEnabled);
      mButtonRew.setEnabled(isEnabled);
      mButtonFF.setEnabled(isEnabled);
      if (isEnabled) {
         mDurationView.setVisibility(View.VISIBLE);
      } else {
         mDurationView.setVisibility(View.INVISIBLE);
      }
   }

   /**
    * Redraws everything about the current track: the volume icon, the title, artist and album
    * text, and an artwork request to the worker. Position and duration are read when the player is
    * in a prepared or stopped state, then progress and the play button are refreshed.
    */
   protected void updateMediaInfo() {
      if (isActivityExit) {
         Log.e(TAG, "updateMediaInfo() : isActivityExit==true");
         return;
      }
      int curPosition = 0;

      doSetVolumeButtonImage();

      Uri mediaUri = mCurrentUri;
      Log.d(TAG, "updateMediaInfo() :mediaUri ="+ ((mediaUri!=null)?mediaUri.toString():null));

      // Update text info to the panel
      attachTitleTextViews();

      // Metadata is looked up fresh each time, so a track change shows new text on the next call.
      mediaAlbumInfo = getAlbumInfo(mediaUri);

      if (mediaAlbumInfo != null) {
         mTvTitle.setText((mediaAlbumInfo.mTitle == null)?
               String.format("<%s>", getString(R.string.IDS_MUSIC_BODY_UNKNOWN)):
               mediaAlbumInfo.mTitle);
         mTvTitle.setSelected(true);

         mTvArtist.setText((mediaAlbumInfo.mArtist == null) ? "" : mediaAlbumInfo.mArtist);
         mTvArtist.setSelected(true);

         mTvAlbum.setText((mediaAlbumInfo.mAlbum == null) ? "" : mediaAlbumInfo.mAlbum);
         mTvAlbum.setSelected(true);
         Log.d(TAG, "updateMediaInfo() title=" + mediaAlbumInfo.mTitle
               + ",artist=" + mediaAlbumInfo.mArtist + ",album=" + mediaAlbumInfo.mAlbum);
         // Only the newest artwork request is kept. Album id -1, used when there is no metadata,
         // makes the worker fall back to the default image.
         mAlbumArtHandler.removeMessages(ALBUM_ART_DECODED);
         mAlbumArtHandler.obtainMessage(ALBUM_ART_DECODED, mediaAlbumInfo.mAlbumID, 0)
            .sendToTarget();
      }else{
         mTvTitle.setText(String.format("<%s>", getString(R.string.IDS_MUSIC_BODY_UNKNOWN)));
         mTvTitle.setSelected(true);

         mTvArtist.setText("");
         mTvArtist.setSelected(true);

         mTvAlbum.setText("");
         mTvAlbum.setSelected(true);
         mAlbumArtHandler.removeMessages(ALBUM_ART_DECODED);
         mAlbumArtHandler.obtainMessage(ALBUM_ART_DECODED, -1, 0)
         .sendToTarget();
      }
      // In any other state, position stays 0 and mMediaDuration keeps its previous value.
      if (canStartMediaPlayer() || mCurrentState == MEDIA_PLAYER_STATE_STOPPED) {
         curPosition = mMediaPlayer.getCurrentPosition();
         mMediaDuration = getDuration();
      }
      mDurationView.setText(MediaMetadata.getTimeString(mMediaDuration, true));
      refreshPlayStatus(curPosition);

      changePlayButton(isPlaying(),false);
   }

   /**
    * Builds MusicAlbumInfo by URI kind. Media-store URIs are queried directly; file URIs are
    * matched by DATA path in the internal (/system/media) or external store; http URIs use the URI
    * text as title; anything else uses the preview display name. Returns null only for a null URI.
    */
   public MusicAlbumInfo getAlbumInfo(Uri mediaUri) {
      MusicAlbumInfo albumInfo = null;
      Cursor cursor = null;
      if(mediaUri==null){

      }else{
         albumInfo = new MusicAlbumInfo();
         String strUri = mediaUri.toString();
         String[] cursor_cols = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
         MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID,
         MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE};
         // -1 means no album; the artwork worker then shows the default image.
         albumInfo.mAlbumID = -1;
         String whereclause;
         if(strUri.startsWith("content://media/")){
            try{
               cursor = mContentResolver.query(mediaUri, cursor_cols, null, null, null);
               if (cursor != null && cursor.moveToFirst()) {
                  albumInfo.mTitle = cursor
                  .getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                  albumInfo.mAlbum = cursor
                  .getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                  albumInfo.mArtist = cursor
                  .getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                  albumInfo.mAlbumID = cursor.getInt(cursor
                   .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                  albumInfo.mMimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                  if(albumInfo.mTitle==null){
                     // A media-store row without a title falls back to the file name from its DATA
                     // path.
                     String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                     if(data!=null)
                     albumInfo.mTitle = new File(data).getName();
                  }
               }
            }catch (Exception e) {
               e.printStackTrace();
            } finally {
               if(cursor!=null){
                  cursor.close();
               }
            }
         }else if (strUri.startsWith("file://")) {
            String strFileUri = mediaUri.getPath();
            Uri contentUri = null;
            // Store choice by path prefix: /system/media uses the internal store, the external
            // storage root the external one, and any other path skips the query.
            if(strFileUri.startsWith("/system/media")){
               contentUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
            }else if(strFileUri.startsWith(Environment.getExternalStorageDirectory().toString())){
               contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }else{
               contentUri = null;
               Log.e(TAG, "Incorrect fileUri !! :"+strUri);
            }
            if(contentUri!=null){
               try{
                  whereclause = MediaStore.Audio.Media.DATA + " = ?";

                  cursor = getContentResolver().query(contentUri, cursor_cols,
                        whereclause, new String[] {strFileUri}, null);
                  if (cursor != null) {
                     Log.d(TAG, "file:// cursor != null");
                     if (cursor.moveToFirst()) {
                        albumInfo.mTitle = cursor
                        .getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                        albumInfo.mAlbum = cursor
                        .getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                        albumInfo.mArtist = cursor
                        .getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                        albumInfo.mAlbumID = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                        albumInfo.mMimeType = cursor
                        .getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                     }
                  }
               }catch (Exception e) {
                  e.printStackTrace();
               }finally {
                  if(cursor != null)
                     cursor.close();
               }
            }
            if(albumInfo.mTitle==null){
               albumInfo.mTitle = mediaUri.getLastPathSegment();
            }
         } else if (strUri.startsWith("http://")) {
            albumInfo.mTitle = strUri;
         } else {
            if (mLaunchMode == LAUNCH_PREVIEW && mCurrentDisplayName != null) {
               albumInfo.mTitle = mCurrentDisplayName;
            }
         }
         // Last fallback: the bracketed unknown string, so callers always get a title.
         if(albumInfo.mTitle==null){
            albumInfo.mTitle =String.format("<%s>", getString(R.string.IDS_MUSIC_BODY_UNKNOWN));
         }
         // The store's literal "<unknown>" artist or album becomes null, so the text views show
         // blanks and no search row is offered.
         if("<unknown>".equals(albumInfo.mArtist))
            albumInfo.mArtist=null;
         if("<unknown>".equals(albumInfo.mAlbum))
            albumInfo.mAlbum=null;
         Log.d(TAG, "albumInfo.mTitle : "+albumInfo.mTitle);
      }
      return albumInfo;
   }

   /**
    * Loads mCurrentUri and starts preparation. Returns with no action when there is no player or a
    * prepare is already running, and throws an Error when there is no URI. Any exception marks
    * bErrorFile, shows a toast and draws a zero-length track; success installs the completion
    * listener.
    */
   protected void doPrepare(boolean bPlay) {
      int iErroType = -1;
      Log.d(TAG,"doPrepare() is called." + mCurrentUri);

      // Cleared per attempt; it is set again only if this prepare fails or a later error arrives.
      bErrorFile = false;

      if(mHandler.hasMessages(MUSICPLAYER_END)) {
         mHandler.removeMessages(MUSICPLAYER_END);
      }

      if (mMediaPlayer == null) {
         return;
      }
      if (mCurrentUri == null) {
         Log.e(TAG, "doPrepare() mCurrentUri == null ");
         throw new Error("doPrepare() mCurrentUri == null ");
      }
      if (mCurrentState == MEDIA_PLAYER_STATE_PREPARING) {
         Log.e(TAG, "doPrepare() but it is preparing...");
         return;
      }
      // Stored for onPrepared, which starts playback only when it is true.
      this.bPlay = bPlay;
      int iType = UriUtil.getType(mCurrentUri);

      mMediaPlayer.setWakeMode(mContext,PowerManager.PARTIAL_WAKE_LOCK);
      mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
      mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
      mMediaPlayer.setOnErrorListener(mOnErrorListener);
      mMediaPlayer.setOnInfoListener(mOnInfoListener);
      // No completion callback while the source is being swapped; it is attached again only after
      // a successful prepare request.
      mMediaPlayer.setOnCompletionListener(null);
      // A playing player is stopped before reset so mCurrentState passes through STOPPED.
      if (isPlaying()) {
         mMediaPlayer.stop();
         mCurrentState = MEDIA_PLAYER_STATE_STOPPED;
      }
      mMediaPlayer.reset();
      mCurrentState = MEDIA_PLAYER_STATE_IDLE;
      try {
         mMediaPlayer.setDataSource(this, mCurrentUri);
         mCurrentState = MEDIA_PLAYER_STATE_INITIALIZED;
         mIsSeekable = true;

         // Other players are told to pause as soon as a source is set, before preparation
         // finishes.
         pauseAnotherPlay();
         if(mHandler.hasMessages(STOP_MUSIC_PLAY)){
            mHandler.removeMessages(STOP_MUSIC_PLAY);
         }

         // From here until onPrepared or a failure, stopPlay defers to mIsStopRequested.
         mIsPrepareRequested = true;
         // -1 is the stream (http) uri type: prepare asynchronously
         if (iType == -1) {
            // Stream sources prepare asynchronously behind the preparing dialog, which onPrepared
            // or onError dismisses.
            mHandler.sendEmptyMessage(GETTING_FILEPATH);
            mMediaPlayer.prepareAsync();
            mCurrentState = MEDIA_PLAYER_STATE_PREPARING;
         } else {
            // Synchronous prepare of an external-storage file arms the 10 s watchdog; onPrepared
            // removes it.
            if(mCurrentFilePth!=null && mCurrentFilePth.startsWith(Environment.getExternalStorageDirectory().toString())){
               mHandler.sendEmptyMessageDelayed(STOP_MUSIC_PLAY, 10000);
            }
            mMediaPlayer.prepare();
            // The state stays PREPARING even after a synchronous prepare returns; only
            // mOnPreparedListener moves it to PREPARED.
            mCurrentState = MEDIA_PLAYER_STATE_PREPARING;
         }

         iErroType = -1;
      } catch (IllegalArgumentException e) {
         Log.e(TAG,"preparePlay - IllegalArgumentException" + e.toString());
         iErroType = 1;
      } catch (IllegalStateException e) {
         Log.e(TAG,"preparePlay - IllegalStateException" + e.toString());
         iErroType = 2;
      } catch (IOException e) {
         Log.e(TAG,"preparePlay - IOException" + e.toString());
         iErroType = 3;
      } catch (Exception e) {
         Log.e(TAG,"preparePlay - Exception" + e.toString());
         iErroType = 4;
      }

      if (iErroType != -1) {
         Log.e(TAG,"doPrepare() has error, " + iErroType);
         bErrorFile = true;
         mIsPrepareRequested = false;
         if(mHandler.hasMessages(STOP_MUSIC_PLAY)){
            mHandler.removeMessages(STOP_MUSIC_PLAY);
         }

         if (mSoundPlayerToast != null) {
            mSoundPlayerToast.setText(R.string.playback_failed);
         } else {
            mSoundPlayerToast = Toast.makeText(mContext, getString(R.string.playback_failed),
                  Toast.LENGTH_SHORT);
         }
         mSoundPlayerToast.show();

         // Any preparing dialog is dismissed, the bar disabled and the time reset, so the screen
         // shows a failed track with no duration.
         mHandler.sendEmptyMessage(GETTED_FILEPATH);
         mProgressBar.setEnabled(false);
         refreshPlayedTime(0);
         mMediaDuration = 0;
         updateMediaInfo();
         changePlayButton(isPlaying(), false);
      }else{
         mMediaPlayer.setOnCompletionListener(mLibraryMediaPlayerCompletionListener);
      }
   }

   protected void attachTitleTextViews() {
      mTvTitle = (TextView) findViewById(R.id.title);
      mTvTitle.setSelected(true);
      mTvArtist = (TextView) findViewById(R.id.artist);
      mTvArtist.setSelected(true);
      mTvAlbum = (TextView) findViewById(R.id.album);
      mTvAlbum.setSelected(true);
   }

   /**
    * Shows the real position in prepared or stopped states, and 0 otherwise.
    */
   protected void updatePlayStatus() {
      if (mMediaPlayer != null) {
         int curPosition = 0;
         if (canStartMediaPlayer() || mCurrentState == MEDIA_PLAYER_STATE_STOPPED) {
            curPosition = mMediaPlayer.getCurrentPosition();
            refreshPlayStatus(curPosition);
         }else {
            refreshPlayStatus(0);
         }
      }
   }

   /**
    * Progress is a rounded percentage: 45 000 ms of a 180 000 ms track gives 25. At position 0
    * with no duration the division yields NaN, which rounds to 0.
    */
   protected void refreshPlayStatus(int mediaCurrentPosition) {
      int progress;

      refreshPlayedTime(mediaCurrentPosition);
      progress = (int)Math.round((double) mediaCurrentPosition * 100 / mMediaDuration);

      mProgressBar.setProgress(progress);
      mProgressBar.invalidate();
   }

   /**
    * Shows elapsed time, or the remaining time (duration minus position) when showTimeElapsed is
    * false. Nothing is drawn until a duration is known. Non-http sources cap the value at the
    * duration: position 181 000 on a 180 000 ms track shows 180 000.
    */
   protected void refreshPlayedTime(int mediaCurrentPosition) {
      if(isActivityExit){
         return;
      }
      if (mMediaDuration > 0) {
         int displayTime = (!showTimeElapsed == true) ? (mMediaDuration - mediaCurrentPosition)
               : mediaCurrentPosition;
         if (mCurrentUri != null && mCurrentUri.toString().startsWith("http://")) {
            mPlayedTimeView.setText(MediaMetadata.getTimeString(displayTime, showTimeElapsed));
         } else {
            mPlayedTimeView.setText(MediaMetadata.getTimeString(
                  (displayTime > mMediaDuration) ? mMediaDuration : displayTime, showTimeElapsed));
         }
         mPlayedTimeView.invalidate();
      }
   }

   /**
    * Mirrors buffering into the secondary progress. At 100 percent buffered the duration is read
    * again and the duration view updated.
    */
   protected void updateStreamBufferStatus() {
      Log.d(TAG,"updateStreamBufferStatus() is called");
      if(mIsLiveStreamMode){
         return;
      }
      if(isActivityExit){
         return;
      }
      int secondPosition;

      secondPosition = mBufferPercentage;

      mProgressBar.setSecondaryProgress(secondPosition);
      if (secondPosition == 100) {
         mMediaDuration = getDuration();
         mDurationView.setText(MediaMetadata.getTimeString(mMediaDuration, true));
      }
   }

   @Override
   protected void onStart() {
      super.onStart();
      // Paired with the unregister in onStop, which keeps it while the details screen is shown.
      if (!bLaunchedRichInfo)
         registerBluetoothReceiver();
   }

   /**
    * Restarts a fresh battery check and redraws. If prepared: other players pause, a playing track
    * restarts the progress loop, and a completed one re-queues the rewind. If stopped: reset and
    * re-prepare with bPlay. Any other state prepares with playback, subject to DRM rights.
    */
   @Override
   protected void onResume() {
      Log.d( TAG, "MusicPlayer::onResume() is called,mCurrentState="+mCurrentState);
      super.onResume();
      bLaunchedRichInfo = false;
        if (MusicUtils.isMediaScannerScanning(this)) {
            // show a toast that the media scanner is running, and
            // we are done.
            if (mScanToast == null) {
               mScanToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            } else {
               mScanToast.cancel();
            }
            mScanToast.setText(R.string.media_scanner_is_running);
            mScanToast.setDuration(Toast.LENGTH_LONG);
            mScanToast.show();
            finish();
        }
        else{
            mScanToast = null;

            bPressedFF = false;
            bPressedREW = false;

            mPause = false;

            // A check that is still running is cancelled before a new one starts, so only one runs
            // at a time.
            if (mBatteryChecker != null
                  && mBatteryChecker.getStatus() == AsyncTask.Status.RUNNING) {
               mBatteryChecker.cancel(true);
            }
            mBatteryChecker = new BatteryChecker();
            mBatteryChecker.execute(this);
            // Re-bound because changeView may have replaced the layout since the last resume.
            mViewAlbumImage = (ImageView) findViewById(R.id.ImageViewAlbumImage);
            updateMediaInfo();

            if (canStartMediaPlayer()) {
               pauseAnotherPlay();
               if (isPlaying()) {
                  queueUpdate(SHOW_PROGRESS, 0);
               }
               else if (mCurrentState == MEDIA_PLAYER_STATE_PLAYBACKCOMPLETED){
                  queueUpdate(MUSICPLAYER_END, 0);
               }
            } else if (mCurrentState == MEDIA_PLAYER_STATE_STOPPED) {
               mMediaPlayer.reset();
               mCurrentState = MEDIA_PLAYER_STATE_IDLE;
               if (!bIsDrmFile || checkDrmRight() == 0) {
                  doPrepare(bPlay);
               }
            }else {
               if(!bIsDrmFile || checkDrmRight() == 0){
                  doPrepare(true);
               }
            }
        }

    }

   /**
    * Media keys arrive through MediaButtonIntentReceiver and this package's MediaKey broadcast;
    * both registrations are undone in onStop or onDestroy.
    */
   private void registerBluetoothReceiver() {
      IntentFilter iFilter = new IntentFilter();
      iFilter.addAction("com.sec.android.app.soundplayer.MediaKey");
      iFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
      iFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
      registerReceiver(mBluetoothReceiver, iFilter);
      mAudioManager.registerMediaButtonEventReceiver(new ComponentName(getPackageName(),
            MediaButtonIntentReceiver.class.getName()));
   }

   /**
    * Storage broadcasts carry file: data, so the filter needs the file scheme for them to match.
    */
   private void registerMediaScannerReceiver() {
      IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
      iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
      iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
      iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
      iFilter.addDataScheme("file");
      registerReceiver(mMediaReceiver, iFilter);
   }

   @Override
   protected void onPause() {
      Log.d(TAG,"onPause() is called");
      // Dialogs and toasts are closed, and the paused flag makes queueUpdate discard messages from
      // here on.
      clearPopup();
      mPause = true;

      if (mHandler.hasMessages(SHOW_PROGRESS)) {
         mHandler.removeMessages(SHOW_PROGRESS);
      }

      if (mHandler.hasMessages(HIDE_ADDITIONAL_BAR)) {
         mHandler.removeMessages(HIDE_ADDITIONAL_BAR);
      }

      // A low-battery dialog that has not run yet must not appear over another app.
      mHandler.removeCallbacks(mLowBattery);

      super.onPause();
   }

   /**
    * Pauses playback and drops Bluetooth and media-button routing whenever the screen leaves view,
    * except while the details screen is shown.
    */
   @Override
   protected void onStop() {
      Log.d(TAG,"onStop()");

      // Keep playing and receiving media keys while the details screen is shown.
     if(!bLaunchedRichInfo)
     {
         pausePlay();
         try {
             unregisterReceiver(mBluetoothReceiver);
          } catch (IllegalArgumentException e) {
             Log.e(TAG,"onDestroy()...unregisterReceiver mBluetoothReceiver "+e.toString());
          }
         mAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(),
               MediaButtonIntentReceiver.class.getName()));
      }

      super.onStop();
   }

   /**
    * Closes every toast and dialog this screen may have up. dismissDialog throws
    * IllegalArgumentException when the Set As dialog was never created, hence the empty catch.
    */
   private void clearPopup(){
      if (mSoundPlayerToast != null ) {
         mSoundPlayerToast.cancel();
      }
      if (drmDialog != null && drmDialog.isShowing()) {
         drmDialog.dismiss();
         bDrmPopupShown = false;
      }
      if (googleSearchMessageBox != null && googleSearchMessageBox.isShowing()) {
         googleSearchMessageBox.dismiss();
      }
      if (searchItemChooserMessageBox != null && searchItemChooserMessageBox.isShowing()) {
         searchItemChooserMessageBox.dismiss();
      }
      if (batteryMessageBox != null && batteryMessageBox.isShowing()) {
         batteryMessageBox.dismiss();
      }
      if (shareMusicMessageBox != null && shareMusicMessageBox.isShowing()) {
         shareMusicMessageBox.dismiss();
      }
      try{
         dismissDialog(SETAS_OPTION_POPUP_DIALOG);
      }catch (IllegalArgumentException e){

      }

   }

   /**
    * Tears down in order: flags first so late callbacks bail out, then pending messages, receivers
    * and the call listener, the worker looper, TTS, the preparing dialog, the player with its
    * listeners cleared before release, and last the wake lock.
    */
   @Override
   protected void onDestroy() {
      Log.d(TAG,"onDestroy() is called");
      isActivityExit = true;
      mPause = true;

      if (googleSearchMessageBox != null) {
         googleSearchMessageBox = null;
      }
      if (shareMusicMessageBox != null) {
         shareMusicMessageBox = null;
      }
      mHandler.removeCallbacks(mLowBattery);
      mHandler.removeMessages(SHOW_PROGRESS);
      mHandler.removeMessages(MUSICPLAYER_END);
      mHandler.removeMessages(REW_SHORT_PRESSED_EVENT);
      mHandler.removeMessages(FF_REW_LONG_RELEASED_EVENT);
      mHandler.removeMessages(FF_SHORT_PRESSED_EVENT);
      mHandler.removeMessages(FF_REW_SHORT_RELEASED_EVENT);


      unregisterReceiver(mVolumeChangeReceiver);
      unregisterReceiver(mMediaReceiver);
      unregisterReceiver(mActivityUpdateReceiver);
      unregisterReceiver(mSoundPlayerActivityUpdateReceiver);
      unregisterReceiver(mLowBatteryReceiver);
      unregisterReceiver(mHeadsetReceiver);

      unregisterTelephonyListener();

      // mBluetoothReceiver may already be unregistered after onStop or the unregister command.
      try {
         unregisterReceiver(mBluetoothReceiver);
      } catch (IllegalArgumentException e) {
         Log.e(TAG,"onDestroy()...unregisterReceiver mBluetoothReceiver "+e.toString());
      }
      mAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(),
            MediaButtonIntentReceiver.class.getName()));

      mAlbumArtWorker.quit();
      MusicTextToSpeech.getInstance( this ).destroy();

      preparingDialog.dismiss();

      mAlbumArtWorker = null;
      mAlbumArtHandler = null;
      mMediaPlayer.setOnPreparedListener(null);
      mMediaPlayer.setOnBufferingUpdateListener(null);
      mMediaPlayer.setOnErrorListener(null);
      mMediaPlayer.setOnInfoListener(null);
      mMediaPlayer.release();
      mCurrentState = MEDIA_PLAYER_STATE_END;
      mMediaPlayer = null;
      mMusicDrmManager = null;

      SecHardwareInterface.setBatteryUse(3, false);
      if (mWakeLock.isHeld()) {
         mWakeLock.release();
      }
      super.onDestroy();
   }


   /**
    * Decodes album art from the external album-art provider for album ids above 0. Ids of 0 or
    * below, a missing file or an undecodable stream fall back to getDefaultArtwork. Out-of-memory
    * is logged and rethrown.
    */
   private Bitmap getArtwork(int albumid, boolean bSmall) {
      Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
      InputStream inputStream = null;
      BitmapFactory.Options options = new BitmapFactory.Options();
      Bitmap b = null;

      Uri uri = ContentUris.withAppendedId(albumArtUri, albumid);
      if (uri == null) {
         return null;
      }
      Log.d(TAG, "getArtwork: uri ="+uri);

      if (albumid > 0) {
         try {
            inputStream = this.mContentResolver.openInputStream(uri);
            b = BitmapFactory.decodeStream(inputStream,null,options);
         } catch (FileNotFoundException fileNotFoundexception) {
            Log.e(TAG,"FileNotFoundException occured 1 :" + fileNotFoundexception.toString());
         } catch (OutOfMemoryError oomexception) {
            Log.e(TAG, "Memory allocation failed getArtwork:uri:" + uri);
            throw oomexception;
         } finally {
            if (inputStream != null) {
               try {
                  inputStream.close();
               } catch (IOException ioexception) {
                  Log.e(TAG,"fail to read image.");
                  Log.e(TAG,"IOException occured 2 :" + ioexception.toString());
               }
            }
         }
      }
      if (b == null) {
         return getDefaultArtwork(albumid, bSmall);
      }
      return b;
   }

   /**
    * Decodes the bundled music_player_thumb_00 drawable at full size, whatever the arguments; the
    * stream is closed in finally.
    */
   private Bitmap getDefaultArtwork(Integer albumid, boolean bSmall) {
      Bitmap defaultResolutionBitmap = null;
      InputStream bitmapInputStream = null;

      bitmapInputStream = getResources().openRawResource(
            R.drawable.music_player_thumb_00);
      try {
         defaultResolutionBitmap = BitmapFactory.decodeStream(bitmapInputStream);
      } catch (OutOfMemoryError oomexception) {
         Log
               .e(TAG, "Memory allocation failed getDefaultArtwork:id:"
                     + R.drawable.music_player_thumb_00);
         throw oomexception;
      } finally {
         try {
            bitmapInputStream.close();
         } catch (IOException ioexception) {
         }
      }

      return defaultResolutionBitmap;
   }

   /**
    * Rotation is handled in place: the menu is closed and changeView rebuilds the layout, so the
    * player and its state survive.
    */
   @Override
   public void onConfigurationChanged(Configuration configuration) {
      Log.d(TAG,"onConfigurationChanged() is called");
        if (mMenu != null) {
            mMenu.close();
        }
      super.onConfigurationChanged(configuration);
      changeView(configuration.orientation);
   }

   /**
    * Re-inflates sound_player and rebinds the controls, then restores what the new views lack:
    * REW/FF images for the launch mode, the cached artwork, the progress panel, track info and
    * live-stream settings. Pending short-press repeats are dropped because their buttons are gone.
    */
   protected void changeView(int rotate) {
      Log.d(TAG,"changeView(" +rotate+ ") is called");
      if(mViewChanging){
         return;
      }
      setContentView(R.layout.sound_player);

      initializeControls();

      if(mLaunchMode == LAUNCH_MYFILES){
         mButtonRew.setImageResource(R.drawable.music_play_control_prev_btn_selector);
         mButtonFF.setImageResource(R.drawable.music_play_control_next_btn_selector);
      }else{
         mButtonRew.setImageResource(R.drawable.music_play_control_rew_btn_selector);
         mButtonFF.setImageResource(R.drawable.music_play_control_ff_btn_selector);
      }

      if (mBitmap != null) {
         mViewAlbumImage.setImageBitmap(mBitmap);
      }
      if(isShownAdditionalBar){
         showAdditionalPanel(false);
      }

      updateMediaInfo();
      mHandler.removeMessages(FF_SHORT_PRESSED_EVENT);
      mHandler.removeMessages(REW_SHORT_PRESSED_EVENT);
      mViewChanging = false;
      setLiveStreamMode(mIsLiveStreamMode);
      if(mIsLiveStreamMode)
         mProgressBar.setSecondaryProgress(mBufferPercentage);

   }
   /**
    * Stops playback, then unless paused shows a dialog whose OK or cancel finishes the screen
    * through FINISH_MUSICPLAYER. The Menu key is swallowed while the dialog is up.
    */
   public void showLowBatteryMsg(Activity activity) {
      Log.d(TAG,"showLowBatteryMsg() is called");

      stopPlay();
      if (!mPause) {
         AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

         builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {

                   if(batteryMessageBox != null && batteryMessageBox.isShowing())
                   batteryMessageBox.dismiss();
                   queueUpdate( FINISH_MUSICPLAYER, 0);
                }
             });
         builder.setMessage(R.string.IDS_MP_POP_LOW_BATTERY)
         .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

               if(batteryMessageBox != null && batteryMessageBox.isShowing())
                  batteryMessageBox.dismiss();
               queueUpdate( FINISH_MUSICPLAYER, 0);

               }
            });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey( DialogInterface arg0,  int arg1,  KeyEvent arg2 ) {
                boolean bHandled = false;
                if( arg1 == KeyEvent.KEYCODE_MENU ) {
                    bHandled = true;
                }
                return bHandled;
            }
        });

         batteryMessageBox = builder.create();
         batteryMessageBox.show();
      }
   }

   /**
    * Returns false only when charging_source reads 0 and the average of five capacity reads is 10
    * or less. A missing or empty charging_source counts as fine. Example: capacities 8, 9, 8, 9, 8
    * sum to 42, and 42 / 5 = 8, so false.
    */
   private boolean batteryCheck() throws IOException {
      Log.d(TAG, "batteryCheck() is called");
      byte[] buffer = new byte[10];
      InputStream inputStream = null;
      try {
         inputStream = new FileInputStream("/sys/class/power_supply/battery/charging_source");
      } catch (FileNotFoundException e) {
         e.printStackTrace();
         Log.e(TAG, "charging_source FileNotFoundException : " + e.toString());
         inputStream = null;
      }

      int readLength = 0;
      if (inputStream != null) {
         try {
            readLength = inputStream.read(buffer);
         } catch (IOException e) {
            e.printStackTrace();
            readLength = 0;
         } finally {
            inputStream.close();
         }
      }

      String chargingSource = null;
      if (readLength != 0) {
         // drop the trailing newline
         chargingSource = new String(buffer, 0, readLength - 1);
      } else {
         Log.d(TAG, "batteryCheck : read in length is 0..");
      }

      if (chargingSource == null) {
         return true;
      }
      if (Integer.valueOf(chargingSource).intValue() == 0) {
         // not charging: average five capacity readings
         int capacitySum = 0;
         for (int i = 0; i < 5; i++) {
            try {
               capacitySum += Integer.valueOf(getCapacity()).intValue();
            } catch (IOException e) {
               e.printStackTrace();
               Log.e(TAG, "batteryCheck : IOException : " + e);
               break;
            }
         }
         if (capacitySum / 5 <= 10) {
            Log.d(TAG, "batteryCheck : Low Battery..");
            return false;
         }
         return true;
      }
      return true;
   }

   /**
    * Reads the capacity file into a zeroed 100-byte buffer and drops the last byte read, the line
    * end. Returns null when nothing was read.
    */
   private String getCapacity() throws IOException {
      byte[] buffer = new byte[100];
      for (int i = 0; i < 100; i++) {
         buffer[i] = 0;
      }
      InputStream inputStream = null;
      try {
         inputStream = new FileInputStream("/sys/class/power_supply/battery/capacity");
      } catch (FileNotFoundException e) {
         e.printStackTrace();
         Log.e(TAG, "getCapacity : FileNotFoundException : " + e);
         inputStream = null;
      }

      int readLength = 0;
      if (inputStream != null) {
         try {
            readLength = inputStream.read(buffer);
         } catch (IOException e) {
            e.printStackTrace();
            readLength = 0;
         } finally {
            inputStream.close();
         }
      }
      return (readLength != 0) ? new String(buffer, 0, readLength - 1) : null;
   }

   /**
    * Runs batteryCheck off the main thread. On a low reading it posts mLowBattery to mHandler,
    * removing any pending copy first so only one dialog is queued.
    */
   public class BatteryChecker extends AsyncTask<Activity, Object, Object> {
      @Override
      protected Object doInBackground(Activity... activity) {
         try {
            if (!batteryCheck()) {
               mHandler.removeCallbacks(mLowBattery);
               mHandler.post(mLowBattery);
            }
         } catch (IOException ioexception) {
            Log.e(TAG,"IOException occured 2 :" + ioexception.toString());
         }
         return null;
      }
   }
   /**
    * Shows the low-battery dialog on the main thread.
    */
   private Runnable mLowBattery = new Runnable() {
      public void run() {
         showLowBatteryMsg(SoundPlayer.this);
      }
   };

   /**
    * Album-art gesture listener; it only logs null down events and otherwise keeps
    * SimpleOnGestureListener's behaviour.
    */
   public class OnAlbumArtGestureListener extends GestureDetector.SimpleOnGestureListener {

      @Override
      public boolean onDown(MotionEvent motionevent) {
         if(motionevent == null)
            Log.d(TAG,"Player, Sweep, MotionEvent : NULL");
         return super.onDown(motionevent);
      }

   }

   /**
    * Activity-level gesture listener behind onTouchEvent, with the same logging-only override.
    */
   public class OnGestureListener extends GestureDetector.SimpleOnGestureListener {

      @Override
      public boolean onDown(MotionEvent motionevent) {
         if(motionevent == null)
            Log.d(TAG,"Player, Sweep, MotionEvent : NULL");
         return super.onDown(motionevent);
      }

   }

   /**
    * User drags seek as they happen: progress 25 on a 200 000 ms track targets 50 000 ms, and the
    * time label follows even if the seek is refused. Touch start arms the 2 s UPDATE_PROGRESSBAR
    * loop; touch end cancels it.
    */
   private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

      // Last seek target computed from the bar, in ms.
      double newposition;

      @Override
      public void onProgressChanged(SeekBar seekbar, int progress, boolean fromuser) {
         if (fromuser) {
            mHandler.removeMessages(HIDE_ADDITIONAL_BAR);
            newposition = (double) mMediaDuration / 100 * progress;
            setPosition((int)newposition);
            refreshPlayedTime((int)newposition);
         }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekbar) {
         mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESSBAR, 2000);

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekbar) {
         mHandler.removeMessages(UPDATE_PROGRESSBAR);
      }
   };

   /**
    * Owns a minimum-priority thread that runs a Looper. The constructor waits on mLock until run()
    * has published the looper, repeating the wait after interrupts or early wake-ups, so getLooper
    * is non-null once construction returns.
    */
   protected static class Worker implements Runnable {
      private final Object mLock = new Object();
      private Looper mLooper;

      /**
       * Creates a worker thread with the given name. The thread then runs a {@link android.os.Looper}.
       * @param name A name for the new thread
       */
      Worker(String name) {
         Log.d("Worker", "Worker(" + name + ") is called");
         // A null thread group puts the thread in the caller's group; run() below is its body.
         Thread t = new Thread(null, this, name);
         t.setPriority(Thread.MIN_PRIORITY);
         t.start();
         synchronized (mLock) {
            while (mLooper == null) {
               try {
                  Log.d("Worker", "Before mLock.wait();");
                  mLock.wait();
               } catch (InterruptedException ex) {
               }
            }
         }
      }

      public Looper getLooper() {
         return mLooper;
      }

      @Override
      public void run() {
         synchronized (mLock) {
            Log.d("Worker", "Worker:run() is called");
            Looper.prepare();
            Log.d("Worker", "Looper.prepare();");
            mLooper = Looper.myLooper();
            // The looper is published and waiters are woken while the lock is held, so the
            // constructor's loop sees a non-null value.
            mLock.notifyAll();
            Log.d("Worker", "mLock.notifyAll();");
         }
         // Looping starts after the lock is released, so the waiting constructor can go on; it
         // runs until quit.
         Looper.loop();
      }

      /**
       * Stops the loop; onDestroy calls this before dropping the handler.
       */
      public void quit() {
         mLooper.quit();
      }
   }

   /**
    * Runs on the worker looper. For ALBUM_ART_DECODED it decodes artwork only when the album id
    * changed or is negative, otherwise reuses the last bitmap. It then hands the bitmap to
    * mHandler as ALBUMART_ARTWORK_CHANGED, replacing any copy not yet delivered.
    */
   public class AlbumArtHandler extends Handler {
      /**
       * Album id of the last request; -1 at first, so the first real id always decodes.
       */
      private int mAlbumId = -1;
      private Bitmap priorBitmap = null;

      public AlbumArtHandler(Looper looper) {
         super(looper);
      }

      @Override
      public void handleMessage(Message msg) {
         Log.d(TAG,"AlbumArtHandler:handleMessage() is called");
         Integer albumId = msg.arg1;
         if (msg.what == ALBUM_ART_DECODED) {
            Bitmap bitmap = null;
            if (mAlbumId != albumId || albumId < 0) {
               Log.d(TAG,"Before:getArtwork()");
               bitmap = getArtwork(albumId, false);
               Log.d(TAG,"After:getArtwork()");
               if (bitmap == null) {
                  Log.d(TAG,"Before:getDefaultArtwork()");
                  bitmap = getDefaultArtwork(albumId, false);
                  Log.d(TAG,"After:getDefaultArtwork()");
                  priorBitmap = null;
               }else{
                  priorBitmap = bitmap;
               }
            }else{
               bitmap = priorBitmap;
            }

            if (bitmap != null) {
               priorBitmap = bitmap;
               mHandler.removeMessages(ALBUMART_ARTWORK_CHANGED);
               Message numsg = mHandler.obtainMessage(ALBUMART_ARTWORK_CHANGED,
                     bitmap);
               mHandler.sendMessage(numsg);
            }
            // Recorded after every request, so a repeat of the same id reuses priorBitmap instead
            // of decoding again.
            mAlbumId = albumId;
         }
      }
   }

   /**
    * Set As choice: positions 0, 1 and 2 line up with IDX_CALL_RINGTONE, IDX_INDIVIDUAL_RINGTONE
    * and IDX_ALARM_TONE, the order onCreateDialog lists them in.
    */
   private DialogInterface.OnClickListener mOptionPopupSelectedListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface optionPopupDialogId, int position) {
         Log.d(TAG,"mOptionPopupSelectedListener:onClick(position="+position+")");
         setRingtone(position);
         optionPopupDialogId.dismiss();
         try{
            dismissDialog(SETAS_OPTION_POPUP_DIALOG);
         }catch (IllegalArgumentException e){
         }
      }
   };

   /**
    * Indexes into the Set As list; they must stay in the order of the items built in
    * onCreateDialog.
    */
   int IDX_CALL_RINGTONE = 0;
   int IDX_INDIVIDUAL_RINGTONE = 1;
   int IDX_ALARM_TONE = 2;
   DialogInterface.OnClickListener mGoogleSearchListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichDialog) {
         String title = null;
         String query = null;
         String mime = null;

         GoogleSearchItem gitem = searchItemList.get(whichDialog);

         switch (gitem.type) {
         case SEARCHITEM_TYPE_ARTIST:
            title = gitem.text;
            query = gitem.text;
            mime = MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE;
            break;
         case SEARCHITEM_TYPE_TITLE:
            title = gitem.text;
            query = gitem.text;
            if (searchItemList.size() > 1 &&
                  searchItemList.get(0).type == SEARCHITEM_TYPE_ARTIST
                  ) {
               query = searchItemList.get(0).text + " " + query;
            }
            mime = "audio/*";
            break;
         case SEARCHITEM_TYPE_ALBUM:
            title = gitem.text;
            query = gitem.text;
            if (searchItemList.size() > 1 &&
                  searchItemList.get(0).type == SEARCHITEM_TYPE_ARTIST
                  ) {
               query = searchItemList.get(0).text + " " + query;
            }
            mime = MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE;
            break;
         default:
            break;
         }


         Log.d(TAG,String.format("GOOGLE_SEARCH_POPUP_DIALOG:%d,%s,%s,%s,%s",
               whichDialog,query,mediaAlbumInfo.mTitle,mime,title));

         searchQueryItem = new SearchItemQueryInfo(title,query, mediaAlbumInfo.mTitle, mime);

         googleSearchMessageBox.dismiss();

         PackageManager pm = mContext.getPackageManager();
         Intent searchIntent = new Intent(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
         searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

         mSearchList = pm.queryIntentActivities(searchIntent, PackageManager.MATCH_DEFAULT_ONLY
               | PackageManager.GET_RESOLVED_FILTER | PackageManager.GET_INTENT_FILTERS);
         ArrayList<ShareAppItem> shareAppItems = new ArrayList<ShareAppItem>();
         for (int i = 0 ; i < mSearchList.size(); i++)
         {
            ResolveInfo resolveInfo = mSearchList.get(i);
            shareAppItems.add(new ShareAppItem(resolveInfo.loadIcon(pm),
                  (String)resolveInfo.loadLabel(pm)));
         }

         mTwOptionPopupDialog = new AlertDialog.Builder(mContext);
         mTwOptionPopupDialog.setTitle(title);

         ListAdapter adapter = new ShareAppListAdapter(mContext, shareAppItems);
         mTwOptionPopupDialog.setAdapter(adapter, mSearchListener);
         searchItemChooserMessageBox = mTwOptionPopupDialog.create();
         searchItemChooserMessageBox.show();

     }
   };

   /**
    * Works only on media-store URIs, converting a file URI first. It flags the row as ringtone or
    * alarm. On success the call ringtone becomes the system default with a toast, the per-contact
    * choice opens a contact insert-or-edit with the path and URI, and the alarm choice opens the
    * alarm list URI below with the path. Returns the content URI, or null on failure.
    */
   private Uri setRingtone(int optionPopupKind) {
      Log.d(TAG,"setRingtone(position="+optionPopupKind+")");
      Uri contentUri = null;

      contentUri = makeContentUriFromFileUri(mCurrentUri);

      String strUri = null;
      if (contentUri != null) {
         strUri = contentUri.toString();
      }
      if (strUri ==null || !(strUri.startsWith("content://media/internal")
            || strUri.startsWith("content://media/external"))) {
         Log.e(TAG, "strUri does not.... content://media/");
         contentUri = null;
         return contentUri;
      }
      boolean bError = false;
      bError = !updateContentValue(optionPopupKind, contentUri);
      if (bError) {
         contentUri = null;
      }
      else{
         if(optionPopupKind == IDX_CALL_RINGTONE ){
            RingtoneManager.setActualDefaultRingtoneUri(this,RingtoneManager.TYPE_RINGTONE, contentUri);
         }else if (optionPopupKind == IDX_INDIVIDUAL_RINGTONE) {
            String audioFilePath = getAudioFilePath(contentUri);
            Intent in = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            in.putExtra("ringtone_filepath", audioFilePath);
            in.putExtra("ringtone_uri", contentUri.toString());
            in.setType("vnd.android.cursor.item/contact");
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
         }else if(optionPopupKind == IDX_ALARM_TONE){
            String audioFilePath = getAudioFilePath(contentUri);
            Intent in = new Intent(Intent.ACTION_VIEW,Uri.parse("content://com.sec.android.app.clockpackage/alarmlist/"));
            in.putExtra("set_alarm",audioFilePath);
            startActivity(in);
         }

         if (optionPopupKind == IDX_CALL_RINGTONE ) {
            mSoundPlayerToast = Toast.makeText(this,
                  getString(R.string.ringtone_added), Toast.LENGTH_SHORT);
            mSoundPlayerToast.show();
         }
      }
      return contentUri;
   }

   private Uri makeContentUriFromFileUri(Uri fileUri) {
      Uri insertUri = null;
      if (fileUri == null) {
         Log.e(TAG, "makeContentUriFromFileUri: uri == null");
         return fileUri;
      }

      Cursor cursor = null;
      String scheme = fileUri.getScheme();
      if(scheme == null || !ContentResolver.SCHEME_FILE.equals(scheme)){
         return fileUri;
      }

      String path= fileUri.getPath();

      long id = 0;
      insertUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
      try {
         cursor = mContentResolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String []{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA+ " = ?", new String []{path},null);
         if(cursor!=null){
            if(cursor.moveToNext()){
               id = cursor.getLong(0);
            }
            cursor.close();
         }

         // An id of 0 means the internal store had no row, so the external store is tried and
         // becomes the base URI.
         if(id==0){
            cursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String []{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA+ " = ?", new String []{path},null);
            insertUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            if(cursor!=null){
               if(cursor.moveToNext()){
                  id = cursor.getLong(0);
               }
               cursor.close();
            }
         }
         if(id!=0){
            return ContentUris.withAppendedId(insertUri, id);
         }
      } catch (SQLiteFullException e) {
         Log.e(TAG, "SQLiteFullException setRingtone"+e.toString());
         MusicUtils.forceStopPackage(mContext);
         return fileUri;
      } catch (SQLiteDiskIOException e) {
         Log.e(TAG, "SQLiteDiskIOException setRingtone"+e.toString());
         MusicUtils.forceStopPackage(mContext);
      }
      return fileUri;
   }

   /**
    * Both ringtone choices set IS_RINGTONE, anything else IS_ALARM. Returns false if the provider
    * rejects the URI or the update.
    */
   private boolean updateContentValue(int optionPopupKind, Uri contectUri) {
      Log.d(TAG,"updateContentValue(position="+optionPopupKind+",uri="+contectUri+")");
      boolean bError = false;
      try {
         ContentValues contentValues = new ContentValues();
         if(optionPopupKind == IDX_INDIVIDUAL_RINGTONE || optionPopupKind == IDX_CALL_RINGTONE ){
            contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
         } else {
            contentValues.put(MediaStore.Audio.Media.IS_ALARM, "1");
         }
         mContentResolver.update(contectUri, contentValues, null, null);
      } catch (IllegalArgumentException ex) {
         Log.e("MusicPlayer", "IllegalArgumentException occured :"
               + ex.toString());
         bError = true;
      } catch (UnsupportedOperationException ex) {
         Log.e("MusicPlayer", "UnsupportedOperationException occured :"
               + ex.toString());
         bError = true;
      }

      if (bError) {
         return false;
      }
      return true;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
      Log.d(TAG,"onActivityResult(requestCode="+requestCode+",resultCode="+resultCode+")");
   }

   /**
    * Marks the exit before finishing so callbacks that are still queued bail out.
    */
   private void finishMusicPlayer() {
      Log.d(TAG,"finishMusicPlayer() is called");
      isActivityExit = true;
      finish();
   }

   /**
    * The Activity dialog cache builds this once per id; the three items are ordered to match the
    * IDX_ constants.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      switch (id) {
      case SETAS_OPTION_POPUP_DIALOG:
         CharSequence[] items = {
               getString(R.string.menu_set_phone_ringtone),
               getString(R.string.menu_set_caller_ringtone),
               getString(R.string.menu_set_alarm_tone)
         };
         mTwOptionPopupDialog = new AlertDialog.Builder(this);
         mTwOptionPopupDialog.setTitle(R.string.menu_set_as);
         mTwOptionPopupDialog.setItems(items , mOptionPopupSelectedListener);
         dialog = mTwOptionPopupDialog.create();
         break;
      }

      return dialog;
   }

   /**
    * Asks the player only in prepared or stopped states; otherwise 0, for example during
    * preparation.
    */
   public int getDuration() {
      int durationTime = 0;
      if (mMediaPlayer != null) {
         if(canStartMediaPlayer() || mCurrentState == MEDIA_PLAYER_STATE_STOPPED){
            durationTime = mMediaPlayer.getDuration();
         }
      }
      Log.d(TAG,"getDuration()[" + durationTime + "]");
      return durationTime;
   }

   /**
    * Seeks only when the source is seekable, not live, and in a prepared state; otherwise it just
    * logs.
    */
   public void setPosition(int positionTime) {
      if (mMediaPlayer != null) {
         if (mIsSeekable && !mIsLiveStreamMode && canStartMediaPlayer()) {
            mMediaPlayer.seekTo(positionTime);
         }else{
            Log.e(TAG, "It cannot seekTo "+positionTime);
         }
      }
   }

   /**
    * Broadcasts a pause to other players with this class's package string and the current URI;
    * mActivityUpdateReceiver gets the same broadcast and recognises it as its own. mCurrentUri
    * must be non-null here.
    */
   public void pauseAnotherPlay() {
      Log.d(TAG,"stopAnotherPlay() is called");
      Intent intent = new Intent("com.android.music.musicservicecommand");
      intent.putExtra("command", "pause");
      intent.putExtra("from", getClass().getPackage().toString());
      intent.putExtra("playingUri", mCurrentUri.toString());
      sendBroadcast(intent);
   }

   /**
    * Moves to the next file in the bucket, only in LAUNCH_MYFILES mode and not while preparing.
    * The index wraps: with 5 files, index 4 becomes 5 and then 0. A bucket count of 0 falls back
    * to preview mode. The new path drives DRM detection, then the player is rebuilt and prepared
    * with the current bPlay.
    */
   protected void playNext(){
      Log.d(TAG,"playNext() is called");
      if(mLaunchMode != LAUNCH_MYFILES){
         return;
      }
        if (mMenu != null) {
            mMenu.close();
        }
      if(mCurrentState==MEDIA_PLAYER_STATE_PREPARING){
         Log.e(TAG, "playNext : It is during preparing....");
         return;
      }
         bDrmPopupShown = false;
         String strFileName=null;
         ++myFiles_iPos;
         int nCount = getItemCountInMxList(myFiles_bucketID,
               mCurrentFilePth);
         // A count of 0 comes back when the bucket cannot be found or queried, and the folder walk
         // is abandoned.
         if (nCount == 0) {
            myFiles_iPos = 0;
            mLaunchMode = LAUNCH_PREVIEW;
            Log.e(TAG, String.format("playNext() nCount==0, %s,%s ",
                  myFiles_bucketID, mCurrentFilePth));
            return;
         }
         if(myFiles_iPos>=nCount){
            myFiles_iPos = 0;
         }
         strFileName = getItemFilePathMxList(myFiles_sortOrder, myFiles_bucketID, myFiles_iPos);
         // With no path returned, the previous URI and path stay and that track is prepared again.
         if(strFileName != null){
            mCurrentUri = Uri.fromFile(new File(strFileName));
            mCurrentFilePth = strFileName;
         }
         Log.d(TAG, String.format("getNext():LAUNCH_MYFILES:%d,%s)",
               myFiles_iPos, strFileName));
         if (mCurrentFilePth != null) {
            try {
               this.bIsDrmFile = mMusicDrmManager.IsDrmFile(mCurrentFilePth);
            } catch (FileNotFoundException e) {
               Log.e(TAG, "FileNotFoundException..."+e.toString());
            }
         } else {
            this.bIsDrmFile = false;
         }
         if (mMediaPlayer != null) {
            if (isPlaying()) {
               mMediaPlayer.stop();
               mCurrentState = MEDIA_PLAYER_STATE_STOPPED;
            }
            mMediaPlayer.reset();
            mCurrentState = MEDIA_PLAYER_STATE_IDLE;
            mMediaPlayer.release();
            mCurrentState = MEDIA_PLAYER_STATE_END;
            mMediaPlayer = new MediaPlayer();
            mCurrentState = MEDIA_PLAYER_STATE_IDLE;
            if (!bIsDrmFile || checkDrmRight() == 0) {
               doPrepare(bPlay);
            }
         }
   }

   /**
    * Mirror of playNext: index 0 becomes -1 and wraps to nCount - 1.
    */
   protected void playPrev(){
      Log.d(TAG,"playPrev() is called");
      if(mLaunchMode != LAUNCH_MYFILES){
         return;
      }
         if (mMenu != null) {
            mMenu.close();
         }
         if(mCurrentState==MEDIA_PLAYER_STATE_PREPARING){
            Log.e(TAG, "playNext : It is during preparing....");
            return;
         }
         bDrmPopupShown = false;
         String strFileName=null;
         --myFiles_iPos;
         int nCount = getItemCountInMxList(myFiles_bucketID,
               mCurrentFilePth);
         if (nCount == 0) {
            myFiles_iPos = 0;
            mLaunchMode = LAUNCH_PREVIEW;
            Log.e(TAG, String.format("playPrev() nCount==0, %s,%s ",
                  myFiles_bucketID, mCurrentFilePth));
            return;
         }
         if(myFiles_iPos<0){
            myFiles_iPos = nCount-1;
         }
         strFileName = getItemFilePathMxList(myFiles_sortOrder, myFiles_bucketID, myFiles_iPos);
         if(strFileName != null){
            mCurrentUri = Uri.fromFile(new File(strFileName));
            mCurrentFilePth = strFileName;
         }
         Log.d(TAG, String.format("playPrev():LAUNCH_MYFILES:%d,%s)",
               myFiles_iPos, strFileName));
         if (mCurrentFilePth != null) {
            try {
               this.bIsDrmFile = mMusicDrmManager.IsDrmFile(mCurrentFilePth);
            } catch (FileNotFoundException e) {
               Log.e(TAG, "FileNotFoundException..."+e.toString());
            }
         } else {
            this.bIsDrmFile = false;
         }
         if (mMediaPlayer != null) {
            if (isPlaying()) {
               mMediaPlayer.stop();
               mCurrentState = MEDIA_PLAYER_STATE_STOPPED;
            }
            mMediaPlayer.reset();
            mCurrentState = MEDIA_PLAYER_STATE_IDLE;
            mMediaPlayer.release();
            mCurrentState = MEDIA_PLAYER_STATE_END;
            mMediaPlayer = new MediaPlayer();
            mCurrentState = MEDIA_PLAYER_STATE_IDLE;
            if (!bIsDrmFile || checkDrmRight() == 0) {
               doPrepare(bPlay);
            }
         }
   }

   /**
    * Finds where myFiles_path sits in its bucket. On success it switches to LAUNCH_MYFILES with
    * previous/next button images, otherwise to LAUNCH_PREVIEW with rewind/forward images. The
    * failure log reads mCurrentUri, so it must be set by then.
    */
   public void setPreviewUriAndFilePath() {
      Log.d(TAG,"setPreviewUriAndFilePath()is called");
      String strFileName = null;
      boolean bSucess = false;

      if (myFiles_path != null) {
         myFiles_bucketID = ListType.getBucketIDfromFilePath(myFiles_path);
         myFiles_iPos = getItemPositionMxList(myFiles_sortOrder,
               myFiles_bucketID, myFiles_path);
      } else {
         myFiles_bucketID = null;
         myFiles_iPos = -1;
      }

      if (myFiles_iPos >= 0) {
         strFileName = getItemFilePathMxList(myFiles_sortOrder, myFiles_bucketID,
               myFiles_iPos);
         bSucess = true;
         mLaunchMode = LAUNCH_MYFILES;
         mButtonRew.setImageResource(R.drawable.music_play_control_prev_btn_selector);
         mButtonFF.setImageResource(R.drawable.music_play_control_next_btn_selector);
      }
      if (!bSucess || strFileName == null) {
         Log.e(TAG, String.format("setPreviewUriAndFilePath(%s) is broken DB data",
               mCurrentUri.toString()));
         mLaunchMode = LAUNCH_PREVIEW;
         mButtonRew.setImageResource(R.drawable.music_play_control_rew_btn_selector);
         mButtonFF.setImageResource(R.drawable.music_play_control_ff_btn_selector);
      }
   }

   /**
    * Returns the zero-based rank of strFilePath in its bucket: rows whose keyword sorts before it,
    * plus equal keywords with a lower _id. Rows A(id 1), B(id 3), B(id 5) and C(id 2) in ascending
    * order give B(id 5) one smaller keyword plus one tie with a lower id, so 2. Returns -1 when
    * the file or its keyword is missing.
    */
   protected int getItemPositionMxList(int sortOrder, String bucketID,
         String strFilePath) {
      Cursor tmpC = null;
      int pos = -1;
      String keywordField = ListType.getOrderByKeywordMyFiles(sortOrder);
      // Sort order 0 counts larger keywords as earlier, so it ranks a descending list; every other
      // order counts smaller ones.
      String eqOrder = " < ";
      switch (sortOrder) {
      case 0:
         eqOrder = " > ";
         break;

      default:
         break;
      }

      Uri uri = ListType.getUri(ListType.LIST_TYPE_MUSIC_FILES, -1);
      String bucketIDvalue = bucketID;

      if (bucketIDvalue == null) {
         bucketIDvalue = ListType.getBucketIDfromFilePath(strFilePath);
      }
      String[] mySelectionArgs = {
         strFilePath
      };
      String[] projection = {
            MediaStore.Audio.Media._ID, keywordField
      };
      try{
         tmpC = mContentResolver.query(uri, projection,
               MediaStore.Audio.Media.DATA + " = ?", mySelectionArgs, null);

         if (tmpC == null) {
            Log.e(TAG, "getItemPositionMxList - ( tmpC == null ) !! Music DB is not available ");

            return pos;
         }
         if (tmpC.getCount() < 1) {
            Log.e(TAG, "getItemPositionMxList - ( tmpC.getCount < 1 ) is false!! ... In audioDB, not exist the filePath - "
                              + strFilePath);
            tmpC.close();
            return pos;
         }
         tmpC.moveToFirst();

         int _id = tmpC.getInt(0);
         String keywordValue = tmpC.getString(1);
         tmpC.close();
         if (keywordValue == null) {
            Log.e(TAG, "getItemPositionMxList - ( keywordValue==null ) is false!! ...");
            return pos;
         }

         // count the items that sort before this one in the same bucket
         String strWhereClause = String
               .format("(%s %s ? OR ( _id < %d AND %s = ?)) AND bucket_id = ? ",
                                   keywordField, eqOrder, _id, keywordField);
         String[] arrWhereParam = {
               keywordValue, keywordValue, bucketIDvalue
         };
         String[] whatToSelect = {
            "count()"
         };
         tmpC = mContentResolver.query(uri, whatToSelect,
               strWhereClause, arrWhereParam, null);
         if (tmpC == null) {
            // A null cursor for the count query is treated as fatal here, unlike the first query,
            // which returns -1.
            throw new Error("MusicDB:getItemPositionMxList - cursor return null");
         }
         if (tmpC.getCount() > 0) {
            tmpC.moveToFirst();
            pos = tmpC.getInt(0);
         } else {
            pos = -1;
         }
         tmpC.close();
         tmpC = null;
         Log.d(TAG,String.format("getItemPositionMxList - sort_order[%d], bucketID[%s], filepath[%s]",sortOrder, bucketIDvalue, strFilePath));

    }catch(SQLiteFullException e){
         Log.e(TAG, "SQLiteFullException getItemPositionMxList"+e.toString());
         MusicUtils.forceStopPackage(mContext);

    }catch(SQLiteDiskIOException e){
         Log.e(TAG, "SQLiteDiskIOException getItemPositionMxList"+e.toString());
         MusicUtils.forceStopPackage(mContext);
      }
      return pos;
   }

   /**
    * Fetches the DATA path of row at in bucketID, ordered by the sort field. The limit parameter
    * asks for one row at that offset: at = 2 gives limit=2,1. Returns null when there is no such
    * row, the URI is null, or SQLite reports full or disk errors.
    */
   public String getItemFilePathMxList(int sortOrder, String bucketID, int at) {
      String strFilePath = null;
      Uri uri = ListType.getUri(ListType.LIST_TYPE_MUSIC_FILES, 0);
      if (uri == null) {
         Log.e(TAG, "getItemFilePathMxList() uri == null");
         return strFilePath;
      }
      String[] projection = {
         MediaStore.Audio.Media.DATA
      };
      String mySelectClause = "bucket_id = ?";
      String[] mySelectionArgs = {
         bucketID
      };

      String sortField = ListType.getOrderByMyFiles(sortOrder);
      String myLimitParam = at + "," + 1;

      Uri myUri = null;
      myUri = Uri.parse(uri.toString() + "?&limit=" + myLimitParam);
      try{
      Cursor myC = mContentResolver.query(myUri, projection,
            mySelectClause, mySelectionArgs, sortField);
      if (myC == null) {
         throw new Error("MusicDB:getItemFilePathMxList return null cursor");
      }
      if (myC.getCount() > 0) {
         myC.moveToFirst();
         strFilePath = myC.getString(0);
      }
      Log.d(TAG, String.format(
            "getItemFilePathMxList: sort_order[%d], bucketID[%s], index[%d]",
            sortOrder, bucketID, at));
      myC.close();
      myC = null;
      }catch(SQLiteFullException e){
         Log.e(TAG, "SQLiteFullException getItemFilePathMxList"+e.toString());
         MusicUtils.forceStopPackage(mContext);

      }catch(SQLiteDiskIOException e) {
         Log.e(TAG, "SQLiteDiskIOException getItemFilePathMxList"+e.toString());
         MusicUtils.forceStopPackage(mContext);
      }
      return strFilePath;
   }

   /**
    * Counts the bucket's rows, taking the bucket from the path when no id is given. Returns 0 with
    * neither, when the provider gives no cursor, or on SQLite full or disk errors.
    */
   public int getItemCountInMxList(String bucketID, String strFilePath) {
      String bucketIDvalue = bucketID;
      Uri uri = ListType.getUri(ListType.LIST_TYPE_MUSIC_FILES, -1);

      if (bucketIDvalue == null) {
         if (strFilePath == null) {
            return 0;
         }
         bucketIDvalue = ListType.getBucketIDfromFilePath(strFilePath);
      }
      String strWhereClause = "bucket_id = ?";
      String[] mySelectionArgs = {
         bucketIDvalue
      };
      int count = 0;
      String[] whatToSelect = {
        "count(" + MediaStore.Audio.Media._ID + ")"
      };
      try{
      Cursor tmpC = mContentResolver.query(uri, whatToSelect, strWhereClause, mySelectionArgs,
            null);
      if (tmpC == null) {
         Log.e(TAG, "getItemCountInMxList : tmpC is null");
         count = 0;
      } else {
         tmpC.moveToFirst();
         count = tmpC.getInt(0);
         tmpC.close();
         tmpC = null;
      }

         Log.d(TAG, String.format(
               "getItemCountInMxList( bucketID[%s], filepath[%s] ) return [%d]",
               bucketIDvalue, strFilePath, count));

      }catch(SQLiteFullException e){
         Log.e(TAG, "SQLiteFullException getItemCountInMxList"+e.toString());
         MusicUtils.forceStopPackage(mContext);

      }catch(SQLiteDiskIOException e){
         Log.e(TAG, "SQLiteDiskIOException getItemCountInMxList"+e.toString());
         MusicUtils.forceStopPackage(mContext);
      }
      return count;
   }

   protected String getAudioFilePath(Uri mediaUri) {
      String filepath = null;
      Cursor cursor = null;
      if(mediaUri==null){
         return filepath;
      }else if(mediaUri.toString().startsWith("file://")){
         return Uri.decode(mediaUri.toString().substring(7));
      }else if(!mediaUri.toString().startsWith("content://media/")){
         return filepath;
      }
      try {
         String[] cursor_cols = {
            MediaStore.Audio.Media.DATA
         };
         cursor = mContentResolver.query(mediaUri, cursor_cols,null, null, null);

         // Exactly one row is required; zero or several rows give null.
         if (cursor == null || cursor.getCount() != 1) {
            return filepath;
         }
         cursor.moveToFirst();
         filepath = cursor.getString(cursor
               .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

      }catch(SQLiteFullException e){
         Log.e(TAG, "SQLiteFullException getAudioFilePath"+e.toString());
         MusicUtils.forceStopPackage(mContext);

      }catch(SQLiteDiskIOException e) {
         Log.e(TAG, "SQLiteDiskIOException getAudioFilePath"+e.toString());
         MusicUtils.forceStopPackage(mContext);
      } finally {
         if(cursor != null)
            cursor.close();
      }
      return filepath;
   }

   /**
    * Refused with a toast during a call. An unprepared player is prepared with playback, and
    * onPrepared calls back here. Once prepared: MIDI and iMelody volume is set, other players
    * pause, playback starts, media buttons are registered, the wake lock is held, the duration
    * refreshed, the progress loop and a 3 s panel shown, and the completion listener attached.
    */
   void startPlay() {
      Log.d(TAG,"startPlay() is called");
      bDrmPopupShown = false;
      if (mMediaPlayer == null) {
         Log.e(TAG, "startPlay MediaPlayer is null");
      }
      else if (((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
            .getCallState() != TelephonyManager.CALL_STATE_IDLE) {
         Log.d(TAG, "startPlay Can't play during call");
         if (mSoundPlayerToast != null) {
            mSoundPlayerToast
                  .setText(R.string.IDS_MP_POP_UNABLE_TO_PLAY_DURING_CALL);
         } else {
            mSoundPlayerToast = Toast.makeText(mContext,
                  getString(R.string.IDS_MP_POP_UNABLE_TO_PLAY_DURING_CALL),
                  Toast.LENGTH_SHORT);
         }
         mSoundPlayerToast.show();
      }
      else {
         bPlay = true;
         // A PAUSED or COMPLETED player still has the prepared bit and starts directly; any
         // earlier state goes through doPrepare.
         if (!canStartMediaPlayer()) {
            doPrepare(bPlay);
         }
         else {
            if((intentStreamMimeType != null) && (intentStreamMimeType.equals("audio/midi") ||
                  intentStreamMimeType.equals("audio/sp-midi") || intentStreamMimeType.equals("audio/imelody"))){

               float myVolume = (1.0f);
               if(mAudioManager!= null){
                   String strVolume = mAudioManager.getParameters("situation=6;device=0");
                   myVolume = Float.parseFloat(strVolume);
               }

                   mMediaPlayer.setVolume(myVolume, myVolume);
            }

            pauseAnotherPlay();

            mMediaPlayer.start();
            mCurrentState = MEDIA_PLAYER_STATE_STARTED;

            mAudioManager.registerMediaButtonEventReceiver(new ComponentName(getPackageName(),
                  MediaButtonIntentReceiver.class.getName()));
            SecHardwareInterface.setBatteryUse(3, true);
            if (!mWakeLock.isHeld()) {
               mWakeLock.acquire();
            }

            mMediaDuration = getDuration();
            mDurationView.setText(MediaMetadata.getTimeString(mMediaDuration, true));

            queueUpdate(SHOW_PROGRESS, 0);
            if (!isShownAdditionalBar) {
               showAdditionalPanel(false);
               mHandler.sendEmptyMessageDelayed(HIDE_ADDITIONAL_BAR, 3000);
            }
            changePlayButton(isPlaying(),false);
            // Re-attached because pausePlay and stopPlay detach the completion listener.
            mMediaPlayer.setOnCompletionListener(mLibraryMediaPlayerCompletionListener);
         }
      }
   }

   /**
    * Pauses only from STARTED or PAUSED, but always drops the completion listener, the wake lock
    * and the progress loop, and clears bPlay so a later re-prepare does not start on its own.
    */
   void pausePlay() {
      Log.d(TAG, "pausePlay() is called,"+mCurrentState);
      if (mCurrentState == MEDIA_PLAYER_STATE_STARTED || mCurrentState == MEDIA_PLAYER_STATE_PAUSED) {
         mMediaPlayer.pause();
         mCurrentState = MEDIA_PLAYER_STATE_PAUSED;
      }

      changePlayButton(isPlaying(),false);
      mMediaPlayer.setOnCompletionListener(null);
      SecHardwareInterface.setBatteryUse(3, false);
      if (mWakeLock.isHeld()) {
         mWakeLock.release();
      }
      mHandler.removeMessages(SHOW_PROGRESS);
      bPlay = false;
   }

   /**
    * Deferred while a prepare is pending: onPrepared then calls stopPlay again. Otherwise any
    * controllable state is stopped, progress drawn at 0, and the wake lock, completion listener,
    * progress loop and watchdog released.
    */
   void stopPlay() {

      Log.d(TAG, "stopPlay() is called");
      if(mIsPrepareRequested)
      {
         Log.d(TAG, "mIsPrepareRequested == true");
         mIsStopRequested = true;
         return;
      }
      // Controllable bit: PAUSED 0x11040 and STOPPED 0x10010 qualify, IDLE 2 and INITIALIZED 4 do
      // not.
      if ((mCurrentState & PV_STATE_CONTROLLABLE) != 0) {
         if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mCurrentState = MEDIA_PLAYER_STATE_STOPPED;
         }
      }
      changePlayButton(isPlaying(),false);
      refreshPlayStatus(0);
      SecHardwareInterface.setBatteryUse(3, false);
      if (mWakeLock.isHeld()) {
         mWakeLock.release();
      }
      if (mMediaPlayer != null) {
         mMediaPlayer.setOnCompletionListener(null);
      }
      if (mHandler.hasMessages(SHOW_PROGRESS)) {
         mHandler.removeMessages(SHOW_PROGRESS);
      }

      if (mHandler.hasMessages(STOP_MUSIC_PLAY)) {
         mHandler.removeMessages(STOP_MUSIC_PLAY);
      }
   }

   /**
    * Paired with unregisterTelephonyListener in onDestroy.
    */
   private void registerTelephonyListener() {
      TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      telMgr.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
   }

   private void unregisterTelephonyListener() {
      if (listener != null) {
         TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
         telMgr.listen(listener, PhoneStateListener.LISTEN_NONE);
      }
   }
   /**
    * Ringing or off-hook pauses playback if it is playing; a return to idle does not resume it.
    */
   private class CallListener extends PhoneStateListener {
      @Override
      public void onCallStateChanged(int state, String ingoingNumber) {
         Log.d(TAG,"onCallStateChanged(state=" +state + ") is called");
         switch (state) {
         case TelephonyManager.CALL_STATE_RINGING:
         case TelephonyManager.CALL_STATE_OFFHOOK:
            if (isPlaying()) {
               pausePlay();
            }
            break;
         default:
            break;
         }
         super.onCallStateChanged(state, ingoingNumber);
      }
   }

   /**
    * Pause image while playing, play image otherwise.
    */
   protected void changePlayButton(boolean isPlaying,boolean isCalling) {
      if (isPlaying) {
         mButtonPlay.setImageResource(R.drawable.music_play_control_pause_btn_selector);
      } else {
         mButtonPlay.setImageResource(R.drawable.music_play_control_play_btn_selector);
      }
   }

   /**
    * True for PREPARED, STARTED, PAUSED and PLAYBACKCOMPLETED, the states carrying 0x1000.
    */
   public boolean canStartMediaPlayer() {
      if ((mCurrentState & PV_STATE_PREPARED) != 0) {
         return true;
      }
      Log.d(TAG, "isPrepared()[false]");
      return false;
   }

   /**
    * Shows the mute image when the music stream is at 0, the normal volume image otherwise.
    */
   protected void doSetVolumeButtonImage() {
      if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
         mButtonVolume.setImageResource(R.drawable.music_play_mute_button);
      } else {
         mButtonVolume.setImageResource(R.drawable.music_play_volume_button);
      }
   }

   /**
    * Play button. While playing, live streams stop and others pause. From PAUSED it resumes
    * directly. From any other state DRM rights are checked first.
    */
   public void doPlay() {
      Log.d(TAG, "doPlay() is called");
      if (mMediaPlayer != null) {
         if (isPlaying()) {
            if(mIsLiveStreamMode){
               stopPlay();
            }
            else{
               pausePlay();
            }
         }
         else if (mCurrentState == MEDIA_PLAYER_STATE_PAUSED) {
            startPlay();
         }
         else
         {
            if(!bIsDrmFile || checkDrmRight() == 0){
               startPlay();
            }
         }
      }
   }

   /**
    * Writes the seek bar value straight to the music stream, with no UI flags.
    */
   private void setVolume(int progress) {
      mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
   }
   /**
    * Steps the music stream by changeDirection, clamped at 0 and the maximum, then moves the seek
    * bar to match. At volume 0, -1 stays 0; at the maximum, +1 stays there; 0 keeps the level and
    * only syncs the bar.
    */
   private void changeVolume(int changeDirection) {
      int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      int curVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      int vol = 0;
      if (curVol == 0 && changeDirection < 0) {
         vol = 0;
      } else if (curVol >= maxVol && changeDirection > 0) {
         vol = maxVol;
      } else {
         vol = curVol + changeDirection;

      }
      mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
      mVolumeSeekBar.setProgress(vol);
      mVolumeSeekBar.invalidate();
   }

   /**
    * Returns the DRM manager's popup code; callers go on only on 0, and a missing path or file
    * also returns 0. Each handled code dismisses the preparing dialog. 11, 13, 15 and 20 share one
    * toast, 12 has another, 1 and 2 ask whether to play now (1 also shows the remaining count),
    * and 16 offers license acquisition. A dialog appears only when none is up, and track info is
    * always redrawn.
    */
   private int checkDrmRight() {
      if (mCurrentFilePth == null) {
         Log.e(TAG,"checkDrmRight() mCurrentFilePth == null");
         return 0;
      }
      try {
         this.bIsDrmFile = mMusicDrmManager.IsDrmFile(mCurrentFilePth);
      } catch (FileNotFoundException e) {
         Log.e(TAG,"checkDrmRight()...FileNotFoundException..." + e.toString());
         return 0;
      }

      int result = mMusicDrmManager.getDrmPopup();
      switch (result) {
      case 11:
      case 13:
      case 15:
      case 20:
         mHandler.sendEmptyMessage(GETTED_FILEPATH);

         if (mSoundPlayerToast != null) {
            mSoundPlayerToast
                  .setText(R.string.IDS_COM_POP_THIS_ITEM_IS_NO_LONGER_AVAILABLE);
         } else {
            mSoundPlayerToast = Toast.makeText(mContext,
                  getString(R.string.IDS_COM_POP_THIS_ITEM_IS_NO_LONGER_AVAILABLE),
                  Toast.LENGTH_SHORT);
         }
         mSoundPlayerToast.show();
         break;
      case 12:
         mHandler.sendEmptyMessage(GETTED_FILEPATH);

         if (mSoundPlayerToast != null) {
            mSoundPlayerToast.setText(R.string.popup_wmdrmpopup);
         } else {
            mSoundPlayerToast = Toast.makeText(mContext
                  , getString(R.string.popup_wmdrmpopup),
                  Toast.LENGTH_SHORT);
         }
         mSoundPlayerToast.show();
         break;
      case 1:
         mHandler.sendEmptyMessage(GETTED_FILEPATH);
         if (!bDrmPopupShown) {
            String message = mContext.getString(R.string.IDS_COM_POP_RENDER_INFO_CAN_USE_N_TIMES, mCurrentFilePth, mMusicDrmManager.getRemainedCounts());
            message += mContext.getString(R.string.dot);
            message += mContext.getString(R.string.IDS_COM_POP_PLAY_NOW_Q);
            drmDialog = new AlertDialog.Builder(mContext)
                  .setMessage(message)
                  .setIcon(android.R.drawable.ic_dialog_alert)
                  .setPositiveButton(R.string.yes, mDrmPopupPlayListener)
                  .setNegativeButton(R.string.no, mDrmPopupCancelListener)
                  .setCancelable(false).show();
            bDrmPopupShown = true;
         }
         break;

      case 2:
         mHandler.sendEmptyMessage(GETTED_FILEPATH);
         if (!bDrmPopupShown) {
            String message = mContext.getString(R.string.drm_first_time);
            message += mContext.getString(R.string.dot);
            message += mContext.getString(R.string.IDS_COM_POP_PLAY_NOW_Q);

            drmDialog = new AlertDialog.Builder(mContext)
               .setMessage(message)
               .setPositiveButton(R.string.yes, mDrmPopupPlayListener)
               .setNegativeButton(R.string.no, mDrmPopupCancelListener)
               .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).show();
            bDrmPopupShown = true;
         }
         break;

      case 16:
         mHandler.sendEmptyMessage(GETTED_FILEPATH);
         if (!bDrmPopupShown) {
            drmDialog = new AlertDialog.Builder(mContext)
               .setMessage(R.string.IDS_COM_BODY_WANT_TO_UNLOCK_IT_NOW_Q)
               .setPositiveButton(R.string.yes, mDrmPopupOkListener)
               .setNegativeButton(R.string.no, mDrmPopupCancelListener)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setCancelable(false)
               .show();
            bDrmPopupShown = true;
         }
         break;
      }
      updateMediaInfo();
      return result;
   }

   /**
    * Holds the query, title and media focus that mSearchListener puts into the search intent.
    */
   class SearchItemQueryInfo {
      private String chooserTitle;
      private String query;
      private String title;
      private String mime;
      public String getQuery() {
         return query;
      }
      public String getTitle() {
         return title;
      }
      public String getMime() {
         return mime;
      }
      public SearchItemQueryInfo(String chooser_title, String query, String title, String mime) {
         this.chooserTitle = chooser_title;
         this.query = query;
         this.title = title;
         this.mime = mime;
      }
   }

   /**
    * One search row: a SEARCHITEM_TYPE_ value and the metadata text to show and search for.
    */
   private static class GoogleSearchItem {
      protected int type = -1;
      protected String text = null;

      public GoogleSearchItem(int type, String text) {
         super();
         this.type = type;
         this.text = text;
      }
   }

   /**
    * Reuses convertView and sets only the row's text.
    */
   private class GoogleSearchAdapter extends ArrayAdapter<GoogleSearchItem> {
      private ArrayList<GoogleSearchItem> items;

      public GoogleSearchAdapter(Context context, int textViewResourceId, ArrayList<GoogleSearchItem> items) {
         super(context, textViewResourceId, items);
         this.items = items;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         View v = convertView;
         if (v == null) {
            LayoutInflater vi = (LayoutInflater) SoundPlayer.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.music_player_search_dialog_row, null);
         }

         GoogleSearchItem item = items.get(position);
         if (item != null) {
            TextView titleView = (TextView) v.findViewById(R.id.music_player_search_dialog_row_textview);
            if (titleView != null) {
               titleView.setText(item.text);
            }
         }
         return v;
      }
   }

   /**
    * Launches the chosen search activity explicitly with the prepared query, title and media
    * focus, then closes the chooser.
    */
   DialogInterface.OnClickListener mSearchListener = new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {

         ResolveInfo info = mSearchList.get(which);
         Intent searchIntent = new Intent(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
         searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         searchIntent.putExtra(SearchManager.QUERY, searchQueryItem.getQuery());
         searchIntent.putExtra(Intent.EXTRA_TITLE, searchQueryItem.getTitle());
         searchIntent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, searchQueryItem.getMime());

         searchIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));

         startActivity(searchIntent);

         searchItemChooserMessageBox.dismiss();
      }
   };

   /**
    * Sends the current URI as EXTRA_STREAM, with the intent's mime type, to the chosen activity; a
    * missing activity is only logged, and the dialog closes either way.
    */
   DialogInterface.OnClickListener mShareListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

         ResolveInfo info = mShareList.get(which);
         try{
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(intentStreamMimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, mCurrentUri);
            shareIntent.setComponent(new ComponentName(info.activityInfo.packageName,
                  info.activityInfo.name));
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Log.d(TAG, String.format("MENU_SHARE_TRACK_VIA:ACTION_SEND,%d,%s,%s",
                  mLaunchMode, intentStreamMimeType,
                  (mCurrentUri != null) ? mCurrentUri.toString() : null));

            startActivity(shareIntent);
         }catch (ActivityNotFoundException e) {
             Log.e(TAG, "MENU_SHARE_TRACK_VIA, ActivityNotFoundException");
         }
         shareMusicMessageBox.dismiss();
      }
   };

   /**
    * Completes either prepare path: cancels the watchdog, hides the preparing dialog and clears
    * the pending flag. A stop requested meanwhile is carried out instead. Otherwise it marks
    * PREPARED, reads the duration, redraws, adopts the store's mime type in folder mode, starts if
    * bPlay is set, and picks live mode.
    */
   protected MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
         Log.d(TAG,"onPrepared() mediaUri : " + mCurrentUri);
         mHandler.removeMessages(STOP_MUSIC_PLAY);
         mHandler.sendEmptyMessage(GETTED_FILEPATH);

         bDrmPopupShown = false;
         mIsPrepareRequested = false;
         if(mIsStopRequested)
         {
            Log.d(TAG, "mIsStopRequested == true");
            stopPlay();
            mIsStopRequested = false;
            return;
         }
         if (mCurrentUri != null) {
            mCurrentState = MEDIA_PLAYER_STATE_PREPARED;

            mMediaDuration = getDuration();

            updateMediaInfo();
            if (mLaunchMode == LAUNCH_MYFILES && mediaAlbumInfo != null
                  && mediaAlbumInfo.mMimeType != null) {
               intentStreamMimeType = mediaAlbumInfo.mMimeType;
            }

            if (bPlay) {
               startPlay();
            }

            // http or sshttp sources with no positive duration are treated as live streams;
            // everything else leaves live mode.
            if (mMediaDuration <= 0 && (mCurrentUri.toString().startsWith("http://") ||
                  mCurrentUri.toString().startsWith("sshttp://"))) {
               mIsLiveStreamMode = true;
               setLiveStreamMode(true);
            }
            else {
               mIsLiveStreamMode = false;
               setLiveStreamMode(false);
            }
         }
      }
   };

   /**
    * Stores the percentage and redraws the secondary progress, which live mode skips.
    */
   protected MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
      @Override
      public void onBufferingUpdate(MediaPlayer mp, int percent) {
         Log.d(TAG,"mOnBufferingUpdateListener:onBufferingUpdate(percentage="+percent+")");
         mBufferPercentage = percent;
         updateStreamBufferStatus();
      }
   };

   /**
    * Set when prepare or playback failed; the menu then offers share but not Set As.
    */
   private boolean bErrorFile;

   /**
    * On any error the player is released and replaced with a fresh idle one, the wake lock
    * released and the screen redrawn. Server death returns true. Other errors show a toast picked
    * by the what code and return false.
    */
   protected MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
         mHandler.sendEmptyMessage(GETTED_FILEPATH);
         mIsPrepareRequested = false;
         if (mHandler.hasMessages(STOP_MUSIC_PLAY)) {
            mHandler.removeMessages(STOP_MUSIC_PLAY);
         }

         if (mHandler.hasMessages(SHOW_PROGRESS)) {
            mHandler.removeMessages(SHOW_PROGRESS);
         }

         boolean handled = true;
         if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            bErrorFile = true;

            mMediaPlayer.release();
            mCurrentState = MEDIA_PLAYER_STATE_END;
            mMediaPlayer = new MediaPlayer();
            mCurrentState = MEDIA_PLAYER_STATE_IDLE;
            mMediaPlayer.setWakeMode(mContext,PowerManager.PARTIAL_WAKE_LOCK);
            if (mWakeLock.isHeld()) {
               mWakeLock.release();
            }

            Log.e(TAG, ">>>>>>>>MEDIA_ERROR_SERVER_DIED<<<<<<<<<<<<");
            Log.e(TAG,String.format("Extra:%d,%s,%s",
                  extra,(mCurrentUri != null)?mCurrentUri.toString():null,mCurrentFilePth));
            updateMediaInfo();
            updatePlayStatus();
            changePlayButton(isPlaying(),false);
         }
         else {
            Log.e(TAG, ">>>>>>>>PLAYBACK_UNKNOWNERROR<<<<<<<<<<<<");
            Log.e(TAG,String.format("Extra:%d,%d,%s",what,extra,
                  (mCurrentUri != null)?mCurrentUri.toString():null));
            int id = 0;
            bErrorFile = true;

            mMediaPlayer.release();
            mCurrentState = MEDIA_PLAYER_STATE_END;
            mMediaPlayer = new MediaPlayer();
            mCurrentState = MEDIA_PLAYER_STATE_IDLE;
            mMediaPlayer.setWakeMode(mContext,PowerManager.PARTIAL_WAKE_LOCK);
            if (mWakeLock.isHeld()) {
               mWakeLock.release();
            }
            // -4 and -10 get their own messages; any other code gets the generic playback-failed
            // text.
            if (what == MEDIA_ERROR_NOTSUPPORT)
               id = R.string.IDS_MF_POP_UNSUPPORTED_FILE_TYPE;
            else if (what == MEDIA_ERROR_CURRUPT)
               id = R.string.IDS_MP_POP_INCORRECTDATA;
            else
               id = R.string.playback_failed;
            if (mSoundPlayerToast != null) {
               mSoundPlayerToast.setText(id);
            } else {
               mSoundPlayerToast = Toast.makeText(mContext,
                     getString(id), Toast.LENGTH_SHORT);
            }
            mSoundPlayerToast.show();

            updateMediaInfo();
            updatePlayStatus();

            changePlayButton(isPlaying(),false);
            handled = false;
         }
         return handled;
      }
   };

   /**
    * Only not-seekable info is acted on; all info is reported as not handled.
    */
   protected MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {

      @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
                mIsSeekable = false;
            }

            return false;
        }
   };

   /**
    * A state of 1 is handled as an error: the player is reset to IDLE and false returned without
    * asking it. Otherwise the player's own isPlaying answers.
    */
   private boolean isPlaying() {
      boolean bPlaying = false;
      if(mCurrentState == MEDIA_PLAYER_STATE_ERROR){
         Log.d(TAG, "mCurrentState == MEDIA_PLAYER_STATE_ERROR");
         if(mMediaPlayer != null){
            mMediaPlayer.reset();
            mCurrentState = MEDIA_PLAYER_STATE_IDLE;
         }
      }else{
         if (mMediaPlayer != null) {
            bPlaying = mMediaPlayer.isPlaying();
         }
      }
      Log.d(TAG,"isPlaying() " + bPlaying);
      return bPlaying;
   }

   /**
    * Runs when the track ends: fills the bar, shows the full duration, marks PLAYBACKCOMPLETED,
    * releases the wake lock, ends any FF/REW repeat and the progress loop, and rewinds 300 ms
    * later through MUSICPLAYER_END. onResume re-queues that rewind for a completed track.
    */
   protected MediaPlayer.OnCompletionListener mLibraryMediaPlayerCompletionListener = new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
         Log.d(TAG,"mLibraryMediaPlayerCompletionListener:onCompletion() is called");
         mProgressBar.setProgress(100);
         if (!mIsLiveStreamMode) {
            mPlayedTimeView.setText(MediaMetadata.getTimeString(mMediaDuration, showTimeElapsed));
         }
         mProgressBar.requestLayout();
         mPlayedTimeView.requestLayout();

         mCurrentState = MEDIA_PLAYER_STATE_PLAYBACKCOMPLETED;
         if (mWakeLock.isHeld())
            mWakeLock.release();
         if (mHandler.hasMessages(REW_SHORT_PRESSED_EVENT)) {
            queueUpdate(FF_REW_LONG_RELEASED_EVENT, 0);
         }

         if (mHandler.hasMessages(FF_SHORT_PRESSED_EVENT)) {
            queueUpdate(FF_REW_SHORT_RELEASED_EVENT, 0);
         }

         if (mHandler.hasMessages(SHOW_PROGRESS)) {
            mHandler.removeMessages(SHOW_PROGRESS);
         }

         queueUpdate(MUSICPLAYER_END, 300);
      }
   };

   /**
    * Share and search chooser adapter: each row shows an app's icon and label, and convertView is
    * reused.
    */
   private class ShareAppListAdapter extends ArrayAdapter<ShareAppItem> {
        public ShareAppListAdapter(Context context, ArrayList<ShareAppItem> items) {
       super(context, 0, items);
      }

      @Override
        public View getView(int position, View convertView, ViewGroup parent) {
       View v = convertView;
       if (v == null) {
          LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          v = vi.inflate(R.layout.send_list_dialog_row_item, null);
       }

       ShareAppItem item = getItem(position);
       if (item != null) {
          ImageView appicon = (ImageView) v.findViewById(R.id.appicon);
          TextView appname = (TextView) v.findViewById(R.id.apptext);
          if(appicon!=null){
             appicon.setImageDrawable(item.getAppIcon());
          }
          if(appname!=null) {
             appname.setText(item.getAppName());
          }
       }
       return v;
      }
   }

   /**
    * Icon and label of one resolved activity for the share and search choosers.
    */
   class ShareAppItem {
      private Drawable mAppIcon;
      private String mAppName;

      public ShareAppItem( Drawable appicon, String appname ) {
         mAppIcon = appicon;
         mAppName = appname;
      }

      public Drawable getAppIcon() {
         return mAppIcon;
      }

      public String getAppName() {
         return mAppName;
      }
   }
}
