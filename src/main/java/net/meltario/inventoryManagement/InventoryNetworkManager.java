/*
 * Talks to the remote inventory portal over HTTP. It builds URLs from the activity's sync domain
 * and customer settings, sends them through fetchResponse, and turns the text replies into
 * Location, InventoryItem, lists of member IDs or integer result codes. Reads use the
 * fetch_inventory_data route, and location writes (new, edit, archive) use the stocktraklocation
 * route. Every public method reports its outcome through the negative CODE_ constants, either as
 * its return value or in the AtomicInteger the caller passes in. fetchResponse sets that
 * AtomicInteger on each of its paths. Fetched location lists are handed to LocationManager, which
 * parses and stores them.
 */
package net.meltario.inventoryManagement;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.meltario.core.CoreActivity;
import net.meltario.core.coreUtils.CoreErrorLogger;
import net.meltario.core.coreUtils.CoreFileIOManager;
import net.meltario.core.networkManagement.CoreNetworkManager;
import net.meltario.core.networkManagement.CoreNetworkUtils;

import org.json.JSONArray;

public class InventoryNetworkManager extends CoreNetworkManager {
    private static final String GROUP_INFO_FUNCTION = "groupinfo";
    private static final String ALL_LOCATIONS_FUNCTION = "alllocations";
    private static final String LOCATION_INFO_FUNCTION = "location";
    private static final String ITEM_FUNCTION = "item";
    private static final String INVENTORY_ROUTE = "app_dev.php/fetch_inventory_data";
    private static final String LOCATION_ROUTE = "app_dev.php/stocktraklocation";
    private static final String FUNCTION_NEW = "new";
    private static final String FUNCTION_EDIT = "edit";
    private static final String FUNCTION_ARCHIVE = "archive";

    public static final String STORAGE_TAG = "locationNetworkManager";

    /**
     * Gson reads Location by its field names, so the portal JSON must use the keys location_id and
     * description.
     */
    private static final Type LOCATION_TYPE = new TypeToken<Location>(){}.getType();

    //Codes for return
    public static final int CODE_SUCCESS = -1;
    /**
     * All codes are negative. CODE_FAILURE covers a URL that could not be built and a write reply
     * other than "Success".
     */
    public static final int CODE_FAILURE = -2;
    public static final int CODE_CONNECTION_FAILED = -6;
    public static final int CODE_SYNC_DENIED = -4;
    public static final int CODE_BAD_JSON_FORMAT = -100;

    /**
     * Fetches every location and replaces the contents of locMan with them. The code starts at 0,
     * but fetchResponse always overwrites it, so the result is fetchResponse's code. It is
     * CODE_BAD_JSON_FORMAT instead when a body arrived but LocationManager could not parse it; in
     * that case locMan keeps its previous list.
     */
    public int loadLocationsFromRemoteJson(LocationManager locMan, CoreActivity activity) {
        AtomicInteger returnCode = new AtomicInteger();

        String urlName = getFetchInventoryDataURLString(activity, ALL_LOCATIONS_FUNCTION, "xxx");
        String jsonString = fetchResponse(urlName, returnCode);
        if (jsonString != null) {
            if (!locMan.populateFromJSON(jsonString)){
                returnCode.set(CODE_BAD_JSON_FORMAT);
                CoreErrorLogger.getInstance().logError("Tried to parse improper inventory location format from portal: " + jsonString);
            }
        }
        return returnCode.get();
    }

    /**
     * When the portal answers that no active locations exist, this returns null and the code stays
     * CODE_SUCCESS. Callers must therefore check the code, not just null, to tell an empty answer
     * from a failure.
     */
    public Location getLocationInfo(String locationName, AtomicInteger code, CoreActivity activity) {
        String urlName = getFetchInventoryDataURLString(activity, LOCATION_INFO_FUNCTION, locationName);
        String jsonString = fetchResponse(urlName, code);
        if (jsonString != null && !jsonString.contains("Error: No active locations")) {
            try {
                return new Gson().fromJson(jsonString, LOCATION_TYPE);
            }catch (Exception e) {
                code.set(CODE_BAD_JSON_FORMAT);
                CoreErrorLogger.getInstance().logError("Tried to parse improper inventory item format from portal: " + jsonString);
                return null;
            }
        }
        return null;
    }

    public int addLocationToRemote(Location location, CoreActivity activity) {
        // Spaces are encoded here and again in getSetLocationDataURLString. The second pass finds
        // none, so the URL matches the one editLocationToRemote builds. Only spaces are encoded
        // here; the builder also encodes '/', '?' and '#'.
        String urlName = getSetLocationDataURLString(activity, FUNCTION_NEW, location.getName().replaceAll(" ", "%20"), location.getDescription().replaceAll(" ", "%20"));
        AtomicInteger returnCode = new AtomicInteger(CODE_SUCCESS);

        String response = fetchResponse(urlName, returnCode);
        // Only a body of exactly "Success" counts as accepted. Any other body (e.g. "denied") is
        // CODE_FAILURE; a failed request returns the code fetchResponse left.
        if (response != null && response.equals("Success")) {
            return CODE_SUCCESS;
        } else {
            return response != null ? CODE_FAILURE : returnCode.get();
        }
    }

    /**
     * Unlike addLocationToRemote, the name and description go to the URL builder unencoded, and it
     * encodes them once. The result code follows the same rule as the add request.
     */
    public int editLocationToRemote(Location location, CoreActivity activity) {
        String urlName = getSetLocationDataURLString(activity, FUNCTION_EDIT, location.getName(), location.getDescription());
        AtomicInteger returnCode = new AtomicInteger(CODE_SUCCESS);

        String response = fetchResponse(urlName, returnCode);
        if (response != null && response.equals("Success")) {
            return CODE_SUCCESS;
        } else {
            return response != null ? CODE_FAILURE : returnCode.get();
        }
    }

    /**
     * Archives a location by its ID. Only one parameter is passed, so the URL ends with an empty
     * second segment, as in .../archive/customerID/Shelf%20A/.
     */
    public int deleteLocationFromRemote(String location, CoreActivity activity) {
        String urlName = getSetLocationDataURLString(activity, FUNCTION_ARCHIVE, location);
        AtomicInteger returnCode = new AtomicInteger(CODE_SUCCESS);

        String response = fetchResponse(urlName, returnCode);
        if (response != null && response.equals("Success")) {
            return CODE_SUCCESS;
        } else {
            return response != null ? CODE_FAILURE : returnCode.get();
        }
    }

    public int deleteLocationFromRemote(Location location, CoreActivity activity) {
        return deleteLocationFromRemote(location.getName(), activity);
    }

    /**
     * A body containing "No active items" yields null while the code stays CODE_SUCCESS. Otherwise
     * the body must be a JSON array whose objects each carry a string item_id; any other shape
     * sets CODE_BAD_JSON_FORMAT and returns null. An empty array gives an empty list.
     */
    public List<String> getGroupMemberInfo(String groupId, AtomicInteger codeMem, CoreActivity activity) {
        String urlName = getFetchInventoryDataURLString(activity, GROUP_INFO_FUNCTION, groupId);
        String jsonString = fetchResponse(urlName, codeMem);
        if (jsonString != null) {
            try {
                if(jsonString.contains("No active items"))
                    return null;

                List<String> memberIDs = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(jsonString);

                for (int i = 0; i < jsonArray.length(); ++i) {
                    memberIDs.add(jsonArray.getJSONObject(i).getString("item_id"));
                }

                return memberIDs;
            } catch (Exception e) {
                codeMem.set(CODE_BAD_JSON_FORMAT);
                return null;
            }
        }
        return null;
    }

    public InventoryItem getInventoryItem(String idNum, AtomicInteger codeMem, CoreActivity activity) {
        String urlName = getFetchInventoryDataURLString(activity, ITEM_FUNCTION, idNum);
        String jsonString = fetchResponse(urlName, codeMem);
        if (jsonString != null) {
            try {
                InventoryItem response = InventoryItem.fromJson(jsonString);

                // The group lookup writes into the same codeMem, so its code replaces the item
                // fetch's code. If the lookup fails, the item is still returned with an empty ID
                // array, while codeMem holds the group's failure code, such as
                // CODE_CONNECTION_FAILED.
                if (response.getParentGroup() != null && !response.getParentGroup().isEmpty()) {
                    List<String> idList = getGroupMemberInfo(response.getParentGroup(), codeMem, activity);
                    if(idList == null) {
                        response.setParentGroupIDs(new String[0]);
                    } else {
                        response.setParentGroupIDs(idList.toArray(new String[]{}));
                    }
                }

                return response;
            } catch (Exception e) {
                codeMem.set(CODE_BAD_JSON_FORMAT);
                return null;
            }
        }
        return null;
    }

    /**
     * Builds domain/route/customerID/secret/parameter/function, with the parameter before the
     * function. Spaces, '/', '?' and '#' in the parameter are encoded.
     */
    private static String getFetchInventoryDataURLString(CoreActivity activity, String function, String parameter) {
        // For parameter "Bin 3/B" and function item, the result is
        // domain/app_dev.php/fetch_inventory_data/customerID/secret/Bin%203%2FB/item. '%' itself
        // is not encoded, so an already encoded "%20" passes through unchanged.
        return String.format(Locale.US, "%s/%s/%s/%s/%s/%s", activity.getSyncSettings().getDomain(),
                INVENTORY_ROUTE, activity.getCustomerSettings().getCustomerID(), activity.getCustomerSettings().getCustomerSecret(), parameter.replaceAll(" ", "%20").replace("/", "%2F").replace("?", "%3F").replace("#", "%23"),
                function);
    }

    /**
     * Builds domain/route/function/customerID, followed by exactly two slash-led segments. A
     * missing parameter leaves an empty segment, and parameters beyond the second are ignored. For
     * edit with "A B" and "x/y", the tail is /edit/customerID/A%20B/x%2Fy.
     */
    private static String getSetLocationDataURLString(CoreActivity activity, String function, String... parameters) {
        String base = String.format(Locale.US, "%s/%s/%s/%s", activity.getSyncSettings().getDomain(),
                LOCATION_ROUTE, function, activity.getCustomerSettings().getCustomerID());

        StringBuilder builder = new StringBuilder(base);
        for (int i = 0; i < 2; ++i) {
            builder.append("/");
            if (i < parameters.length) {
                builder.append(parameters[i].replaceAll(" ", "%20").replace("/", "%2F").replace("?", "%3F").replace("#", "%23"));
            }
        }

        return builder.toString();
    }

    /**
     * Performs the request and reads the whole body into memory. The code is set on every path: a
     * URL that cannot be built gives CODE_FAILURE; no connection or no input stream gives
     * CODE_CONNECTION_FAILED; a failed copy gives CODE_SYNC_DENIED; a full read gives CODE_SUCCESS
     * along with the body.
     */
    private String fetchResponse(String urlName, AtomicInteger code) {
        URL url = CoreNetworkUtils.makeURL(urlName);
        if (url == null) {
            code.set(CODE_FAILURE);
            return null;
        }

        HttpURLConnection connection = CoreNetworkUtils.openURL(url);
        if (connection == null) {
            code.set(CODE_CONNECTION_FAILED);
            return null;
        }

        BufferedInputStream input = CoreNetworkUtils.getConnectionInputStream(connection);
        if (input == null) {
            connection.disconnect();
            code.set(CODE_CONNECTION_FAILED);
            return null;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        boolean success = CoreFileIOManager.copyStream(input, outputStream);
        // The disconnect comes before the success check, so the connection is released whether or
        // not the copy worked.
        connection.disconnect();

        if (!success) {
            code.set(CODE_SYNC_DENIED);
            return null;
        } else {
            code.set(CODE_SUCCESS);
            // ByteArrayOutputStream.toString() decodes the bytes with the platform default
            // charset.
            return outputStream.toString();
        }
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }
}
