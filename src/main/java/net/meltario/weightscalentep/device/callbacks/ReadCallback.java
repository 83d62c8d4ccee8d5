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
     * @param data the reading received from the device
     */
    public void onData(String data) {
    }
}
