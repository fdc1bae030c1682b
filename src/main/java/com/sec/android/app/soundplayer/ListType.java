/*
 * Static helpers that build MediaStore query parts: the audio content URI for the music-files list
 * type, ORDER BY clauses for sort orders, and bucket IDs taken from a file's parent directory.
 */
package com.sec.android.app.soundplayer;

import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ListType {

	public final static int LIST_TYPE_MUSIC_FILES = 28;
	
	public static Uri getUri(int listType, int iFilterID) {
		Uri uri = null;
		// Any list type other than LIST_TYPE_MUSIC_FILES returns null.
		switch (listType) {
		case LIST_TYPE_MUSIC_FILES: {
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		}
			break;
		}
		return uri;
	}
	
	public static String getOrderByKeywordMyFiles(int sort_order) {
		String order_by = null;
		
		// Orders 4 to 7 reuse the columns of 0 to 3; any other value returns null.
		switch(sort_order) {
		case 0:
		case 4:
			order_by = MediaStore.MediaColumns.DATE_MODIFIED;
			break;
		case 1:
		case 5:
			order_by = MediaStore.MediaColumns.MIME_TYPE;
			break;
		case 2:
		case 6:
			order_by = MediaStore.MediaColumns.DISPLAY_NAME;
			break;
		case 3:
		case 7:
			order_by = MediaStore.MediaColumns.SIZE;
			break;
		default:
			break;
		}
		return order_by;
	}
	
	public static String getBucketIDfromFilePath(String filepath) {
		File file = new File(filepath);
		File pf = file.getParentFile();
		if ( pf == null )
			pf = new File("/");

		// The lower-cased parent path is hashed, so '/Music/a.mp3' and '/music/b.mp3' share a
		// bucket; a path with no parent uses '/'.
		String bucketID = pf.toString().toLowerCase();
		return getBucketIDfromParentPath(bucketID);
	}
	
	public static String getBucketIDfromParentPath(String parentPath) {
		String bucketID = String.valueOf(parentPath.hashCode());
		return bucketID;
	}
	
	public static String getOrderByMyFiles(int sort_order) {
		String order_by_keyword = getOrderByKeywordMyFiles(sort_order);
		String order_by = null;
		// Only 0 sorts descending and 1 to 3 ascending; 4 to 7 and any other value throw an Error.
		if ( sort_order == 0 ) {
			order_by = order_by_keyword + " desc";
		}
		else if ( 1 <= sort_order && sort_order < 4 ) {
			order_by = order_by_keyword + " asc";
		}
		else {
			throw new Error("ListType.getOrderByMyFiles : invalid sort_order - " + sort_order );
		}
		return order_by;
	}

}
