/*
 * Writes audio files shaped as DRM containers under external storage, opens the player on each,
 * and checks the message it shows and that playback never starts. The files are a bare multipart
 * audio part, the same part preceded by a rights part, a binary container with length-prefixed
 * fields, and a little-endian header of identifiers. A last test calls MusicDrmManager directly:
 * IsDrmFile classifies a path, and getDrmPopup then reports the code for that result.
 */
package com.sec.android.app.soundplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DrmTest {
	/**
	 * These are multipart body parts separated by --boundary lines. AUDIO ends the body with the
	 * closing --boundary--, so it serves alone or after RIGHTS.
	 */
	private static final String RIGHTS = "--boundary\r\n"
			+ "Content-Type: application/vnd.oma.drm.rights+xml\r\n\r\n"
			+ "<o-ex:rights/>\r\n";
	private static final String AUDIO = "--boundary\r\n"
			+ "Content-Type: audio/mpeg\r\n\r\n"
			+ "ID3\r\n"
			+ "--boundary--\r\n";

	@Before
	public void setUp() {
		Device.installMediaStore();
	}

	private static File forwardLock() throws Exception {
		// ISO-8859-1 writes each character as exactly one byte.
		return Device.file("Music/locked.dm", AUDIO.getBytes(StandardCharsets.ISO_8859_1));
	}

	private static File combinedDelivery() throws Exception {
		return Device.file("Music/combined.dm", (RIGHTS + AUDIO).getBytes(StandardCharsets.ISO_8859_1));
	}

	private static File separateDelivery() throws Exception {
		byte[] type = "audio/mpeg".getBytes(StandardCharsets.US_ASCII);
		byte[] uri = "cid:song@ri.example".getBytes(StandardCharsets.US_ASCII);
		byte[] headers = "Rights-Issuer: http://ri.example/\r\n".getBytes(StandardCharsets.US_ASCII);
		ByteArrayOutputStream dcf = new ByteArrayOutputStream();
		dcf.write(1);
		dcf.write(type.length);
		dcf.write(uri.length);
		dcf.write(type);
		dcf.write(uri);
		// ByteArrayOutputStream.write stores each length as a single byte, so every field must
		// stay under 256 bytes.
		dcf.write(headers.length);
		dcf.write(3);
		dcf.write(headers);
		dcf.write(new byte[] { 1, 2, 3 });
		return Device.file("Music/separate.dcf", dcf.toByteArray());
	}

	private static File wmProtected() throws Exception {
		// Only the first 54 of the 70 bytes are filled: an identifier, a long, an int and two
		// bytes, a second identifier and a long. The last 16 bytes stay zero.
		ByteBuffer asf = ByteBuffer.allocate(70).order(ByteOrder.LITTLE_ENDIAN);
		asf.put(guid(0x30, 0x26, 0xB2, 0x75, 0x8E, 0x66, 0xCF, 0x11, 0xA6, 0xD9, 0x00, 0xAA, 0x00, 0x62, 0xCE, 0x6C));
		asf.putLong(62).putInt(1).put((byte) 1).put((byte) 2);
		asf.put(guid(0xFB, 0xB3, 0x11, 0x22, 0x23, 0xBD, 0xD2, 0x11, 0xB4, 0xB7, 0x00, 0xC0, 0x4F, 0xB4, 0xE3, 0xBE));
		asf.putLong(32);
		return Device.file("Music/protected.wma", asf.array());
	}

	/**
	 * Takes ints so that values above 127 can be listed without casts. Each is cut to its low 8
	 * bits.
	 */
	private static byte[] guid(int... bytes) {
		byte[] guid = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			guid[i] = (byte) bytes[i];
		}
		return guid;
	}

	private static void assertNothingPlays(SoundPlayer player) {
		// A player still IDLE has not been prepared or started.
		assertEquals(State.IDLE, shadowOf(player.mMediaPlayer).getState());
	}

	@Test
	public void forwardLockAndCombinedDeliveryAreNoLongerAvailable() throws Exception {
		String noLonger = Device.context().getString(R.string.IDS_COM_POP_THIS_ITEM_IS_NO_LONGER_AVAILABLE);
		for (File file : new File[] { forwardLock(), combinedDelivery() }) {
			// Reset for each file, so the latest toast is the one this file caused.
			ShadowToast.reset();
			SoundPlayer player = Device.open(Uri.fromFile(file));
			assertEquals(file.getName(), noLonger, ShadowToast.getTextOfLatestToast());
			assertNothingPlays(player);
		}
	}

	@Test
	public void separateDeliveryAsksToUnlockAndTheLicenceIsRefused() throws Exception {
		SoundPlayer player = Device.open(Uri.fromFile(separateDelivery()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Device.context().getString(R.string.IDS_COM_BODY_WANT_TO_UNLOCK_IT_NOW_Q),
				shadowOf(dialog).getMessage().toString());

		// Accepting the unlock leads to a refused licence: the dialog closes and still nothing
		// plays.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertFalse(dialog.isShowing());
		assertNothingPlays(player);

		player.findViewById(R.id.ImageButtonPlay).performClick();
		Device.idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Pressing play again raises a new unlock dialog instead of starting playback.
		assertTrue("a refused licence leaves play asking again", again != dialog && again.isShowing());
		assertNothingPlays(player);
	}

	@Test
	public void wmDrmWithoutRightsGivesTheWmMessage() throws Exception {
		SoundPlayer player = Device.open(Uri.fromFile(wmProtected()));
		assertEquals(Device.context().getString(R.string.popup_wmdrmpopup), ShadowToast.getTextOfLatestToast());
		assertNothingPlays(player);
	}

	@Test
	public void drmManagerRules() throws Exception {
		MusicDrmManager drm = new MusicDrmManager(Device.context());
		// Before any IsDrmFile call, getDrmPopup throws an Error, and so does IsDrmFile on a null
		// path. A path to no file throws FileNotFoundException.
		assertThrows(Error.class, drm::getDrmPopup);
		assertThrows(Error.class, () -> drm.IsDrmFile(null));
		assertThrows(FileNotFoundException.class, () -> drm.IsDrmFile(new File("/no/such.dcf").getPath()));

		assertFalse(drm.IsDrmFile(Device.audioFile("Music/plain.mp3").getPath()));
		// A plain file is not DRM, sets popup code 0 and leaves no rights detail.
		assertEquals(0, drm.getDrmPopup());
		assertNull(drm.getDetailRightsPermission());

		File[] files = { forwardLock(), combinedDelivery(), separateDelivery(), wmProtected() };
		// These are the codes expected from getDrmPopup for the four files in order. Each one
		// follows from the IsDrmFile call just before it.
		int[] popups = { 13, 15, 16, 12 };
		for (int i = 0; i < files.length; i++) {
			assertTrue(files[i].getName(), drm.IsDrmFile(files[i].getPath()));
			assertEquals(files[i].getName(), popups[i], drm.getDrmPopup());
			assertNull(files[i].getName(), drm.getDetailRightsPermission());
		}
	}
}
