package net.meltario.core.settingsManagement;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.coreUtils.CoreErrorLogger;

public class CoreDelayedEntryManager extends CoreSettingsManager {

    /**
     * This denotes the storage tag for the delayed entries
     */
    public static final String STORAGE_TAG = "delayedEntries";

    /**
     * This denotes the tag for the ids for each delayed entry
     */
    private static final String TAG_IDS = "ids";

    /**
     * This interface is to define an object to parse delayed entries
     */
    public interface CoreDelayedEntryParser {

        /**
         * This method will parse the entries from a sharedPreferences object
         * @param ids the IDs to get stashed delayed entries
         * @param sharedPreferences the shared preferences with the stashed delayed entries
         * @return a map of the entries and the ids (mapped to the ids)
         */
        Map<String, CoreDelayedEntry> parseEntries(List<String> ids, SharedPreferences sharedPreferences);

    }

    /**
     * This is an interface for a delayed entry
     */
    public interface CoreDelayedEntry {

        /**
         * This method should get the id for identifying this delayed entry
         * @return the local id of the entry
         */
        String getID();

        /**
         * This method should execute the action for the entry
         * @return a value greater than 0 if the execution was successful, 0 or less otherwise
         */
        long execute();

        /**
         * This function should return the time that this entry should execute
         * @return the execution time
         */
        CoreDateTime getExecutionTime();

        /**
         * This method should determine if this delayed entry should be deemed as already executed
         * @return if the entry was executed
         */
        boolean wasExecuted();

        /**
         * This method should save the delayed entry to the sharedPreferences
         * @param sharedPreferences the sharedPreferences to save to
         */
        void save(SharedPreferences sharedPreferences);

        /**
         * This method should remove the delayed entry from the sharedPreferences
         * @param sharedPreferences the sharedPreferences to save to
         */
        void delete(SharedPreferences sharedPreferences);

    }

    /**
     * This is the map of delayed entries
     */
    private Map<String, CoreDelayedEntry> entries;

    /**
     * This class is for running the execution thread
     */
    private UpdaterThread updater;

    /**
     * This is the delay between updates
     */
    private final long executionDelay;

    /**
     * This bool determines if the updater thread should be running
     */
    private boolean running;

    /**
     * The constructor for the manager, with a parser for parsing the entries, the instance of the parser will be used to make sure all
     * entries are executed correctly. Again, only the instance passed will be used.
     * @param parser the instance of the parser to use
     * @param delay the delay between thread's runs of executing entries (in milliseconds)
     * @param context the application context
     */
    public CoreDelayedEntryManager(CoreDelayedEntryParser parser, long delay, Context context) {
        super(context);
        running = false;
        updater = new UpdaterThread();

        if (getSharedPreferences().getString(TAG_IDS, "").isEmpty()) {
            entries = new LinkedHashMap<>();
        } else {
            entries = parser.parseEntries(Arrays.asList(getSharedPreferences().getString(TAG_IDS, "").split(",")), getSharedPreferences());
        }

        executionDelay = delay;
    }

    /**
     * This method should delete an entry from the stash
     * @param entryID the entry's local id
     */
    public synchronized void deleteEntry(String entryID) {
        if (running) {
            stopExecution();
            if (entries.containsKey(entryID)) {
                entries.get(entryID).delete(getSharedPreferences());
                entries.remove(entryID);
                saveIDs();
            }
            startExecution();
        } else {
            if (entries.containsKey(entryID)) {
                entries.get(entryID).delete(getSharedPreferences());
                entries.remove(entryID);
                saveIDs();
            }
        }
    }

    /**
     * This method should add a delayed entry to be executed at a predetermined time
     * @param entry the entry to execute
     */
    public synchronized void addDelayedEntry(CoreDelayedEntry entry) {
        if (running) {
            stopExecution();
            if (!entries.containsKey(entry.getID())) {
                entries.put(entry.getID(), entry);
                entry.save(getSharedPreferences());
                saveIDs();
            }
            startExecution();
        } else {
            if (!entries.containsKey(entry.getID())) {
                entries.put(entry.getID(), entry);
                entry.save(getSharedPreferences());
                saveIDs();
            }
        }
    }

    /**
     * This method will start executing the entries
     */
    public void startExecution() {
        //a finished or stopping thread cannot be started again, so replace it
        if (updater.kill || updater.getState() == Thread.State.TERMINATED) {
            updater = new UpdaterThread();
        }
        updater.kill = false;
        running = true;
        try {
            updater.start();
        } catch (IllegalThreadStateException e) {
            //already started
        }
    }

    /**
     * This method will stop executing the entries
     */
    public void stopExecution() {
        updater.kill = true;
        running = false;
        updater.interrupt();
    }

    /**
     * This method will execute all entries one time simultaneously
     */
    public void executeAll() {
        if (running) {
            stopExecution();
            updater.runLoop();
            startExecution();
        } else {
            updater.runLoop();
        }
    }

    /**
     * This will save the IDs to the shared preferences
     */
    private void saveIDs() {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (String id : entries.keySet()) {
            if (!isFirst) {
                sb.append(",");
            } else {
                isFirst = false;
            }
            sb.append(id);
        }
        getSharedPreferences().edit().putString(TAG_IDS, sb.toString()).apply();
    }

    /**
     * This method will get all of the entries currently in the stash
     * @return the map of entries from their corresponding execution ids
     */
    public Map<String, CoreDelayedEntry> getEntries() {
        return this.entries;
    }

    /**
     * This class is a thread that will execute the entries
     */
    private class UpdaterThread extends Thread {

        /**
         * This bool controls if the updater should keep running
         */
        private volatile boolean kill = false;

        /**
         * This is the run code for the thread, this loops over entries and executes ultimately calling the entries execute method
         */
        @Override
        public void run() {
            while (!kill) {
                runLoop();

                try {
                    Thread.sleep(executionDelay);
                } catch (InterruptedException e) {
                    //likely interrupted to stop the thread normally
                    //next loop will stop if kill is true
                }
            }
        }

        /**
         * This method will loop through entries and execute the ones that need to be done
         */
        private void runLoop() {
            synchronized (CoreDelayedEntryManager.this) {
                //get the entries and redefine a new map to sort out leftover ones
                Map<String, CoreDelayedEntry> currentEntries = entries;
                List<String> finishedIds = new ArrayList<>();
                entries = new LinkedHashMap<>();

                //get the current time
                CoreDateTime now = CoreAppInformationManager.getDateTime();

                //check entries to see if we should execute any
                for (CoreDelayedEntry entry : currentEntries.values()) {
                    if (entry.getExecutionTime().addTime(Calendar.MILLISECOND, -1000).compareTo(now) <= 0 && !entry.wasExecuted()){
                        //execution time is at most one second away or has passed
                        long result = entry.execute();

                        if (result <= 0) {
                            CoreErrorLogger.getInstance().logError("Failed to execute delayed entry, code:"+result);
                        }
                    }

                    //check execution again in case it was executed now
                    if (entry.wasExecuted()) {
                        //remove the entry
                        finishedIds.add(entry.getID());
                    }
                }

                //delete executed ids from object
                for (String id : finishedIds) {
                    if (currentEntries.containsKey(id)) {
                        currentEntries.get(id).delete(getSharedPreferences());
                        currentEntries.remove(id);
                    }
                }

                //add leftover entries to the main entries list
                entries.putAll(currentEntries);
                saveIDs();
            }
        }
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }
}
