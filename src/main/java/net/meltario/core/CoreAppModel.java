/*
 * Builds and holds the app's four manager libraries, with subclasses supplying the app-specific
 * parts through abstract factory methods. The constructor initialises the thread pool, then builds
 * the settings managers, the task library, the database singleton and the network managers in that
 * order, because later steps look up earlier managers by tag. It then adds each extra manager
 * built by the subclass under its storage tag. Incoming database events are routed to the first
 * database manager that accepts them.
 */
package net.meltario.core;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.meltario.core.coreUtils.CoreErrorLogger;
import net.meltario.core.coreUtils.CoreThreadPool;
import net.meltario.core.databaseManagment.CoreDatabase;
import net.meltario.core.databaseManagment.CoreDatabaseEventDecorator;
import net.meltario.core.databaseManagment.CoreDatabaseManager;
import net.meltario.core.databaseManagment.CoreDuplicationChecker;
import net.meltario.core.databaseManagment.CoreEntryValidator;
import net.meltario.core.databaseManagment.CoreEventCSVGenerator;
import net.meltario.core.databaseManagment.CoreEventParser;
import net.meltario.core.entityManagement.CoreEntityManager;
import net.meltario.core.entityManagement.task.CoreTaskLibrary;
import net.meltario.core.entityManagement.task.CoreTaskType;
import net.meltario.core.networkManagement.CoreFIBConnectionManager;
import net.meltario.core.networkManagement.CoreNetworkManager;
import net.meltario.core.networkManagement.CoreRegistrationManager;
import net.meltario.core.networkManagement.CoreSyncManager;
import net.meltario.core.settingsManagement.CoreCustomerSettingsManager;
import net.meltario.core.settingsManagement.CoreErrorLogManager;
import net.meltario.core.settingsManagement.CoreFIBSettingsManager;
import net.meltario.core.settingsManagement.CoreListSettingsManager;
import net.meltario.core.settingsManagement.CoreSettingsManager;
import net.meltario.core.settingsManagement.CoreSyncSettingsManager;
import net.belvolin.flexlib.FIB;

/**
 * This is the representation of the model of any given app. The model is responsible for
 * declaring the types and such of all different modules. The core will use this model to set up things for the data libraries
 * managers and the associating controllers, it additionally hold the data libraries for access throughout the project.
 */
public abstract class CoreAppModel {

    /**
     * Each library maps storage tags to managers. The settings library is protected so subclasses
     * can reach it directly.
     */
    private CoreManagerLibrary<CoreEntityManager> entityManagerLibrary;
    private CoreManagerLibrary<CoreDatabaseManager> databaseManagerLibrary;
    private CoreManagerLibrary<CoreNetworkManager> networkManagerLibrary;
    protected CoreManagerLibrary<CoreSettingsManager> settingsManagerLibrary;

    /**
     * Iteration follows HashMap key order, not registration order. So when several managers accept
     * the same event, which one is returned is not fixed. Returns null when no manager accepts the
     * event.
     */
    public CoreDatabaseManager getManagerToProcessEvent(ContentValues event) {
        for (CoreDatabaseManager manager : databaseManagerLibrary) {
            if (manager.canAddEvent(event)) {
                return manager;
            }
        }
        return null;
    }

    /**
     * This is the core app model, it is in charge of calling project specific model pieces to create their appropriate libraries. it also
     * simultaneously construct each data type at the appropriate time.
     * @param context the context used to build the managers
     */
    protected CoreAppModel(Context context) {
        // The abstract methods are called from this constructor, before the subclass's own field
        // initialisers have run, so implementations must not rely on their instance fields.
        CoreThreadPool.init(getThreadPoolSize());
        // Settings come first because the database and network steps fetch managers by tag.
        // Entities come before network because constructNetworkManagers calls getTaskLibrary. The
        // database comes before network because CoreDatabase.getInstance() is passed to the sync
        // manager.
        constructSettingsManagers(context);
        constructEntityLibraries(context);
        constructDatabaseManagers(context);
        constructNetworkManagers(context);

        // addManager uses put, so an extra manager that reuses a core tag replaces the core
        // manager.
        for (CoreSettingsManager settingsManager : buildAdditionalSettingsManagers(context)) {
            settingsManagerLibrary.addManager(settingsManager.getStorageTag(), settingsManager);
        }

        for (CoreEntityManager entityManager : buildAdditionalEntityManagers(context)) {
            entityManagerLibrary.addManager(entityManager.getStorageTag(), entityManager);
        }

        // constructDatabaseManagers leaves this library empty, so every database manager comes
        // from the subclass.
        for (CoreDatabaseManager databaseManager : buildDatabaseManagers(context)) {
            databaseManagerLibrary.addManager(databaseManager.getStorageTag(), databaseManager);
        }

        for (CoreNetworkManager networkManager : buildAdditionalNetworkManagers(context)) {
            networkManagerLibrary.addManager(networkManager.getStorageTag(), networkManager);
        }
    }

    protected abstract List<CoreSettingsManager> buildAdditionalSettingsManagers(Context context);
    protected abstract List<CoreDatabaseManager> buildDatabaseManagers(Context context);
    protected abstract List<CoreEntityManager> buildAdditionalEntityManagers(Context context);
    protected abstract List<CoreNetworkManager> buildAdditionalNetworkManagers(Context context);
    protected abstract CoreEventParser buildEntryParser(Context context);
    protected abstract int getThreadPoolSize();
    protected abstract List<CoreDatabaseEventDecorator> buildEventDecorators(Context context);
    protected abstract List<CoreEntryValidator> buildEntryValidators(Context context);
    protected abstract List<CoreTaskType> getAllowedTaskTypes();
    protected abstract CoreEventCSVGenerator buildCSVGenerator(Context context);
    protected abstract String getFetchConfigTag();
    protected abstract String getFetchEventsTag();
    protected abstract String getSendEventsTag();

    private void constructSettingsManagers(Context context) {
        settingsManagerLibrary = new CoreManagerLibrary<>();

        CoreCustomerSettingsManager customerSettings = new CoreCustomerSettingsManager(context);
        CoreSyncSettingsManager syncSettings = new CoreSyncSettingsManager(context);
        CoreListSettingsManager listSettings = new CoreListSettingsManager(context);
        CoreErrorLogManager errorLogSettings = new CoreErrorLogManager(context);
        CoreFIBSettingsManager fibSettings = new CoreFIBSettingsManager(context);

        // The error logger is constructed here, before constructEntityLibraries, which may log
        // through CoreErrorLogger.getInstance().
        CoreErrorLogger.construct(errorLogSettings);

        settingsManagerLibrary.addManager(customerSettings.getStorageTag(), customerSettings);
        settingsManagerLibrary.addManager(syncSettings.getStorageTag(), syncSettings);
        settingsManagerLibrary.addManager(listSettings.getStorageTag(), listSettings);
        settingsManagerLibrary.addManager(errorLogSettings.getStorageTag(), errorLogSettings);
        settingsManagerLibrary.addManager(fibSettings.getStorageTag(), fibSettings);
    }

    private void constructDatabaseManagers(Context context) {

        // The subclass's list is copied so that appending the duplication checker never modifies
        // it. This also works when the returned list is unmodifiable, and the checker always comes
        // last.
        List<CoreEntryValidator> validators = new ArrayList<>(buildEntryValidators(context));
        validators.add(new CoreDuplicationChecker());
        CoreEventParser parser = buildEntryParser(context);
        List<CoreDatabaseEventDecorator> decorators =  buildEventDecorators(context);
        CoreEventCSVGenerator csvGenerator = buildCSVGenerator(context);

        // The lookup uses the literal tag "customerSettings", which must match the storage tag
        // that customerSettings registered above.
        CoreDatabase.construct(context, (CoreCustomerSettingsManager) settingsManagerLibrary.getManager("customerSettings"), decorators,
                validators, csvGenerator, parser);
        databaseManagerLibrary = new CoreManagerLibrary<>();
    }

    private void constructEntityLibraries(Context context) {
        entityManagerLibrary = new CoreManagerLibrary<>();

        CoreTaskLibrary taskLibrary = (CoreTaskLibrary) entityManagerLibrary.getManager("taskLibrary");
        if (taskLibrary == null) {
            // A failed construct is only logged; the task library is still registered.
            taskLibrary = new CoreTaskLibrary(getAllowedTaskNames(getAllowedTaskTypes()));
            if (!taskLibrary.construct(context)) {
                CoreErrorLogger.getInstance().logError("Tasks not constructed. Possible fresh install");
            }
            entityManagerLibrary.addManager(taskLibrary.getStorageTag(), taskLibrary);
        }
    }

    /**
     * Converts the task types to their name() strings in the same order. An empty list gives an
     * empty array.
     */
    private String[] getAllowedTaskNames(List<CoreTaskType> types) {
        String[] names = new String[types.size()];

        for (int i = 0; i < types.size(); i++) {
            names[i] = types.get(i).name();
        }

        return names;
    }

    private void constructNetworkManagers(Context context) {
        // Constructs the sync manager singleton, which the next line fetches with getInstance.
        CoreSyncManager.construct(settingsManagerLibrary, getTaskLibrary(), getSendEventsTag(), getFetchEventsTag(), getFetchConfigTag(),
                CoreDatabase.getInstance(), this);
        CoreNetworkManager newSyncManager = CoreSyncManager.getInstance();
        CoreRegistrationManager newRegistrationManager = new CoreRegistrationManager((CoreSyncSettingsManager) settingsManagerLibrary.getManager("syncSettings"),
                (CoreCustomerSettingsManager) getSettingsManagerLibrary().getManager("customerSettings"));
                CoreFIBConnectionManager fibConnectionManager = new CoreFIBConnectionManager(FIB.getInstance(),
                        (CoreFIBSettingsManager) settingsManagerLibrary.getManager("fibSettings"), context);

        // The three managers are registered under their own storage tags, which CoreActivity looks
        // up as "syncManager", "registrationManager" and "fibConnectionManager".
        networkManagerLibrary = new CoreManagerLibrary<>();

        networkManagerLibrary.addManager(newSyncManager.getStorageTag(), newSyncManager);
        networkManagerLibrary.addManager(newRegistrationManager.getStorageTag(), newRegistrationManager);
        networkManagerLibrary.addManager(fibConnectionManager.getStorageTag(), fibConnectionManager);
    }

    /**
     * Clears every settings manager in the library, including those added by the subclass, in map
     * key order.
     */
    public void clearSettings() {
        for (CoreSettingsManager settingsManager : settingsManagerLibrary) {
            settingsManager.clear();
        }
    }

    /**
     * Returns null if nothing is registered under "taskLibrary".
     */
    public CoreTaskLibrary getTaskLibrary() {
        return (CoreTaskLibrary) entityManagerLibrary.getManager("taskLibrary");
    }

    public CoreManagerLibrary<CoreDatabaseManager> getDatabaseManagerLibrary() {
        return databaseManagerLibrary;
    }

    public CoreManagerLibrary<CoreEntityManager> getEntityManagerLibrary() {
        return entityManagerLibrary;
    }

    public CoreManagerLibrary<CoreNetworkManager> getNetworkManagerLibrary() {
        return networkManagerLibrary;
    }

    public CoreManagerLibrary<CoreSettingsManager> getSettingsManagerLibrary() {
        return settingsManagerLibrary;
    }
}
