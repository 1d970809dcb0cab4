/*
 * Extracts the video's sound for later playback and muxing. COM_ELLETIA_AsyncAddAudio.copy copies
 * the first audio track of the MP4, packet by packet, into a new MP4 that holds only that track.
 * There is no onPostExecute, so the static COM_ELLETIA_Utl.music_path is the only result, and a
 * failure is only printed.
 */
package com.elletia.addfaceonvideo;

import android.os.AsyncTask;

import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.util.List;

/**
 * Copies the video's sound track (AAC, not decoded) into audio.m4a in the temp folder and points
 * COM_ELLETIA_Utl.music_path at it. A video without sound leaves music_path null.
 */
public class COM_ELLETIA_AsyncVidtoAudio extends AsyncTask<String, String, String> {
    COM_ELLETIA_CreateActivity activity;
    String path;

    public COM_ELLETIA_AsyncVidtoAudio(COM_ELLETIA_CreateActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public String doInBackground(String... strings) {
        // Reset first, so a run that fails or finds no sound never keeps an earlier video's audio
        // path.
        COM_ELLETIA_Utl.music_path = null;
        File folder = new File(activity.folder_path, activity.getString(R.string.temp_folder));
        folder.mkdirs();
        File file = new File(folder, "audio.m4a");
        try (SeekableByteChannel in = NIOUtils.readableChannel(new File(path))) {
            List<DemuxerTrack> tracks = MP4Demuxer.createMP4Demuxer(in).getAudioTracks();
            if (!tracks.isEmpty()) {
                try (SeekableByteChannel out = NIOUtils.writableChannel(file)) {
                    MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
                    COM_ELLETIA_AsyncAddAudio.copy(tracks.get(0),
                            muxer.addAudioTrack(Codec.AAC, tracks.get(0).getMeta().getAudioCodecMeta()), 0, Double.MAX_VALUE);
                    muxer.finish();
                }
                // Set only after finish and after the output channel is closed, so the path names
                // a complete file.
                COM_ELLETIA_Utl.music_path = file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
