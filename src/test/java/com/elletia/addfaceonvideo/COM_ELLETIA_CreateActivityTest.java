/*
 * Drives the create screen from start to finish under Robolectric. start copies a bundled clip to
 * external storage, sets the shared Utl path and a red 100×100 bitmap, waits for the face screen's
 * image, and builds the create activity from the intent saveFace returns. Each test then polls the
 * activity's async tasks, text views and frame list. It checks what results: vid_<digits>.mp4
 * files in the app folder, frame files under .temp, the started intent, a notification or the
 * player. The failure tests place folders where files must be written, so those writes fail.
 */
package com.elletia.addfaceonvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class COM_ELLETIA_CreateActivityTest {
    /**
     * Folder that should hold the saved videos and the .temp frame folder.
     */
    File app = new File(Environment.getExternalStorageDirectory(), "Add Face on Video");
    COM_ELLETIA_CreateActivity create;

    /** The host's face finder made to report one face, eyes 20 px apart, at (88, 72). */
    @Implements(FaceDetector.class)
    public static class FoundFace {
        @RealObject
        FaceDetector detector;

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            // FaceDetector.Face is an inner class, so its constructor needs the enclosing
            // detector, supplied through RealObject.
            faces[0] = ReflectionHelpers.callConstructor(FaceDetector.Face.class, ClassParameter.from(FaceDetector.class, detector));
            ReflectionHelpers.setField(faces[0], "mMidPointX", 88f);
            ReflectionHelpers.setField(faces[0], "mMidPointY", 72f);
            ReflectionHelpers.setField(faces[0], "mEyesDist", 20f);
            return 1;
        }
    }

    @Before
    public void setUp() {
        // The phone knows each file's length: the clips here last 2 s.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Chooses the clip, saves a red face with the face screen and opens the create screen. */
    ActivityController<COM_ELLETIA_CreateActivity> start(String clip) throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), clip);
        // The clip comes from the test resources root; Files.copy without options throws if the
        // target already exists.
        Files.copy(getClass().getResourceAsStream("/" + clip), video.toPath());
        COM_ELLETIA_Utl.PATH = video.getPath();
        // A solid red face lets the frame checks find drawn pixels by colour alone.
        COM_ELLETIA_Utl.selected_Bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        COM_ELLETIA_Utl.selected_Bitmap.eraseColor(Color.RED);
        COM_ELLETIA_FaceActivity face = Robolectric.buildActivity(COM_ELLETIA_FaceActivity.class).setup().get();
        // The face screen sets its image asynchronously, so saving before this would capture
        // nothing.
        Wait.until(() -> face.img.getDrawable() != null);
        ActivityController<COM_ELLETIA_CreateActivity> controller =
                Robolectric.buildActivity(COM_ELLETIA_CreateActivity.class, COM_ELLETIA_FaceActivityTest.saveFace(face)).setup();
        create = controller.get();
        return controller;
    }

    Intent runToPreview() throws Exception {
        Intent[] next = new Intent[1];
        // A lambda cannot assign a local variable, so the one-element array carries out the intent
        // found. Polling is needed because the work finishes on background tasks.
        Wait.until(() -> (next[0] = shadowOf(create).getNextStartedActivity()) != null);
        assertEquals(COM_ELLETIA_PreviewActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    File[] saved() {
        // Only names such as vid_123.mp4 match, so the temporary video and the frame files are
        // never counted.
        return app.listFiles((dir, name) -> name.matches("vid_\\d+\\.mp4"));
    }

    @Test
    @Config(shadows = FoundFace.class)
    public void theWholeRunSavesTheVideoWithTheFaceAndItsSoundAndOpensThePreview() throws Exception {
        start("clip.mp4");
        Intent preview = runToPreview();

        File[] saved = saved();
        assertEquals(1, saved.length);
        assertEquals(saved[0].getAbsolutePath(), preview.getStringExtra("path"));
        assertEquals(1, COM_ELLETIA_Utl.from_create);
        assertEquals("100%", create.txt_per.getText().toString());
        File[] frames = new File(app, ".temp").listFiles((dir, name) -> name.startsWith("temp"));
        // Thirty frame files for the 2 s clip; the saved video track must have the same count.
        assertEquals(30, frames.length);
        Arrays.sort(frames);
        // Starts at 0, so the first frame only needs a green value above zero.
        int grey = 0;
        for (File frame : frames) {
            Bitmap bitmap = BitmapFactory.decodeFile(frame.getPath());
            // The clip grows lighter frame by frame: the names keep display order, B-frames and all.
            assertTrue(frame.getName(), Color.green(bitmap.getPixel(10, 10)) > grey);
            grey = Color.green(bitmap.getPixel(10, 10));
            // DrawBit's box for eyes 20 px apart spans 66..109 across; img.png's photo fills its right half.
            int pixel = bitmap.getPixel(98, 72);
            // High red with little green means the red face covers this point instead of the grey
            // background.
            assertTrue(frame.getName(), Color.red(pixel) > 200 && Color.green(pixel) < 80);
        }
        // The video keeps the colours of its frames.
        Bitmap first = COM_ELLETIA_AsyncFramedivision.toBitmap(FrameGrab.createFrameGrab(NIOUtils.readableChannel(saved[0])).getNativeFrame());
        Bitmap frame = BitmapFactory.decodeFile(frames[0].getPath());
        for (int[] xy : new int[][]{{10, 10}, {98, 72}}) {
            int made = first.getPixel(xy[0], xy[1]), shown = frame.getPixel(xy[0], xy[1]);
            // The tolerance of 12 per channel absorbs H.264 encoding loss.
            assertEquals(Color.red(shown), Color.red(made), 12);
            assertEquals(Color.green(shown), Color.green(made), 12);
        }
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(saved[0]));
        DemuxerTrackMeta video = demuxer.getVideoTrack().getMeta();
        assertEquals(Codec.H264, video.getCodec());
        assertEquals(30, video.getTotalFrames());
        DemuxerTrackMeta sound = demuxer.getAudioTracks().get(0).getMeta();
        assertEquals(Codec.AAC, sound.getCodec());
        // The sound track must last 2 s, within 0.1 s, matching the clip length.
        assertEquals(2, sound.getTotalDuration(), 0.1);
    }

    @Test
    public void aClipWithoutSoundGivesASilentVideo() throws Exception {
        start("silent.mp4");
        runToPreview();
        // No audio is pulled from a silent clip, so music_path stays null.
        assertNull(COM_ELLETIA_Utl.music_path);
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(saved()[0]));
        assertEquals(30, demuxer.getVideoTrack().getMeta().getTotalFrames());
        assertEquals(0, demuxer.getAudioTracks().size());
    }

    @Test
    public void pausedBeforeTheEndItNotifiesInsteadAndTheTapOpensThePreview() throws Exception {
        // Pausing right after setup puts the screen in the background before the work ends, so the
        // result comes as a notification.
        start("clip.mp4").pause();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Wait.until(() -> shadowOf(manager).size() == 1);

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Video Saved", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(saved()[0].getName(), notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(COM_ELLETIA_PreviewActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(saved()[0].getAbsolutePath(), tap.getStringExtra("path"));
        // Nothing is started directly; the preview opens only through the notification's tap
        // intent.
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    @Test
    public void aFrameThatCannotBeWrittenStopsTheWorkAndSaysSo() throws Exception {
        start("clip.mp4");
        Wait.until(() -> create.getBitmapAsync != null);
        COM_ELLETIA_CreateActivity.GetBitmapAsync first = create.getBitmapAsync;
        // Runs after the first frame is read and before it is written back: its place turns into a folder.
        File frame = new File(create.photo.get(0));
        // The serial executor runs its queued work one item at a time. Once the file is deleted
        // and a non-empty folder takes its path, writing that frame must fail.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> assertTrue(frame.delete() && new File(frame, "x").mkdirs()));
        Wait.until(() -> create.saveBitmap != null && create.saveBitmap.getStatus() == AsyncTask.Status.FINISHED);
        // Lets main-looper posts and any delayed follow-up run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Saving Frames Failed", create.txt_converting.getText().toString());
        // save_cp still 0 and the same GetBitmapAsync instance show that no further frame work
        // began.
        assertEquals(0, create.save_cp);
        assertSame(first, create.getBitmapAsync);
    }

    @Test
    public void aVideoThatCannotBeWrittenIsNotShownAsSaved() throws Exception {
        // A non-empty folder at .temp/video.mp4 cannot be replaced by a file, so writing the video
        // fails.
        new File(app, ".temp/video.mp4/x").mkdirs();
        start("clip.mp4");
        Wait.until(() -> create.txt_converting.getText().toString().endsWith("Failed"));
        assertEquals("Creating Video Failed", create.txt_converting.getText().toString());
        // Gives any delayed navigation two seconds to show itself before checking that none
        // happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(create).getNextStartedActivity());
        assertEquals(0, saved().length);
    }

    @Test
    public void backDuringTheWorkStopsIt() throws Exception {
        start("clip.mp4");
        Wait.until(() -> create.saveBitmap != null);
        create.back.performClick();
        assertTrue(create.isFinishing());
        // drawBitmapAsync may still be null if the work stopped before drawing began.
        Wait.until(() -> create.saveBitmap.getStatus() == AsyncTask.Status.FINISHED
                && create.getBitmapAsync.getStatus() == AsyncTask.Status.FINISHED
                && (create.drawBitmapAsync == null || create.drawBitmapAsync.getStatus() == AsyncTask.Status.FINISHED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Anything short of 100% shows the run did not complete.
        assertNotEquals("100%", create.txt_per.getText().toString());
        assertEquals(0, saved().length);
    }

    @Test
    public void playShowsTheFramesWithTheSound() throws Exception {
        start("clip.mp4");
        // Play is pressed only once all 30 frame paths are listed.
        Wait.until(() -> create.photo.size() == 30);
        create.play_pause.performClick();
        assertEquals(DataSource.toDataSource(COM_ELLETIA_Utl.music_path), shadowOf(create.player).getDataSource());
        assertTrue(create.player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Thirty frames over 2 s is 15 per second, so after 1000 ms at least 10 allows some slack.
        assertTrue(create.pos >= 10);
        create.play_pause.performClick();
        assertEquals(R.drawable.play, shadowOf(create.play_pause.getDrawable()).getCreatedFromResId());
    }
}
