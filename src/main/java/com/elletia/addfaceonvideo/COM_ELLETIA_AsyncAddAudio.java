/*
 * Builds the finished MP4 by copying packets, with no re-encoding. Every packet of the face
 * video's H.264 track goes into a new muxer. When a sound file is given, the AAC packets of its
 * first audio track whose timestamps fall in [start, start + duration) follow. Both go through the
 * static copy, which the sound-extraction task also uses. onPostExecute runs on the main thread
 * and either shows the returned text or hands the output path to Complete. The static cancel flag
 * is read before the work and again after it.
 */
package com.elletia.addfaceonvideo;

import android.os.AsyncTask;

import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Writes the output file with the video track of video_path and the sound of music_path from
 * start for duration seconds (the video alone when there is no sound), then calls Complete, or
 * shows the failure.
 */
public class COM_ELLETIA_AsyncAddAudio extends AsyncTask<String, String, String> {
    COM_ELLETIA_CreateActivity activity;
    String video_path, start, music_path, duration, output;

    public COM_ELLETIA_AsyncAddAudio(COM_ELLETIA_CreateActivity activity, String video_path, String start,
                                     String music_path, String duration, String output) {
        this.activity = activity;
        this.video_path = video_path;
        this.start = start;
        this.music_path = music_path;
        this.duration = duration;
        this.output = output;
    }

    @Override
    public String doInBackground(String... strings) {
        if (COM_ELLETIA_CreateActivity.cancel) {
            return null;
        }
        try (SeekableByteChannel video = NIOUtils.readableChannel(new File(video_path));
             SeekableByteChannel out = NIOUtils.writableChannel(new File(output))) {
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
            DemuxerTrack videoTrack = MP4Demuxer.createMP4Demuxer(video).getVideoTrack();
            // The video goes from 0 to Double.MAX_VALUE, so every packet is kept and the loop ends
            // only when nextFrame returns null.
            copy(videoTrack, muxer.addVideoTrack(Codec.H264, videoTrack.getMeta().getVideoCodecMeta()), 0, Double.MAX_VALUE);
            if (music_path != null) {
                try (SeekableByteChannel music = NIOUtils.readableChannel(new File(music_path))) {
                    List<DemuxerTrack> tracks = MP4Demuxer.createMP4Demuxer(music).getAudioTracks();
                    // start and duration are seconds as text. With start "3" and duration "2", the
                    // sound packets kept are those with pts from 3.0 up to, but not including,
                    // 5.0. A sound file with no audio track makes get(0) throw, which ends in the
                    // failure text.
                    double from = Double.parseDouble(start);
                    copy(tracks.get(0), muxer.addAudioTrack(Codec.AAC, tracks.get(0).getMeta().getAudioCodecMeta()),
                            from, from + Double.parseDouble(duration));
                }
            }
            // finish writes the track tables of the MP4; the try block closes the channels only
            // after it.
            muxer.finish();
        } catch (Exception e) {
            e.printStackTrace();
            return "Adding Audio Failed";
        }
        return null;
    }

    @Override
    public void onPostExecute(String s) {
        if (s != null) {
            activity.txt_converting.setText(s);
        } else if (!COM_ELLETIA_CreateActivity.cancel) {
            activity.Complete(output);
        }
        super.onPostExecute(s);
    }

    /** Copies the packets of a track that start at or after from and before until (in seconds). */
    static void copy(DemuxerTrack track, MuxerTrack to, double from, double until) throws IOException {
        for (Packet packet = track.nextFrame(); packet != null; packet = track.nextFrame()) {
            // The first packet at or past until ends the read, so later packets are never pulled
            // from the demuxer.
            if (packet.getPtsD() >= until) {
                break;
            }
            if (packet.getPtsD() >= from) {
                to.addFrame(packet);
            }
        }
    }
}
