package net.meltario.core.coreUtils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Pair;

import java.net.NetworkInterface;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import net.meltario.core.R;
import net.meltario.core.settingsManagement.CoreSyncSettingsManager;

/**
 * Static helpers for device, version, date and location data. The location tracker and its
 * updating flag are shared by every caller in the process.
 */
public class CoreAppInformationManager {

    private static SimpleLocation location;
    private static boolean updatingLocation = false;

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label is a literal string rather than a resource, so
        // nonLocalizedLabel is used instead of a resource lookup.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public static CoreDateTime getDateTime(){
        return new CoreDateTime();
    }
    public static CoreDateTime getDateTime(Calendar calendar){
        return new CoreDateTime(calendar, true);
    }

    /**
     * Fetches the Device ID of the host device if permitted, this could also return an android ID
     * in the case of a failure to obtain the IME device ID. This function returns an empty string
     * if both returns are null.
     * @param context application context used to parse out services/permissions
     * @return String representing device ID, this will likely be the IMEDeviceID or the androidDeviceID.
     * The function may also return an empty string
     */
    public static String getDeviceID(Context context){
        String id = null;

        // The phone device ID is tried only when the model string matches exactly. Every other
        // device goes straight to the Android ID.
        if(android.os.Build.MODEL.equals("RS51_HS"))
            id = getIMEDeviceID(context);

        if(id == null){
            id = getAndroidID(context);
        }
        // Never returns null. An empty string means both sources failed.
        return id == null ? "" : id;
    }

    private static String getIMEDeviceID(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE this returns null, so getDeviceID falls back to the Android ID.
        if(context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            return null;

        return tm.getDeviceId();
    }

    private static String getAndroidID(Context context){
        try {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // If the Android ID lookup throws, a lowercased manufacturer + model + serial string
            // is used instead.
            return (android.os.Build.MANUFACTURER + android.os.Build.MODEL
                    + android.os.Build.SERIAL).toLowerCase();
        }
    }

    //fetches the wifi mac address of the device is possible.
    public static String getWifiMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only the interface named wlan0 is considered, and the first match returns.
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] mac = intf.getHardwareAddress();
                // If wlan0 has no hardware address, this returns "" rather than checking other
                // interfaces.
                if (mac == null) return "";

                StringBuilder buf = new StringBuilder();
                // Example: bytes 0x0A, 0x1B become "0A:1B:", then lose the trailing colon and are
                // lowercased to "0a:1b".
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString().toLowerCase();
            }
        } catch (Exception ignored) {
        } // for now eat exceptions
        // Reached when there is no wlan0 or when any exception was thrown.
        return "";
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string means the package lookup failed.
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Zero means the package lookup failed.
            return 0;
        }
    }

    public static void startLocationUpdates(Context context){
        if(location == null){
            initLocationService(context);
        }
        // The flag makes sure beginUpdates runs once until stopLocationUpdates clears it. Repeated
        // calls are no-ops.
        if(!updatingLocation){
            updatingLocation = true;
            location.beginUpdates();
        }
    }
    public static void stopLocationUpdates(Context context){
        if(location == null)
            initLocationService(context);
        // endUpdates runs only if updates were started through startLocationUpdates.
        if(updatingLocation){
            updatingLocation = false;
            location.endUpdates();
        }
    }
    public static Pair<Double, Double> getGPS(Context context){
        if(location == null)
            initLocationService(context);

        // first is latitude and second is longitude.
        return new Pair<>(location.getLatitude(), location.getLongitude());
    }

    private static void initLocationService(Context context){
        // Created on first use by any of the location methods. If location is disabled, the user
        // is sent to the settings screen each time this runs.
        location = new SimpleLocation(context, true, false, 5000L, false);

        // if we can't access the location yet
        if (!location.hasLocationEnabled()) {
            // ask the user to enable location access
            SimpleLocation.openSettings(context);
        }
    }

    /**
     * Parses a string as a localized DateTime variant of timeData
     * @param timeData raw timeData to be parsed
     * @return the returned CoreDataTime derived from the values in timeData
     * @deprecated @see parseLocalDateFromString
     */
    @Deprecated
    public static CoreDateTime parseDateFromString(String timeData){
        return parseLocalDateFromString(timeData);
    }
    /**
     * Parses an string as a localized DateTime variant of timeData
     * @param timeData raw timeData to be parsed
     * @return the returned CoreDataTime derived from the values in timeData
     */
    public static CoreDateTime parseLocalDateFromString(String timeData){

        // Returns null when parsing fails, after logging the input.
        CoreDateTime coreDateTime = null;
        try{
            coreDateTime = new CoreDateTime(timeData, true);
        }catch(ParseException e){
            CoreErrorLogger.getInstance().logError("Failed to parse CoreDateTime from (" + timeData + ")", e);
        }

        return coreDateTime;
    }
    /**
     * Parses an string as a non-localized DateTime mostly used of UTC style dates
     * @param timeData raw timeData to be parsed
     * @return the returned CoreDataTime derived from the values in timeData
     */
    public static CoreDateTime parseUTCDateFromString(String timeData){
        CoreDateTime coreDateTime = null;
        try{
            // Same as parseLocalDateFromString except that false is passed as the second
            // constructor argument.
            coreDateTime = new CoreDateTime(timeData, false);
        }catch(ParseException e){
            CoreErrorLogger.getInstance().logError("Failed to parse CoreDateTime from (" + timeData + ")", e);
        }
        return coreDateTime;
    }

    public static CoreDateTime getLastSyncTime(CoreSyncSettingsManager syncSettingsManager){
        return parseLocalDateFromString(syncSettingsManager.getLastSyncTime());
    }

    public static long getTimeDifferenceInSeconds(String first, String second){
        // -1 means one of the two strings failed to parse.
        long seconds = -1;
        try {
            CoreDateTime firstDate = new CoreDateTime(first, true);
            CoreDateTime secondDate = new CoreDateTime(second, true);

            seconds = firstDate.getSecondsTo(secondDate);

        } catch (ParseException e) {
            CoreErrorLogger.getInstance().logError("Failed to parse date and time", e);
            seconds = -1;
        }

        return seconds;
    }

    public static int getCoreVersionCode(Context context){
        // This is the core library's own version resource, separate from the host package's
        // versionCode.
        return context.getResources().getInteger( R.integer.versionCode);
    }
    public static String getCoreVersionName(Context context){
        return context.getString(R.string.versionName);
    }
}
