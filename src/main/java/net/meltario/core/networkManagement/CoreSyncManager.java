package net.meltario.core.networkManagement;

import android.content.ContentValues;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.meltario.core.CoreActivity;
import net.meltario.core.CoreAppModel;
import net.meltario.core.CoreManagerLibrary;
import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreAsyncTask;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.coreUtils.CoreErrorLogger;
import net.meltario.core.coreUtils.CoreFileIOManager;
import net.meltario.core.coreUtils.CoreThreadPool;
import net.meltario.core.databaseManagment.CoreDatabase;
import net.meltario.core.databaseManagment.CoreDatabaseManager;
import net.meltario.core.entityManagement.task.CoreTaskLibrary;
import net.meltario.core.settingsManagement.CoreCustomerSettingsManager;
import net.meltario.core.settingsManagement.CoreSettingsManager;
import net.meltario.core.settingsManagement.CoreSyncSettingsManager;

/** Manages downloading new event from a portal or sending new events to a portal
 * uses construction/getInstance model.
 *
 * Default sync tags can be changed by calling {@link #construct}.
 * Auto syncing can be enabled using {@link #startAutoSyncing(int, CoreActivity)} to enable background syncing.
 * If either of these tags are null or empty (as definded by {@link String#isEmpty()}) their values are not changed.
 *
 * Uses {@link CoreAsyncTask} to perform sync operations off the main thread.
 * */
public class CoreSyncManager extends CoreNetworkManager
{

    /** Interface to allow a caller to specify a callback to act apon a syncing operation thats completed
     * this interface defined as using the ** lambda function ** pattern. this interface only includes
     * one callback method and should only be used with lambda functions*/
    public interface NetworkCallback
    {
        /** Called when the syncing operation completes
         * @param resultCode one of the CODE_* values corresponding to the result*/
        void onMessage(int resultCode);
    }

    /**Possible result code for an operation in progress.*/
    public static final int
        /** result code for a successful operation     **/ CODE_SUCCESS = -1,
        /** result code for a failed operation         **/ CODE_FAILURE = -2,
        /** result code for access denied to the server**/ CODE_SYNC_DENIED = -4,
        /** result coe for sync already in progress    **/ CODE_SYNC_IN_PROGRESS = -5,
        /** result code for failure to connect to server **/ CODE_CONNECTION_FAILED = -6;

    /**Tag that identifies the file directory for this manager*/
    public static final String STORAGE_TAG = "syncManager";

    /** Tag for the fetching all events URL*/
    private static final String fetchAllRHCEventsTag ="fetch_ft_events_all";

    /** Instance of the sync manager access with the {@link #getInstance()} method*/
    private static CoreSyncManager instance;

    private CoreActivity autoSyncContext = null; // context to perform autmatic syncing
    private ScheduledFuture<?> schedulerHandler = null; // handler for auto syncing task
    /**
     * Starting value never matches a real interval before startAutoSyncing has run.
     */
    private int autoSyncInterval = -200; // time in minutes between auto syncing



    /** Tag for the fetching event URL*/
    private String fetchRHCEventsTag = "fetch_ft_events_new";

    /** Tag for the sending event URL*/
    private String sendEventsTag = "ftupload";

    /** Tag for the fetching configuration URL*/
    private String fetchConfigTag = "fetch_ft_config";

    private Future runningSync; // handler for current running sync

    private CoreManagerLibrary<CoreSettingsManager> settings; // access for syncing settings

    private CoreDatabase database;// access to local database

    private CoreTaskLibrary taskLibrary; // access to local task storage -> needs to be able to change tasks settings

    private CoreAppModel appModel; // access to app model, used to find the managers for fetched events

    /** Flag to set if we using tags as the full URL*/
    private boolean tagOnlyMode = false;

    /**Extender to provided NetworkManager with additional functionally.*/
    private CoreSyncExtender extender;

    /** All automatic syncing is performed using an AsyncTask so any attempt to use UI elements in the
     * derived class will fail. Don't use UI elements, make changes on a UI thread using
     * {@link CoreActivity#runOnUiThread(Runnable)}*/
    private CoreAsyncTask autoSync = new CoreAsyncTask() {
        @Override
        public void executeTask() {
            // An empty override makes sendEvents use the stored last-uploaded counter.
            int res = sync(autoSyncContext, "");
            if (res != CODE_SUCCESS)
            {
                CoreErrorLogger.getInstance().logError("Failed to autoSync with code " + res);
            }
        }

        @Override
        protected String getTaskName() {
            return "AutoSync";
        }
    };

    /**Creates or replaces the static instance of this CoreSyncManager with the values provided
     * if any tags are null or empty the current value is left the same  */
    public static void construct(CoreManagerLibrary<CoreSettingsManager> settings, CoreTaskLibrary library,
                                 String sendEventsTag, String fetchRHCEventsTags, String fetchConfigTags, CoreDatabase database,
                                 CoreAppModel appModel)
    {
        // Replaces the whole instance, so null or empty tags fall back to the field defaults, not
        // to the previous instance's tags. Auto-sync and running sync handles of the old instance
        // are not touched.
        instance = new CoreSyncManager(settings,sendEventsTag,fetchRHCEventsTags,fetchConfigTags,database,library,appModel);
    }
    private CoreSyncManager(CoreManagerLibrary<CoreSettingsManager> settings, String sendEvents, String fetchEvents,
                            String fetchConfig, CoreDatabase database, CoreTaskLibrary taskLibrary, CoreAppModel appModel)
    {
        this.settings = settings;

        if(notNullOrEmpty(sendEvents))
            sendEventsTag = sendEvents;
        if(notNullOrEmpty(fetchEvents))
            fetchRHCEventsTag = fetchEvents;
        if(notNullOrEmpty(fetchConfig))
            fetchConfigTag = fetchConfig;
        this.appModel = appModel;
        this.database = database;
        this.taskLibrary = taskLibrary;
    }

    /**Starts background syncing with the context and extender defined
     * @param minuteInterval the time in minutes between each syncing iteration
     * @param context the context to run autoSynchronization on
     * @see #stopAutoSyncing()
     * @see #setAutoSyncRate(int) */
    public void startAutoSyncing(int minuteInterval, CoreActivity context)
    {
        // Non-positive values are only logged and are still passed to the thread pool.
        if(minuteInterval <= 0)
        {
            CoreErrorLogger.getInstance().logError("AutoSync rate set to value <= 0!");
        }
        autoSyncContext = context;

        // A live scheduled task is never replaced. A second call while one is active only updates
        // the context and the stored interval, and the period stays the same.
        if(schedulerHandler == null || schedulerHandler.isCancelled() || schedulerHandler.isDone())
        {
            schedulerHandler = CoreThreadPool.addPeriodicTask(autoSync, minuteInterval, minuteInterval, TimeUnit.MINUTES);
        }

        // Stored after scheduling so setAutoSyncRate can skip restarting when the rate is
        // unchanged.
        autoSyncInterval = minuteInterval;
    }

    /** Changes the rate auto syncing operates at
     * @param minuteRate new rate in minutes of the auto sync tasks to occur
     * @return boolean if auto syncing has been setup */
    public boolean setAutoSyncRate(int minuteRate)
    {
        // The context is kept after stopAutoSyncing. A later call with a different rate therefore
        // starts syncing again, while the same rate returns true without restarting.
        if(autoSyncContext == null)
            return false;
        if(minuteRate != autoSyncInterval)
        {
            // Must stop first, because startAutoSyncing will not replace a task that is still
            // scheduled.
            stopAutoSyncing();
            startAutoSyncing(minuteRate,autoSyncContext);
        }
        return true;
    }

    /** Stops background syncing*/
    public void stopAutoSyncing()
    {
        if(schedulerHandler != null && (!schedulerHandler.isDone() || !schedulerHandler.isCancelled()))
        {
            // false lets a sync that is already executing finish and only prevents future runs.
            schedulerHandler.cancel(false);
        }
    }

    /**
     * @return true if a string is anything but null or empty (Java does not consider a " " to be empty)*/
    private static boolean notNullOrEmpty(String str)
    {
            return str != null && !str.isEmpty();
    }

    /**Starts the synchronization process
     * @param context the context this object should synchronize with
     * */
    public void startSync(CoreActivity context)
    {
        startSync(context,null,"");
    }

    /**Starts the synchronization process
     * @param context the context this object should synchronize with
     * @param cb Callback interface to allow a caller of this function to be notified when sync has completed
     * */
    public void startSync(CoreActivity context, final NetworkCallback cb)
    {
        startSync(context,cb,"");
    }

    /**Starts the synchronization process with everything on the server
     * @param context the context this object should synchronize with
     * @param cb Callback interface to allow a caller of this function to be notified when sync has completed
     * */
    public void startSyncAll(CoreActivity context, final NetworkCallback cb)
    {
        // All three getters run before tagOnlyMode is set, so they build full URLs from the
        // current tags. The tag-only overload then uses these URLs verbatim.
        startSync(context,cb,getSendEventsURLString(),getFetchConfigURLString(),getFetchAllEventsURLString(context));
    }

    /**Starts the synchronization process using the tags provided
     * @param context the context this object should synchronize with
     * @param cb Callback interface to allow a caller of this function to be notified when sync has completed
     * @param sendTag Tag specifying the send URL to use
     * @param configTag Tag specifying the configuration fetch URL to use
     * @param eventsTag Tag specifying the event fetch URL to use
     *
     * */
    public void startSync(CoreActivity context, final NetworkCallback cb, String sendTag, String configTag, String eventsTag)
    {
        // While this sync runs, the three tag fields hold full URLs and the public tag getters
        // return them. The callback below restores the saved tags, so cb must not be null here.
        // When another sync is already running, cb gets CODE_SYNC_IN_PROGRESS at once and that
        // sync's tags stay as they are.
        if(isSyncing())
        {
            cb.onMessage(CODE_SYNC_IN_PROGRESS);
            return;
        }
        final String old_send = sendEventsTag;
        final String old_fetch_config = fetchConfigTag;
        final String old_fetch_events = fetchRHCEventsTag;

        sendEventsTag = sendTag;
        fetchConfigTag = configTag;
        fetchRHCEventsTag = eventsTag;

        // Makes every URL getter return its tag unchanged instead of joining it onto the domain.
        tagOnlyMode = true;
        startSync(context, new NetworkCallback() {
            @Override
            public void onMessage(int resultCode) {
                sendEventsTag = old_send;
                fetchConfigTag = old_fetch_config;
                fetchRHCEventsTag = old_fetch_events;
                tagOnlyMode = false;
                cb.onMessage(resultCode);
            }
        });
    }

    public boolean isSyncing()
    {
        // A cancelled Future also reports done. The field is null before the first sync and only
        // tracks the most recent one.
        return runningSync != null && !runningSync.isCancelled() && !runningSync.isDone();
    }

    /**Synchronizes this app with the event on its server
     * @param ctx the CoreActivity context
     * @param cb NetworkCallback used to respond when the application syncing has completed
     * @param override overrides the lastEventUploaded used, default value is "";
     * */
    public void startSync(final CoreActivity ctx, final NetworkCallback cb, final String override)
    {
        if(isSyncing())
        {
            if(cb != null)
                cb.onMessage(CODE_SYNC_IN_PROGRESS);
        }
        else
        {
            // Only the task started here is tracked. Auto-sync runs through its own scheduled
            // handle and is not seen by isSyncing.
            runningSync = CoreThreadPool.addDelayedTask(new CoreAsyncTask() {
                @Override
                public void executeTask() {
                    int res = sync(ctx,override);
                    if(cb != null)
                        cb.onMessage(res);
                }

                @Override
                protected String getTaskName() {
                    return "SyncData";
                }
            }, 350, TimeUnit.MILLISECONDS); // Delay task 350 milliseconds
        }
    }


    /**Allows a caller to cancel an active sync operation if issued*/
    public void cancelSync()
    {
        if(isSyncing())
            runningSync.cancel(true);
    }

    /**Performs all operations required for syncing
     * @param date optional value for date will override the value of {@link CoreSyncSettingsManager#getLastEventUploaded()}
     * @see net.meltario.core.settingsManagement.CoreSyncSettingsManager#getLastEventUploaded()*/
    private int sync(CoreActivity activity, String date)
    {

        // Step order is extender start, config fetch, extender config, upload or CSV save,
        // extender send, event fetch, extender fetch. Any non-success code before the fetch ends
        // the sync early and skips every later step.
        if(extender != null)
        {
            int val = extender.onSyncBeginning(activity);
            if(val != CODE_SUCCESS)
                return val;
        }
        // Only lets other threads run. It does not check for the interrupt sent by cancelSync, so
        // a cancelled sync still finishes the current step.
        Thread.yield();
        int val = fetchConfig(activity);
        if(val != CODE_SUCCESS)
            return val;
        Thread.yield();
        if(extender != null)
        {
            val = extender.onFetchConfig(activity);
            if(val != CODE_SUCCESS)
                return val;
        }

        Thread.yield();

        // In private mode events go to a CSV file instead of the server, and the date override is
        // ignored. Any failure there is reported as CODE_FAILURE.
        if(getSyncSettings().getPrivateModeEnabled())
        {
            val = saveToCSV(activity);
            if(val != CODE_SUCCESS)
                return CODE_FAILURE;

        }
        else
        {
            val = sendEvents(date);
            if(val != CODE_SUCCESS)
                return val;
        }
        Thread.yield();
        if(extender != null)
        {
            val = extender.onSendEvents(activity);
            if(val != CODE_SUCCESS)
                return val;
        }
        Thread.yield();
        val = fetchNewEvents(activity);
        // The last sync time is recorded only when the fetch succeeds. A disabled event fetch also
        // counts as success here.
        if(val == CODE_SUCCESS)
        {
            CoreDateTime dt = CoreAppInformationManager.getDateTime();
            getSyncSettings().setLastSyncTime(dt.getCurrentDateParsable());
        }
        Thread.yield();
        // When an extender is set, its result replaces the fetch result. A failed fetch can
        // therefore still end the sync with CODE_SUCCESS if onFetchEvents succeeds.
        if(extender != null)
        {
            val = extender.onFetchEvents(activity);
            if(val != CODE_SUCCESS)
                return val;
        }
        return val;
    }
    /*location of the last CSV file saved in private mode */
    private String lastPrivateModeFileSaveLocation = "";

    /** Saves the new events into a CSV file in the private mode directory, or in the public documents directory if none is set
     * @param activity Context used to resolve the documents directory
     * @return result code saying if write process was successful
     * */
    private int saveToCSV(Context activity)
    {
        // With nothing new, no file is written and the last save location stays unchanged.
        int last = getSyncSettings().getLastEventUploaded();
        if(!database.hasNewEvents(last))
        {
            return CODE_SUCCESS;
        }
        File location = getSyncSettings().getPrivateModeDirectory();
        if(location == null)
        {

            location = CoreFileIOManager.getPublicDocumentsDirectory(activity);
            CoreErrorLogger.getInstance().logError("No private mode directory is set. Attempting to use documents location");
        }

        if(location != null)
        {
            String fileName = "DAY LOG " + CoreAppInformationManager.getDateTime().getFileOutExtendedDateTime() + ".csv";
            OutputStream out = CoreFileIOManager.openFileForWriting(location, fileName);
            if(out != null)
            {
                // A negative result means failure. Otherwise it becomes the new upload counter.
                int eventNumber = database.dumpDb(out, getSyncSettings().getLastEventUploaded());
                if(eventNumber >= 0)
                {
                    getSyncSettings().setLastEventUploaded(eventNumber);
                    // Recorded only after the dump succeeds.
                    lastPrivateModeFileSaveLocation = new File(location, fileName).getAbsolutePath();
                    return CODE_SUCCESS;
                }
                else
                {
                    CoreErrorLogger.getInstance().logError("Failed dump database contents. Event=" + eventNumber);
                    return CODE_FAILURE;
                }
            }
            else
            {
                CoreErrorLogger.getInstance().logError("Failed resolve OutputStream for Syncing with path:" + location.getAbsolutePath() );
            }
        }
        else
        {
            CoreErrorLogger.getInstance().logError("Failed find a valid directory to save CSV to");
        }

        return CODE_FAILURE;
    }

    /** fetches any task configuration info from server url provided by {@link #getFetchConfigURLString()}
     * @param context an android Context*/
    private int fetchConfig(Context context)
    {
        URL url  = CoreNetworkUtils.makeURL(getFetchConfigURLString());
        if(url == null)
        {
            return CODE_FAILURE;
        }

        HttpURLConnection connection = CoreNetworkUtils.openURL(url);
        if(connection == null)
        {
            return CODE_CONNECTION_FAILED;
        }
        BufferedInputStream connectionInputStream = CoreNetworkUtils.getConnectionInputStream(connection);
        if(connectionInputStream == null)
        {
            connection.disconnect();
            return CODE_CONNECTION_FAILED;
        }


        ByteArrayOutputStream output = new ByteArrayOutputStream();
        boolean status = CoreFileIOManager.copyStream(connectionInputStream,output);
        // Safe to disconnect here because the whole body is already copied into memory.
        connection.disconnect();
        if(!status)
        {
            return CODE_SYNC_DENIED;
        }

        String text = output.toString();

        // The portal answers a wrong customer ID or secret with "denied", as processCSV reads it.
        if(text.equals("denied"))
            return CODE_SYNC_DENIED;
        // A configuration the task library rejects is reported as a connection failure.
        if(!taskLibrary.construct(text, context))
            return CODE_CONNECTION_FAILED;
        return CODE_SUCCESS;
    }

    /**
     * gets URL for the task configuration fetch script used for {@link #fetchConfig(Context)}
     * @return URL for the task configuration fetch script*/
    private String getFetchConfigURLString()
    {
        if(tagOnlyMode)
            return fetchConfigTag;
        // For domain D, customer ID C and secret S this gives "D/fetch_ft_config/C/S" with the
        // default tag.
        return String.format(Locale.US, "%s/%s/%s/%s",getSyncSettings().getDomain(), fetchConfigTag, getCustID(),getCustSecret());
    }

    /** Attempts to send any new events the device has to the server
     * @param date optional override for the date of the last event uploaded to the server*/
    private int sendEvents(String date)
    {
        // This sets a JVM-wide system property, so it affects every HttpURLConnection opened
        // afterwards in the process, not just this one.
        System.setProperty("http.keepAlive","false");
        int last = getSyncSettings().getLastEventUploaded();
        // With a date override the upload always happens, even when no events are newer than the
        // stored counter.
        if(!database.hasNewEvents(last)&& (date == null || date.isEmpty()))
        {
            return CODE_SUCCESS;
        }
        URL url = CoreNetworkUtils.makeURL(getSendEventsURLString());
        if(url == null)
        {
            return CODE_FAILURE;
        }
        HttpURLConnection connection = CoreNetworkUtils.openURL(url);
        if(connection == null)
        {
            return CODE_CONNECTION_FAILED;
        }
        // The multipart boundary is the current time in milliseconds as lowercase hex, for example
        // 255 gives "ff". It must match between the header and footer written below.
        String boundary = Long.toHexString(System.currentTimeMillis());
        if(!CoreNetworkUtils.configureConnectionForOutput(connection,boundary))
        {
            return CODE_CONNECTION_FAILED;
        }
        OutputStream output = CoreNetworkUtils.getConnectionOutputStream(connection);
        if(output == null)
        {
            return  CODE_CONNECTION_FAILED;
        }

        CoreNetworkUtils.sendCSVMetaHeader(output,boundary);
        if(date != null && !date.isEmpty())
        {
            // The date-based dump does not change the upload counter. The check before saving it
            // below also skips the save whenever an override is given.
            database.dumpDb(output,date);
        }
        else
        {
            last = database.dumpDb(output,last);
        }
        CoreNetworkUtils.sendCSVMetaFooter(output,boundary);

        // The counter is saved only after the server reports success, so a failed upload resends
        // the same events on the next sync.
        if(!CoreNetworkUtils.getResponseSuccess(connection))
        {
            return CODE_FAILURE;
        }

        if(date == null || date.isEmpty())
        {
            getSyncSettings().setLastEventUploaded(last);
        }
        return CODE_SUCCESS;
    }

    /**
     * @return URL String for the upload events script */
    private String getSendEventsURLString()
    {
        if(tagOnlyMode)
            return sendEventsTag;
        return String.format(Locale.US, "%s/%s",getSyncSettings().getDomain(), sendEventsTag);
    }

    /**
     * @return URL String for all events fetch */
    private String getFetchAllEventsURLString(Context context)
    {
        // Same layout as getFetchEventsURLString, but with -1 in place of the last fetched code.
        // It ignores tagOnlyMode.
        return String.format(Locale.US, "%s/%s/%s/%s/%s/%d",getSyncSettings().getDomain(),
                fetchAllRHCEventsTag, getCustID(), getCustSecret(),CoreAppInformationManager.getDeviceID(context),-1);
    }

    /** Downloads the new events from the server as CSV text and processes them
     * <p>
     * aborts if the response is a webpage or an entry can't be parsed</p>
     * */
    private int fetchNewEvents(Context context)
    {
        if(!getSyncSettings().getSyncEventsEnabled())
        {
            return CODE_SUCCESS;
        }
        URL url = CoreNetworkUtils.makeURL(getFetchEventsURLString(context));
        if(url == null)
        {
            return CODE_FAILURE;
        }
        HttpURLConnection connection = CoreNetworkUtils.openURL(url);

        if (connection == null)
        {
            return CODE_CONNECTION_FAILED;
        }

        BufferedInputStream connectionInputStream = CoreNetworkUtils.getConnectionInputStream(connection);
        if(connectionInputStream == null)
        {
            // Here a missing stream counts as denied, whereas fetchConfig reports the same case as
            // a connection failure.
            connection.disconnect();
            return CODE_SYNC_DENIED;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        boolean status = CoreFileIOManager.copyStream(connectionInputStream,output);
        connection.disconnect();
        if(!status)
        {
            return CODE_SYNC_DENIED;
        }
        String text = output.toString();
        // An HTML page in place of CSV is reported as a connection failure, and the last fetched
        // code stays unchanged.
        if(isHTML(text))
            return CODE_CONNECTION_FAILED;

        return processCSV(text);
    }

    /** This will process a string representing the contents of a CSV file
     * and create events using the get appropriate from the list of managers
     * @param text the text contained within a CSV file*/
    private int processCSV(String text)
    {
        String[] entries = text.split("\n");

        // These are exact matches on the whole body. Any other body goes through CSV parsing.
        if(text.equals("none"))
        {
            return CODE_SUCCESS;
        }
        else if(text.equals("denied"))
        {
            return CODE_SYNC_DENIED;
        }

        int newEventCode = readNewCode(entries);

        if(entries.length >= 2)
        {
            String[] items = null;

            // first line is skipped, last line is the newEventCode
            for (String item: Arrays.copyOfRange(entries, 1,entries.length - 1))
            {

                items = item.split(",");
                ContentValues event = database.parseEvent(items);
                if(event == null)
                {
                    CoreErrorLogger.getInstance().logError("Failed to Sync due to an un-parsable event from portal\n" +
                            "Event:" + item + "\n" +
                            "Event length:" + items.length);

                    // Events before the bad line have already been handed to their managers. The
                    // fetched code is not saved, so the next fetch asks for the same range again.
                    return CODE_FAILURE;
                }
                // Events of a disallowed task type, or with no matching manager, are skipped
                // silently. The stored code still moves past them.
                if(taskLibrary.isAllowedTaskType(event.getAsString("task_type")))
                {
                    CoreDatabaseManager manager = appModel.getManagerToProcessEvent(event);
                    if(manager != null)
                    {
                        manager.addRawEvent(event);
                    }
                }
            }
        }
        getSyncSettings().setLastEventFetched(newEventCode);

        return CODE_SUCCESS;
    }

    /** Gets the {@link net.meltario.core.settingsManagement.CoreSyncSettingsManager#getLastEventFetched()}
     * latest event read from the fetch event URL*/
    private int readNewCode(String[] entries)
    {
        // The last line must be a non-negative integer. For example "57" gives 57, while "-1" or
        // text keeps the stored value, and text is also logged.
        final String eventCode = entries[entries.length - 1];
        int last = getSyncSettings().getLastEventFetched();
        try
        {
            last = Integer.parseInt(eventCode);
            if (last < 0)
            {
                last = getSyncSettings().getLastEventFetched();
            }
        }
        catch (NumberFormatException e)
        {
            CoreErrorLogger.getInstance().logError("Bad NewEventCode read from portal", e);
        }
        return last;
    }

    /** implements the URL for the fetch new events web tool script
     * @return the URL for the fetch past/new events script*/
    private String getFetchEventsURLString(Context context)
    {
        if(tagOnlyMode)
            return fetchRHCEventsTag;
        // For domain D, default tag, customer C, secret S, device V and last code 57 this gives
        // "D/fetch_ft_events_new/C/S/V/57".
        return String.format(Locale.US, "%s/%s/%s/%s/%s/%d",getSyncSettings().getDomain(),
                fetchRHCEventsTag, getCustID(), getCustSecret(),CoreAppInformationManager.getDeviceID(context),
                getSyncSettings().getLastEventFetched());
    }

    /**
     * @return the current customers ID*/
    private String getCustID()
    {
        // The value is cast, so the manager stored under "customerSettings" must be a
        // CoreCustomerSettingsManager.
        return ((CoreCustomerSettingsManager) settings.getManager("customerSettings")).getCustomerID();
    }
    /** @return current syncing settings for syncing system */
    private CoreSyncSettingsManager getSyncSettings()
    {
        // The value is cast, so the manager stored under this key must be a
        // CoreSyncSettingsManager.
        return (CoreSyncSettingsManager)settings.getManager("syncSettings");
    }
    /** @return the current customers secret*/
    private String getCustSecret()
    {
        return ((CoreCustomerSettingsManager) settings.getManager("customerSettings")).getCustomerSecret();
    }

    /**
     * Ensures that a string is not null or empty and then scans the string for any the follow text:
     * <ul>
     *     <li>&lt;!DOCTYPE html&gt:</li>
     *     <li>&lt;html</li>
     *     <li>&lt;/html&gt</li>
     * </ul>
     * to determine of a response is a webpage instead of CSV
     * @param text text to check
     * @return boolean value if response is a html webpage
     **/
    private boolean isHTML(String text)
    {
        if(text == null || text.isEmpty())
            return false;
        String textlo  = text.toLowerCase();
        return  (textlo.contains("<!doctype html>") ||
                textlo.contains("<html") ||
                textlo.contains("</html>"));
    }

    /** Gives access to getting the instance of the Sync Manager for an application
     * @return the instance of this sync manager */
    public static CoreSyncManager getInstance()
    {
        return instance;
    }

    /**
     * @return the fetchConfigTag */
    public String getFetchConfigTag()
    {
        return fetchConfigTag;
    }

    /**
     * @return the ftFetchEventsTag
     */
    public String getFetchRHCEventsTag()
    {
            return fetchRHCEventsTag;
    }

    /** @return  lastPrivateModeFileSaveLocation */
    public final String getLastPrivateModeFileLocation()
    {
        return lastPrivateModeFileSaveLocation;
    }

    /**@return the sendEventsTag*/
    public String getSendEventsTag()
    {
        return sendEventsTag;
    }

    /** Gets the stored tag used to located a file directory
     * @return the Storage tag*/
    @Override
    public String getStorageTag() {
        // Same value as STORAGE_TAG.
        return "syncManager";
    }

    /** Sets the current syncing extender to allow for additional functionality */
    public void setSyncExtender(CoreSyncExtender extender)
    {
        this.extender = extender;
    }
}
