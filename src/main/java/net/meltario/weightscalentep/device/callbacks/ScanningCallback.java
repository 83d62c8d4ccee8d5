package net.meltario.weightscalentep.device.callbacks;

import net.meltario.weightscalentep.DeviceInformation;
import net.meltario.weightscalentep.device.NRF52Device;

/**
 * <p>
 * Callback used in scanning process
 * </p>
 */
public abstract class ScanningCallback {

    /**
     * Called when an event occurs during the scanning process (e.g. a device has been discovered)
     *
     * @param returnCode        the kind of scanning event
     * @param deviceInformation {@link DeviceInformation} object that contains information about the device, may be null
     */
    public void onScanningEvent(NRF52Device.ReturnCode returnCode, DeviceInformation deviceInformation) {
    }

    /**
     * Called when an error occurred during scanning
     *
     * @param errorCode error that occurred
     */
    public void onScanningError(int errorCode) {
    }
}
