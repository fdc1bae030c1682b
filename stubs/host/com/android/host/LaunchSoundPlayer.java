// Stands in for the device starting the app as its users do: the media store knows an audio file
// in external storage, the decoder knows its length, and a VIEW intent on the file opens
// SoundPlayer. Run only by name (its name matches none of surefire's default test patterns):
//     mvn test -Dtest=LaunchSoundPlayer -Dfile=/path/to/song.mp3
//         [-Dtitle=T] [-Dartist=A] [-Dalbum=B] [-Dduration=ms] [-Dart=/path/to/cover.png]
package com.android.host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.sec.android.app.soundplayer.R;
import com.sec.android.app.soundplayer.SoundPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class LaunchSoundPlayer {
    private static final int ALBUM_ID = 1;

    @Test
    public void launch() throws Exception {
        String path = System.getProperty("file");
        if (path == null || path.isEmpty()) {
            fail("Name the audio file to open: mvn test -Dtest=LaunchSoundPlayer"
                    + " -Dfile=/path/to/song.mp3");
        }
        File source = new File(path).getAbsoluteFile();
        if (!source.isFile()) {
            fail("No such file: " + source);
        }
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        Robolectric.setupContentProvider(MediaProvider.class, "media");

        // The store knows files in external storage only; a file elsewhere is copied there first.
        File storage = Environment.getExternalStorageDirectory();
        File file = source;
        if (!source.getPath().startsWith(storage.getPath() + File.separator)) {
            file = new File(storage, "Music/" + source.getName());
            file.getParentFile().mkdirs();
            Files.copy(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = mimeType(dot < 0 ? "" : name.substring(dot + 1).toLowerCase());
        int duration = Integer.getInteger("duration", 180000);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        values.put(MediaStore.Audio.Media.TITLE,
                System.getProperty("title", dot < 0 ? name : name.substring(0, dot)));
        values.put(MediaStore.Audio.Media.ARTIST, System.getProperty("artist", "<unknown>"));
        values.put(MediaStore.Audio.Media.ALBUM, System.getProperty("album", "<unknown>"));
        values.put(MediaStore.Audio.Media.ALBUM_ID, ALBUM_ID);
        values.put(MediaStore.Audio.Media.MIME_TYPE, mime);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        String art = System.getProperty("art");
        if (art != null) {
            ContentValues artValues = new ContentValues();
            artValues.put("album_id", ALBUM_ID);
            artValues.put(MediaStore.MediaColumns.DATA, new File(art).getAbsolutePath());
            resolver.insert(Uri.parse("content://media/external/audio/albumart"), artValues);
        }

        // The host's decoder: the track's length, and the player the app makes.
        Uri uri = Uri.fromFile(file);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);

        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mime);
        SoundPlayer activity = Robolectric.buildActivity(SoundPlayer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        String title = text(activity, R.id.title);
        assertNotNull("The app made no media player", player[0]);
        boolean prepared = shadowOf(player[0]).isPrepared();
        System.out.println("file:    " + file);
        System.out.println("type:    " + mime);
        System.out.println("title:   " + title);
        System.out.println("artist:  " + text(activity, R.id.artist));
        System.out.println("album:   " + text(activity, R.id.album));
        System.out.println("state:   " + shadowOf(player[0]).getState());
        System.out.println("playing: " + player[0].isPlaying());
        assertTrue("The player did not prepare " + file, prepared);
        assertFalse("No title is shown", title.isEmpty());
    }

    private static String text(SoundPlayer activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private static String mimeType(String extension) {
        switch (extension) {
            case "mp3":
                return "audio/mpeg";
            case "m4a":
            case "mp4":
                return "audio/mp4";
            case "aac":
                return "audio/aac";
            case "ogg":
                return "audio/ogg";
            case "flac":
                return "audio/flac";
            case "wav":
                return "audio/x-wav";
            case "amr":
                return "audio/amr";
            case "3ga":
            case "3gp":
                return "audio/3gpp";
            case "mid":
            case "midi":
                return "audio/midi";
            case "imy":
                return "audio/imelody";
            default:
                return "audio/*";
        }
    }
}
