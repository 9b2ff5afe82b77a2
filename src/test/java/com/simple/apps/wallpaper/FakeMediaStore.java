/*
 * Serves files written to disk during a test through a content provider registered under the media
 * authority, and under any other authority addOwn names. install clears the shared entry list and
 * registers the provider, so it must run before add or addOwn; those write the bytes to a file and
 * record an Entry with its id, mime type and URI. query, getType and openFile all look entries up
 * by exact URI through find, so every registered authority sees the same list. A query on a table
 * URI lists matching entries newest first, while insert, delete and update change nothing.
 */
package com.simple.apps.wallpaper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the device's media store ("media" authority): answers with the files the
 * tests add, as the gallery and the music picker would.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * One recorded file: uri is the only key find compares, and mime both picks the table in add
     * and answers getType.
     */
    static class Entry {
        long id;
        File file;
        String mime;
        Uri uri;
    }

    /**
     * Static, so every provider instance and every registered authority share it, and it outlives
     * a test unless install clears it.
     */
    static final List<Entry> entries = new ArrayList<>();

    public static void install() {
        // Clearing also restarts ids at 1, since add derives each id from the list size.
        entries.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds a file under the given name; images go to the images table, the rest to audio. */
    public static Uri add(File dir, String name, byte[] bytes, String mime) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        Entry entry = new Entry();
        // Ids count from 1 in adding order, so the third file added after install gets id 3.
        entry.id = entries.size() + 1;
        entry.file = file;
        entry.mime = mime;
        // An image mime such as image/png goes under the images table with the id appended, and
        // any other mime, such as audio/mpeg, goes under audio; query's table match depends on
        // this URI prefix.
        entry.uri = ContentUris.withAppendedId(mime.startsWith("image/")
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, entry.id);
        entries.add(entry);
        return entry.uri;
    }

    /** A picture another app (a crop app) hands back under its own authority, with no file path to read. */
    public static Uri addOwn(String authority, File dir, String name, byte[] bytes, String mime) throws Exception {
        // Registers this class again under the given authority so URIs naming it resolve here too.
        Robolectric.setupContentProvider(FakeMediaStore.class, authority);
        Entry entry = find(add(dir, name, bytes, mime));
        // Replacing the uri means find no longer matches the media table URI, and query reports a
        // null data column for this entry because its authority is not the media one.
        entry.uri = Uri.parse("content://" + authority + "/" + entry.id);
        return entry.uri;
    }

    public static File entryFile(Uri uri) {
        return find(uri).file;
    }

    public static byte[] resource(String name) throws Exception {
        try (InputStream in = FakeMediaStore.class.getResourceAsStream("/media/" + name)) {
            return in.readAllBytes();
        }
    }

    /**
     * Linear scan by exact URI equality that returns null when nothing matches; query then treats
     * the URI as a table, and openFile throws.
     */
    private static Entry find(Uri uri) {
        for (Entry entry : entries) {
            if (entry.uri.equals(uri)) return entry;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // With no projection, rows carry only the id and the file path columns.
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<Entry> found = new ArrayList<>();
        // An item URI returns just that entry, whatever the selection says.
        Entry one = find(uri);
        if (one != null) {
            found.add(one);
        } else {
            // Walks backwards so the newest entry comes first: if a.png and then b.png were added,
            // b.png is row 0.
            for (int i = entries.size() - 1; i >= 0; i--) {
                Entry entry = entries.get(i);
                // The files table URI matches every entry; any other URI matches only entries
                // whose uri begins with it plus a slash, so the images table URI leaves out audio
                // entries.
                boolean table = uri.equals(MediaStore.Files.getContentUri("external"))
                        || entry.uri.toString().startsWith(uri.toString() + "/");
                // Only two selection forms are understood, told apart by the column the selection
                // begins with: mime type or data path, each compared with args[0]. Any other
                // non-null selection matches nothing.
                boolean matches = selection == null
                        || (selection.startsWith(MediaStore.MediaColumns.MIME_TYPE) && entry.mime.equals(args[0]))
                        || (selection.startsWith(MediaStore.MediaColumns.DATA) && entry.file.getPath().equals(args[0]));
                if (table && matches) found.add(entry);
            }
        }
        for (Entry entry : found) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case MediaStore.MediaColumns._ID: row[i] = entry.id; break;
                    // A path is given only under the media authority, so a reader of an addOwn
                    // entry gets null and has to open the URI itself.
                    case MediaStore.MediaColumns.DATA: row[i] = MediaStore.AUTHORITY.equals(entry.uri.getAuthority()) ? entry.file.getPath() : null; break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = entry.file.getName(); break;
                    case MediaStore.MediaColumns.SIZE: row[i] = entry.file.length(); break;
                    case MediaStore.MediaColumns.MIME_TYPE: row[i] = entry.mime; break;
                    // Unhandled columns come back null instead of failing the query.
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        Entry entry = find(uri);
        return entry == null ? null : entry.mime;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Entry entry = find(uri);
        if (entry == null) throw new FileNotFoundException(uri.toString());
        // Opens read-only whatever mode the caller asks for.
        return ParcelFileDescriptor.open(entry.file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
