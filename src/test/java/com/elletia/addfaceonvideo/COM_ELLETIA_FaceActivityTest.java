/*
 * Drives the face-placing screen under Robolectric. setUp puts a 200×200 solid red bitmap in
 * COM_ELLETIA_Utl.selected_Bitmap, builds the activity and waits until both image views show a
 * drawable. saveFace drags the photo and taps done as a user would. The tests then check the
 * written PNG, the next screen, the failure path and the back button.
 */
package com.elletia.addfaceonvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class COM_ELLETIA_FaceActivityTest {
    COM_ELLETIA_FaceActivity face;

    @Before
    public void setUp() throws Exception {
        // Set before the activity is built so the screen starts with this photo; solid red lets
        // the assertions tell photo pixels from empty ones.
        COM_ELLETIA_Utl.selected_Bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        COM_ELLETIA_Utl.selected_Bitmap.eraseColor(Color.RED);
        face = Robolectric.buildActivity(COM_ELLETIA_FaceActivity.class).setup().get();
        // Drawables can appear after setup returns; Wait.until runs the looper in steps and fails
        // the test after 60 s.
        Wait.until(() -> face.img.getDrawable() != null && face.face_border.getDrawable() != null);
    }

    /** Places the photo as the user does and saves it; returns the screen that opens. */
    static Intent saveFace(COM_ELLETIA_FaceActivity face) throws Exception {
        // Drags the photo half a square to the right.
        face.img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // With Wi = 400 the finger goes from x 10 to x 210, so the photo shifts 200 px right.
        face.img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10 + face.Wi / 2f, 10, 0));
        face.done.performClick();
        Intent[] next = new Intent[1];
        // The result is written into a one-slot array because a lambda cannot assign a local
        // variable.
        Wait.until(() -> (next[0] = shadowOf(face).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void doneSavesThePlacedPhotoInsideTheMaskAndOpensCreate() throws Exception {
        Intent next = saveFace(face);

        File file = new File(Environment.getExternalStorageDirectory(), "Add Face on Video/.temp/img.png");
        assertEquals(file.getAbsolutePath(), COM_ELLETIA_Utl.image_path);
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        int wi = face.Wi;
        assertEquals(wi, saved.getWidth());
        assertEquals(wi, saved.getHeight());
        // Inside the round mask: the photo where it was dragged, nothing where it left.
        assertEquals(Color.RED, saved.getPixel(wi * 3 / 4, wi / 2));
        assertEquals(0, Color.alpha(saved.getPixel(wi / 4, wi / 2)));
        // Outside the mask, under the photo: transparent.
        assertEquals(0, Color.alpha(saved.getPixel(wi - 2, 2)));
        assertEquals(COM_ELLETIA_CreateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(face.isFinishing());
    }

    @Test
    public void aFaceThatCannotBeWrittenKeepsTheScreen() throws Exception {
        // Making a child under img.png turns that path into a directory, so the PNG cannot be
        // written there and saving must fail.
        new File(Environment.getExternalStorageDirectory(), "Add Face on Video/.temp/img.png/x").mkdirs();
        face.done.performClick();
        // The closed progress dialog marks the end of the save attempt, so the toast is read only
        // after it.
        Wait.until(() -> !face.progress.isShowing());
        assertEquals("Saving Failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(face).getNextStartedActivity());
        assertFalse(face.isFinishing());
    }

    @Test
    public void backClosesTheScreen() {
        face.back.performClick();
        assertTrue(face.isFinishing());
    }
}
