package com.bririzo.merp.ui.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import androidx.annotation.RawRes;

/**
 * Plays one raw sound many times in a row, such as a beep for every tag read. The sound is loaded
 * once; play() does nothing until loading has finished.
 */
public class SoundPlayer {
    private final SoundPool soundPool;
    private final int soundId;
    private volatile boolean loaded;

    public SoundPlayer(Context context, @RawRes int soundRes) {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> loaded = status == 0);
        soundId = soundPool.load(context, soundRes, 1);
    }

    public void play() {
        if (loaded) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    public void release() {
        loaded = false;
        soundPool.release();
    }
}
