/*
 * Holds a track's title, album, artist, MIME type and an album ID that defaults to -1, with a
 * Parcelable.Creator that rebuilds it from a Parcel.
 */
package com.sec.android.app.soundplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicAlbumInfo {

	public String mTitle;
	public String mAlbum;
	public String mArtist;
	public String mMimeType;
	public int mAlbumID = -1;

	public static final Parcelable.Creator<MusicAlbumInfo> CREATOR = new Parcelable.Creator<MusicAlbumInfo>() {
		// Fields are read as title, album, artist, album ID, then MIME type, so the parcel must
		// have been written in that order.
		public MusicAlbumInfo createFromParcel(Parcel in) {
			MusicAlbumInfo album_info = new MusicAlbumInfo();
			album_info.mTitle = in.readString();
			album_info.mAlbum = in.readString();
			album_info.mArtist = in.readString();
			album_info.mAlbumID = in.readInt();
			album_info.mMimeType = in.readString();
			return album_info;
		}

		public MusicAlbumInfo[] newArray(int size) {
			return new MusicAlbumInfo[size];
		}
	};
}
