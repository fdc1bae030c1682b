/*
 * Plain data holders for extended track, album and performer information, written as inner
 * classes. An album has discs of tracks, credits pairing an artist with a role, and artwork, and a
 * performer lists albums. Only the three top-level parts are created up front; nested lists stay
 * null.
 */
package com.sec.android.app.soundplayer;

import java.util.ArrayList;

public class RichInformationData {

	public TrackInfo trackInfo = new TrackInfo();
	public AlbumDetailInfo albumDetailInfo = new AlbumDetailInfo();
	public PerformerDetailInfo performerDetailInfo = new PerformerDetailInfo();

	class TrackInfo {
		String title;
		int playLength;

	}

	class AlbumDetailInfo {
		AlbumInfo albumSimpleInfo;
		ArrayList<Disc> discs;
		ArrayList<Credit> credits;
		String review;
	}

	class PerformerDetailInfo {
		String biography;
		ArrayList<AlbumInfo> albums;
	}

	class AlbumInfo {
		String title;
		ArtworkInfo artwork;
		int rating;
	}

	class ArtworkInfo {
		String artwork;
	}

	class ArtistInfo {
		public String name;
	}

	class Disc {
		ArrayList<TrackInfo> tracks;
	}

	class Credit {
		ArtistInfo PerformerSimpleInfo;
		String role;
	}
}
