/*
 * Stores the running Application in a static field for global access, carries a cheat-mode flag,
 * and reads the current music stream volume.
 */
package com.brivirio;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

public class MyApplication extends Application {

    private static MyApplication mInstance;

    // 치트 모드 (다음 화 버튼 표시, 처음 페이지부터)
    public boolean isCheatMode = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, so getInstance returns null until the application has been created.
        mInstance = this;
    }

    public static MyApplication getInstance() {
        return mInstance;
    }

    /**
     * 음악 스트림 볼륨
     */
    public int getSoundValue(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
}
