/*
 * Robolectric tests for the track details activity. Each test starts from a store row that setUp
 * tags with size, track and year, launches the activity through open, and then reads either the
 * shown rows as "role=value" strings or the command broadcasts the app sent. Because tag rewrites
 * the same row that setUp added, a test can retag it before its next open, and the freshly
 * launched activity then shows the new values. commands() returns every matching broadcast sent
 * since the test began, so its counts add up across all controllers in one test.
 */
package com.sec.android.app.soundplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RichInformationMainActivityTest {
	/**
	 * Only broadcasts with this action count in commands(), which reads each one's "command"
	 * extra.
	 */
	private static final String COMMAND = "com.sec.android.app.soundplayer.command";

	private File file;
	private Uri uri;

	@Before
	public void setUp() throws Exception {
		Device.installMediaStore();
		file = Device.audioFile("Music/song.mp3");
		uri = Device.addToStore(file, "Song", "Artist", "Album", 3);
		// The size 3145728 is 3 × 1048576, which the first test expects as "Size=3MB"; track 5 and
		// year 2010 show up as the track number and recording date rows.
		tag(uri, 3145728, 5, 2010);
	}

	@Test
	public void showsHeaderAndMediaInfoRowsWithoutPageButton() {
		// A duration of 185000 ms is 185 s, or 3 min 5 s, which is why the expected length row is
		// "03:05".
		RichInformationMainActivity details = open(uri, file, 185000).get();

		assertEquals("Song", Device.text(details, R.id.RichInfo_Title));
		assertEquals("Artist", Device.text(details, R.id.RichInfo_Artist));
		// List equality checks both the row order and that no other role rows exist.
		assertEquals(Arrays.asList("Artist=Artist", "Title=Song", "Album=Album", "Track length=03:05",
				"Recording date=2010", "Track number=5", "Format=audio/mpeg", "Size=3MB",
				"Location=" + file.getPath()), rows(details));
		assertEquals(View.GONE, details.findViewById(R.id.RichInfo_PageNum).getVisibility());
	}

	@Test
	public void sizeIsShownInMegaKiloOrPlainBytes() {
		// 1536 is 1.5 × 1024, so the size shows as "1.5KB"; 512 stays below 1024 and shows as
		// plain bytes. Each open launches a new activity that reads the retagged row.
		tag(uri, 1536, 5, 2010);
		assertTrue(rows(open(uri, file, 1000).get()).contains("Size=1.5KB"));
		tag(uri, 512, 5, 2010);
		assertTrue(rows(open(uri, file, 1000).get()).contains("Size=512Bytes"));
	}

	@Test
	public void drmFileShowsNoRightsWhileTheAgentRefusesThem() throws Exception {
		// The body is one multipart part of type audio/mpeg and has no rights part. OMADRMManager
		// in this build therefore treats it as forward lock, and its hasValidRights never returns
		// 0.
		File dm = Device.file("Music/locked.dm", ("--boundary\r\nContent-Type: audio/mpeg\r\n\r\n"
				+ "data\r\n--boundary--\r\n").getBytes(StandardCharsets.ISO_8859_1));
		Uri dmUri = Device.addToStore(dm, "Locked", "Artist", "Album", 4);
		RichInformationMainActivity details = open(dmUri, dm, 1000).get();

		// This row was never tagged, so it has no track number or recording date row. The 60-byte
		// file is below 1024, so its size shows in plain bytes, and 1000 ms shows as "00:01".
		assertEquals(Arrays.asList("Artist=Artist", "Title=Locked", "Album=Album", "Track length=00:01",
				"Format=audio/mpeg", "Size=" + dm.length() + "Bytes", "Location=" + dm.getPath()), rows(details));
		ViewGroup center = details.findViewById(R.id.RichInfo_CenterLayout);
		assertNull(center.findViewById(R.id.richinfo_drm_counts));
		// Child 0 is left out of the check; each later row must have no subtitle text.
		for (int i = 1; i < center.getChildCount(); i++) {
			assertNull(center.getChildAt(i).findViewById(R.id.richinfo_subtitle_text));
		}
		assertEquals(View.GONE, details.findViewById(R.id.RichInfo_PageNum).getVisibility());
	}

	@Test
	public void leavingPausesThePlayerButBackDoesNot() {
		ActivityController<RichInformationMainActivity> controller = open(uri, file, 1000);
		// Pausing after a normal launch sends exactly two commands, in this order.
		controller.pause();
		assertEquals(Arrays.asList("pause", "unregister_bt_receiver"), commands());

		controller = open(uri, file, 1000);
		// Back makes the activity finish. The pause that follows adds nothing, so the total stays
		// at the two commands from the first controller.
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(controller.get().isFinishing());
		controller.pause();
		assertEquals(2, commands().size());
	}

	@Test
	public void noPauseWithScreenOffOrLocked() {
		Context context = Device.context();
		// With the screen not interactive, the pause must send no command.
		shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		open(uri, file, 1000).pause();
		shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
		// With the screen back on but the keyguard in restricted input mode, the second pause must
		// send nothing either; the empty check below covers both cases.
		shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		open(uri, file, 1000).pause();
		assertTrue(commands().isEmpty());
	}

	@Test
	public void mountOrRunningScanClosesIt() {
		RichInformationMainActivity details = open(uri, file, 1000).get();
		assertFalse(details.isFinishing());
		Device.context().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/sdcard1")));
		// The idle lets the registered receiver handle the mount broadcast before finishing is
		// checked.
		Device.idle();
		assertTrue(details.isFinishing());

		// Inserting into the media scanner Uri with a volume marks a scan as running. An activity
		// opened after that finishes at once and shows the scanner toast.
		ContentValues scan = new ContentValues();
		scan.put(MediaStore.MEDIA_SCANNER_VOLUME, "external");
		Device.context().getContentResolver().insert(MediaStore.getMediaScannerUri(), scan);
		assertTrue(open(uri, file, 1000).get().isFinishing());
		assertEquals(Device.context().getString(R.string.media_scanner_is_running), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Writes size, track and year onto the row. The selection is null, so the row Uri alone picks
	 * the row to update.
	 */
	private static void tag(Uri row, int size, int track, int year) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.SIZE, size);
		values.put(MediaStore.Audio.Media.TRACK, track);
		values.put(MediaStore.Audio.Media.YEAR, year);
		Device.context().getContentResolver().update(row, values, null, null);
	}

	private static ActivityController<RichInformationMainActivity> open(Uri track, File path, int durationMs) {
		// The extra keys and values must match what the activity reads at launch, and the file
		// path must match the row's file.
		Intent intent = new Intent(Device.context(), RichInformationMainActivity.class)
				.putExtra("playing_uri", track.toString())
				.putExtra("media.duration", durationMs)
				.putExtra("media.launch.mode", 1)
				.putExtra("playng_filepath", path.getPath());
		// setup() takes the activity through create, start and resume. The idle after it runs
		// posted work, so the rows exist before a test reads them.
		ActivityController<RichInformationMainActivity> controller =
				Robolectric.buildActivity(RichInformationMainActivity.class, intent).setup();
		Device.idle();
		return controller;
	}

	/**
	 * Children without a credits role view are skipped. Each kept child gives its role text and
	 * performer text joined by "=".
	 */
	private static List<String> rows(RichInformationMainActivity activity) {
		ViewGroup center = activity.findViewById(R.id.RichInfo_CenterLayout);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < center.getChildCount(); i++) {
			TextView role = center.getChildAt(i).findViewById(R.id.richinfo_credits_role);
			if (role != null) {
				TextView value = center.getChildAt(i).findViewById(R.id.richinfo_credits_performer_name);
				rows.add(role.getText() + "=" + value.getText());
			}
		}
		return rows;
	}

	private static List<String> commands() {
		List<String> commands = new ArrayList<>();
		// These are all broadcasts the application shadow has recorded, not just those sent since
		// the last call.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (COMMAND.equals(sent.getAction())) {
				commands.add(sent.getStringExtra("command"));
			}
		}
		return commands;
	}
}
