/*
 * Wraps one MediaPlayer at a time and keeps a play state (stop, play, complete, pause) that
 * setState reports to a single listener. play(path, loop) releases any earlier player, then
 * builds, prepares and starts a new one synchronously. Any failure on that path, or a later error
 * callback, ends in stop(), which releases the player and reports STATE_STOP. pause, play() and
 * restart act on the same prepared player and check the state first, so they do nothing after a
 * stop or before any file was played.
 */
package com.brivirio.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.fentevia.util.UDebug;

/**
 * MediaPlayer 래퍼. 상태: 0 정지, 1 재생, 2 재생 완료, 3 일시 정지.
 * 파일이 없거나 재생할 수 없으면 정지 상태로 알린다.
 */
public class UMediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final String TAG = UMediaPlayer.class.getSimpleName();

    public static final int STATE_STOP = 0;
    public static final int STATE_PLAY = 1;
    public static final int STATE_COMPLETE = 2;
    public static final int STATE_PAUSE = 3;

    public interface OnUMediaPlayerListener {
        void onPlayerState(UMediaPlayer player, int state);
    }

    private MediaPlayer mMediaPlayer;
    private OnUMediaPlayerListener mListener;
    private int nPlayState = STATE_STOP;

    /**
     * The context is neither kept nor used.
     */
    public UMediaPlayer(Context context) {
    }

    public void setOnUMediaPlayerListener(OnUMediaPlayerListener listener) {
        mListener = listener;
    }

    /**
     * 파일 재생 (이전 재생은 정지)
     */
    public void play(String path, boolean isLoop) {
        // Releasing first means a new file never plays over an earlier one; the old player goes
        // without a state report because the new state is reported right after.
        release();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setLooping(isLoop);
            // prepare() is synchronous, so start() runs only once the file is loaded; a missing or
            // unreadable file throws here and lands in the catch, which reports STATE_STOP.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            setState(STATE_PLAY);
        } catch (Exception e) {
            UDebug.displayLog(UDebug.LOG_LEVEL_WARING, TAG, "play error : " + path + " " + e);
            stop();
        }
    }

    /**
     * 준비된 파일 재생 (일시 정지/완료 후 계속)
     */
    public void play() {
        // This also resumes after STATE_COMPLETE; a non-looping player that reached its end starts
        // again from the beginning.
        if (mMediaPlayer != null && nPlayState != STATE_PLAY) {
            try {
                mMediaPlayer.start();
                setState(STATE_PLAY);
            } catch (Exception e) {
                stop();
            }
        }
    }

    public void pause() {
        if (mMediaPlayer != null && nPlayState == STATE_PLAY) {
            try {
                mMediaPlayer.pause();
                setState(STATE_PAUSE);
            } catch (Exception e) {
                stop();
            }
        }
    }

    /**
     * pause() 로 멈춘 재생만 다시 시작
     */
    public void restart() {
        // Unlike play(), this does nothing after completion, so a finished clip is not replayed.
        if (nPlayState == STATE_PAUSE) {
            play();
        }
    }

    public void stop() {
        release();
        setState(STATE_STOP);
    }

    public void destory() {
        release();
        // The state is set directly rather than through setState, so the listener hears nothing
        // during teardown before it is cleared.
        nPlayState = STATE_STOP;
        mListener = null;
    }

    public int getPlayState() {
        return nPlayState;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_COMPLETE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion; the listener gets STATE_STOP, not STATE_COMPLETE.
        stop();
        return true;
    }

    private void release() {
        if (mMediaPlayer != null) {
            try {
                // Exceptions from release are swallowed so that the field is still cleared below.
                mMediaPlayer.release();
            } catch (Exception e) {
            }
            mMediaPlayer = null;
        }
    }

    private void setState(int nState) {
        nPlayState = nState;
        if (mListener != null) {
            mListener.onPlayerState(this, nState);
        }
    }
}
