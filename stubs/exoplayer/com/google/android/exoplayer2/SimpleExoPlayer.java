// Stand-in for ExoPlayer 2, which no registry here serves: only the members that the app calls.
// It decodes and shows nothing: like a player's loader, it reads its source over HTTP on a thread of its own until released.
package com.google.android.exoplayer2;

import android.util.Log;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleExoPlayer {
    private MediaSource source;
    private Thread loader;
    private volatile boolean released;

    public void prepare(MediaSource source) {
        this.source = source;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (!playWhenReady || released || loader != null || source == null) {
            return;
        }
        final ExtractorMediaSource media = (ExtractorMediaSource) source;
        loader = new Thread(new Runnable() {
            @Override
            public void run() {
                load(media);
            }
        });
        loader.start();
    }

    private void load(ExtractorMediaSource media) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(media.uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", media.dataSourceFactory.userAgent);
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            while (!released && in.read(buffer) != -1) {
                // data is read and dropped: nothing is decoded
            }
            in.close();
        } catch (IOException e) {
            if (!released) {
                Log.e("SimpleExoPlayer", "failed to load " + media.uri, e);
            }
        }
    }

    public void release() {
        released = true;
    }
}
