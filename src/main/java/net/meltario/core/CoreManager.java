package net.meltario.core;

/**
 * An implementation-less interface declaring a CoreManager.
 *
 * It gives every Core manager a common method, so that it can be stored in a CoreManagerLibrary.
 */
public interface CoreManager {
    /**
     * The tag used to store the CoreManager in storage
     * @return the tag a CoreManager provides to index it into a CoreManagerLibrary map.
     */
    String getStorageTag();
}
