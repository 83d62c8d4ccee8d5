/*
 * Immutable value object for one stored note: a title, a description, coordinates and a date-time,
 * with null inputs replaced by defaults in the constructor.
 */
package net.meltario.noteManagement;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreDateTime;

public class Note {

    private String title;

    private String description;

    private double latitude;

    private double longitude;

    private CoreDateTime dateTime;

    public CoreDateTime getDateTime() {
        return dateTime;
    }

    public String getDescription() {
        return description;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Coordinates are boxed so values from ContentValues.getAsDouble, which are null when the
     * column is missing or unparsable, can be passed directly. A null coordinate becomes 0, and a
     * null date-time becomes the current one.
     */
    public Note(String title, String description, Double latitude, Double longitude, CoreDateTime dateTime){
        this.title = title == null ? "" : title;
        this.description = description == null ? "" : description;
        this.latitude = latitude == null ? 0d : latitude.doubleValue();
        this.longitude = longitude == null ? 0d : longitude.doubleValue();
        this.dateTime = dateTime == null ? CoreAppInformationManager.getDateTime() : dateTime;
    }
}
