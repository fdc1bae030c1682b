/*
 * Shows a detail screen for the playing track as seven pages drawn into one center layout: track
 * list, lyric, review, biography, discography, credits and media info. onCreate reads the track's
 * URI, path and duration from the launching intent, parses metadata into a MediaMetadata, and then
 * initializeControls fills the header and builds the first page. A horizontal fling or a pick in
 * the page dialog goes through doMakeView, which clears the center layout and calls one create
 * method; that method records currentPage and updates the page button label. Leaving the screen
 * while it is on and unlocked broadcasts pause commands to the player, and a media mount or a
 * running media scanner closes the activity.
 */
package com.sec.android.app.soundplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.drm.mobile2.Drm2Options;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class RichInformationMainActivity extends Activity {

	private final String TAG = RichInformationMainActivity.class.getSimpleName();

	/**
	 * Fed by the center layout's touch listener; its listener turns horizontal flings into page
	 * changes.
	 */
	private GestureDetector mGestureDetector;
	private OnGestureListener mGestureSweepListener;

	/**
	 * Minimum horizontal travel, in pixels, that onFling accepts as a page swipe.
	 */
	public final int MAJOR_MOVE = 100;

	private RichInformationData parsedData = null;
	private Uri mPlayingUri = null;
	private String mPlayingFilePath = null; 
	
	private MediaMetadata meta = null;
	private ViewGroup parentViewLayout;

	/**
	 * Index of the page on screen, from 0 (track list) to 6 (media info), in the same order as the
	 * page dialog and doMakeView.
	 */
	private int currentPage = 0;
	private int duration = 0;
	private boolean bIsDrmFile = false;
	private int mLaunchMode = -1;
	private Context mContext = null;
	/**
	 * Chooses the start page in initializeControls and whether onFling pages at all; when false
	 * only the media info page is reachable and the page button is hidden.
	 */
	private boolean bHasRichInfo = false;
	private MusicDrmManager mMusicDrmManager = null;
	private Button imageButtonPage;
	/**
	 * Set when Back is pressed so that onPause skips the pause broadcasts; onResume clears it
	 * again.
	 */
	private boolean bPressBack;

	/**
	 * Parallel to mediaInfoDataStringId; the index of each entry is the case number in
	 * createMediaInfoView's switch, so both arrays must keep the same order and length.
	 */
	private String[] mediaInfoDataList = {
		"Artist", "Title", "Album", "Track length", "Genre", 
		"Author", "Copyright", "Recrding date", "Description", 
		"Track number", "parent rating", "Format", "Transaction ID",
		"Size", "Location"
		};

	private int[] mediaInfoDataStringId = {
		R.string.artist, R.string.title, R.string.album, R.string.track_length, R.string.genre, 
		R.string.author, R.string.copyright, R.string.recording_date, R.string.description, 
		R.string.track_number, R.string.parent_rating, R.string.format, R.string.transaction_id,
		R.string.size, R.string.location
		};
	/**
	 * Indexed by a rating clamped to 0..5 in getRatingDrawableId, so it must hold exactly six
	 * entries.
	 */
	private int[] ratingDrawableResourceId = {
		R.drawable.music_play_rating0,
		R.drawable.music_play_rating1,
		R.drawable.music_play_rating2,
		R.drawable.music_play_rating3,
		R.drawable.music_play_rating4,
		R.drawable.music_play_rating5,
	};
	private ViewGroup centerViewLayout;
	Bitmap albumartBitmap = null ;
	private AlertDialog.Builder mTwOptionPopupDialog = null;	



	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title window feature has to be requested before setContentView, or requestFeature
		// throws.
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.richinfo_main);
		parentViewLayout =	(LinearLayout)findViewById(R.id.RichInfo_BodyPage);
		mContext = this;	    
		
		// Must run before meta.parse, because it sets mPlayingUri, and before initializeControls,
		// which reads duration and mPlayingFilePath.
		processIntent();
		IntentFilter f = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		f.addDataScheme("file");
		// Paired with the unregisterReceiver call in onDestroy; the "file" scheme is needed
		// because mount broadcasts carry file URIs, and a filter without a scheme would not match
		// them.
		registerReceiver(mMediaReceiver, f);	   
		
		meta = new MediaMetadata(mContext);
		meta.parse(mPlayingUri);
		// initializeControls below reads meta.title and meta.artist, so metadata has to be parsed
		// first.
		meta.makeUIData();	
		
		mGestureSweepListener = new OnGestureListener();
		mGestureDetector = new GestureDetector(this, mGestureSweepListener);
		
		initializeControls();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        bPressBack = false;
        
        // While the media scanner runs, the screen shows a toast and closes instead of showing
        // data that may change.
        if(MusicUtils.isMediaScannerScanning(RichInformationMainActivity.this)){
            Toast.makeText(mContext, R.string.media_scanner_is_running, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }
	
	@Override
	protected void onPause() {
		Log.d(TAG,"onPause()");
		KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		PowerManager powermanager = (PowerManager)getSystemService(POWER_SERVICE);
		
		// Pause commands go out only when the screen is on, the keyguard is not up and Back was
		// not pressed; this skips the case where the activity pauses because the device was locked
		// or switched off.
		boolean bIsScreenOn = powermanager.isScreenOn();
		boolean bLockScreen	= keyguardManager.inKeyguardRestrictedInputMode();		
		
		// The non-short-circuit & evaluates all three flags; with booleans the result is the same
		// as with &&.
		if (!bLockScreen & bIsScreenOn & !bPressBack ) {
			Log.d(TAG, "CheckPause.." + bIsScreenOn +","+ !bLockScreen+"," +!bPressBack);

			// Two separate broadcasts on the same action: one pauses playback, the other asks the
			// receiver side to drop its Bluetooth receiver.
			Intent i = new Intent("com.sec.android.app.soundplayer.command");
			i.putExtra("command", "pause");
			i.putExtra("from", "this.getClass().getPackage().toString()");
			sendBroadcast(i);
			
			i = new Intent("com.sec.android.app.soundplayer.command");
			i.putExtra("command", "unregister_bt_receiver");
			i.putExtra("from", "this.getClass().getPackage().toString()");
			sendBroadcast(i);
		}
		
		super.onPause();
	}
	
	@Override
    protected void onDestroy() {
		// Unregisters the receiver registered in onCreate; each registration needs exactly one
		// matching unregister.
		unregisterReceiver(mMediaReceiver);
        super.onDestroy();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{
			// Recorded before finish() so the onPause that follows sees it and does not send the
			// pause broadcasts.
			bPressBack = true;
			finish();
			// The custom rotate animation has to be set right after finish() to replace the
			// default exit transition.
			overridePendingTransition(R.anim.y_axis_rotate_enter, R.anim.y_axis_rotate_exit);
		}

		return super.onKeyDown(keyCode, event);
	}



	
	private void initializeControls() 
	{
		imageButtonPage = (Button) findViewById(R.id.RichInfo_PageNum);
		imageButtonPage.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the managed page dialog built in onCreateDialog under id 0.
				showDialog(0);
			}
		});		

		centerViewLayout =	(LinearLayout)findViewById(R.id.RichInfo_CenterLayout);
		
		// The listener hands every touch on the center area to the gesture detector; its return
		// value is the detector's result for that event.
		centerViewLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Gesture detection
				return mGestureDetector.onTouchEvent(event);		
			}			
		});
		
		
		TextView titleView	= (TextView)findViewById(R.id.RichInfo_Title);
		// A TextView scrolls as a marquee only while it is selected, so the title and artist views
		// are selected to let long text scroll.
		titleView.setSelected(true);
		titleView.setText(meta.title); 
		
		TextView artistView = (TextView)findViewById(R.id.RichInfo_Artist);
		artistView.setText(meta.artist); 			
		artistView.setSelected(true);		



		// Picks the start page: the track list when rich info is present, otherwise the media info
		// page.
		if(bHasRichInfo == true)
		{
			createTrackListView();
		}
		else
		{
			createMediaInfoView();
		}
	}
	
	private void createMediaInfoView()
	{
		// Page 6 of 0..6; the page button label below shows it as 7/7.
		currentPage = 6;
		ArrayList<MediaInfoData> arrayList = new ArrayList<MediaInfoData>();
		View rowRichInfoDetail;

		int i;
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RelativeLayout creditsPageAlbumArtLayout = (RelativeLayout)vi.inflate(R.layout.richinfo_subtitle_normal, null);
		TextView albumTextView = (TextView) creditsPageAlbumArtLayout.findViewById(R.id.richinfo_subtitle_text);
		albumTextView.setSelected(true);
		albumTextView.setText(R.string.media_info);
		centerViewLayout.addView(creditsPageAlbumArtLayout);

		DecimalFormat df = new DecimalFormat("0.##");
		double tempDouble;

		// Walks the fifteen metadata slots. A row is added only when its slot has a value;
		// continue skips slots 5, 6, 8, 10 and 12 and any slot whose value is null. Track length
		// (slot 3) is always added, formatted from the intent duration, which is 0 when the extra
		// is missing.
		for(int j=0; j<mediaInfoDataList.length; j++)
		{
			MediaInfoData meidaInfo = new MediaInfoData();

			switch (j) 
			{
				case 0:
					if(meta.artist != null)
					{
						meidaInfo.value = meta.artist;
					}
					else continue;
				break;
				case 1:
					if(meta.title != null)
					{
						meidaInfo.value = meta.title;
					}
					else continue;
				break;
				case 2:
					if(meta.album != null)
					{
						meidaInfo.value = meta.album;
					}
					else continue;
				break;
				case 3:

					meidaInfo.value = MediaMetadata.getTimeString(duration, true);
				break;
				case 4:
					if(meta.genre != null)
					{
						meidaInfo.value = meta.genre;
					}
					else continue;
				break;
				case 5:
					continue;
				case 6:
					continue;
				case 7:
					if(meta.year != null)
					{
						meidaInfo.value = meta.year;
					}
					else continue;
				break;
				case 8:
					continue;
				case 9:
					if(meta.track != null)
					{
						meidaInfo.value = meta.track;
					}
					else continue;
				break;
				case 10:
					continue;
				case 11:
					if(meta.filetype != null)
					{
						meidaInfo.value = meta.filetype;
					}
					else continue;
				break;
				case 12:
					continue;
				case 13:
					if(meta.size != null)
					{
						// The size is held as a decimal string; a value that is not a whole number
						// makes parseInt throw a NumberFormatException, which is not caught here.
						int fileSize = Integer.parseInt(meta.size);								
						// Picks the largest unit that gives at least 1, with up to two decimals
						// from "0.##": 3500000 bytes gives 3.34MB, 5000 bytes gives 4.88KB and 500
						// bytes gives 500Bytes.
						tempDouble = (fileSize / 1048576.0);

						if(tempDouble >= 1)
						{
							meidaInfo.value = df.format(tempDouble).concat("MB");
						} 
						else
						{
							tempDouble = fileSize / 1024.0;
							if(tempDouble >= 1)
							{
								meidaInfo.value = df.format(tempDouble).concat("KB");
							}
							else
							{
								meidaInfo.value = String.valueOf(fileSize) + "Bytes";
							}
						}
					}
					else continue;
				break;
				case 14:
					if(mPlayingFilePath != null)
					{
						meidaInfo.value = mPlayingFilePath;
					}
					else continue;
				break;
				default:
				break;
			}
			// title keeps the English key, but the row label shown on screen comes from the string
			// resource in textId.
			meidaInfo.title = mediaInfoDataList[j];
			meidaInfo.textId = mediaInfoDataStringId[j];
			arrayList.add(meidaInfo);
		}

		// Draws one credits-style row per collected item: label on the left from textId, value on
		// the right.
		for (i = 0; i < arrayList.size(); i++) 
		{
			rowRichInfoDetail = vi.inflate(R.layout.richinfo_credits_row, null);
			MediaInfoData item = arrayList.get(i);
			if (item != null) 
			{
				TextView role = (TextView) rowRichInfoDetail.findViewById(R.id.richinfo_credits_role);
				TextView performerName = (TextView) rowRichInfoDetail.findViewById(R.id.richinfo_credits_performer_name);
				if (performerName != null) 
				{
					performerName.setSelected(true);
					performerName.setText(item.value);
				}
				if (role != null) 
				{
					role.setSelected(true);
					role.setText(getResources().getString(item.textId));
				}
				centerViewLayout.addView(rowRichInfoDetail);
			}
		}
		
		// The DRM check runs against the file path from the intent; a FileNotFoundException counts
		// the file as non-DRM and no DRM rows are added.
		mMusicDrmManager = new MusicDrmManager(getApplicationContext());
		try {
			bIsDrmFile = mMusicDrmManager.IsDrmFile(mPlayingFilePath);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "createMediaInfoView() FileNotFoundException" + e.toString());
			e.printStackTrace();
			bIsDrmFile = false;
		}
		if(bIsDrmFile == true)
		{
			Drm2Options option;
			option = mMusicDrmManager.getOptionInfo();
			
			// A "forwarding impossible" row is added only when the options exist and bSendAs is
			// false.
			if(option != null && !option.bSendAs)
			{
				rowRichInfoDetail = vi.inflate(R.layout.richinfo_credits_row, null);
				
				TextView role = (TextView) rowRichInfoDetail.findViewById(R.id.richinfo_credits_role);
				TextView performerName = (TextView) rowRichInfoDetail.findViewById(R.id.richinfo_credits_performer_name);
						
				role.setText(R.string.IDS_DRM_BODY_RIGHTSTATUS_FORWARDING);
				performerName.setText(R.string.IDS_DRM_BODY_IMPOSSIBLE);
				
				centerViewLayout.addView(rowRichInfoDetail);
			}
			ArrayList<MusicDrmManager.MusicDrmDetailInfo> drmInfo = mMusicDrmManager.getDetailRightsPermission();
			if(drmInfo != null)
			{
				// A DRM info heading is added only when at least one permission exists, and each
				// permission gets its own block numbered like "(2/3)".
				int permissionCount = drmInfo.size();
				if(permissionCount > 0)
				{
					RelativeLayout drmInfoLayout = (RelativeLayout)vi.inflate(R.layout.richinfo_subtitle_normal, null);
					TextView drmInfoTextView = (TextView) drmInfoLayout.findViewById(R.id.richinfo_subtitle_text);
					drmInfoTextView.setSelected(true);
					drmInfoTextView.setText(R.string.IDS_COM_BODY_DRM_INFO);
					centerViewLayout.addView(drmInfoLayout);
					for(i=0;i<permissionCount;i++)
					{	 
						rowRichInfoDetail = vi.inflate(R.layout.richinfo_drm_ro_info, null);

						TextView roCountTextView = (TextView) rowRichInfoDetail.findViewById(R.id.richinfo_drm_counts);

						roCountTextView.setText(String.format("(%d/%d)", i+1, permissionCount));

						MusicDrmManager.MusicDrmDetailInfo permission = drmInfo.get(i);
						// -1 in usesStr and in either typeStr slot marks an absent string
						// resource, and a null validityStr marks absent validity; each absent line
						// keeps whatever text the inflated layout holds.
						if(permission.usesStr != -1)
						{
							TextView roUsesTextView = (TextView) rowRichInfoDetail.findViewById(R.id.richinfo_drm_available_uses);
							roUsesTextView.setText(String.format("%s : %s",getString(R.string.IDS_MUSIC_BODY_AVAILABLE_USES),getString(permission.usesStr)));
						}
						if(permission.typeStr[0] != -1)
						{
							TextView roTypeTextView = (TextView) rowRichInfoDetail.findViewById(R.id.richinfo_drm_type);
							String typeStr;
							// When both type ids are set they are joined with a hyphen, for
							// example "first-second"; otherwise only the first is shown.
							if(permission.typeStr[1] != -1)
							{
								typeStr = String.format("%s-%s",getString(permission.typeStr[0]),getString(permission.typeStr[1]));
							}
							else
							{
								typeStr = getString(permission.typeStr[0]);
							}
							roTypeTextView.setText(String.format("%s : %s",getString(R.string.IDS_MUSIC_BODY_TYPE_CNOUN),typeStr));
						}
						if(permission.validityStr != null)
						{
							TextView roValidityTextView = (TextView) rowRichInfoDetail.findViewById(R.id.richinfo_drm_validity);
							roValidityTextView.setText(String.format("%s : %s",getString(R.string.IDS_COM_BODY_VALIDITY),permission.validityStr));
						}
						centerViewLayout.addView(rowRichInfoDetail);
					}		
				}
			}
		}

		// With rich info this page is shown as the last of seven; without it there is no paging,
		// so the page button is hidden.
		if(bHasRichInfo == true)
		{
			imageButtonPage.setText("7/7");
		}
		else
		{
			imageButtonPage.setVisibility(View.GONE);
		}
	}
	
	private void createCreditView()
	{
		// Page 5 of 0..6, labelled 6/7.
		currentPage = 5;
		int i;
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RelativeLayout creditsPageAlbumArtLayout = (RelativeLayout)vi.inflate(R.layout.richinfo_subtitle_normal, null);

		TextView albumTextView = (TextView) creditsPageAlbumArtLayout.findViewById(R.id.richinfo_subtitle_text);
		albumTextView.setText(R.string.credits);
		centerViewLayout.addView(creditsPageAlbumArtLayout);

		View rowRichInfoDetail;

		// One row per credit entry, with the role in the left column and the performer's name in
		// the right; null entries are skipped.
		for (i = 0; i < parsedData.albumDetailInfo.credits.size(); i++) 
		{
			vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowRichInfoDetail = vi.inflate(R.layout.richinfo_credits_row, null);
			RichInformationData.Credit item = parsedData.albumDetailInfo.credits.get(i);

			if (item != null) 
			{
				TextView role = (TextView) rowRichInfoDetail.findViewById(R.id.richinfo_credits_role);
				TextView performerName = (TextView) rowRichInfoDetail.findViewById(R.id.richinfo_credits_performer_name);

				if (role != null) 
				{
					role.setText(item.role);
				}

				if (performerName != null) 
				{
					performerName.setText(item.PerformerSimpleInfo.name);
				}

				centerViewLayout.addView(rowRichInfoDetail);
			}
		}
		imageButtonPage.setText("6/7");
	}

	private void createDiscographyView()
	{
		// Page 4 of 0..6, labelled 5/7.
		currentPage = 4;
		int i;
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout discographyPageAlbumArtLayout = (RelativeLayout)vi.inflate(R.layout.richinfo_subtitle_normal, null);

		TextView albumTextView = (TextView) discographyPageAlbumArtLayout.findViewById(R.id.richinfo_subtitle_text);
		albumTextView.setText(R.string.discography);
		centerViewLayout.addView(discographyPageAlbumArtLayout);

		View rowRichInfoDetail;

		for (i = 0; i < parsedData.performerDetailInfo.albums.size(); i++) 
		{
			vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowRichInfoDetail = vi.inflate(R.layout.richinfo_discography_row, null);
		
			RichInformationData.AlbumInfo item = parsedData.performerDetailInfo.albums.get(i);
			
			if (item != null) 
			{
				ImageView artworkImage = (ImageView) rowRichInfoDetail.findViewById(R.id.richinfo_discography_art);
				TextView title = (TextView) rowRichInfoDetail.findViewById(R.id.richinfo_discography_name);
				TextView releaseYearTextView = (TextView) rowRichInfoDetail.findViewById(R.id.richinfo_discography_year);
				ImageView ratingImage = (ImageView) rowRichInfoDetail.findViewById(R.id.richinfo_discography_rating);

				if (title != null) 
				{
					title.setText(item.title);
					title.setSelected(true);
				}

				if (releaseYearTextView != null)
				{
					// Every album row shows the same fixed string resource as its year.
					releaseYearTextView.setText(R.string.tempstring_12);
				}

				Bitmap bitmap = null;
								
				// The row is decoded, rated and added to the layout only when its layout has the
				// artwork view; without it the album is left out.
				if (artworkImage != null) 
				{
					InputStream inputStream_discography = null;
					try	{
						// artwork is stored as a Base64 string
						String strDecodedText = parsedData.performerDetailInfo.albums.get(i).artwork.artwork;
						if (strDecodedText != null) 
						{							
							// Decoding happens only when the artwork string and its decoded bytes
							// are both non-null; otherwise bitmap stays null and the artwork view
							// is cleared.
							byte[] decodedArray = Base64Decoder.getDecodedString(strDecodedText);							
							if (decodedArray != null) 
							{
								inputStream_discography = new ByteArrayInputStream(decodedArray);
								
								BitmapFactory.Options options = new BitmapFactory.Options();
								// inSampleSize 2 decodes at half the width and half the height,
								// which is a quarter of the pixels, to save memory for a list with
								// many covers.
								options.inSampleSize = 2;
								options.outHeight = 116;
								options.outWidth = 116;
								bitmap = BitmapFactory.decodeStream(inputStream_discography, null, options);
							}
						}
					}
					catch (OutOfMemoryError ome){
						// Out-of-memory errors are logged with the album index and then rethrown,
						// so they still end the page build.
						Log.e("MpRichInfo", String.format("Memory allocation failed getArtwork" + ":" + "index:%d", i));
						throw ome;
					}
					finally
					{
						if ( inputStream_discography != null )
						{
							try
							{
								inputStream_discography.close();
							}
							catch ( IOException e )
							{
								Log.e("MpRichInfo", "fail to read image.");
								Log.e("MpRichInfo", String.format("IOException occured 2 :%s", e.toString()));
							}
						}
						// Runs in finally, so the image is set whether or not decoding succeeded;
						// after a failure it is null.
						artworkImage.setImageBitmap(bitmap);
					}
					if (ratingImage != null) 
					{
						ratingImage.setImageResource(getRatingDrawableId(item));
					}

					centerViewLayout.addView(rowRichInfoDetail);
				}
			}
		}
		imageButtonPage.setText("5/7");
	}

	private void createTrackListView() 
	{
		// Page 0, labelled 1/7; the header shows the album title with its clamped rating image.
		currentPage = 0;
		int i;
		int j;
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		RelativeLayout trackListPageAlbumArtLayout = (RelativeLayout)vi.inflate(R.layout.richinfo_subtitle_with_image, null);
		
		TextView albumTextView = (TextView) trackListPageAlbumArtLayout.findViewById(R.id.richinfo_subtitle_with_image_text);
		albumTextView.setText(parsedData.albumDetailInfo.albumSimpleInfo.title);
		albumTextView.setSelected(true);
		
		ImageView albumRatingImageView = (ImageView)trackListPageAlbumArtLayout.findViewById(R.id.richinfo_subtitle_with_image_image);
		albumRatingImageView.setImageResource(getRatingDrawableId(parsedData.albumDetailInfo.albumSimpleInfo));
		centerViewLayout.addView(trackListPageAlbumArtLayout);

		View rowRichInfoDetail;

		// Tracks from all discs are listed in order, and the row number j+1 restarts at 1 for each
		// disc.
		for (i = 0; i < parsedData.albumDetailInfo.discs.size(); i++)
		{	
			for (j = 0; j < parsedData.albumDetailInfo.discs.get(i).tracks.size(); j++)
			{
				vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowRichInfoDetail = vi.inflate(R.layout.richinfo_tracklist_row, null);
				RichInformationData.TrackInfo item = parsedData.albumDetailInfo.discs.get(i).tracks.get(j);
				if (item != null) 
				{
					TextView number = (TextView) rowRichInfoDetail.findViewById(R.id.richinfo_tracklist_row_num);
					TextView trackTitle = (TextView) rowRichInfoDetail.findViewById(R.id.richinfo_tracklist_row_title);
					TextView length = (TextView) rowRichInfoDetail.findViewById(R.id.richinfo_tracklist_row_duration);
					
					if (number != null) 
					{
						number.setText(String.valueOf(j + 1));
					}
	
					if (trackTitle != null) 
					{
						trackTitle.setText(item.title);
						trackTitle.setSelected(true);
					}
	
					if (length != null)
					{
						// playLength is multiplied by 1000 before formatting, so 215 becomes
						// 215000, the same scale as the duration passed to getTimeString on the
						// media info page.
						length.setText(MediaMetadata.getTimeString(item.playLength * 1000, true));
					}
	
					centerViewLayout.addView(rowRichInfoDetail);
				}
			}
		}
		imageButtonPage.setText("1/7");
	}

	private void createLyricView()
	{
		// Page 1, labelled 2/7; it adds a lyric heading and one review-style text row.
		currentPage = 1;
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		RelativeLayout trackListPageAlbumArtLayout = (RelativeLayout)vi.inflate(R.layout.richinfo_subtitle_normal, null);
		
		TextView albumNameTextView = (TextView) trackListPageAlbumArtLayout.findViewById(R.id.richinfo_subtitle_text);
		albumNameTextView.setText(R.string.lyric); 
		centerViewLayout.addView(trackListPageAlbumArtLayout);

		View rowRichInfoDetail;
		rowRichInfoDetail = vi.inflate(R.layout.richinfo_review_row, null);
		TextView lyricTextView = (TextView) rowRichInfoDetail.findViewById(R.id.richinfo_review_text);

		centerViewLayout.addView(rowRichInfoDetail);
		imageButtonPage.setText("2/7");
	}

	private void createReviewView()
	{
		// Page 2, labelled 3/7; it adds a heading and one row holding the album review text.
		currentPage = 2;
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		RelativeLayout reviewPageAlbumArtLayout = (RelativeLayout)vi.inflate(R.layout.richinfo_subtitle_normal, null);
		TextView albumNameTextView = (TextView) reviewPageAlbumArtLayout.findViewById(R.id.richinfo_subtitle_text);
		albumNameTextView.setText(R.string.review);
		centerViewLayout.addView(reviewPageAlbumArtLayout);

		View rowRichInfoDetail;
		rowRichInfoDetail = vi.inflate(R.layout.richinfo_review_row, null);
		TextView reviewTextView = (TextView) rowRichInfoDetail.findViewById(R.id.richinfo_review_text);
		reviewTextView.setText(parsedData.albumDetailInfo.review);
		centerViewLayout.addView(rowRichInfoDetail);
		imageButtonPage.setText("3/7");
	}

	private void createBiography()
	{
		// Page 3, labelled 4/7; it adds a heading and one row holding the performer biography.
		currentPage = 3;
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout biographyPageAlbumArtLayout = (RelativeLayout)vi.inflate(R.layout.richinfo_subtitle_normal, null);
		TextView albumNameTextView = (TextView) biographyPageAlbumArtLayout.findViewById(R.id.richinfo_subtitle_text);
		albumNameTextView.setText(R.string.biography);
		centerViewLayout.addView(biographyPageAlbumArtLayout);

		View rowRichInfoDetail;
		rowRichInfoDetail = vi.inflate(R.layout.richinfo_biography_row, null);
		TextView biographyTextView = (TextView) rowRichInfoDetail.findViewById(R.id.richinfo_biography_text);
		biographyTextView.setText(parsedData.performerDetailInfo.biography);
		
		centerViewLayout.addView(rowRichInfoDetail);
		imageButtonPage.setText("4/7");
	}

	/**
	 * Lists the page names in the page dialog, with each row showing its 1-based page number next
	 * to the name.
	 */
	private class MoveToAnotherPageDialogAdapter extends ArrayAdapter<String> 
	{

		private ArrayList<String> items;

		public MoveToAnotherPageDialogAdapter(Context context, int textViewResourceId, ArrayList<String> objects) 
		{
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Recycles convertView when the list offers one, so a row layout is inflated only when
			// no view is handed in.
			View v = convertView;
			if (v == null) 
			{
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.richinfo_moveto_row, null);
			}

			String item = items.get(position);
			if (item != null) 
			{
				TextView pageName = (TextView) v.findViewById(R.id.richinfo_page_name);
				TextView pageNumber = (TextView) v.findViewById(R.id.richinfo_page_number);
				
				if (pageName != null)
				{
					pageName.setText(item);
				}

				if (pageNumber != null)
				{
					pageNumber.setText(String.valueOf(position+1));
				}
			}
			
			return v;
		}
	}
	
	@Override
    protected Dialog onCreateDialog(int id)
	{
        Dialog dialog;
        // Only id 0, the page picker, is built here; any other id gets no dialog. The activity
        // keeps the managed dialog after the first showDialog(0) and reuses it.
        switch(id) 
        {
			case 0:
				// The order of these names must match the page indices in doMakeView, because a
				// click passes the list position straight to it.
				final CharSequence[] items = { 
						getString(R.string.track_list), 
						getString(R.string.lyric), 
						getString(R.string.review), 
						getString(R.string.biography), 
						getString(R.string.discography), 
						getString(R.string.credits), 
						getString(R.string.media_info)
						};

				mTwOptionPopupDialog = new AlertDialog.Builder(this);

				LayoutInflater layoutInflater = getLayoutInflater();
				View layout = layoutInflater.inflate(R.layout.richinfo_moveto_list, null); 
				ListView listView = (ListView)layout.findViewById(R.id.richinfo_moveto_another_page_list);
				
				ArrayList<String> pageNames = new ArrayList<String>();
				for ( int j = 0 ; j < items.length ; j++ )
				{
					pageNames.add(items[j].toString());
				}
				MoveToAnotherPageDialogAdapter diaAdapter = new MoveToAnotherPageDialogAdapter(this, R.layout.richinfo_moveto_row, pageNames);
				listView.setAdapter(diaAdapter);				
				// A cache color hint of 0 (transparent) keeps the list from painting a solid
				// background while it scrolls over the dialog.
				listView.setCacheColorHint(0);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
					{
						// The dialog is dismissed before the page is rebuilt; doMakeView sets
						// currentPage, so later flings continue from the chosen page.
						dismissDialog(0);
						doMakeView(position);
					}
				});

				mTwOptionPopupDialog.setView(layout);
				dialog = mTwOptionPopupDialog.create();
				break;
			default:
				dialog = null;
		}

        return dialog;
    }
	
	private void processIntent() 
	{
		Intent intent = getIntent();

		// With no intent every field keeps its default: null URI and path, duration 0 and launch
		// mode -1.
		if ( intent == null )
			return;

		String uri = intent.getStringExtra("playing_uri");

		if ( uri != null )
		{
			mPlayingUri = Uri.parse(uri);
		}

		// A missing duration extra gives 0, which the media info page formats as the track length.
		duration = intent.getIntExtra("media.duration", 0);
		mLaunchMode = intent.getIntExtra("media.launch.mode", -1);
		mPlayingFilePath = intent.getStringExtra("playng_filepath");
	}
	
	
	public class OnGestureListener extends GestureDetector.SimpleOnGestureListener 
	{	
		@Override
		public boolean onDown(MotionEvent e)
		{
			if(e == null)
			{
				Log.d(TAG,"Main, Sweep, MotionEvent : NULL");
			}
			// Returning false from onDown tells the detector this touch-down was not consumed.
			return false;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			Log.d(TAG, "Fling");
			
			int SWIPE_MIN_DISTANCE 				= MAJOR_MOVE;
			boolean ret = false;
			int dX = 0;
			
			// Without rich info a fling is consumed but the page stays the same.
			if(bHasRichInfo == false)
			{
				return true ;
			}
			if (e2 == null || e1 == null){
				Log.d(TAG, "Main, Sweep (Event null) -  Event1: "+e1+" Event2: "+e2);
				return false;
			}			
			// The detector supplies the down event as e1 and the current event as e2, so dX is the
			// horizontal travel in pixels, positive to the right.
			dX=(int)(e2.getX()-e1.getX());

			//Left & Right Fling detect
			if (Math.abs(dX) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > Math.abs(velocityY)) 
			{
				// left
				if(velocityX < 0)
				{	
					// A leftward fling moves forward and wraps from 6 to 0, so swiping left on the
					// media info page returns to the track list.
					currentPage++;
					if(currentPage > 6)
					{
						currentPage = 0;
					}					
					doMakeView(currentPage);
				}
				// right
				else 
				{
					// A rightward fling moves back and wraps from 0 to 6.
					currentPage--;
					if(currentPage < 0)
					{
						currentPage = 6;
					}
					doMakeView(currentPage);
				}
				ret = true;
			}
			else{
					Log.d(TAG, "Main, Sweep (no fling) - dx:"+Math.abs(dX));
			}	
			return ret;
		}
	}	

	/**
	 * The parameter shadows the field; the create method that runs sets the field, and a value
	 * outside 0..6 leaves the center layout empty.
	 */
	private void doMakeView(int currentPage)
	{
		// Clears the previous page's views so each page is built from scratch instead of appended
		// below the old one.
		centerViewLayout.removeAllViewsInLayout();
		if(currentPage == 0)
		{
			createTrackListView();
		}
		else if(currentPage == 1)
		{
			createLyricView();
		}
		else if(currentPage == 2)
		{
			createReviewView();
		}
		else if(currentPage == 3)
		{
			createBiography();
		}
		else if(currentPage == 4)
		{
			createDiscographyView();
		}	
		else if(currentPage == 5)
		{
			createCreditView();
		}	
		else if(currentPage == 6)
		{
			createMediaInfoView();
		}		
	}

	private int getRatingDrawableId(RichInformationData.AlbumInfo item)
	{
		
		// Clamps the rating to 0..5 before indexing the six drawables, so -1 shows rating0 and 7
		// shows rating5.
		int rating = item.rating;
		if(rating < 0)
		{
			rating = 0;
		}
		else if(rating >= 5)
		{
			rating = 5;
		}	
		
		return ratingDrawableResourceId[rating];
	}

	/**
	 * Holds one media info row: the string resource for its label, the English key and the value
	 * shown.
	 */
	private class MediaInfoData
	{
		protected int textId = 0;
		protected String title = null;
		protected String value = null;
	}
	
	private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "mMediaReceiver:onReceive() is called," + action);

			// Any media mount closes the screen, since the shown track and its metadata may no
			// longer be current.
			if(action.equals(Intent.ACTION_MEDIA_MOUNTED)){
				finish();
			}
		}
	};
}
