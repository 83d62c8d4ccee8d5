/*
 * Plays short notification beeps through one Android SoundPool. The constructor registers five
 * built-in beep resources and a load listener. startLoadingAssets then loads each of them, and
 * soundMapping maps every resource ID to the sample ID the pool returns. The listener marks a
 * sample as ready only when its load succeeds. Playback and readiness checks go through those two
 * maps, so the pool plays nothing until loading has been started and has finished.
 */
package net.meltario.core.coreUtils.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.meltario.core.R;

/**
 * Implementation of the sound library backed by a SoundPool.
 */
public class CoreSoundPoolLibrary implements CoreSoundLibrary {
    private SoundPool soundPool;
    /**
     * Keyed by SoundPool sample ID, not resource ID. An entry is set to true only from the
     * load-complete callback.
     */
    private SparseBooleanArray soundLoadedStatus = new SparseBooleanArray();
    /**
     * Maps an R.raw resource ID to the sample ID returned by SoundPool.load.
     */
    private SparseIntArray soundMapping = new SparseIntArray();
    /**
     * The resource IDs that areAssetsLoaded and canPlaySound check. Sounds added through loadSound
     * are never put here.
     */
    private Set<Integer> utilizedSoundAssets = new HashSet<>();

    public CoreSoundPoolLibrary() {
        Collections.addAll(utilizedSoundAssets, R.raw.beep_short, R.raw.beep_long, R.raw.beep_low, R.raw.beep_high, R.raw.beep_error);
        AudioAttributes audioAtt = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setAudioAttributes(audioAtt);
        soundPool = builder.build();
        // The status argument is 0 on a successful load. Failed loads leave the sample unmarked,
        // so the readiness checks report false for it.
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            if (status == 0) {
                soundLoadedStatus.put(sampleId, true);
            }
        });
    }

    @Override
    public void startLoadingAssets(Context context) {
        for (int soundId : utilizedSoundAssets) {
            // Priority 5 is passed to every load. The sample ID comes back before the sound has
            // finished loading.
            soundMapping.put(soundId, soundPool.load(context, soundId, 5));
        }
    }

    @Override
    public void loadSound(int resourceId, Context context) {
        soundMapping.put(resourceId, soundPool.load(context, resourceId, 5));
    }

    @Override
    public void playSound(int resourceId) {
        // An unmapped resource looks up sample ID 0. Full volume on both channels, priority 0, no
        // loop, normal rate.
        soundPool.play(soundMapping.get(resourceId), 1, 1, 0, 0, 1);
    }

    @Override
    public void singleTone() {
        playSound(R.raw.beep_long);
    }

    @Override
    public void doubleTone() {
        // Runs on its own thread so the 125 ms gap between the two short beeps doesn't block the
        // caller.
        new Thread(() -> {
            try {
                playSound(R.raw.beep_short);
                Thread.sleep(125);
                playSound(R.raw.beep_short);
            } catch (InterruptedException e) {
                // Thrown just if the thread is interrupted... ignored
            }
        }).start();
    }

    @Override
    public void errorTone() {
        playSound(R.raw.beep_error);
    }

    @Override
    public void highTone() {
        playSound(R.raw.beep_high);
    }

    @Override
    public void lowTone() {
        playSound(R.raw.beep_low);
    }

    @Override
    public boolean areAssetsLoaded() {
        for (int soundId : utilizedSoundAssets) {
            // A resource with no mapping looks up sample 0, which defaults to not loaded.
            if (!soundLoadedStatus.get(soundMapping.get(soundId), false)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean canPlaySound(int resourceId) {
        // True only for the five built-in beeps, and only once their load callback has reported
        // success.
        return utilizedSoundAssets.contains(resourceId) && soundLoadedStatus.get(soundMapping.get(resourceId), false);
    }

    @Override
    public void releaseAssets() {
        // The sample maps are cleared but utilizedSoundAssets is kept. After this call,
        // areAssetsLoaded reports false.
        soundPool.release();
        soundMapping.clear();
        soundLoadedStatus.clear();
    }
}
