package net.meltario.weightscalentep.device.callbacks;

/**
 * <p>
 * General callback class used for reading data from the device
 * </p>
 */
public abstract class ReadCallback {

    /**
     * Invoked after reading some data from the device
     *
     * @param debugMessage readMessage received from device
     */
    public void onData(String debugMessage) {
    }
}
