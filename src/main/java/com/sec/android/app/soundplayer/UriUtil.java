/*
 * Classifies a URI by string prefix into a code: 1 for internal media, 2 for external media, 4 for
 * a file under external storage, 3 for any other file, 8 for drm content, and -1 for null or no
 * match.
 */
package com.sec.android.app.soundplayer;

import android.net.Uri;
import android.os.Environment;

public class UriUtil {

	private static final String PREFIX_FILE_EXTERNAL = "file://" + Environment.getExternalStorageDirectory().toString();

	public static int getType(Uri uri) {

		if (uri == null) {
			return -1;
		} else {
			String uriString = uri.toString();

			if (uriString.startsWith("content://media/internal")) {
				return 1;
			} else if (uriString.startsWith("content://media/external")) {
				return 2;
			} else if (uriString.startsWith("file:///")) {
				if (uriString.startsWith(PREFIX_FILE_EXTERNAL)) {
					return 4;
				} else {
					return 3;
				}
			} else if (uriString.startsWith("content://drm")) {
				return 8;
			} else {
				return -1;
			}
		}
	}
}
