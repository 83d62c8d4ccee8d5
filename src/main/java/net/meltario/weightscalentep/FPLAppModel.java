/*
 * Configures the application model by handing the base model its validators, event parser, CSV
 * generator, decorators and the entity, database, network and settings managers. Several build
 * methods keep what they create in fields so that other parts can share the same instances. The
 * employee library feeds the database and network managers, the employee settings feed the
 * database managers, and the constructor passes the libraries and employee managers to the sync
 * extender. After the base constructor returns, it posts the scale Bluetooth watcher start to the
 * main thread, installs the sync extender, enables flex hub and turns off thread-pool debug
 * messages.
 */
package net.meltario.weightscalentep;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import net.meltario.core.CoreAppModel;
import net.meltario.core.coreUtils.CoreThreadPool;
import net.meltario.core.databaseManagment.CoreDatabaseEventDecorator;
import net.meltario.core.databaseManagment.CoreDatabaseManager;
import net.meltario.core.databaseManagment.CoreEntryValidator;
import net.meltario.core.databaseManagment.CoreEventCSVGenerator;
import net.meltario.core.databaseManagment.CoreEventParser;
import net.meltario.core.entityManagement.CoreEntityManager;
import net.meltario.core.entityManagement.task.CoreTaskType;
import net.meltario.core.networkManagement.CoreFIBConnectionManager;
import net.meltario.core.networkManagement.CoreNetworkManager;
import net.meltario.core.networkManagement.CoreSyncManager;
import net.meltario.core.settingsManagement.CoreCustomerSettingsManager;
import net.meltario.core.settingsManagement.CoreFIBSettingsManager;
import net.meltario.core.settingsManagement.CoreSettingsManager;
import net.meltario.core.settingsManagement.CoreSyncSettingsManager;
import net.meltario.employeeManagement.EmployeeDatabaseEvent;
import net.meltario.employeeManagement.EmployeeDatabaseManager;
import net.meltario.employeeManagement.EmployeeLibrary;
import net.meltario.employeeManagement.EmployeeNetworkManager;
import net.meltario.employeeManagement.EmployeeSettingsManager;
import net.meltario.employeeManagement.container.ContainerLibrary;
import net.meltario.employeeManagement.container.ContainerSettingsManager;
import net.meltario.employeeManagement.hourly.HourlyDatabaseManager;
import net.meltario.employeeManagement.hourly.HourlyValidator;
import net.meltario.employeeManagement.piece.PieceDatabaseEvent;
import net.meltario.employeeManagement.piece.PieceDatabaseManager;
import net.meltario.employeeManagement.piece.PieceSettingsManager;
import net.meltario.employeeManagement.piece.PieceValidator;
import net.meltario.gmailManagement.GmailManager;
import net.meltario.noteManagement.NoteDatabaseManager;
import net.meltario.noteManagement.NoteValidator;
import net.meltario.printerManagement.PrinterSettingsManager;
import net.meltario.unitManagement.UnitSettingsManager;
import net.meltario.weightscalentep.device.ScaleBluetoothManager;
import net.meltario.wifiDirectManagement.WifiDirectManager;

public class FPLAppModel extends CoreAppModel {

    /**
     * None of these fields has an initializer, so each keeps whatever a build method assigns, even
     * if that happens while super(context) is still running. The constructor and later build
     * methods read them afterwards.
     */
    private EmployeeSettingsManager employeeSettings;
    private EmployeeLibrary employeeLibrary;
    private ContainerLibrary containerLibrary;
    private EmployeeNetworkManager employeeNetworkManager;
    private EmployeeDatabaseManager employeeDatabaseManager;

    public FPLAppModel(Context context){
        super(context);
        // Settings managers are looked up by string key and cast; a key registered under another
        // type would fail here with ClassCastException.
        CoreSyncSettingsManager syncSettings = (CoreSyncSettingsManager) getSettingsManagerLibrary().getManager("syncSettings");
        CoreCustomerSettingsManager customerSettings = (CoreCustomerSettingsManager) getSettingsManagerLibrary().getManager("customerSettings");

        // NEED TO DO THIS ON MAIN THREAD
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The lambda runs once the main looper reaches it, so the watcher starts after this
        // constructor has returned rather than during it.
        mainHandler.post(() -> {
            ScaleBluetoothManager.getInstance(context).startWatcher();
        });

        CoreSyncManager syncManager = (CoreSyncManager) super.getNetworkManagerLibrary().getManager("syncManager");
        // The extender receives the references that the build methods stored in fields; any of
        // them still null at this point is passed on as null.
        syncManager.setSyncExtender(new FPLSyncExtender(this.containerLibrary,this.employeeNetworkManager,this.employeeDatabaseManager,this.employeeLibrary,syncSettings,customerSettings));
        CoreFIBSettingsManager fibSettings = (CoreFIBSettingsManager) super.getSettingsManagerLibrary().getManager("fibSettings");
        // Set again on every construction of the model.
        fibSettings.setFlexHubEnabled(true);

        CoreThreadPool.setDebugMessages(false);
    }

    @Override
    protected List<CoreEntryValidator> buildEntryValidators(Context context) {
        List<CoreEntryValidator> validators = new ArrayList<>();
        // The hourly and piece validators are both built over the base model's task library.
        validators.add(new HourlyValidator(super.getTaskLibrary()));
        validators.add(new PieceValidator(super.getTaskLibrary()));
        validators.add(new NoteValidator());
        validators.add(new FPSyncEventsValidator());
        return validators;
    }

    @Override
    protected CoreEventParser buildEntryParser(Context context) {
        // Returns a new parser on each call; FPLEventParser turns 24-cell rows into database
        // values.
        return new FPLEventParser();
    }

    @Override
    protected List<CoreEntityManager> buildAdditionalEntityManagers(Context context) {
        List<CoreEntityManager> entities = new ArrayList<>();

        // Kept in a field because the database managers, the employee network manager and the sync
        // extender all take this same instance.
        this.employeeLibrary = new EmployeeLibrary();
        // Clear-on-rebuild is turned off for the employee library only; the container library
        // keeps its default.
        this.employeeLibrary.setClearOnRebuildMode(false);
        entities.add(this.employeeLibrary);

        this.containerLibrary = new ContainerLibrary();
        entities.add(this.containerLibrary);

        return entities;
    }

    @Override
    protected List<CoreDatabaseManager> buildDatabaseManagers(Context context) {
        List<CoreDatabaseManager> managers = new ArrayList<>();

        managers.add(new NoteDatabaseManager());
        // Depends on employeeLibrary and employeeSettings already being set by
        // buildAdditionalEntityManagers and buildAdditionalSettingsManagers; if this runs first,
        // both arrive as null.
        managers.add(new HourlyDatabaseManager(this.employeeLibrary, super.getTaskLibrary(), employeeSettings));
        managers.add(new PieceDatabaseManager(this.employeeLibrary, super.getTaskLibrary(), employeeSettings));
        // Also kept in a field so the constructor can hand it to the sync extender.
        this.employeeDatabaseManager = new EmployeeDatabaseManager(this.employeeLibrary, super.getTaskLibrary(), employeeSettings);
        managers.add(this.employeeDatabaseManager);

        return managers;
    }

    @Override
    protected CoreEventCSVGenerator buildCSVGenerator(Context context) { return new FPLSyncCSVGenerator(); }

    @Override
    protected List<CoreDatabaseEventDecorator> buildEventDecorators(Context context) {
        List<CoreDatabaseEventDecorator> decorators = new ArrayList<>();
        decorators.add(new EmployeeDatabaseEvent(null));
        decorators.add(new PieceDatabaseEvent(null));
        return decorators;
    }

    @Override
    protected int getThreadPoolSize() { return 6; }

    @Override
    protected List<CoreNetworkManager> buildAdditionalNetworkManagers(Context context) {
        List<CoreNetworkManager> networkManagers = new ArrayList<>();
        networkManagers.add(new GmailManager());
        networkManagers.add(new WifiDirectManager(context));
        // Shares employeeLibrary with the database managers and reads the same customer and sync
        // settings that the constructor fetches; it is kept in a field for the sync extender.
        this.employeeNetworkManager = new EmployeeNetworkManager(this.employeeLibrary,(CoreCustomerSettingsManager) getSettingsManagerLibrary().getManager("customerSettings"),(CoreSyncSettingsManager) getSettingsManagerLibrary().getManager("syncSettings"),context);
        networkManagers.add(this.employeeNetworkManager);
        return networkManagers;
    }

    @Override
    protected List<CoreTaskType> getAllowedTaskTypes(){
        List<CoreTaskType> taskTypes = new ArrayList<>();
        // Only these four task types are listed; any other CoreTaskType is left out.
        taskTypes.add(CoreTaskType.Weigh);
        taskTypes.add(CoreTaskType.Nonproductive);
        taskTypes.add(CoreTaskType.UnpaidBreak);
        taskTypes.add(CoreTaskType.PaidBreak);
        return taskTypes;
    }

    @Override
    protected List<CoreSettingsManager> buildAdditionalSettingsManagers(Context context) {
        List<CoreSettingsManager> settingsManagers = new ArrayList<>();
        // The network manager library must already hold "fibConnectionManager" when the settings
        // managers are built.
        settingsManagers.add(new PrinterSettingsManager((CoreFIBConnectionManager) getNetworkManagerLibrary().getManager("fibConnectionManager"),context));
        settingsManagers.add(new PieceSettingsManager(context));
        settingsManagers.add(new ContainerSettingsManager(context));
        settingsManagers.add(new UnitSettingsManager(context));
        settingsManagers.add(new FPLSettingsManager(context));
        // Kept in a field because the hourly, piece and employee database managers all take it.
        this.employeeSettings = new EmployeeSettingsManager(context);
        settingsManagers.add(this.employeeSettings);
        return settingsManagers;
    }

    @Override
    protected String getFetchConfigTag(){
        // The config fetch, event fetch and event upload tags are fixed strings returned to the
        // base model.
        return "fetch_ft_config";
    }

    @Override
    protected String getFetchEventsTag(){
        return "fetch_ft_events_new";
    }

    @Override
    protected String getSendEventsTag(){
        return "ftupload";
    }

}
