/*
 * Adds an image over the face in each frame of a video, then previews and saves the result.
 * onCreate reads the source video's frame rate, gives the source path to two background tasks, and
 * decodes img.png from the temp folder as the overlay. getFromSdcard then runs a chain of three
 * AsyncTasks for each frame: decode and detect a face, draw the overlay, and write the frame back
 * as a JPEG. Each task is started from the previous one's onPostExecute, and they pass work along
 * through shared fields (myBitmap, drawBit, myFace, numberOfFaceDetected, save_cp), so only one
 * step runs at a time. When save_cp reaches the frame count, a programmatic click on done starts
 * the video build, and Complete ends the screen by opening the preview or, while paused, posting a
 * notification. Separately, a play button previews the frames in step with the chosen music, and a
 * native ad is loaded into a container that stays hidden until an ad arrives.
 */
package com.elletia.addfaceonvideo;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.media.FaceDetector.Face;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps all frame-processing and playback state in plain fields that the inner AsyncTasks read and
 * write directly; they rely on running one after another rather than on any locking.
 */
public class COM_ELLETIA_CreateActivity extends Activity {
    Handler handler;
    File[] listFile = null;
    ImageView play_pause, image, done, back;
    TextView title, txt_per, txt_converting;
    MediaPlayer player;
    String folder_path;
    int frameRate;
    /**
     * Absolute paths of the extracted frames, sorted by name; the face chain (through save_cp) and
     * the preview playback (through pos) both index into this list.
     */
    ArrayList<String> photo = new ArrayList<String>();
    /**
     * Index of the next frame that playFrames shows; resetPlayer sets it to photo.size() so that
     * any pending frame callback ends on its next run.
     */
    int pos;
    SeekBar progress_seek;
    /**
     * cancel is checked before each step of the frame chain, and paused is read in Complete to
     * choose between a notification and opening the preview.
     */
    static boolean cancel = false, paused = false;
    SaveBitmap saveBitmap;
    GetBitmapAsync getBitmapAsync;
    DrawBitmapAsync drawBitmapAsync;
    private int imageWidth, imageHeight;
    /**
     * Caps detection at one face per frame: it sizes both the result array and the FaceDetector,
     * so DrawBit draws at most one overlay per frame.
     */
    private int numberOfFace = 1;
    private FaceDetector myFaceDetect;
    private FaceDetector.Face[] myFace;
    Bitmap myBitmap,drawBit,myImage;
    float  myEyesDistance;
    int numberOfFaceDetected;
    /**
     * Index into photo of the frame the chain is working on; SaveBitmap advances it after each
     * successful write, and reaching photo.size() ends the chain.
     */
    int save_cp;
    int WI, HI;
    /**
     * Static, so the last ad delivered to this screen can be reached from other classes without an
     * instance.
     */
    public static UnifiedNativeAd loadedNativeAd;
    private AdLoader adLoader;
    private FrameLayout flNativeAds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.com_elletia_activity_create);

        handler = new Handler();

        initNativeAdvanceAds();

        // The frame rate read here paces preview playback (1000 / frameRate ms per frame) and is
        // also passed to the video build started from the done button.
        MediaExtractor extractor = new MediaExtractor();
        // The default of 15 fps is kept when there is no video track, no frame-rate key, or the
        // extractor throws. frameRate must stay positive because playFrames divides by it.
        frameRate = 15;
        try {
            extractor.setDataSource(COM_ELLETIA_Utl.PATH);
            int trackCount = extractor.getTrackCount();
            // Set up the tracks.
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // If more than one video track carries a rate, the last one read wins.
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            extractor.release();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WI = getResources().getDisplayMetrics().widthPixels;
        HI = getResources().getDisplayMetrics().heightPixels;

        // Base folder on external storage named after the app; AddAudio writes the finished video
        // here.
        folder_path = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name);

        // Both background tasks receive the source video path. The overlay image below is decoded
        // from img.png in the same temp folder that getFromSdcard scans for frames.
        new COM_ELLETIA_AsyncVidtoAudio(COM_ELLETIA_CreateActivity.this, COM_ELLETIA_Utl.PATH).execute();
        new COM_ELLETIA_AsyncFramedivision(COM_ELLETIA_CreateActivity.this, COM_ELLETIA_Utl.PATH).execute();
        String myImagePath = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + "/" + getString(R.string.temp_folder);
        File path = new File(myImagePath);
        File file = new File(path, "img.png");
        myImage = BitmapFactory.decodeFile(file.toString());

        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        play_pause = findViewById(R.id.play_pause);
        image = findViewById(R.id.image);
        title = findViewById(R.id.title);
        txt_converting = findViewById(R.id.txt_converting);
        txt_per = findViewById(R.id.txt_per);
        progress_seek = findViewById(R.id.progress_seek);
        // Shows a 0–100 percentage set by the frame chain; it is disabled so the user cannot drag
        // it.
        progress_seek.setMax(100);
        progress_seek.setEnabled(false);

        player = new MediaPlayer();

        play_pause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler = new Handler();
                // A press while the music plays stops both the music and the frames; otherwise
                // playback restarts from the first frame.
                if (player.isPlaying()) {
                    resetPlayer();
                } else {
                    setPlayer();
                    play_pause.setImageResource(R.drawable.pause);
                }
            }
        });

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped first so the preview loop and the music do not run during
                // the build. SaveBitmap also reaches this listener through performClick after the
                // last frame.
                resetPlayer();
                txt_converting.setText("Creating Video...");
                // The frame rate is passed as a decimal string, for example "30".
                new COM_ELLETIA_AsyncCreate(COM_ELLETIA_CreateActivity.this, "" + frameRate).execute();

            }
        });
    }

    /**
     * Decodes one frame and runs face detection on it, leaving the bitmap, the face array and the
     * face count in fields for DrawBit. GetBitmapAsync calls it on a background thread.
     */
    public void getBitmap(String path){
        BitmapFactory.Options bitmap_option = new BitmapFactory.Options();
        // RGB_565 is the bitmap format that android.media.FaceDetector needs for findFaces.
        bitmap_option.inPreferredConfig = Bitmap.Config.RGB_565;

        myBitmap = BitmapFactory.decodeFile(path, bitmap_option);
        imageWidth = myBitmap.getWidth();
        imageHeight = myBitmap.getHeight();
        // Initialize Face Detector.
        myFace = new FaceDetector.Face[numberOfFace];
        // A new detector is built for each frame because a detector is tied to one width and
        // height.
        myFaceDetect = new FaceDetector(imageWidth, imageHeight, numberOfFace);

        // findFaces fills myFace from index 0 and returns how many entries are valid, which is 0
        // or 1 here.
        numberOfFaceDetected = myFaceDetect.findFaces(myBitmap, myFace);

    }

    /**
     * Copies the current frame into a new ARGB_8888 bitmap and stretches myImage over a square
     * around each detected face. It must follow getBitmap for the same frame, because it reads
     * myBitmap, myFace and numberOfFaceDetected.
     */
    public void DrawBit(){
        drawBit = Bitmap.createBitmap( myBitmap.getWidth(), myBitmap.getHeight(), Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( drawBit );
        // The frame is drawn first, so a frame with no face is saved with its content unchanged.
        canvas.drawBitmap( myBitmap, 0f, 0f, null);
        Paint myPaint = new Paint();
        myPaint.setColor(Color.GREEN);
        myPaint.setStyle(Paint.Style.STROKE);
        myPaint.setStrokeWidth(3);

        for(int count=0; count<numberOfFaceDetected; count++){
            Face face = myFace[count];
            PointF myMidPoint = new PointF();
            face.getMidPoint(myMidPoint);
            myEyesDistance = face.eyesDistance();
            Log.e("distance", ""+myEyesDistance);
            // Half the square's side is myEyesDistance * rsize = 2.4 * d * d / 45, so the overlay
            // grows with the square of the eye distance. Example: d = 45 px gives rsize 2.4 and a
            // half-side of 108, a 216 px square centred on the midpoint; d = 30 px gives 1.6 and
            // 48, a 96 px square.
            float rsize=(2.4f * myEyesDistance)/45.0f;

            // Near the frame edges the Rect can extend outside the bitmap; Canvas clips the part
            // that falls outside.
            int x11= (int) (myMidPoint.x - myEyesDistance * rsize);
            int y11= (int) (myMidPoint.y - myEyesDistance * rsize);
            int x22= (int) (myMidPoint.x + myEyesDistance * rsize);
            int y22= (int) (myMidPoint.y + myEyesDistance * rsize);

            //To Synk The Image In Video Frame
            canvas.drawBitmap(myImage, null, new Rect(x11,y11,x22,y22),null);
        }
    }

    /**
     * Runs one second after it is called. It records the finished video path in
     * COM_ELLETIA_Utl.PATH, then either posts a notification (activity paused) or opens
     * COM_ELLETIA_PreviewActivity with the path; this screen finishes in both cases.
     */
    public void Complete(final String path) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // PATH must be set before showNotification, because the notification's intent
                // reads the path from there.
                COM_ELLETIA_Utl.PATH = path;
                if (paused) {
                    showNotification(COM_ELLETIA_CreateActivity.this, "Video Saved", new File(path).getName());
                } else {
                    // from_create is set only on the path that opens the preview screen.
                    COM_ELLETIA_Utl.from_create = 1;
                    Intent i = new Intent(COM_ELLETIA_CreateActivity.this, COM_ELLETIA_PreviewActivity.class);
                    i.putExtra("path", path);
                    startActivity(i);
                }
                finish();
            }
        }, 1000);
    }

    /**
     * Reads the video's length with a temporary MediaPlayer, then after 100 ms starts
     * COM_ELLETIA_AsyncAddAudio. It passes the video, a start of "0", the music path, the length
     * in whole seconds and a new output file. Example: a 12,750 ms video passes "12".
     */
    public void AddAudio(final String video_path) {
        // Removes any "/.temp" segment from folder_path and creates the folder if it is missing.
        File dir = new File(folder_path.replace("/.temp", ""));
        dir.mkdirs();
        // The output name carries the current time in milliseconds, so separate runs get separate
        // file names.
        final String output_s = new File(dir.getAbsolutePath(), "vid_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        // This local player hides the activity's music player. It is used only to read the
        // duration and is released once the task has started.
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(video_path);
            player.prepare();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new COM_ELLETIA_AsyncAddAudio(COM_ELLETIA_CreateActivity.this,video_path, "0", COM_ELLETIA_Utl.music_path,
                            "" + (player.getDuration() / 1000), output_s).execute();
                    player.release();
                }
            }, 100);
        } catch (Exception e) {
            // If setDataSource or prepare throws, the failure is only logged and no audio task
            // starts.
            e.printStackTrace();
        }
    }

    /**
     * Collects the frame files from the temp folder and starts the per-frame chain at frame 0. It
     * does nothing once a back press has set cancel.
     */
    public void getFromSdcard() {
        if(!cancel) {
            txt_converting.setText("Face Recognizing in Frames...");
            // The list is cleared first, so a second call does not queue the same frames twice.
            photo.clear();
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator + getString(R.string.temp_folder));
            if (file.isDirectory()) {
                listFile = file.listFiles();
                for (int i = listFile.length - 1; i >= 0; i--) {
                    // Only files whose names contain "temp" count as frames; img.png in the same
                    // folder does not match, so it is left out.
                    if (listFile[i].getName().contains("temp")) {
                        photo.add(listFile[i].getAbsolutePath());
                    }
                }
                // Uses case-insensitive text order, not numeric order: "temp10" sorts before
                // "temp2", so frame order depends on how the names are padded.
                Collections.sort(photo, new Comparator<String>() {
                    public int compare(String o1, String o2) {
                        return o1.compareToIgnoreCase(o2);
                    }
                });
            }

            save_cp = 0;
            getBitmapAsync = null;
            // When no frames are found, getBitmapAsync stays null and the chain never starts.
            if (photo.size() > 0) {
                getBitmapAsync = new GetBitmapAsync(photo.get(save_cp));
                getBitmapAsync.execute();
            }
        }
    }

    /**
     * Restarts the music from the beginning and starts frame playback at frame 0. If the data
     * source or prepare throws, the exception is swallowed and no frames play.
     */
    public void setPlayer() {
        try {
            player.reset();
            player.setDataSource(COM_ELLETIA_Utl.music_path);
            player.prepare();
            player.start();

            // If the music ends first, playback stops even though frames remain.
            player.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    resetPlayer();
                }
            });
            pos = 0;
            playFrames();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Shows one frame per tick and schedules the next tick on handler. Example: 30 fps gives 1000
     * / 30 = 33 ms per frame by integer division, and 15 fps gives 66 ms.
     */
    public void playFrames() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Frames are shown while pos is below size, the last one included. Otherwise the
                // player is reset.
                if (pos < photo.size()) {
                    showImage(photo.get(pos), image);
                    pos++;
                    playFrames();
                } else {
                    resetPlayer();
                }
            }
        }, 1000 / frameRate);
    }

    /**
     * Stops both the music and frame playback, and shows the first frame as a still image.
     */
    public void resetPlayer() {
        // Setting pos to the list size sends any queued playFrames tick into its else branch.
        pos = photo.size();
        player.reset();
        // A null token removes every callback and message on this handler, including the queued
        // frame tick.
        handler.removeCallbacksAndMessages(null);
        // No frames may have been extracted yet
        if (photo.size() > 0) {
            showImage(photo.get(0), image);
        }
        play_pause.setImageResource(R.drawable.play);
    }

    @Override
    public void onResume() {
        // cancel and paused are static, so every instance shares them. Resuming clears any cancel
        // left from an earlier back press.
        cancel = false;
        paused = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        // Set before any background work finishes, so a video completed while the screen is hidden
        // ends in a notification instead of opening a new activity.
        paused = true;
        if (photo.size() > 0) {
            resetPlayer();
        }
        super.onPause();
    }

    /**
     * Glide loads the file off the main thread and sets it on the view; this serves both the
     * playback ticks and the still first frame.
     */
    public void showImage(String path, ImageView imageview) {
        Glide.with(this).load("file:///" + path).into(imageview);
    }

    /**
     * Posts a notification that, when tapped, opens COM_ELLETIA_PreviewActivity on the video in
     * COM_ELLETIA_Utl.PATH.
     */
    public void showNotification(Context context, String title, String body) {
        Intent notificationIntent = new Intent(context, COM_ELLETIA_PreviewActivity.class);
        notificationIntent.putExtra("path", COM_ELLETIA_Utl.PATH);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap opens the newest path.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel; calling createNotificationChannel again with
        // the same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "notification_id";
            CharSequence name = "notification";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            builder = new Notification.Builder(context, id)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setChannelId(id)
                    .setContentIntent(intent)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        } else {
            builder = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(intent)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setColor(context.getResources().getColor(android.R.color.black));
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        if (notificationManager != null) {
            // The fixed id 1212 means a later notification replaces an earlier one instead of
            // stacking.
            notificationManager.notify(1212, builder.build());
        }


    }

    /**
     * Third step of the per-frame chain. It writes the overlaid bitmap over the frame's file, then
     * starts the next frame or, after the last one, the video build.
     */
    class SaveBitmap extends AsyncTask<String, String, String> {
        Bitmap bit;

        SaveBitmap(Bitmap bitmap) {
            this.bit = bitmap;
        }

        @Override
        public void onPreExecute() {
            // Percent done before this frame, by integer division: save_cp 3 of 40 frames gives 7.
            // The value 100 is set only in the final branch of onPostExecute.
            int start = (save_cp * 100) / photo.size();
            if (start < 100) {
                progress_seek.setProgress(start);
                txt_per.setText(start + "%");
            }
            txt_converting.setText("Face Recognizing in Frames...");
            Log.e("SaveAsyc", "Start " + save_cp);
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String result) {
            // Both bitmaps for this frame are released here, on the main thread, before the next
            // frame is decoded.
            myBitmap.recycle();
            drawBit.recycle();
            if (result != null) {
                // A frame that could not be written stops the work.
                txt_converting.setText(result);
            } else if(!cancel) {
                // doInBackground has already advanced save_cp, so it now points at the next frame.
                if (save_cp < photo.size()) {
                    getBitmapAsync = new GetBitmapAsync(photo.get(save_cp));
                    getBitmapAsync.execute();
                } else {
                    // Fires the done button's listener, which stops playback and starts the video
                    // build.
                    done.performClick();
                    progress_seek.setProgress(100);
                    txt_per.setText("100%");
                    showImage(photo.get(0), image);
                }
            }
            super.onPostExecute(result);
        }

        @Override
        public String doInBackground(String... strings) {
            // When this task was cancelled, AsyncTask calls onCancelled instead of onPostExecute,
            // so no further frame starts.
            if (!isCancelled()&&!cancel) {
                String rootDir = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
                // The output keeps the frame's file name, so the overlaid JPEG replaces the
                // original frame in place and keeps its position in the sort.
                String name = new File(photo.get(save_cp)).getName();
                File dir = new File(rootDir + File.separator + getString(R.string.temp_folder));
                dir.mkdirs();
                File file = new File(dir, name);
                if (file.exists()) {
                    file.delete();
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // Always writes JPEG at quality 70, whatever the file's extension.
                    bit.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.flush();
                    out.close();
                    bit.recycle();
                    // save_cp only advances after a successful write. If the write throws,
                    // onPostExecute shows the failure and starts no further frame.
                    save_cp++;
                } catch (Exception e) {
                    Log.e("Save : ", "Failed" + e.toString());
                    return "Saving Frames Failed";

                }
            }
            return null;
        }
    }

    /**
     * First step of the chain. It runs getBitmap for one frame path in the background, then hands
     * over to DrawBitmapAsync unless cancel is set.
     */
    class GetBitmapAsync extends AsyncTask<String,String,String>{
        String mPath;
        GetBitmapAsync(String path) {
            mPath = path;
        }
        @Override
        public void onPreExecute() {
            Log.e("Start", "Detect");
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String result) {
            if(!cancel) {
                drawBitmapAsync = new DrawBitmapAsync();
                drawBitmapAsync.execute();
            }
            super.onPostExecute(result);
        }

        @Override
        public String doInBackground(String... strings) {
            if(!cancel) {
                getBitmap(mPath);
            }
            return null;
        }
    }

    /**
     * Second step of the chain. It runs DrawBit in the background, then passes the resulting
     * drawBit to a new SaveBitmap.
     */
    class DrawBitmapAsync extends AsyncTask<String,String,String>{
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String result) {
            if(!cancel) {
                saveBitmap = new SaveBitmap(drawBit);
                saveBitmap.execute();
            }
            Log.e("End", "Detect");
            super.onPostExecute(result);
        }

        @Override
        public String doInBackground(String... strings) {
            if(!cancel)
                DrawBit();
            return null;
        }
    }

    /**
     * Sets the shared cancel flag before cancelling the tasks, so a step that finishes anyway does
     * not start the next one.
     */
    @Override
    public void onBackPressed() {
        cancel = true;
        if (getBitmapAsync != null) {
            getBitmapAsync.cancel(true);
        }
        if (drawBitmapAsync != null) {
            drawBitmapAsync.cancel(true);
        }
        if (saveBitmap != null) {
            saveBitmap.cancel(true);
        }
        super.onBackPressed();
    }


    /**
     * Registers each asset view of the native ad layout with UnifiedNativeAdView, keeps the
     * container hidden until an ad arrives, and starts loading. It must run after setContentView,
     * because it looks the views up by id.
     */
    private void initNativeAdvanceAds() {

        flNativeAds = findViewById(R.id.flNativeAds);
        flNativeAds.setVisibility(View.GONE);
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));

        loadNativeAds();
    }

    public UnifiedNativeAdView nativeAdView;

    /**
     * Copies the ad's text and optional assets into the registered views. An optional asset that
     * is absent is set INVISIBLE, so its layout space is kept.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Called last, after every asset view is filled in, to register the view with this ad.
        adView.setNativeAd(nativeAd);
    }

    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();

    /**
     * Builds one native ad request with unmuted video, using the ad request that ConsentSDK
     * returns.
     */
    private void loadNativeAds() {

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        adLoader = new AdLoader.Builder(this, getString(R.string.admob_native_create_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // An ad is shown only once the loader reports that it has finished
                        // loading.
                        if (!adLoader.isLoading()) {
                            flNativeAds.setVisibility(View.VISIBLE);
                            loadedNativeAd = unifiedNativeAd;
                            populateNativeAdView(unifiedNativeAd, nativeAdView);
                        }
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failed load is only logged, and the ad container stays hidden.
                        Log.e("StartPage", "The previous native ad failed to load. Attempting to load another.");
                    }
                })
                .withNativeAdOptions(adOptions)
                .build();

        adLoader.loadAd(ConsentSDK.getAdRequest(this));
    }
}
