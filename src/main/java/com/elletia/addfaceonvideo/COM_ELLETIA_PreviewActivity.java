/*
 * Plays one finished video full screen with play/pause, a seek bar and elapsed/total time labels,
 * and lets the user share or delete the file. onCreate resolves the path, starts playback and
 * begins the seekUpdation loop, which reposts itself on seekHandler until onDestroy removes it.
 * onPause pauses the video and covers the view with a frame grabbed at start-up, and the play
 * button clears that cover when playback resumes. The back icon, the system back key and a
 * confirmed delete all go through onBackPressed, which may show an interstitial ad requested in
 * onCreate before opening the next screen.
 */
package com.elletia.addfaceonvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class COM_ELLETIA_PreviewActivity extends Activity {

    RelativeLayout unt, center_lay;
    LinearLayout play_lay;
    String new_url;
    ImageView play_pause, back, share, delete;
    VideoView bg_video;
    TextView title, start_time, end_time;
    SeekBar player_seek;
    /**
     * Frame taken near the start of the video in onCreate; onPause sets it as the video view's
     * background so a still image shows while paused. It stays null if the frame grab throws.
     */
    Bitmap bitmap;

    /**
     * Screen width and height in pixels, read once in onCreate.
     */
    int Wi, Hi;
    /**
     * Replaced by a fresh instance on each loadInterstitial call; onBackPressed checks whether the
     * current one has finished loading.
     */
    InterstitialAd interstitialAd;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.com_elletia_activity_preview);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Wi = getResources().getDisplayMetrics().widthPixels;
        Hi = getResources().getDisplayMetrics().heightPixels;

        // Requested here so the ad can load while the video plays; onBackPressed shows it only if
        // loading has finished by then.
        loadInterstitial();

        bg_video = findViewById(R.id.bg_video);

        share = findViewById(R.id.share);
        delete = findViewById(R.id.delete);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        unt = findViewById(R.id.unt);
        center_lay = findViewById(R.id.center_lay);
        play_lay = findViewById(R.id.play_lay);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        play_pause = findViewById(R.id.play_pause);
        player_seek = findViewById(R.id.player_seek);

        // With no "path" extra, the shared COM_ELLETIA_Utl.PATH is played instead.
        new_url = getIntent().getStringExtra("path");
        if (new_url == null) {
            new_url = COM_ELLETIA_Utl.PATH;
        }
        bg_video.setVideoPath(new_url);
        // At the end of the video, the button returns to the play icon and the seek bar to zero,
        // so the controls show a stopped state.
        bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play_pause.setImageResource(R.drawable.play);
                player_seek.setProgress(0);
            }
        });

        // Playback and the self-reposting seekUpdation loop both start here; the loop keeps
        // running until onDestroy removes it.
        bg_video.start();
        seekUpdation();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("video/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + new File(new_url).getAbsolutePath()));
                startActivity(Intent.createChooser(sharingIntent, "Share bg_video"));
            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removes the still frame that onPause placed as background, so it no longer shows
                // over the video.
                bg_video.setBackgroundDrawable(null);
                if (bg_video.isPlaying()) {
                    bg_video.pause();
                    play_pause.setImageResource(R.drawable.play);
                } else {
                    bg_video.start();
                    play_pause.setImageResource(R.drawable.pause);
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls onPause directly so the video pauses, the still frame shows and the icon
                // reads play while the dialog is open.
                onPause();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(COM_ELLETIA_PreviewActivity.this);
                alertDialog.setTitle("Confirm Delete !");
                alertDialog.setMessage("Are you sure,you want to delete Video?");
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        File file = new File(new_url);
                        dialog.dismiss();
                        // The toast appears only when the delete succeeds; either way the screen
                        // is left through onBackPressed.
                        if (file.delete()) {
                            Toast.makeText(COM_ELLETIA_PreviewActivity.this, "File Deleted", Toast.LENGTH_SHORT).show();
                        }
                        onBackPressed();
                    }
                });

                // Declining only closes the dialog; the video stays paused until play is tapped.
                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        });

        unt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // getFrameAtTime takes microseconds, so 1 * 1000 asks for the frame 1 ms into the video;
        // any exception is caught and bitmap stays null.
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(new_url);
            bitmap = retriever.getFrameAtTime(1 * 1000);
            retriever.release();
        } catch (Exception e) {
            e.toString();
        }

        // The seek bar thumb is the thumb drawable rescaled by createThumb to a square sized from
        // the screen width.
        player_seek.setThumb(new BitmapDrawable(getResources(), COM_ELLETIA_Utl.createThumb(this, BitmapFactory.decodeResource(getResources(), R.drawable.thumb))));
    }

    @Override
    public void onPause() {
        // Runs on every pause of the activity and also from the delete button before its dialog.
        bg_video.pause();
        bg_video.setBackgroundDrawable(new BitmapDrawable(bitmap));
        play_pause.setImageResource(R.drawable.play);
        super.onPause();
    }

    /**
     * Created during field initialisation, so it uses the main thread's looper and seekUpdation
     * can update views directly.
     */
    Handler seekHandler = new Handler();
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    /**
     * Updates the seek bar and time labels, then reposts itself through run every 10 ms. The loop
     * starts in onCreate and ends in onDestroy. Example: position 75500 ms gives 1 minute, then
     * 75 - 60 = 15 seconds, shown as "01:15".
     */
    public void seekUpdation() {
        // Max and progress are both in milliseconds; max is set on every tick so it follows the
        // duration once the video is prepared.
        player_seek.setMax(bg_video.getDuration());
        start_time.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()), TimeUnit.MILLISECONDS.toSeconds(bg_video.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()))));
        end_time.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()), TimeUnit.MILLISECONDS.toSeconds(bg_video.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()))));
        player_seek.setProgress(bg_video.getCurrentPosition());
        // Removing run in onDestroy is what ends this 10 ms loop.
        seekHandler.postDelayed(run, 10);
    }

    @Override
    public void onDestroy() {
        seekHandler.removeCallbacks(run);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped before any ad or navigation so the audio does not continue behind
        // them.
        bg_video.stopPlayback();
        // If an ad is loaded, navigation waits for it to close and a fresh ad is requested.
        // Otherwise navigation happens at once. from_create == 1 leads to the main screen; any
        // other value leads to MyCreation. This screen finishes either way.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (COM_ELLETIA_Utl.from_create == 1) {
                        startActivity(new Intent(COM_ELLETIA_PreviewActivity.this, COM_ELLETIA_MainActivity.class));
                    } else {
                        startActivity(new Intent(COM_ELLETIA_PreviewActivity.this, COM_ELLETIA_MyCreation.class));
                    }
                    // A new ad is requested before finishing, replacing the one just shown.
                    loadInterstitial();
                    finish();
                }
            });

            interstitialAd.show();
        } else {
            if (COM_ELLETIA_Utl.from_create == 1) {
                startActivity(new Intent(COM_ELLETIA_PreviewActivity.this, COM_ELLETIA_MainActivity.class));
            } else {
                startActivity(new Intent(COM_ELLETIA_PreviewActivity.this, COM_ELLETIA_MyCreation.class));
            }
            finish();
        }
    }

    /**
     * Builds a new interstitial for the preview ad unit and starts an asynchronous load with the
     * request from ConsentSDK.getAdRequest, which is why onBackPressed checks isLoaded.
     */
    private void loadInterstitial() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_preview_id));

        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        this.interstitialAd.loadAd(adRequest);
    }
}
