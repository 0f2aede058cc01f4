/*
 * Stand-in for the phone's media store (MediaStore, authority "media"), which Robolectric lacks: it
 * lists the pictures and videos kept in the phone's Pictures and Movies folders in a table with
 * the store's columns, answers queries on it with their own SQL (selection, sort order, limit),
 * opens a file by its content Uri, and adds, updates and deletes files as an app saves them. Phone registers it and puts pictures on the phone.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, mime_type TEXT, media_type INTEGER,"
                + " width INTEGER, height INTEGER, duration INTEGER, _size INTEGER, _display_name TEXT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER, orientation INTEGER,"
                + " relative_path TEXT, is_pending INTEGER DEFAULT 0, date_expires INTEGER)");
        // A picture is its own thumbnail; videos have none, as no frame can be decoded here.
        db.execSQL("CREATE VIEW thumbnails AS SELECT _id, _id AS image_id, NULL AS video_id, 1 AS kind, _data, width, height FROM files WHERE media_type = 1");
        return true;
    }

    /** The media folders' files that the table doesn't hold yet become rows, as the system's scanner adds them. */
    private synchronized void scan() {
        for (String folder : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES}) {
            File[] files = Environment.getExternalStoragePublicDirectory(folder).listFiles();
            for (File file : files == null ? new File[0] : files) {
                String mime = URLConnection.guessContentTypeFromName(file.getName());
                if (mime == null || !(mime.startsWith("image/") || mime.startsWith("video/"))) {
                    continue;
                }
                ContentValues row = measured(file);
                row.put("_data", file.getPath());
                row.put("mime_type", mime);
                row.put("media_type", mime.startsWith("image/") ? 1 : 3);
                row.put("duration", mime.startsWith("video/") ? duration(file) : 0);
                row.put("_display_name", file.getName());
                row.put("bucket_id", file.getParent().toLowerCase(Locale.ROOT).hashCode());
                row.put("bucket_display_name", file.getParentFile().getName());
                row.put("date_added", file.lastModified() / 1000);
                row.put("date_modified", file.lastModified() / 1000);
                row.put("orientation", 0);
                db.insertWithOnConflict("files", null, row, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
    }

    /** What the store reads from a file: its size, and a picture's width and height. */
    private static ContentValues measured(File file) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), size);
        ContentValues row = new ContentValues();
        row.put("width", Math.max(size.outWidth, 0));
        row.put("height", Math.max(size.outHeight, 0));
        row.put("_size", file.length());
        return row;
    }

    /** A video's length in milliseconds, from its MP4 movie header (mvhd box), 0 when it has none. */
    private static long duration(File file) {
        try {
            byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
            for (int at = 4; at + 32 <= data.length; at++) {
                if (data[at] == 'm' && data[at + 1] == 'v' && data[at + 2] == 'h' && data[at + 3] == 'd') {
                    java.nio.ByteBuffer box = java.nio.ByteBuffer.wrap(data, at + 4, data.length - at - 4);
                    boolean wide = box.getInt() >>> 24 == 1; // version 1 has 64-bit times
                    box.position(box.position() + (wide ? 16 : 8));
                    long scale = box.getInt() & 0xffffffffL;
                    long length = wide ? box.getLong() : box.getInt() & 0xffffffffL;
                    return scale == 0 ? 0 : length * 1000 / scale;
                }
            }
        } catch (java.io.IOException | RuntimeException e) {
            // not a readable MP4: no length
        }
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        args = args == null ? Bundle.EMPTY : args;
        return select(uri, projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
                args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return select(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    /** The rows of the Uri's kind (all files, images, videos or thumbnails; one of them when the Uri ends in its id). */
    private Cursor select(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
        scan();
        String path = uri.getPath();
        String table = path.contains("/thumbnails") ? "thumbnails" : "files";
        String where = table.equals("thumbnails") ? "1" : path.contains("/images/") ? "media_type = 1" : path.contains("/video/") ? "media_type = 3" : "1";
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            where += " AND _id = ?";
            List<String> args = new ArrayList<>(List.of(last));
            args.addAll(Arrays.asList(selectionArgs == null ? new String[0] : selectionArgs));
            selectionArgs = args.toArray(new String[0]);
        }
        String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM " + table + " WHERE " + where
                + (selection == null || selection.isEmpty() ? "" : " AND (" + selection + ")")
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder) + (limit == null ? "" : " LIMIT " + limit);
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = select(uri, new String[]{"_data"}, null, null, null, null)) {
            if (!row.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor row = select(uri, new String[]{"mime_type"}, null, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    /** A new file in the folder that the row names (relative_path, _display_name); the app then writes it through openFile. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String folder = values.getAsString("relative_path");
        File dir = new File(Environment.getExternalStorageDirectory(), folder == null ? Environment.DIRECTORY_PICTURES : folder);
        dir.mkdirs();
        ContentValues row = new ContentValues(values);
        row.put("_data", new File(dir, values.getAsString("_display_name")).getPath());
        row.put("media_type", uri.getPath().contains("/video/") ? 3 : 1);
        row.put("bucket_id", dir.getPath().toLowerCase(Locale.ROOT).hashCode());
        row.put("bucket_display_name", dir.getName());
        long id = db.insert("files", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor row = select(uri, new String[]{"_data"}, null, null, null, null)) {
            while (row.moveToNext()) {
                new File(row.getString(0)).delete();
            }
        }
        return db.delete("files", "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues(values);
        // An item the app publishes (is_pending 0) is read again, with what the app wrote into it.
        if (Integer.valueOf(0).equals(values.getAsInteger("is_pending"))) {
            try (Cursor file = select(uri, new String[]{"_data"}, null, null, null, null)) {
                if (file.moveToFirst()) {
                    row.putAll(measured(new File(file.getString(0))));
                }
            }
        }
        return db.update("files", row, "_id = ?", new String[]{uri.getLastPathSegment()});
    }
}
