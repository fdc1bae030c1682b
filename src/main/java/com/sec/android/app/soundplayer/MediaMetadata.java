package com.sec.android.app.soundplayer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Files.FileColumns;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class MediaMetadata {
	/**
	 * parseInternal reads columns by their index in this array, so reordering it changes which
	 * field gets which value.
	 */
	public final String[] DEFAULT_FILE_DETAIL_COLS = new String[]{
			AudioColumns._ID,
			AudioColumns.TITLE,

			FileColumns.DISPLAY_NAME,
			FileColumns.SIZE,
			FileColumns.DATE_MODIFIED,

			AudioColumns.ALBUM,
			AudioColumns.ARTIST,
			AudioColumns.DURATION,

			FileColumns.DATA,

			AudioColumns.TRACK,
			AudioColumns.YEAR,
			FileColumns.MIME_TYPE,
	};
	
	public String title;
	public String artist;
	public String album;
	public String artistAlbum;
	/**
	 * duration and date hold formatted strings; size, track and year hold the raw column text.
	 */
	public String duration;
	public String size;
	public String date;
	public String track;
	public String year;
	public String filetype;
	
	public int currentAlbumId = 0;
	public boolean isParsed = false;
	public String genre;
	
	private Cursor mCursor = null;
	private Context mContext = null;
	
	private static MediaMetadata mInstance = null;
	
	public boolean parse(Uri uri) {
		if (uri == null) {
			Log.e("MediaMetadata", "parse() uri==null");
			return false;
		}
		
		Uri tmpUri = null;
        String uriString = uri.toString();
        // A cursor from an earlier parse is closed and must not be read again.
        mCursor = null;
        try
        {
            if(uriString.startsWith("content://media/")) {
                mCursor = mContext.getContentResolver().query(uri, DEFAULT_FILE_DETAIL_COLS, null, null, null);

            } else if(uriString.startsWith("file://")) {
                String path = uri.getPath();

				StringBuilder where = new StringBuilder();
				where.append(FileColumns.DATA + " = ?");
                if (path.startsWith("/system/media")) {
                    tmpUri = android.provider.MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                } else if (path.startsWith(Environment.getExternalStorageDirectory().toString())) {
                    tmpUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    Log.e("MediaMetadata", "file:// but not internal or external");
                    // Files outside both roots get no query and report failure.
                    return false;
                }
				mCursor = mContext.getContentResolver().query(tmpUri, DEFAULT_FILE_DETAIL_COLS, where.toString(), new String[]{path}, null);
            }
        } 
		catch (SQLiteFullException ex) {
			Log.e("MediaMetadata","SQLiteFullException getMusicMainListCursor" + ex.toString());
			MusicUtils.forceStopPackage(mContext);
		}
		catch (SQLiteDiskIOException ex1) {
			Log.e("MediaMetadata","SQLiteDiskIOException getMusicMainListCursor" + ex1.toString());
			MusicUtils.forceStopPackage(mContext);
		}
		
		return parseInternal();
	}
	
	private boolean parseInternal() {
		if (mCursor == null)
			return false;
		
		int count = mCursor.getCount();
		if (count == 0) {
            mCursor.close();
            return false;
        }
		
		// Only the first matching row is read.
		mCursor.moveToFirst();
		long numSeconds;
		try 
		{
            int idx = mCursor.getColumnIndex(DEFAULT_FILE_DETAIL_COLS[1]);
            title = mCursor.getString(idx);

            idx = mCursor.getColumnIndex(DEFAULT_FILE_DETAIL_COLS[6]);
            artist = mCursor.getString(idx);

            idx = mCursor.getColumnIndex(DEFAULT_FILE_DETAIL_COLS[5]);
            album = mCursor.getString(idx);

            idx = mCursor.getColumnIndex(DEFAULT_FILE_DETAIL_COLS[7]);
            int d = mCursor.getInt(idx);
            duration = getTimeString(d, true);

            idx = mCursor.getColumnIndex(DEFAULT_FILE_DETAIL_COLS[3]);
            size = mCursor.getString(idx);

            idx = mCursor.getColumnIndex(DEFAULT_FILE_DETAIL_COLS[4]);
            numSeconds = mCursor.getLong(idx);

            idx = mCursor.getColumnIndex(DEFAULT_FILE_DETAIL_COLS[9]);
            track = mCursor.getString(idx);

            idx = mCursor.getColumnIndex(DEFAULT_FILE_DETAIL_COLS[10]);
            year = mCursor.getString(idx);

            idx = mCursor.getColumnIndex(DEFAULT_FILE_DETAIL_COLS[11]);
            filetype = mCursor.getString(idx);
        } 
		catch (Exception ex) 
		{
            return false;
        }

        Calendar c = Calendar.getInstance();
        // date_modified is stored in seconds
        c.setTimeInMillis(numSeconds * 1000L);
        Date tc = c.getTime();
		// Formats in the device's default time zone; for example, 0 seconds in UTC gives
		// 1970/01/01 00:00:00.
		date = String.format("%04d/%02d/%02d %02d:%02d:%02d",
                tc.getYear() + 1900, tc.getMonth() + 1, tc.getDate(),
                tc.getHours(), tc.getMinutes(), tc.getSeconds());
		String unknown = "<unknown>";
		// The '<unknown>' placeholder becomes null so makeUIData leaves it out.
		if (unknown.equals(artist)){
			artist = null;
		}
		if (unknown.equals(album)){
			album = null;
		}
        if(mCursor != null){
        	mCursor.close();
        }
		return true;
	}

	public MediaMetadata(Context context) {
		mContext = context;
	}
	
	public void makeUIData() {
		// Needs parse to have run first; a missing title falls back to the notitle string
		// resource.
		if(title == null) {
			title = mContext.getResources().getString(R.string.notitle);
		}
		
		// For example, artist 'A' with no album gives 'A', and artist 'A' with album 'B' gives 'A
		// / B'.
		if(artist == null && album == null) {
			artistAlbum = null;
		} else if(artist != null && album == null) {
			artistAlbum = artist;
		} else if(artist == null && album != null) {
			artistAlbum = album;
		} else {
			artistAlbum = artist + " / " + album;
		}
	}

    /**
     * Splits milliseconds into hours, minutes and seconds; for example, 3,725,000 gives '1:02:05'
     * and 65,000 gives '01:05', each prefixed with '-' when bAppendPlus is false.
     */
    public static String getTimeString(int timeInMillis, boolean bAppendPlus)
    {
        int timeInSecs   = 0;
        int minutes = 0;
        int hours   = 0;

        if(timeInMillis != 0) {
            // Integer division drops leftover milliseconds, so 59,999 shows as 00:59.
            timeInSecs = (timeInMillis / 1000);
            minutes = timeInSecs == 0 ? 0 : (timeInSecs / 60);
            timeInSecs = timeInSecs % 60;
            hours = minutes / 60;
            minutes = minutes % 60;
        }

        return (hours == 0) ?
            bAppendPlus ? String.format("%02d:%02d", minutes, timeInSecs)
                : String.format("-%02d:%02d", minutes, timeInSecs)
            : bAppendPlus ? String.format("%d:%02d:%02d", hours, minutes, timeInSecs)
                : String.format("-%d:%02d:%02d", hours, minutes, timeInSecs);
    }
}
