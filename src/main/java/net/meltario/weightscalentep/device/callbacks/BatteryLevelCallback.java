package net.meltario.weightscalentep.device.callbacks;

/**
 * <p>
 * Callback used when reading the battery level from a device.
 * </p>
 */
public abstract class BatteryLevelCallback {

    /**
     * When called, it contains the battery level of the device
     *
     * @param batteryLevel the battery level of the device
     */
    public void onData(Integer batteryLevel) {
    }
}
