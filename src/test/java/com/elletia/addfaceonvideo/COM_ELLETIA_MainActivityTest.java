/*
 * Checks the start screen. setUp builds it, checks that it asked for both storage permissions,
 * clears the started-activity queue and writes a 50×40 PNG to pick. answer takes the next picker
 * intent and sends back a result, so a test can walk from the start button through the video
 * picker and the image picker to the face screen. The chosen path and bitmap are then read from
 * COM_ELLETIA_Utl. Media answers content queries so that a content Uri resolves to the clip's
 * file.
 */
package com.elletia.addfaceonvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class COM_ELLETIA_MainActivityTest {
    /**
     * Static so the nested Media provider can read it; no test writes this file, only its path is
     * compared.
     */
    static File video = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
    COM_ELLETIA_MainActivity main;
    ShadowActivity shadow;
    File photo;

    /** The media store's part: a content Uri of a video stands for its file. */
    public static class Media extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Whatever the Uri or selection, the one row holds the clip's path. It has a single
            // value, so it fits only a one-column projection; MatrixCursor.addRow throws when the
            // counts differ.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{video.getAbsolutePath()});
            return cursor;
        }

        public String getType(Uri uri) {
            return "video/mp4";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        main = Robolectric.buildActivity(COM_ELLETIA_MainActivity.class).setup().get();
        shadow = shadowOf(main);
        // Both permissions must be asked in one request, in this order.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadow.getLastRequestedPermission().requestedPermissions);
        // Drops what setup started, so a test's first getNextStartedActivity is the picker.
        shadow.clearNextStartedActivities();
        photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // The width of 50 lets the test later confirm that this file was decoded.
        Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Answers the picker that the screen opened, after checking the type it asked for. */
    void answer(String type, int resultCode, Uri uri) {
        // If the screen started nothing, pick is null and getAction throws.
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals(type, pick.getType());
        // A null uri sends a result with no Intent at all, as a cancelled picker does.
        shadow.receiveResult(pick, resultCode, uri == null ? null : new Intent().setData(uri));
    }

    @Test
    public void pickingAVideoFileAndAPhotoOpensTheFaceScreen() {
        main.findViewById(R.id.start).performClick();
        answer("video/*", Activity.RESULT_OK, Uri.fromFile(video));
        answer("image/*", Activity.RESULT_OK, Uri.fromFile(photo));

        assertEquals(video.getAbsolutePath(), COM_ELLETIA_Utl.PATH);
        assertEquals(50, COM_ELLETIA_Utl.selected_Bitmap.getWidth());
        assertEquals(COM_ELLETIA_FaceActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aContentUriGivesTheFileItStandsFor() {
        // Registers Media under the authority media.test so the content Uri below reaches its
        // query.
        Robolectric.setupContentProvider(Media.class, "media.test");
        main.findViewById(R.id.start).performClick();
        answer("video/*", Activity.RESULT_OK, Uri.parse("content://media.test/video/7"));
        assertEquals(video.getAbsolutePath(), COM_ELLETIA_Utl.PATH);
    }

    @Test
    public void cancellingEitherPickOpensNothing() {
        main.findViewById(R.id.start).performClick();
        answer("video/*", Activity.RESULT_CANCELED, null);
        // After a cancelled video pick, no image picker and no face screen are started.
        assertNull(shadow.getNextStartedActivity());

        // The second walk reaches the image picker, so the first cancel left the start button
        // working.
        main.findViewById(R.id.start).performClick();
        answer("video/*", Activity.RESULT_OK, Uri.fromFile(video));
        answer("image/*", Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void secondButtonOpensMyCreation() {
        main.findViewById(R.id.my_creation).performClick();
        assertEquals(COM_ELLETIA_MyCreation.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
