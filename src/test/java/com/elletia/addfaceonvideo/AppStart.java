/*
 * Drives the first two launches of the app under Robolectric and prints what each screen shows
 * instead of asserting it. Each launch builds the splash screen and presses Agree on a consent
 * dialog if one appears. It then steps the main looper until the splash starts another activity,
 * and builds the main screen from that intent. Both launches run in one test, so the second sees
 * any preference the first stored.
 */
package com.elletia.addfaceonvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Not a test: starts the app under Robolectric, as a new user would, twice, and prints what each
 * screen shows (README: mvn test -Dtest=AppStart -Dcountry=DE).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // A country of DE gives the qualifier en-rDE; without the property, US is used.
        RuntimeEnvironment.setQualifiers("en-r" + System.getProperty("country", "US"));
        for (int launch = 1; launch <= 2; launch++) {
            System.out.println("Start " + launch + " in " + System.getProperty("country", "US"));
            // Cleared so getLatestDialog cannot return the first launch's dialog.
            ShadowDialog.reset();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("  splash screen, intro video " + shadowOf(splash.video).getVideoPath());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            if (dialog != null) {
                System.out.println("  consent dialog: " + shadowOf(dialog).getMessage() + "; pressing Agree");
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Idling the main looper runs the work the click posted before the preference is
                // read.
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("  consentpreff isDone = "
                        + splash.getSharedPreferences("consentpreff", Context.MODE_PRIVATE).getBoolean("isDone", false));
            } else {
                System.out.println("  no consent dialog");
            }
            Intent next = null;
            int ms = 0;
            // Time moves on 500 ms per step, for at most 20 steps (10 s). The loading image is
            // printed at 2.5, 5, 7.5 and 10 s.
            while (next == null && ms < 10000) {
                ms += 500;
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                if (ms % 2500 == 0) {
                    System.out.println("  " + ms / 1000.0 + " s: loading image "
                            + splash.getResources().getResourceEntryName(shadowOf(splash.proimg.getDrawable()).getCreatedFromResId()));
                }
                next = shadowOf(splash).getNextStartedActivity();
            }
            System.out.println("  " + ms / 1000.0 + " s: started " + next.getComponent().getShortClassName());
            COM_ELLETIA_MainActivity main = Robolectric.buildActivity(COM_ELLETIA_MainActivity.class, next).setup().get();
            System.out.println("  main screen: buttons "
                    + ((Button) main.findViewById(R.id.start)).getText() + ", " + ((Button) main.findViewById(R.id.my_creation)).getText()
                    + "; asks for " + String.join(", ", shadowOf(main).getLastRequestedPermission().requestedPermissions));
            shadowOf(main).clearNextStartedActivities();
        }
    }
}
