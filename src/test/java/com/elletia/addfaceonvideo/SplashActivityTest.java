/*
 * Checks the splash screen's timing on Robolectric's paused main looper, where idleFor advances
 * the clock and runs whatever falls due. With the default locale no consent dialog appears and the
 * main screen starts 3 s in. The image shows p1 at 2.5 s and p2 at 5 s, and stops changing once
 * the screen is destroyed. With a German locale the consent dialog holds the start until Agree.
 * Agreeing stores isDone in consentpreff, and a later splash skips the dialog.
 */
package com.elletia.addfaceonvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void outsideEeaShowsLoadingAndVideoThenMainWithoutDialog() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // The splash video plays from the raw resource a_ of this package.
        assertEquals("android.resource://com.elletia.addfaceonvideo/" + R.raw.a_, shadowOf(splash.video).getVideoPath());
        // Robolectric's default locale has no EEA country, so no consent dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // At 2.5 s: the image is p1 and the main screen has not started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(R.drawable.p1, shadowOf(splash.proimg.getDrawable()).getCreatedFromResId());
        // The interstitial failed at once: the main screen comes 3 s after it.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // 0.5 s more makes 3 s, when the main screen starts and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(COM_ELLETIA_MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // At 5 s the image is p2: it still changes after finish until the screen is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(R.drawable.p2, shadowOf(splash.proimg.getDrawable()).getCreatedFromResId());
        // Once gone, the screen no longer changes its images.
        controller.pause().stop().destroy();
        // At 7.5 s, after destroy, the image is still p2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(R.drawable.p2, shadowOf(splash.proimg.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void inEeaAsksConsentOnceAndRecordsIt() {
        // de-rDE gives the country DE, which ConsentSDK counts as inside the EEA.
        RuntimeEnvironment.setQualifiers("de-rDE");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // 4 s with the dialog open, past the 3 s start seen above, yet nothing starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.getSharedPreferences("consentpreff", Context.MODE_PRIVATE).getBoolean("isDone", false));
        // 3 s after agreeing, the main screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(COM_ELLETIA_MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Clears earlier dialogs so the null below concerns only the second splash; the stored
        // isDone is what lets it skip the dialog.
        ShadowDialog.reset();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(COM_ELLETIA_MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
