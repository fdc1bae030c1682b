package com.sec.android.app.soundplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** The device as the tests use it: its media store, its decoder and its way of starting the app. */
class Device {
	static final int DURATION = 180000;

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void installMediaStore() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	/** Writes a file of the given bytes under external storage. */
	static File file(String relativePath, byte[] content) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), relativePath);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
		return file;
	}

	static File audioFile(String relativePath) throws IOException {
		return file(relativePath, new byte[] { 1, 2, 3 });
	}

	/** Adds the file to the external audio table and returns its content URI. */
	static Uri addToStore(File file, String title, String artist, String album, int albumId) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, file.getPath());
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.Media.DURATION, DURATION);
		return context().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	/** Tells the host's decoder how long the track at uri lasts. */
	static void decodes(Uri uri, int durationMs) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), uri),
				new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	static Intent view(Uri uri, String type) {
		return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
				.setClass(context(), SoundPlayer.class);
	}

	/** Opens the player on uri as a track of the usual length. */
	static SoundPlayer open(Uri uri) {
		decodes(uri, DURATION);
		return start(view(uri, "audio/mpeg")).get();
	}

	static ActivityController<SoundPlayer> start(Intent intent) {
		ActivityController<SoundPlayer> controller = Robolectric.buildActivity(SoundPlayer.class, intent).setup();
		idle();
		return controller;
	}

	/** Sends a broadcast and lets the main looper deliver it. */
	static void send(Intent intent) {
		context().sendBroadcast(intent);
		idle();
	}

	/** Presses and releases a media button, as the system hands it to the app's receiver. */
	static void mediaButton(int keyCode) {
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			send(new Intent(Intent.ACTION_MEDIA_BUTTON)
					.setComponent(new ComponentName(context(), MediaButtonIntentReceiver.class))
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static int position(SoundPlayer player) {
		return shadowOf(player.mMediaPlayer).getCurrentPositionRaw();
	}

	/** The drawable resource an ImageView was last given. */
	static int imageOf(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
