/*
 * Stand-in for the Aliyun player's AliVcMediaPlayer (a renderer, not rebuilt here). No video is
 * decoded: it keeps the player's state (2 playing, 4 paused, 3 stopped), takes the duration from
 * MediaMetadataRetriever, advances the position with the clock while it plays, and calls the
 * listeners on the main thread as a player does.
 */
package com.alivc.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;

public class AliVcMediaPlayer {

    private static final int PLAYING = 2, STOPPED = 3, PAUSED = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            state = STOPPED;
            if (completedListener != null) completedListener.onCompleted();
        }
    };
    private int state = STOPPED;
    private int duration;
    private int position;
    private long playedSince;
    private boolean firstFrame;
    private MediaPlayer.MediaPlayerPreparedListener preparedListener;
    private MediaPlayer.MediaPlayerFrameInfoListener frameInfoListener;
    private MediaPlayer.MediaPlayerErrorListener errorListener;
    private MediaPlayer.MediaPlayerCompletedListener completedListener;
    private MediaPlayer.MediaPlayerSeekCompleteListener seekCompleteListener;
    private MediaPlayer.MediaPlayerStoppedListener stoppedListener;

    public AliVcMediaPlayer(Context context, SurfaceView surfaceView) {
    }

    public void prepareToPlay(String url) {
        String length = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            length = null;
        }
        if (length == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (errorListener != null) errorListener.onError(4003, "cannot open " + url);
                }
            });
            return;
        }
        duration = Integer.parseInt(length);
        position = 0;
        firstFrame = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (preparedListener != null) preparedListener.onPrepared();
            }
        });
    }

    public void play() {
        if (state == PLAYING) return;
        state = PLAYING;
        playedSince = SystemClock.uptimeMillis();
        handler.postDelayed(completion, duration - position);
        if (firstFrame) {
            firstFrame = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (frameInfoListener != null) frameInfoListener.onFrameInfoListener();
                }
            });
        }
    }

    public void pause() {
        if (state != PLAYING) return;
        position = getCurrentPosition();
        handler.removeCallbacks(completion);
        state = PAUSED;
    }

    public void stop() {
        handler.removeCallbacks(completion);
        position = 0;
        state = STOPPED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stoppedListener != null) stoppedListener.onStopped();
            }
        });
    }

    public void seekTo(int msec) {
        boolean playing = state == PLAYING;
        pause();
        position = Math.max(0, Math.min(msec, duration));
        if (playing) play();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (seekCompleteListener != null) seekCompleteListener.onSeekCompleted();
            }
        });
    }

    public int getCurrentPosition() {
        if (state != PLAYING) return position;
        return (int) Math.min(duration, position + SystemClock.uptimeMillis() - playedSince);
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Reports the whole clip as buffered at once, where the Aliyun player reports how far it has
     * buffered.
     */
    public int getBufferPosition() {
        return duration;
    }

    public int getPlayerState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public Map<String, String> getAllDebugInfo() {
        return new HashMap<String, String>();
    }

    public void setVideoSurface(Surface surface) {
    }

    public void setSurfaceChanged() {
    }

    /**
     * No cache is written here, where the Aliyun player can cache played data in saveDir.
     */
    public void setPlayingCache(boolean enable, String saveDir, int maxDuration, long maxSize) {
    }

    /**
     * Looping is ignored: the completion task always stops the stub at the end, where the Aliyun
     * player set to circle play starts over.
     */
    public void setCirclePlay(boolean circlePlay) {
    }

    public void setRefer(String refer) {
    }

    public void enableNativeLog() {
    }

    public void setVideoScalingMode(MediaPlayer.VideoScalingMode mode) {
    }

    public void setPreparedListener(MediaPlayer.MediaPlayerPreparedListener listener) {
        preparedListener = listener;
    }

    public void setPcmDataListener(MediaPlayer.MediaPlayerPcmDataListener listener) {
    }

    public void setCircleStartListener(MediaPlayer.MediaPlayerCircleStartListener listener) {
    }

    public void setFrameInfoListener(MediaPlayer.MediaPlayerFrameInfoListener listener) {
        frameInfoListener = listener;
    }

    public void setErrorListener(MediaPlayer.MediaPlayerErrorListener listener) {
        errorListener = listener;
    }

    public void setCompletedListener(MediaPlayer.MediaPlayerCompletedListener listener) {
        completedListener = listener;
    }

    public void setSeekCompleteListener(MediaPlayer.MediaPlayerSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setStoppedListener(MediaPlayer.MediaPlayerStoppedListener listener) {
        stoppedListener = listener;
    }
}
