package net.meltario.weightscalentep;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Calendar;

import net.meltario.core.CoreActivity;
import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.coreUtils.CoreFileIOManager;
import net.meltario.core.networkManagement.CoreNetworkUtils;
import net.meltario.core.networkManagement.CoreSyncExtender;
import net.meltario.core.settingsManagement.CoreCustomerSettingsManager;
import net.meltario.core.settingsManagement.CoreSyncSettingsManager;
import net.meltario.employeeManagement.EmployeeDatabaseManager;
import net.meltario.employeeManagement.EmployeeLibrary;
import net.meltario.employeeManagement.EmployeeNetworkManager;
import net.meltario.employeeManagement.container.ContainerLibrary;
import net.meltario.core.networkManagement.CoreSyncManager;

/**
 * Class implements pieces of syncing that utilize FPL specific objects
 */

public class FPLSyncExtender implements CoreSyncExtender
{
    /**
     * Path segment placed between the domain and the customer ID in the container fetch URL.
     */
    private static final String FETCH_CONTAINERS_TAG = "fetch_containers";

    private ContainerLibrary containers;
    private CoreSyncSettingsManager syncSettings;
    private CoreCustomerSettingsManager custSettings;
    private EmployeeDatabaseManager databaseManager;
    private EmployeeNetworkManager employeeNetworkManager;
    private EmployeeLibrary employeeLibrary;


    /**
     * Package-private, so it can only be built from within this package.
     */
    FPLSyncExtender(ContainerLibrary containers, EmployeeNetworkManager employeeNetworkManager,
            EmployeeDatabaseManager databaseManager, EmployeeLibrary employeeLibrary,
            CoreSyncSettingsManager syncSettings, CoreCustomerSettingsManager custSettings)
    {
        this.containers = containers;
        this.syncSettings = syncSettings;
        this.custSettings = custSettings;
        this.databaseManager = databaseManager;
        this.employeeNetworkManager = employeeNetworkManager;
        this.employeeLibrary = employeeLibrary;
    }


    /**
     * Method downloads a list of containers and constructs the container library from it.
     * @return Success or error code.  Possible return values:
     * -1 on success
     * -2 if the URL is invalid
     * -4 if the containers could not be fetched or read
     */
    @Override
    public int onFetchConfig(CoreActivity activity)
    {
        // A URL that makeURL cannot build returns -2. Every later failure returns -4.
        URL url = CoreNetworkUtils.makeURL(getFetchContainersURLString());

        if(url == null)
        {
            return CoreSyncManager.CODE_FAILURE;
        }

        HttpURLConnection connection = CoreNetworkUtils.openURL(url);

        // A missing connection, a missing stream, a failed copy and a failed construct all return
        // -4, so a caller cannot tell them apart.
        if (connection == null)
        {
            return -4;
        }
        BufferedInputStream in = CoreNetworkUtils.getConnectionInputStream(connection);

        if (in == null)
        {
            connection.disconnect();
            return -4;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        boolean success = CoreFileIOManager.copyStream(in, outputStream);
        // The connection is released before the copy result is checked, so it is closed whether or
        // not the copy succeeded.
        connection.disconnect();

        if (!success)
        {
            return -4;
        }

        // ByteArrayOutputStream.toString() decodes the bytes with the platform default charset.
        String listOfContainers = outputStream.toString();

        // The container library is built from the whole response body in one call.
        if (!containers.construct(listOfContainers, activity))
        {
            return -4;
        }

        return CoreSyncManager.CODE_SUCCESS;
    }

    /**
     * Reads employees of the recent date range and updates their names in the database
     * @return Currently returns code to indicate success
     */
    @Override
    public int onFetchEvents(CoreActivity activity)
    {
        CoreDateTime endDayDateTime = CoreAppInformationManager.getDateTime();
        // The range ends at the current date and time. Its start is derived from it by addTime.
        CoreDateTime fetchDayDateTime = endDayDateTime.addTime(Calendar.DAY_OF_YEAR, -7);

        employeeNetworkManager.readEmployeesOfDateRange(fetchDayDateTime, endDayDateTime);
        // Names are updated after the read, so the database picks up the employees just read.
        databaseManager.updateEmployeeNames(employeeLibrary, activity);

        // Returns -1 whatever the read or the update does.
        return CoreSyncManager.CODE_SUCCESS;
    }

    /**
     * Formats URL for retrieving a list of containers
     * @return String representing the URL of the server that returns an array of containers
     */
    private String getFetchContainersURLString()
    {
        // Locale.US keeps the formatting independent of the device locale. The result has the form
        // domain/fetch_containers/customerID/customerSecret.
        return String.format(Locale.US, "%s/%s/%s/%s", syncSettings.getDomain(), FETCH_CONTAINERS_TAG,
                custSettings.getCustomerID(), custSettings.getCustomerSecret());

    }

    /**
     * Called when a sync begins
     * @return Currently returns code to indicate success
     */
    @Override
    public int onSyncBeginning(CoreActivity activity)
    {
        // Does no work and always reports -1, the success code.
        return CoreSyncManager.CODE_SUCCESS;
    }

    /**
     * Does no work and always reports -1, the success code.
     */
    @Override
    public int onSendEvents(CoreActivity activity)
    {
        return CoreSyncManager.CODE_SUCCESS;
    }
}
