/*
 * Checks drag, pinch-scale and two-finger rotation on a plain View that fills a 400×400
 * FrameLayout. touch builds a MotionEvent from x,y pairs, one pair per finger, and dispatches it
 * to the parent, which passes it to the view under those points. Each test then reads the view's
 * translation, scale or rotation.
 */
package com.elletia.addfaceonvideo.touch;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class COM_ELLETIA_MultiTouchListenerTest {
    FrameLayout parent;
    View view;

    @Before
    public void setUp() {
        parent = new FrameLayout(RuntimeEnvironment.getApplication());
        view = new View(RuntimeEnvironment.getApplication());
        parent.addView(view);
        parent.layout(0, 0, 400, 400);
        // The view fills the parent, so every touch lands on it and, before any move, its frame
        // matches the parent's.
        view.layout(0, 0, 400, 400);
        view.setOnTouchListener(new COM_ELLETIA_MultiTouchListener());
    }

    /** Sends an event in the parent's frame; xy holds each finger's x and y. */
    void touch(int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids follow the index, so finger 0 is always the first pair.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Pointer count comes from the pairs; x and y precision are 1 and every other field is 0.
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void oneFingerDragsByItsDistance() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 130, 120);
        touch(MotionEvent.ACTION_MOVE, 160, 90);
        touch(MotionEvent.ACTION_UP, 160, 90);
        // Moves of (30, 20) then (30, -30) add up to (60, -10).
        assertEquals(60, view.getTranslationX(), 0.01);
        assertEquals(-10, view.getTranslationY(), 0.01);
    }

    @Test
    public void twoFingersScaleByTheirSpreadAndRotateByTheirTurn() {
        touch(MotionEvent.ACTION_DOWN, 180, 200);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 180, 200, 220, 200);
        touch(MotionEvent.ACTION_MOVE, 160, 200, 240, 200);
        // The fingers, 40 px apart, spread to 80 px, so the scale doubles.
        assertEquals(2, view.getScaleX(), 0.01);
        assertEquals(2, view.getScaleY(), 0.01);
        touch(MotionEvent.ACTION_MOVE, 200, 160, 200, 240);
        // The line between the fingers turns from horizontal to vertical at the same 80 px spread:
        // rotation 90 and scale still 2.
        assertEquals(90, view.getRotation(), 0.01);
        assertEquals(2, view.getScaleX(), 0.01);
        // The finger that stays drags on from where it is, without a jump.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 160, 200, 240);
        // The midpoint stayed at (200, 200) through pinch and turn, so translation is zero until
        // finger 0 moves 10 px right.
        touch(MotionEvent.ACTION_MOVE, 210, 160);
        assertEquals(10, view.getTranslationX(), 0.01);
        assertEquals(0, view.getTranslationY(), 0.01);
    }
}
