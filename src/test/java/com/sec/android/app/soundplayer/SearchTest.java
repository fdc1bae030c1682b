/*
 * Robolectric tests for the player's search dialog. setUp registers one made-up activity that
 * answers the media search action, so the app chooser always lists exactly one entry. open stores
 * a row and opens the player on its file. openSearch clicks the button and reads the texts of the
 * latest dialog's rows. search clicks a row, then the single app, and returns the intent that was
 * started, so openSearch must run before each search.
 */
package com.sec.android.app.soundplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private ComponentName searcher;

	@Before
	public void setUp() throws Exception {
		Device.installMediaStore();
		searcher = new ComponentName("com.example.search", "com.example.search.Find");
		ShadowPackageManager pm = shadowOf(Device.context().getPackageManager());
		pm.addActivityIfNotPresent(searcher);
		IntentFilter filter = new IntentFilter(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
		// An activity needs the default category to be resolved for an implicit startActivity
		// intent.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(searcher, filter);
	}

	@Test
	public void searchesForTheChosenRowWithTheChosenApp() throws Exception {
		SoundPlayer player = open("Music/song.mp3", "Song", "Artist", "Album");
		// Rows come in the order artist, title, album.
		assertEquals(Arrays.asList("Artist", "Song", "Album"), openSearch(player));

		// Row 1 is the title row: the query joins artist and title with a space, and the focus is
		// any audio.
		Intent search = search(player, 1);
		assertEquals(MediaStore.INTENT_ACTION_MEDIA_SEARCH, search.getAction());
		assertEquals(searcher, search.getComponent());
		assertEquals("Artist Song", search.getStringExtra(SearchManager.QUERY));
		assertEquals("Song", search.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("audio/*", search.getStringExtra(MediaStore.EXTRA_MEDIA_FOCUS));
	}

	@Test
	public void queryAndFocusFollowTheRowKind() throws Exception {
		SoundPlayer player = open("Music/song.mp3", "Song", "Artist", "Album");
		openSearch(player);
		// Row 0, the artist row, gives the artist alone as the query and the artist entry type as
		// the focus.
		Intent artist = search(player, 0);
		assertEquals("Artist", artist.getStringExtra(SearchManager.QUERY));
		assertEquals(MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE, artist.getStringExtra(MediaStore.EXTRA_MEDIA_FOCUS));

		// A fresh dialog is opened because search reads whichever dialog came last.
		openSearch(player);
		Intent album = search(player, 2);
		// For the album row, the query is artist plus album, while the title extra still carries
		// the song title.
		assertEquals("Artist Album", album.getStringExtra(SearchManager.QUERY));
		assertEquals("Song", album.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals(MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE, album.getStringExtra(MediaStore.EXTRA_MEDIA_FOCUS));

		// The store's "<unknown>" artist gives no artist row, and no artist prefix.
		SoundPlayer anonymous = open("Music/anon.mp3", "Tune", "<unknown>", "Record");
		assertEquals(Arrays.asList("Tune", "Record"), openSearch(anonymous));
		// With only two rows, row 0 is now the title row, and the query is the title alone.
		assertEquals("Tune", search(anonymous, 0).getStringExtra(SearchManager.QUERY));
	}

	/**
	 * Adds a row for a new file with the given tags and returns the player opened on that file's
	 * Uri.
	 */
	private static SoundPlayer open(String path, String title, String artist, String album) throws Exception {
		File file = Device.audioFile(path);
		Device.addToStore(file, title, artist, album, 3);
		return Device.open(Uri.fromFile(file));
	}

	private static List<String> openSearch(SoundPlayer player) {
		player.findViewById(R.id.album_appwidget_button).performClick();
		ListView rows = ShadowAlertDialog.getLatestAlertDialog().getListView();
		List<String> texts = new ArrayList<>();
		// Each row view is built from the adapter and read through its text view.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			TextView row = rows.getAdapter().getView(i, null, rows)
					.findViewById(R.id.music_player_search_dialog_row_textview);
			texts.add(row.getText().toString());
		}
		return texts;
	}

	private static Intent search(SoundPlayer player, int row) {
		// After a row is clicked, the latest dialog is the app chooser, which must list only the
		// activity from setUp.
		Device.clickRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), row);
		ListView apps = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(1, apps.getAdapter().getCount());
		Device.clickRow(apps, 0);
		// Returns and consumes the player's next started activity intent.
		return shadowOf(player).getNextStartedActivity();
	}

}
