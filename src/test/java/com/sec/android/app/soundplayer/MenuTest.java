/*
 * Drives SoundPlayer's options menu under Robolectric. Each test opens a player through Device,
 * rebuilds the menu with the menu helper, checks which items are visible and fires them by id. It
 * then inspects the intents the activity started, the latest dialog or toast, Bluetooth audio
 * routing, or the MediaStore row. setUp puts one song in the store, so tests that open that file
 * have a content row to expect in intents. The helper methods are shared by several tests.
 */
package com.sec.android.app.soundplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Item ids looked up in the player's options menu with findItem and performIdentifierAction.
	 */
	private static final int TO_PHONE = 2;
	private static final int TO_HEADSET = 3;
	private static final int SHARE = 4;
	private static final int SET_AS = 5;
	private static final int DETAILS = 10;

	/**
	 * Song file created in setUp; its path is expected in the details, contact and alarm intents.
	 */
	private File file;
	/**
	 * Content URI that Device.addToStore returned for the song; it is expected in intent extras
	 * and is queried by assertFlags.
	 */
	private Uri row;

	@Before
	public void setUp() throws Exception {
		Device.installMediaStore();
		file = Device.audioFile("Music/song.mp3");
		row = Device.addToStore(file, "Song", "Artist", "Album", 3);
	}

	@Test
	public void detailsAndShareCarryTheTrack() throws Exception {
		SoundPlayer player = Device.open(Uri.fromFile(file));
		// Two send targets are registered, but only the mail filter accepts audio, so the chooser
		// list below holds exactly one row.
		ComponentName mail = app("com.example.mail", "com.example.mail.Send", Intent.ACTION_SEND, "audio/*");
		app("com.example.notes", "com.example.notes.Note", Intent.ACTION_SEND, "text/plain");

		Menu menu = menu(player);
		assertTrue(menu.findItem(DETAILS).isVisible());
		menu.performIdentifierAction(DETAILS, 0);
		Intent details = shadowOf(player).getNextStartedActivity();
		assertEquals(RichInformationMainActivity.class.getName(), details.getComponent().getClassName());
		// The details intent carries the store row, the decoder's duration, the preview launch
		// mode and the file path under the extra key as spelled here.
		assertEquals(row.toString(), details.getStringExtra("playing_uri"));
		assertEquals(Device.DURATION, details.getIntExtra("media.duration", 0));
		assertEquals(player.LAUNCH_PREVIEW, details.getIntExtra("media.launch.mode", 0));
		assertEquals(file.getPath(), details.getStringExtra("playng_filepath"));

		assertTrue(menu.findItem(SHARE).isVisible());
		menu.performIdentifierAction(SHARE, 0);
		ListView apps = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(1, apps.getAdapter().getCount());
		Device.clickRow(apps, 0);
		Intent sent = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(mail, sent.getComponent());
		assertEquals("audio/mpeg", sent.getType());
		assertEquals(row, sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void setAsRingtoneCallerRingtoneAndAlarm() throws Exception {
		SoundPlayer player = Device.open(Uri.fromFile(file));
		assertTrue(menu(player).findItem(SET_AS).isVisible());

		// Choice 0 makes the row the default ringtone, shows a toast and sets only IS_RINGTONE in
		// the store.
		setAs(player, 0);
		assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_RINGTONE));
		assertEquals(player.getString(R.string.ringtone_added), ShadowToast.getTextOfLatestToast());
		assertFlags(1, 0);

		// Choice 1 opens contact insert-or-edit, passing both the file path and the row as
		// strings.
		setAs(player, 1);
		Intent contact = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
		assertEquals(file.getPath(), contact.getStringExtra("ringtone_filepath"));
		assertEquals(row.toString(), contact.getStringExtra("ringtone_uri"));

		// Choice 2 opens the clock alarm list with the file path; afterwards both IS_RINGTONE and
		// IS_ALARM read 1.
		setAs(player, 2);
		Intent alarm = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, alarm.getAction());
		assertEquals("content://com.sec.android.app.clockpackage/alarmlist/", alarm.getDataString());
		assertEquals(file.getPath(), alarm.getStringExtra("set_alarm"));
		assertFlags(1, 1);
	}

	@Test
	public void transferSwitchesBluetoothRouting() throws Exception {
		// Opened by its content URI rather than a file URI.
		SoundPlayer player = Device.open(row);
		AudioManager audio = player.getSystemService(AudioManager.class);

		Menu menu = menu(player);
		assertTrue(menu.findItem(TO_HEADSET).isVisible());
		assertFalse(menu.findItem(TO_PHONE).isVisible());
		// With no A2DP device connected, the headset item launches the Bluetooth device picker and
		// leaves A2DP routing off.
		menu.performIdentifierAction(TO_HEADSET, 0);
		assertEquals("android.bluetooth.devicepicker.action.LAUNCH",
				shadowOf(player).getNextStartedActivity().getAction());
		assertFalse(audio.isBluetoothA2dpOn());

		// Once A2DP reports connected, the same item routes audio directly and starts no activity.
		shadowOf(BluetoothAdapter.getDefaultAdapter())
				.setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
		menu = menu(player);
		assertTrue(menu.findItem(TO_HEADSET).isVisible());
		menu.performIdentifierAction(TO_HEADSET, 0);
		assertTrue(audio.isBluetoothA2dpOn());
		assertNull(shadowOf(player).getNextStartedActivity());

		// With routing on, the menu swaps items: headset hidden, phone shown, and the phone item
		// turns A2DP off again.
		menu = menu(player);
		assertFalse(menu.findItem(TO_HEADSET).isVisible());
		assertTrue(menu.findItem(TO_PHONE).isVisible());
		menu.performIdentifierAction(TO_PHONE, 0);
		assertFalse(audio.isBluetoothA2dpOn());
	}

	@Test
	public void shareAndSetAsVisibilityRules() throws Exception {
		// A file never added to the store hides share and set-as but still offers details.
		File unknown = Device.audioFile("Music/unknown.mp3");
		Menu menu = menu(Device.open(Uri.fromFile(unknown)));
		assertFalse(menu.findItem(SHARE).isVisible());
		assertFalse(menu.findItem(SET_AS).isVisible());
		assertTrue(menu.findItem(DETAILS).isVisible());

		// The decoder is not told about this one, so it fails to prepare.
		File broken = Device.audioFile("Music/broken.mp3");
		// Stored but unpreparable: share stays visible while set-as is hidden.
		Device.addToStore(broken, "Broken", "Artist", "Album", 3);
		menu = menu(Device.start(Device.view(Uri.fromFile(broken), "audio/mpeg")).get());
		assertTrue(menu.findItem(SHARE).isVisible());
		assertFalse(menu.findItem(SET_AS).isVisible());

		// MediaInfo(0, 0) lets the stream prepare; the player then enters live stream mode, which
		// hides share, set-as and details.
		Uri stream = Uri.parse("http://example.com/live.mp3");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Device.context(), stream),
				new ShadowMediaPlayer.MediaInfo(0, 0));
		SoundPlayer live = Device.start(Device.view(stream, "audio/mpeg")).get();
		assertTrue(live.mIsLiveStreamMode);
		menu = menu(live);
		assertFalse(menu.findItem(SHARE).isVisible());
		assertFalse(menu.findItem(SET_AS).isVisible());
		assertFalse(menu.findItem(DETAILS).isVisible());
	}

	/**
	 * invalidateOptionsMenu only requests a rebuild; idling afterwards lets it run, so the
	 * returned menu reflects the player's current state. Call it again after any state change
	 * rather than reusing an old menu.
	 */
	private static Menu menu(SoundPlayer player) {
		player.invalidateOptionsMenu();
		Device.idle();
		return shadowOf(player).getOptionsMenu();
	}

	/**
	 * Opens the set-as dialog, requires it to be showing with exactly three choices, clicks the
	 * given row, then idles so the choice's work finishes before the caller asserts.
	 */
	private static void setAs(SoundPlayer player, int item) {
		menu(player).performIdentifierAction(SET_AS, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(3, dialog.getListView().getAdapter().getCount());
		Device.clickRow(dialog.getListView(), item);
		Device.idle();
	}

	/**
	 * Reads the IS_RINGTONE and IS_ALARM columns of the stored row; moveToFirst must succeed, so
	 * the row has to exist. The cursor is closed by try-with-resources.
	 */
	private void assertFlags(int ringtone, int alarm) {
		try (Cursor c = Device.context().getContentResolver().query(row,
				new String[] {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM}, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(ringtone, c.getInt(0));
			assertEquals(alarm, c.getInt(1));
		}
	}

	/**
	 * Registers an activity with a filter for the given action, the DEFAULT category and MIME
	 * type, so the package manager resolves matching intents to it; returns its name for
	 * comparison with started intents.
	 */
	private static ComponentName app(String pkg, String cls, String action, String type) throws Exception {
		ComponentName name = new ComponentName(pkg, cls);
		ShadowPackageManager pm = shadowOf(Device.context().getPackageManager());
		pm.addActivityIfNotPresent(name);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType(type);
		pm.addIntentFilterForActivity(name, filter);
		return name;
	}
}
