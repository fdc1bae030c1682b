// Stands in for the device's media store (the "media" content provider) in Robolectric runs:
// internal and external audio tables, album art and the media scanner state, kept in an
// in-memory SQLite database.
// Install with Robolectric.setupContentProvider(MediaProvider.class, "media").
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;

import com.sec.android.app.soundplayer.ListType;


import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends ContentProvider {
    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int ALBUMART = 3;
    private static final int ALBUMART_ID = 4;
    private static final int SCANNER = 5;

    private static final String[] VOLUMES = {"internal", "external"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (String volume : VOLUMES) {
            MATCHER.addURI("media", volume + "/audio/media", AUDIO);
            MATCHER.addURI("media", volume + "/audio/media/#", AUDIO_ID);
            MATCHER.addURI("media", volume + "/audio/albumart", ALBUMART);
            MATCHER.addURI("media", volume + "/audio/albumart/#", ALBUMART_ID);
        }
        MATCHER.addURI("media", "none/media_scanner", SCANNER);
    }

    private SQLiteDatabase db;
    private String scanningVolume;

    @Override
    public boolean onCreate() {
        // The database lives in memory only, so every row is lost when the provider goes away,
        // whereas the device's store keeps its database on disk.
        db = SQLiteDatabase.create(null);
        for (String volume : VOLUMES) {
            // Each audio table has only these columns, while the device's store has many more
            // (is_music, composer and others), so a query or insert that names one of those fails
            // with an SQLite error here.
            db.execSQL("CREATE TABLE audio_" + volume + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " _data TEXT, _display_name TEXT, _size INTEGER, date_modified INTEGER,"
                    + " title TEXT, artist TEXT, album TEXT, album_id INTEGER, duration INTEGER,"
                    + " track INTEGER, year INTEGER, mime_type TEXT, is_ringtone INTEGER DEFAULT 0,"
                    + " is_alarm INTEGER DEFAULT 0, bucket_id TEXT)");
            db.execSQL("CREATE TABLE albumart_" + volume
                    + " (album_id INTEGER PRIMARY KEY, _data TEXT)");
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == SCANNER) {
            String[] columns = projection != null
                    ? projection : new String[] {MediaStore.MEDIA_SCANNER_VOLUME};
            MatrixCursor cursor = new MatrixCursor(columns);
            if (scanningVolume != null) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    boolean volume = MediaStore.MEDIA_SCANNER_VOLUME.equals(columns[i]);
                    row[i] = volume ? scanningVolume : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        String table = table(uri, match);
        selection = where(match, selection);
        selectionArgs = args(uri, match, selectionArgs);
        // Rows that tie on the sort key come in _id order, the order the app's rank counts use.
        if (sortOrder != null && !sortOrder.trim().isEmpty() && match == AUDIO) {
            sortOrder = sortOrder + ", _id";
        }
        // "limit" is "count" or "offset,count"; both go in as SQL parameters.
        String sql = SQLiteQueryBuilder.buildQueryString(false, table, projection, selection, null,
                null, sortOrder, null);
        String limit = uri.getQueryParameter("limit");
        if (limit != null) {
            if (!limit.matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)?")) {
                throw new IllegalArgumentException("Bad limit " + limit + " in " + uri);
            }
            String[] parts = limit.split(",");
            sql += " LIMIT ? OFFSET ?";
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {
                    parts[parts.length - 1].trim(), parts.length > 1 ? parts[0].trim() : "0"});
        }
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match == SCANNER) {
            // The device's scanner runs from this insert until the delete below.
            scanningVolume = values.getAsString(MediaStore.MEDIA_SCANNER_VOLUME);
            return MediaStore.getMediaScannerUri();
        }
        if (match == ALBUMART) {
            Long albumId = values.getAsLong("album_id");
            if (albumId == null || values.getAsString(MediaColumns.DATA) == null) {
                throw new IllegalArgumentException("album_id and _data are required: " + uri);
            }
            db.insertWithOnConflict(table(uri, match), null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            notifyChange(uri);
            return ContentUris.withAppendedId(uri, albumId);
        }
        if (match != AUDIO) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String path = values.getAsString(MediaColumns.DATA);
        if (path == null) {
            throw new IllegalArgumentException("_data is required: " + uri);
        }
        ContentValues row = withBucket(values);
        File file = new File(path);
        if (!row.containsKey(MediaColumns.DISPLAY_NAME)) {
            row.put(MediaColumns.DISPLAY_NAME, file.getName());
        }
        if (!row.containsKey(MediaColumns.SIZE)) {
            row.put(MediaColumns.SIZE, file.length());
        }
        if (!row.containsKey(MediaColumns.DATE_MODIFIED)) {
            row.put(MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        }
        long id = db.insertOrThrow(table(uri, match), null, row);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = table(uri, match);
        ContentValues row = (match == AUDIO || match == AUDIO_ID) ? withBucket(values) : values;
        int count = db.update(table, row, where(match, selection), args(uri, match, selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == SCANNER) {
            int count = scanningVolume != null ? 1 : 0;
            scanningVolume = null;
            return count;
        }
        int count = db.delete(table(uri, match), where(match, selection),
                args(uri, match, selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == AUDIO) {
            return "vnd.android.cursor.dir/audio";
        }
        if (match != AUDIO_ID) {
            return null;
        }
        try (Cursor cursor = query(uri, new String[] {MediaColumns.MIME_TYPE}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    // Album art by album id, or an audio row's own file: the _data path of that one row.
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = MATCHER.match(uri);
        if (match != ALBUMART_ID && match != AUDIO_ID) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return openFileHelper(uri, mode);
    }

    private static String table(Uri uri, int match) {
        String volume = uri.getPathSegments().get(0);
        switch (match) {
            case AUDIO:
            case AUDIO_ID:
                return "audio_" + volume;
            case ALBUMART:
            case ALBUMART_ID:
                return "albumart_" + volume;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    // A single-row URI adds "<id column> = ?" to the selection, with the id as the first argument.
    private static String where(int match, String selection) {
        if (match != AUDIO_ID && match != ALBUMART_ID) {
            return selection;
        }
        String id = match == ALBUMART_ID ? "album_id" : "_id";
        return DatabaseUtils.concatenateWhere(id + " = ?", selection);
    }

    private static String[] args(Uri uri, int match, String[] selectionArgs) {
        if (match != AUDIO_ID && match != ALBUMART_ID) {
            return selectionArgs;
        }
        String[] id = {uri.getLastPathSegment()};
        return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
    }

    // bucket_id follows _data by the app's own rule, as the device's store keeps it.
    private static ContentValues withBucket(ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = values.getAsString(MediaColumns.DATA);
        if (path != null) {
            row.put("bucket_id", ListType.getBucketIDfromFilePath(path));
        }
        return row;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
