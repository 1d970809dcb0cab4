/*
 * Re-encodes the edited frames as video. Each path in activity.photo is decoded and turned into a
 * YUV picture by toPicture. One H.264 encoder encodes it, and each result becomes a packet on the
 * single video track of the MP4 muxer. The track and the output buffer are both made from the
 * first frame, so every later frame must have the first frame's size. The static cancel flag is
 * read on every loop pass and again in onPostExecute.
 */
package com.elletia.addfaceonvideo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder.EncodedFrame;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.RgbToYuv420p;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Encodes the frames, in the order getFromSdcard gives, into an H.264 MP4 at the given frame
 * rate (video.mp4 in the temp folder), then calls AddAudio with it, or shows the failure.
 */
public class COM_ELLETIA_AsyncCreate extends AsyncTask<String, String, String> {
    COM_ELLETIA_CreateActivity activity;
    int frameRate;
    File file;

    public COM_ELLETIA_AsyncCreate(COM_ELLETIA_CreateActivity activity, String frameRate) {
        this.activity = activity;
        this.frameRate = Integer.parseInt(frameRate);
        // The path is fixed for the activity, so each run writes over the same video.mp4.
        file = new File(new File(activity.folder_path, activity.getString(R.string.temp_folder)), "video.mp4");
    }

    @Override
    public String doInBackground(String... strings) {
        try (SeekableByteChannel out = NIOUtils.writableChannel(file)) {
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
            H264Encoder encoder = H264Encoder.createH264Encoder();
            MuxerTrack track = null;
            ByteBuffer buffer = null;
            // A cancelled run still finishes the muxer and returns null; onPostExecute then starts
            // nothing.
            for (int i = 0; i < activity.photo.size() && !COM_ELLETIA_CreateActivity.cancel; i++) {
                Picture picture = toPicture(BitmapFactory.decodeFile(activity.photo.get(i)));
                if (track == null) {
                    track = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(
                            new Size(picture.getWidth(), picture.getHeight()), ColorSpace.YUV420J));
                    // One buffer serves every frame, sized by the encoder's estimate for the first
                    // picture.
                    buffer = ByteBuffer.allocate(encoder.estimateBufferSize(picture));
                }
                EncodedFrame frame = encoder.encodeFrame(picture, buffer);
                // clone copies the encoded bytes because buffer is overwritten by the next
                // encodeFrame. The pts is the frame index over a timescale of frameRate, with
                // duration 1: at frameRate 15, frame 30 starts at 30/15 = 2 s.
                track.addFrame(Packet.createPacket(NIOUtils.clone(frame.getData()), i, frameRate, 1, i,
                        frame.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
            }
            muxer.finish();
        } catch (Exception e) {
            e.printStackTrace();
            return "Creating Video Failed";
        }
        return null;
    }

    @Override
    public void onPostExecute(String s) {
        if (s != null) {
            activity.txt_converting.setText(s);
        } else if (!COM_ELLETIA_CreateActivity.cancel) {
            activity.AddAudio(file.getAbsolutePath());
        }
        super.onPostExecute(s);
    }

    /** RgbToYuv420p into a picture labelled YUV420J, which the encoder takes, keeps the colours right. */
    static Picture toPicture(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // getPixels fills one int per pixel, row after row with stride w. The bitmap is recycled
        // right after, so the caller must not use it again.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        bitmap.recycle();
        Picture rgb = Picture.create(w, h, ColorSpace.RGB);
        byte[] data = rgb.getPlaneData(0);
        for (int i = 0; i < pixels.length; i++) {
            // Each RGB channel is kept as value minus 128 in a signed byte: 255 becomes 127 and 0
            // becomes -128.
            data[3 * i] = (byte) (Color.red(pixels[i]) - 128);
            data[3 * i + 1] = (byte) (Color.green(pixels[i]) - 128);
            data[3 * i + 2] = (byte) (Color.blue(pixels[i]) - 128);
        }
        Picture yuv = Picture.create(w, h, ColorSpace.YUV420J);
        new RgbToYuv420p().transform(rgb, yuv);
        return yuv;
    }
}
