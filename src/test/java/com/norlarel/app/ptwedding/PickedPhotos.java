/*
 * Serves one image through a content provider registered under the authority photos, so activities
 * under test can receive a picked photo. install writes an 8x8 JPEG to a temp file, clears
 * withoutPath and registers the provider. It must run before pickedBy, because query and openFile
 * both read the static file. pickedBy takes the last ACTION_PICK the activity started for a result
 * and answers it with RESULT_OK and PHOTO as the data.
 */
package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The gallery a photo is picked from: content://photos/1 is a small JPEG file. */
public class PickedPhotos extends ContentProvider {

    static final Uri PHOTO = Uri.parse("content://photos/1");
    /**
     * Static because Robolectric creates the provider instance from the class; install sets the
     * field and the provider's methods read it.
     */
    private static File file;
    /** Set, the gallery answers no query for a file path, as for a cloud item. */
    static boolean withoutPath;

    static void install() throws IOException {
        // Reset on each install, so a test that set it does not carry it into the next one.
        withoutPath = false;
        file = File.createTempFile("photo", ".jpg");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(PickedPhotos.class, "photos");
    }

    /** Hands the photo back to the picker the activity started last. */
    static void pickedBy(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // Fails if the last request started for a result was not a pick, so the photo is never
        // returned to the wrong request.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PHOTO));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (withoutPath) return null;
        // One row whose first column holds the temp file's absolute path, which answers a query
        // for the image's path.
        MatrixCursor cursor = new MatrixCursor(projection);
        cursor.addRow(new Object[]{file.getAbsolutePath()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        // A read-only descriptor on the same temp file, for callers that open the URI as a stream
        // instead of querying a path.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    /**
     * Writes are not supported: insert returns null, and delete and update report zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
