/*
 * Splits the chosen video into JPEG frames for editing. After old frame files are removed, a
 * FrameGrab decodes the frames one by one with their timestamps. Each timestamp times the track's
 * average frame rate gives the file's index. toBitmap turns the decoded picture into an ARGB
 * bitmap, which is saved at quality 90 and then recycled. onPostExecute shows the error text or
 * has the activity load the frames with getFromSdcard.
 */
package com.elletia.addfaceonvideo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Removes the frames of an earlier run and writes every frame of the video as a JPEG named
 * temp<zero-padded index> into the temp folder, then calls getFromSdcard, or shows the failure.
 */
public class COM_ELLETIA_AsyncFramedivision extends AsyncTask<String, String, String> {
    COM_ELLETIA_CreateActivity activity;
    String path;

    public COM_ELLETIA_AsyncFramedivision(COM_ELLETIA_CreateActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public String doInBackground(String... strings) {
        File folder = new File(activity.folder_path, activity.getString(R.string.temp_folder));
        // mkdirs comes first so the folder can be listed. Only names containing "temp" are
        // deleted, so video.mp4 and audio.m4a stay.
        folder.mkdirs();
        for (File old : folder.listFiles()) {
            if (old.getName().contains("temp")) {
                old.delete();
            }
        }
        try (SeekableByteChannel in = NIOUtils.readableChannel(new File(path))) {
            FrameGrab grab = FrameGrab.createFrameGrab(in);
            DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
            // This is the average rate: 30 frames over 2.0 s give 15.
            double fps = meta.getTotalFrames() / meta.getTotalDuration();
            // A frame stamped 0.4 s at 15 fps gives round(6.0) = 6, so temp00006.jpg. Five digits
            // make name order match index order up to 99999.
            for (PictureWithMetadata frame = grab.getNativeFrameWithMetadata(); frame != null; frame = grab.getNativeFrameWithMetadata()) {
                // Frames come in decoding order; the timestamp gives each its place in display order.
                File file = new File(folder, String.format(Locale.US, "temp%05d.jpg", Math.round(frame.getTimestamp() * fps)));
                // cropped trims the decoded picture to its crop area, so the bitmap takes the
                // picture's display size.
                Bitmap bitmap = toBitmap(frame.getPicture().cropped());
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "Splitting Video Failed";
        }
        return null;
    }

    @Override
    public void onPostExecute(String s) {
        if (s != null) {
            activity.txt_converting.setText(s);
        } else {
            activity.getFromSdcard();
        }
        super.onPostExecute(s);
    }

    static Bitmap toBitmap(Picture picture) {
        // ColorUtil picks the converter from the decoded picture's colour space to RGB.
        Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
        // RGB bytes are interleaved R, G, B, each stored as value - 128.
        byte[] data = rgb.getPlaneData(0);
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.rgb(data[3 * i] + 128, data[3 * i + 1] + 128, data[3 * i + 2] + 128);
        }
        return Bitmap.createBitmap(pixels, picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
