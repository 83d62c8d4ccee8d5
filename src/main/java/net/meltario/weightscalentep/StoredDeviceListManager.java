/*
 * Gives out one shared instance, created lazily by getInstance. The constructor is also public, so
 * code can still create other instances directly.
 */
package net.meltario.weightscalentep;

public class StoredDeviceListManager {

    private static StoredDeviceListManager _instance;

    public static StoredDeviceListManager getInstance(){
        if(_instance == null){
            _instance = new StoredDeviceListManager();
        }

        return _instance;
    }

    public StoredDeviceListManager() {
    }

    public void renameDevice (DeviceInformation deviceInfo)
    {
    }
}
