/*
 * Pins the behaviour of the player's small helpers one by one: Base64Decoder and the
 * MusicAlbumInfo parcel reader. It also covers ListType's URIs, sort keys and bucket ids,
 * UriUtil's type codes, MediaMetadata's time text, store lookup and display fields,
 * MusicTextToSpeech, and the key and touch listeners. Most tests call a static method with chosen
 * input and compare the result. The store, speech and view tests first set up the media provider,
 * the speech engine or a laid-out view.
 */
package com.sec.android.app.soundplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void base64DecodesPaddingAndRejectsBadInput() {
		assertEquals("AB", new String(Base64Decoder.getDecodedString("QUI="), StandardCharsets.US_ASCII));
		assertEquals("A", new String(Base64Decoder.getDecodedString("QQ=="), StandardCharsets.US_ASCII));
		// Whitespace around and inside the text is skipped before decoding.
		assertEquals("ABC", new String(Base64Decoder.getDecodedString(" QUJD\n"), StandardCharsets.US_ASCII));
		// Input whose length is not a multiple of four gives null. A character outside the
		// alphabet, ASCII or not, throws IllegalArgumentException.
		assertNull(Base64Decoder.getDecodedString("QUI"));
		assertThrows(IllegalArgumentException.class, () -> Base64Decoder.getDecodedString("QU!="));
		assertThrows(IllegalArgumentException.class, () -> Base64Decoder.getDecodedString("QU\u00e9="));
	}

	@Test
	public void albumInfoReadsParcelInWrittenOrder() {
		Parcel parcel = Parcel.obtain();
		parcel.writeString("Title");
		parcel.writeString("Album");
		parcel.writeString("Artist");
		parcel.writeInt(7);
		parcel.writeString("audio/mpeg");
		// The parcel is rewound before reading. The fields are written in the order
		// createFromParcel reads them: three strings, the album id, then the MIME type.
		parcel.setDataPosition(0);
		MusicAlbumInfo info = MusicAlbumInfo.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals(Arrays.asList("Title", "Album", "Artist", "audio/mpeg"),
				Arrays.asList(info.mTitle, info.mAlbum, info.mArtist, info.mMimeType));
		assertEquals(7, info.mAlbumID);
	}

	@Test
	public void listTypeUrisOrdersAndBuckets() {
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ListType.getUri(ListType.LIST_TYPE_MUSIC_FILES, 0));
		// An unknown list type gives no URI.
		assertNull(ListType.getUri(27, 0));
		String[] keys = { "date_modified", "mime_type", "_display_name", "_size" };
		for (int i = 0; i < 8; i++) {
			// Indexes 0 to 7 map onto four keys, with 4 to 7 repeating 0 to 3. Anything outside
			// that range gives null.
			assertEquals(keys[i % 4], ListType.getOrderByKeywordMyFiles(i));
		}
		assertNull(ListType.getOrderByKeywordMyFiles(8));
		assertNull(ListType.getOrderByKeywordMyFiles(-1));
		assertEquals("date_modified desc", ListType.getOrderByMyFiles(0));
		assertEquals("mime_type asc", ListType.getOrderByMyFiles(1));
		assertEquals("_size asc", ListType.getOrderByMyFiles(3));
		for (int i = 4; i < 8; i++) {
			final int order = i;
			// Only 0 to 3 build an order clause; 4 to 7 throw an Error.
			assertThrows(Error.class, () -> ListType.getOrderByMyFiles(order));
		}
		// The bucket id is the string hash of the lowercased parent folder. A bare name counts as
		// being in /.
		assertEquals(String.valueOf("/storage/music".hashCode()), ListType.getBucketIDfromFilePath("/Storage/Music/Song.MP3"));
		assertEquals(String.valueOf("/".hashCode()), ListType.getBucketIDfromFilePath("song.mp3"));
	}

	@Test
	public void uriTypeByPrefix() throws Exception {
		// UriUtil keeps the storage folder of the first run in this class loader, as a process does.
		Field prefix = UriUtil.class.getDeclaredField("PREFIX_FILE_EXTERNAL");
		prefix.setAccessible(true);
		String storageFile = prefix.get(null) + "/Music/song.mp3";
		// Each prefix maps to its own code: internal store rows, external store rows, system media
		// files, files under the storage folder, and DRM rows. Null and other schemes give -1.
		assertEquals(1, UriUtil.getType(Uri.parse("content://media/internal/audio/media/1")));
		assertEquals(2, UriUtil.getType(Uri.parse("content://media/external/audio/media/1")));
		assertEquals(3, UriUtil.getType(Uri.parse("file:///system/media/audio/a.ogg")));
		assertEquals(4, UriUtil.getType(Uri.parse(storageFile)));
		assertEquals(8, UriUtil.getType(Uri.parse("content://drm/audio/1")));
		assertEquals(-1, UriUtil.getType(null));
		assertEquals(-1, UriUtil.getType(Uri.parse("http://example.com/a.mp3")));
	}

	@Test
	public void timeStringShowsHoursOnlyWhenNeededAndSign() {
		// Under an hour the text is mm:ss. An hour or more adds an unpadded hour field.
		assertEquals("01:05", MediaMetadata.getTimeString(65000, true));
		assertEquals("1:02:05", MediaMetadata.getTimeString(3725000, true));
		// Milliseconds below a whole second are dropped, so 999 shows as 00:00.
		assertEquals("00:00", MediaMetadata.getTimeString(999, true));
		// Passing false puts a minus sign before the same text.
		assertEquals("-01:05", MediaMetadata.getTimeString(65000, false));
		assertEquals("-1:02:05", MediaMetadata.getTimeString(3725000, false));
	}

	@Test
	public void parseReadsTheStoreRowOrFails() throws Exception {
		Device.installMediaStore();
		File file = Device.audioFile("Music/unknown.mp3");
		// The store's <unknown> placeholder for artist and album is read back as null.
		Uri row = Device.addToStore(file, "Song", "<unknown>", "<unknown>", 1);
		ContentValues values = new ContentValues();
		// date_modified is stored in seconds. The expected text multiplies it by 1000 and formats
		// it in the local time zone.
		values.put(MediaStore.Audio.Media.DATE_MODIFIED, 1262347445L);
		Device.context().getContentResolver().update(row, values, null, null);

		MediaMetadata meta = new MediaMetadata(Device.context());
		assertFalse(meta.parse(null));
		// parse fails for null, for a row that is not there, and for a file the store does not
		// list.
		assertFalse(meta.parse(Uri.parse("content://media/external/audio/media/99")));
		assertFalse(meta.parse(Uri.parse("file:///tmp/elsewhere/song.mp3")));
		assertTrue(meta.parse(Uri.fromFile(file)));
		assertEquals("Song", meta.title);
		assertNull(meta.artist);
		assertNull(meta.album);
		// The store's duration of 180000 ms becomes 03:00.
		assertEquals("03:00", meta.duration);
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(1262347445000L)), meta.date);
		meta.makeUIData();
		assertNull(meta.artistAlbum);
	}

	@Test
	public void uiDataFallsBackToNoTitleAndJoinsArtistAlbum() {
		MediaMetadata meta = new MediaMetadata(Device.context());
		meta.makeUIData();
		// With no title, the placeholder string is used. artistAlbum joins artist and album with "
		// / ", and uses either one alone when the other is null.
		assertEquals(Device.context().getString(R.string.notitle), meta.title);
		assertNull(meta.artistAlbum);
		meta.artist = "Artist";
		meta.makeUIData();
		assertEquals("Artist", meta.artistAlbum);
		meta.album = "Album";
		meta.makeUIData();
		assertEquals("Artist / Album", meta.artistAlbum);
		meta.artist = null;
		meta.makeUIData();
		assertEquals("Album", meta.artistAlbum);
	}

	@Test
	public void textToSpeechSpeaksEachTextInEnglishOnceTheEngineIsReady() {
		// The null text between the two is not spoken.
		MusicTextToSpeech.getInstance(Device.context()).speak("Song", null, "Artist");
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Nothing is spoken until the engine reports success. The queued texts follow once the
		// looper runs.
		shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		Device.idle();
		assertEquals(Locale.ENGLISH, shadowOf(engine).getCurrentLanguage());
		assertEquals(Arrays.asList("Song", "Artist"), shadowOf(engine).getSpokenTextList());
	}

	@Test
	public void dpadCentreTapsTheCentreOfTheView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View view = new View(activity);
		FrameLayout root = new FrameLayout(activity);
		// The view is 100 by 40, so its centre is at 50, 20.
		root.addView(view, new FrameLayout.LayoutParams(100, 40));
		activity.setContentView(root);
		Device.idle();
		List<String> touches = new ArrayList<>();
		int[] clicks = { 0 };
		// The touch listener returns false, so the view's own handling still turns the pair into a
		// click.
		view.setOnTouchListener((v, e) -> {
			touches.add(e.getAction() + "@" + e.getX() + "," + e.getY());
			return false;
		});
		view.setOnClickListener(v -> clicks[0]++);
		MusicPlayerBaseOnKeyListener listener = new MusicPlayerBaseOnKeyListener();
		view.setOnKeyListener(listener);

		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		Device.idle();
		// One DPAD_CENTER down produces a down (0) and an up (1) at the centre, which together
		// give one click.
		assertEquals(Arrays.asList("0@50.0,20.0", "1@50.0,20.0"), touches);
		assertEquals(1, clicks[0]);

		// onKey returns false for other keys and for key up, and neither adds touches. A centre
		// key down also returns false, yet still adds its two touches.
		assertFalse(listener.onKey(view, KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
		assertFalse(listener.onKey(view, KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
		assertEquals(2, touches.size());
		assertFalse(listener.onKey(view, KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
		assertEquals(4, touches.size());
	}

	@Test
	public void touchReleasedInsideRunsTheHandler() {
		View view = new View(Device.context());
		view.layout(0, 0, 100, 100);
		int[] handled = { 0 };
		MusicPlayerBaseOnTouchListener listener = new MusicPlayerBaseOnTouchListener(detector(true));
		listener.setHandler(() -> handled[0]++);

		assertTrue(listener.onTouch(view, touch(MotionEvent.ACTION_DOWN, 50, 50)));
		listener.onTouch(view, touch(MotionEvent.ACTION_MOVE, 50, 50));
		assertEquals(0, handled[0]);
		// A release at 100, 100 on a 100 by 100 view still counts as inside, so the handler runs
		// once. The earlier move does not run it.
		listener.onTouch(view, touch(MotionEvent.ACTION_UP, 100, 100));
		assertEquals(1, handled[0]);
		listener.onTouch(view, touch(MotionEvent.ACTION_DOWN, 50, 50));
		// A release at x 150 lies outside the view, so the handler does not run.
		listener.onTouch(view, touch(MotionEvent.ACTION_UP, 150, 50));
		assertEquals(1, handled[0]);

		// When the detector does not consume onDown, the listener returns false for the press.
		assertFalse(new MusicPlayerBaseOnTouchListener(detector(false)).onTouch(view, touch(MotionEvent.ACTION_DOWN, 50, 50)));
	}

	private static GestureDetector detector(boolean consumes) {
		return new GestureDetector(Device.context(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return consumes;
			}
		});
	}

	/**
	 * Event time and down time are both 0, and no meta keys are set.
	 */
	private static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}
}
