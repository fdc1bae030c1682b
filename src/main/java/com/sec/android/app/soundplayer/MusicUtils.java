package com.sec.android.app.soundplayer;

import android.content.Context;
import android.database.Cursor;
import android.os.Process;
import android.provider.MediaStore;

public class MusicUtils {

	/**
	 * The media scanner publishes the volume that it is scanning at the scanner URI; a row there
	 * means a scan is running.
	 */
	public static boolean isMediaScannerScanning(Context context) {
		boolean result = false;
		Cursor cursor = context.getContentResolver().query(MediaStore.getMediaScannerUri(),
				new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null, null, null);
		if (cursor != null) {
			result = cursor.moveToFirst() && cursor.getString(0) != null;
			cursor.close();
		}
		return result;
	}

	/**
	 * Stops this app's own package when the media database is full or can't be read.
	 */
	public static void forceStopPackage(Context context) {
		Process.killProcess(Process.myPid());
	}
}
