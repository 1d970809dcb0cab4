/*
 * Opens the preview screen with an intent carrying the path of an empty placeholder vid_1.mp4 and
 * drives its buttons. Play and pause toggle the video and swap the icon, share starts a chooser
 * around a send intent for the file, and delete asks through a dialog. Back goes to the main
 * screen or the list, depending on the shared from_create flag. shown() reads which resource the
 * play button's drawable came from, and next() reads the class of the next started activity.
 */
package com.elletia.addfaceonvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class COM_ELLETIA_PreviewActivityTest {
    File video = new File(Environment.getExternalStorageDirectory(), "Add Face on Video/vid_1.mp4");
    ActivityController<COM_ELLETIA_PreviewActivity> controller;
    COM_ELLETIA_PreviewActivity preview;

    @Before
    public void setUp() throws Exception {
        video.getParentFile().mkdirs();
        // Only the file's existence and path matter here; it holds no video data.
        video.createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), COM_ELLETIA_PreviewActivity.class);
        controller = Robolectric.buildActivity(COM_ELLETIA_PreviewActivity.class, intent.putExtra("path", video.getPath())).setup();
        preview = controller.get();
    }

    int shown() {
        // Icons are compared by the resource id their drawable was loaded from.
        return shadowOf(preview.play_pause.getDrawable()).getCreatedFromResId();
    }

    String next() {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // launches.
        return shadowOf(preview).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void playPauseSwapsThePlayAndPauseImages() {
        assertTrue(preview.bg_video.isPlaying());
        preview.play_pause.performClick();
        assertFalse(preview.bg_video.isPlaying());
        assertEquals(R.drawable.play, shown());
        preview.play_pause.performClick();
        assertTrue(preview.bg_video.isPlaying());
        assertEquals(R.drawable.pause, shown());
    }

    @Test
    public void shareOpensAChooserSendingTheFile() {
        preview.share.performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(video.getAbsolutePath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    AlertDialog askDelete() {
        preview.delete.performClick();
        // The dialog just opened by the delete press is the latest one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void deleteAsksAndOnlyYesDeletesAndGoesBack() {
        // from_create is static and keeps its value across tests, so it is set explicitly.
        COM_ELLETIA_Utl.from_create = 0;
        askDelete().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the dialog button handlers posted to the main looper before the file is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.exists());
        assertEquals(R.drawable.play, shown());

        askDelete().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        // After a delete the screen goes to the list with from_create at 0.
        assertEquals(COM_ELLETIA_MyCreation.class.getName(), next());
    }

    @Test
    public void backLeavesForMainAfterAVideoWasMadeAndForMyCreationOtherwise() {
        // 1 marks arrival straight from the create screen.
        COM_ELLETIA_Utl.from_create = 1;
        preview.back.performClick();
        assertEquals(COM_ELLETIA_MainActivity.class.getName(), next());
        assertTrue(preview.isFinishing());
        COM_ELLETIA_Utl.from_create = 0;
        preview.back.performClick();
        assertEquals(COM_ELLETIA_MyCreation.class.getName(), next());
        // Once gone, the screen no longer updates its seek bar.
        controller.pause().stop().destroy();
        // After destroy, the run callback must no longer be queued on seekHandler.
        assertFalse(preview.seekHandler.hasCallbacks(preview.run));
    }
}
