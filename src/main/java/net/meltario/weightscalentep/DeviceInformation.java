package net.meltario.weightscalentep;

import java.io.Serializable;

/**
 * The BLE scale.
 */
public class DeviceInformation implements Serializable {

    /** The name of the scale for display to the user. */
    private String scaleName;

    /** the unique identifier of the ble scale. */
    private String scaleUuid;

    private String advertisementName;

    /**
     * Creates the scale information.
     * @param name display name of the scale
     * @param uuid unique identifier of the scale
     * @param advertName advertised name of the scale
     */
    public DeviceInformation(String name, String uuid, String advertName) {
        scaleName = name;
        scaleUuid = uuid;
        advertisementName = advertName;
    }

    /**
     * Two scales with the same uuid are equivalent
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Only scaleUuid is compared; names are ignored. The argument must be a DeviceInformation,
        // and this scale's uuid must be non-null.
        if (this.scaleUuid.compareTo(((DeviceInformation) obj).scaleUuid) == 0) {
            return true ;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Each field starts on its own line. The advertised name is not included.
        return "\nDevice Name: "+ this.scaleName +
                "\nUuid: " + this.scaleUuid;
    }

    public String getAdvertisementName() {
        return advertisementName;
    }
    public String getScaleName() {
        return scaleName;
    }
    public String getScaleUuid() {
        return scaleUuid;
    }
    public void setAdvertisementName(String advertisementName) {
        this.advertisementName = advertisementName;
    }
    public void setScaleName(String scaleName) {
        this.scaleName = scaleName;
    }
    public void setScaleUuid(String scaleUuid) {
        // Changing the uuid changes which scales this one equals.
        this.scaleUuid = scaleUuid;
    }
}
