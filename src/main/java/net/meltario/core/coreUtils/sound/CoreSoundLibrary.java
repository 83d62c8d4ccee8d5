package net.meltario.core.coreUtils.sound;

import android.content.Context;

/**
 * Interface that defines functionality to manage use of sound resources.
 */
public interface CoreSoundLibrary {
    /**
     * Begins loading the sound assets that this library uses.
     */
    void startLoadingAssets(Context ctx);

    /**
     * Load sound from a resource
     *
     * @param resourceId ID for the R.raw resource to load
     * @param context    Current context
     */
    void loadSound(int resourceId, Context context);

    /**
     * Play sound from an R.raw resource
     *
     * @param resourceId ID for the R.raw resource. ex: R.raw.sound_file_name
     */
    void playSound(int resourceId);

    /**
     * Plays the single tone
     */
    void singleTone();

    /**
     * Plays the double tone
     */
    void doubleTone();

    /**
     * Plays the error tone
     */
    void errorTone();

    /**
     * Plays the high tone
     */
    void highTone();

    /**
     * Plays the low tone
     */
    void lowTone();

    /**
     * Whether this sound library is operational. If no assets were loaded then it's not.
     *
     * @return True if assets are loaded, false if not
     */
    boolean areAssetsLoaded();

    /**
     * Whether a sound can be played by the library
     *
     * @param resourceId The id of the sound resource, ex: R.raw.sound_file_name
     * @return True if the sound is playable
     */
    boolean canPlaySound(int resourceId);

    /**
     * Releases sound resources, map, etc
     */
    void releaseAssets();
}
