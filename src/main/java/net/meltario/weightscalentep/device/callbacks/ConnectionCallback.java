package net.meltario.weightscalentep.device.callbacks;

import net.meltario.weightscalentep.device.NRF52Device;

/**
 * <p>
 * General callback used in a multitude of situations throughout the app
 * </p>
 */
public abstract class ConnectionCallback {

    /**
     * Invoked as a result of trying to interact with the device
     *
     * @param returnCode if operation ended successfully
     */
    public void onDeviceConnection(NRF52Device.ReturnCode returnCode) {
    }
}
