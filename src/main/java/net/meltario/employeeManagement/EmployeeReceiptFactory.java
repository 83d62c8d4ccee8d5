/*
 * Assembles printable receipt trees for employee time and production events, and starts print jobs
 * for saved rows. Every receipt is a ReceiptLayoutDivided separated by the star divider. It opens
 * with addTitleRow (app name, event title, current time, customer ID and last sync), followed by
 * per-employee records. Those records either show totals, which getUnitTotalsByIdentifier
 * accumulates per identifier column (task_name or rate_identifier) and per ftid, or list
 * individual events through addSingleEventItem. Event lists are collapsed first: consecutive
 * identical container logs become one counted row, and, when the piece setting asks for it, runs
 * of logs with the same task name are summed.
 */
package net.meltario.employeeManagement;

import android.content.ContentValues;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.meltario.core.CoreActivity;
import net.meltario.core.R;
import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.core.coreUtils.CoreContentValueUtils;
import net.meltario.core.coreUtils.CoreDateTime;
import net.meltario.core.coreUtils.CoreErrorLogger;
import net.meltario.core.entityManagement.task.CoreTaskType;
import net.meltario.employeeManagement.piece.PieceSettingsManager;
import net.meltario.employeeManagement.receipt.PrintOnSaveAdapter;
import net.meltario.employeeManagement.receipt.ReceiptCombinedPieceEvent;
import net.meltario.employeeManagement.receipt.ReceiptEmployeeContainerUnitTotal;
import net.meltario.employeeManagement.receipt.ReceiptEmployeeEvent;
import net.meltario.employeeManagement.receipt.ReceiptEmployeeTaskUnitTotal;
import net.meltario.employeeManagement.receipt.ReceiptEmployeeTitle;
import net.meltario.employeeManagement.receipt.ReceiptEmployeeWeightEvent;
import net.meltario.employeeManagement.receipt.ReceiptWeighTaskTotal;
import net.meltario.printerManagement.PrintableComponent;
import net.meltario.printerManagement.PrintableComposite;
import net.meltario.printerManagement.basicReceipt.ReceiptCustomerInformation;
import net.meltario.printerManagement.basicReceipt.ReceiptLayoutDivided;
import net.meltario.printerManagement.basicReceipt.ReceiptTitle;
import net.meltario.unitManagement.MassUnit;

public class EmployeeReceiptFactory {
    /**
     * Sentinel written as the total for tasks that canTreatAsHourly accepts, in place of a sum.
     */
    public static final double CODE_NO_TOTAL = -1.0;
    /**
     * Extra key written onto merged piece rows, holding how many log rows were summed into them;
     * rows that were never merged do not get it.
     */
    private static final String NUM_COMPOSITES_KEY = "numComposites";
    private static final String divider = "************************";

    //TODO: This can be cleaned up a bit.
    public static void printOnSave(String[] row, EmployeeLibrary employeeLibrary, PrintOnSaveAdapter.PrintCompleteCallback callback, Context context) {
        // When the print service is absent, no job is started and only an error is logged, so
        // callback is never handed to an adapter.
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        // Jobs are requested monochrome on a landscape media size of unknown dimensions;
        // PrintOnSaveAdapter receives the row, library and callback.
        PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE)
                .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
                .build();

        if (printManager != null) printManager.print("Bin Tracking Receipt", new PrintOnSaveAdapter(row, employeeLibrary, callback, context), attributes);
        else  {
            CoreErrorLogger.getInstance().logError("Failed to printOnSave. Unable to find printer service: " + context.getSystemService(Context.PRINT_SERVICE));
        }
    }

    /**
     * Summary grouped by task_name with no mass unit, so every employee gets task totals followed
     * by the event list without weights.
     */
    public static PrintableComponent getSummaryReceipt(EmployeeLibrary employeeLibrary, Map<String, List<ContentValues>> eventsForEmployees, PieceSettingsManager pieceSettingsManager, CoreActivity context) {
        return getSummaryReceipt(employeeLibrary, eventsForEmployees, "task_name", null, pieceSettingsManager, context);
    }


    /**
     * For each employee key of eventsForEmployees, in that map's iteration order, adds a totals
     * record and then the employee's event list. Each key must resolve to an Employee, since its
     * display name and tag are read.
     */
    public static PrintableComponent getSummaryReceipt(EmployeeLibrary employeeLibrary, Map<String, List<ContentValues>> eventsForEmployees, String identifierColumnName, MassUnit unit, PieceSettingsManager pieceSettingsManager, CoreActivity context) {
        ReceiptLayoutDivided layoutDivided = new ReceiptLayoutDivided(divider);
        addTitleRow(layoutDivided, context.getString(R.string.g_summary), context);

        for (String employeeID : eventsForEmployees.keySet()) {
            Employee employee = employeeLibrary.getEmployeeOfID(employeeID);
            addEmployeeRow(employee, eventsForEmployees.get(employeeID), identifierColumnName, layoutDivided, unit, context);
            // Only the rate_identifier grouping with a unit passes the unit and the net-only
            // setting on to the event list. Otherwise the unit is dropped and net-only is off; the
            // collapse setting applies either way.
            if ("rate_identifier".equals(identifierColumnName) && unit != null) {
                addAllEventsRow(eventsForEmployees.get(employeeID), layoutDivided, unit, pieceSettingsManager.getNetOnlyEnabled(), pieceSettingsManager.getCollapsePieceEntriesEnabled(), 9.999999999E08, context);
            } else {
                addAllEventsRow(eventsForEmployees.get(employeeID), layoutDivided, pieceSettingsManager.getCollapsePieceEntriesEnabled(), context);
            }
        }
        return layoutDivided;
    }

    /**
     * One total row per identifier, each built from the full values list. unit must be non-null because
     * its name is read for every row.
     */
    public static PrintableComponent getTaskSummaryReceipt(String identifierColumnName, List<String> identifiers, List<ContentValues> values, MassUnit unit, CoreActivity context) {
        ReceiptLayoutDivided layoutDivided = new ReceiptLayoutDivided(divider);
        addTitleRow(layoutDivided, context.getString(R.string.g_summary), context);

        for (String identifier : identifiers) {
            layoutDivided.addChild(new ReceiptWeighTaskTotal(identifier, values, context.getString(R.string.g_net), unit.getName(context.getResources()), identifierColumnName, context));
        }

        return layoutDivided;
    }

    /**
     * Single-event log receipt without a mass unit, so a weigh event never takes the weight-row
     * branch.
     */
    public static PrintableComponent getLogReceipt(String employeeID, EmployeeLibrary employeeLibrary, PieceSettingsManager pieceSettingsManager, ContentValues pieceEvent, CoreActivity context) {
        return getLogReceipt(employeeID, employeeLibrary, pieceSettingsManager, pieceEvent, null, 9.999999999E08, context);
    }

    /**
     * Prints one event under the employee title with no time column (addTimeOfEntry is false); the
     * piece settings decide net-only and the collapsed layout.
     */
    public static PrintableComponent getLogReceipt(String employeeID, EmployeeLibrary employeeLibrary, PieceSettingsManager pieceSettingsManager, ContentValues pieceEvent,
                                                   MassUnit unit, double maxMassLB, CoreActivity context) {
        Employee employee = employeeLibrary.getEmployeeOfID(employeeID);
        ReceiptLayoutDivided layoutDivided = new ReceiptLayoutDivided(divider);
        addTitleRow(layoutDivided, context.getString(R.string.g_log), context);
        addEmployeeSingleEventRow(employee, pieceEvent, layoutDivided, unit, pieceSettingsManager.getNetOnlyEnabled(), pieceSettingsManager.getCollapsePieceEntriesEnabled(), maxMassLB, context);
        return layoutDivided;
    }

    public static PrintableComponent getLogReceipt(String employeeID, EmployeeLibrary employeeLibrary, List<ContentValues> entries, CoreActivity context) {
        return getLogReceipt(employeeID, employeeLibrary, entries, null, context);
    }

    /**
     * Totals-only log receipt grouped by task_name. selectedUnit is passed along, but the
     * task_name path does not read it.
     */
    public static PrintableComponent getLogReceipt(String employeeID, EmployeeLibrary employeeLibrary, List<ContentValues> entries, MassUnit selectedUnit, CoreActivity context) {
        Employee employee = employeeLibrary.getEmployeeOfID(employeeID);
        ReceiptLayoutDivided layoutDivided = new ReceiptLayoutDivided(divider);
        addTitleRow(layoutDivided, context.getString(R.string.g_log), context);
        addEmployeeRow(employee, entries, "task_name", layoutDivided, selectedUnit, context);

        return layoutDivided;
    }

    /**
     * Prints only the title block and the employee's name and tag; employeeID must resolve in the
     * library.
     */
    public static PrintableComponent getClockInReceipt(String employeeID, EmployeeLibrary employeeLibrary, CoreActivity context) {
        Employee employee = employeeLibrary.getEmployeeOfID(employeeID);
        ReceiptLayoutDivided layoutDivided = new ReceiptLayoutDivided(divider);
        addTitleRow(layoutDivided, context.getString(R.string.g_clock_in), context);
        layoutDivided.addChild(new ReceiptEmployeeTitle(employee.getDisplayName(), employee.getTagID(), context));
        return layoutDivided;
    }

    /**
     * Container variant: totals are grouped by rate_identifier and shown with
     * defaultMassPreference's unit name, so that unit must be non-null whenever there are totals.
     */
    public static PrintableComponent getContainerClockOutReceipt(String employeeID, EmployeeLibrary employeeLibrary, List<ContentValues> entries, MassUnit defaultMassPreference, CoreActivity context) {
        return getClockOutReceipt(employeeID, employeeLibrary, entries, "rate_identifier", defaultMassPreference, context);
    }

    public static PrintableComponent getClockOutReceipt(String employeeID, EmployeeLibrary employeeLibrary, List<ContentValues> entries, CoreActivity context) {
        return getClockOutReceipt(employeeID, employeeLibrary, entries, "task_name", null, context);
    }

    /**
     * Shared body of both clock-out receipts: the title plus one totals record for the employee,
     * with no event list.
     */
    private static PrintableComponent getClockOutReceipt(String employeeID, EmployeeLibrary employeeLibrary, List<ContentValues> entries, String identifierColumnName, MassUnit defaultMassPreference, CoreActivity context) {
        Employee employee = employeeLibrary.getEmployeeOfID(employeeID);
        ReceiptLayoutDivided layoutDivided = new ReceiptLayoutDivided(divider);
        addTitleRow(layoutDivided, context.getString(R.string.g_clock_out), context);
        addEmployeeRow(employee, entries, identifierColumnName, layoutDivided, defaultMassPreference, context);
        return layoutDivided;
    }

    /**
     * Wraps the employee title and one event in a composite so they are added to the receipt as a
     * single child.
     */
    private static void addEmployeeSingleEventRow(Employee employee, ContentValues pieceEntry, PrintableComposite receipt, MassUnit unit, boolean netOnly, boolean collapsePieceEvents, double maxMassLb, Context context) {
        PrintableComposite employeeRecord = new PrintableComposite();
        employeeRecord.addChild(new ReceiptEmployeeTitle(employee.getDisplayName(), employee.getTagID(), context));
        addSingleEventItem(pieceEntry, unit, employeeRecord, false, netOnly, collapsePieceEvents, maxMassLb, context);
        receipt.addChild(employeeRecord);
    }

    /**
     * Builds one employee record: the title, then one total row per identifier in first-seen
     * order. Only task_name and rate_identifier produce rows; any other column leaves the record
     * holding just the title.
     */
    private static void addEmployeeRow(Employee employee, List<ContentValues> entries, String identifierColumnName, PrintableComposite receipt, MassUnit defaultMassUnitPreference, Context context) {
        PrintableComposite employeeRecord = new PrintableComposite();
        employeeRecord.addChild(new ReceiptEmployeeTitle(employee.getDisplayName(), employee.getTagID(), context));
        Map<String, Map<String, Double>> unitTotalsByIdentifier = getUnitTotalsByIdentifier(entries, identifierColumnName);

        if ("rate_identifier".equals(identifierColumnName)) {
            // Only rate_identifier totals pass through convertUnitTotals; task_name totals keep
            // full double precision.
            convertUnitTotals(unitTotalsByIdentifier, MassUnit.LB, defaultMassUnitPreference);
        }

        for (String identifier : unitTotalsByIdentifier.keySet()) {
            if ("task_name".equals(identifierColumnName)) {
                employeeRecord.addChild(new ReceiptEmployeeTaskUnitTotal(identifier, Objects.requireNonNull(unitTotalsByIdentifier.get(identifier)), context));
            } else if ("rate_identifier".equals(identifierColumnName)) {
                // defaultMassUnitPreference must be non-null here because its name is read for
                // each row.
                employeeRecord.addChild(new ReceiptEmployeeContainerUnitTotal(identifier, Objects.requireNonNull(unitTotalsByIdentifier.get(identifier)), defaultMassUnitPreference.getName(context.getResources()), context));
            }
        }

        receipt.addChild(employeeRecord);
    }

    // Rounds every total to float precision; the units are not used.
    private static void convertUnitTotals(Map<String, Map<String, Double>> unitTotalsByRateIdentifier, MassUnit unitThatTotalsAreIn, MassUnit selectedUnit) {
        for (String identifier : unitTotalsByRateIdentifier.keySet()) {
            for (String ftid : unitTotalsByRateIdentifier.get(identifier).keySet()) {
                double value = (float) unitTotalsByRateIdentifier.get(identifier).get(ftid).doubleValue();
                unitTotalsByRateIdentifier.get(identifier).put(ftid, value);
            }
        }
    }

    /**
     * The last-sync line falls back to the raw stored sync string when getLastSyncTime yields
     * null; otherwise it uses the context-formatted date and time.
     */
    private static void addTitleRow(PrintableComposite receipt, String eventTypeTitle, CoreActivity context) {
        String appName = CoreAppInformationManager.getApplicationName(context);
        String customerID = context.getCustomerSettings().getCustomerID();
        CoreDateTime lastSync = CoreAppInformationManager.getLastSyncTime(context.getSyncSettings());
        String lastSyncLine = lastSync == null ? context.getSyncSettings().getLastSyncTime() : lastSync.getCurrentDateTimeContextFormatted(context);

        receipt.addChild(new ReceiptTitle(appName, eventTypeTitle, CoreAppInformationManager.getDateTime(), context));
        receipt.addChild(new ReceiptCustomerInformation(customerID, lastSyncLine, context));
    }

    /**
     * Builds totals per identifier and then per ftid, both keyed in first-seen order. Example for
     * one identifier and ftid: piece rows with data 3 and 2 give 5.0. Three container rows with
     * positive data give 3.0, because each counts as one. A timer task row sets -1.0
     * (CODE_NO_TOTAL).
     */
    private static Map<String, Map<String, Double>> getUnitTotalsByIdentifier(List<ContentValues> entries, String identifierColumnName) {
        Map<String, Map<String, Double>> unitTotalsByIdentifier = new LinkedHashMap<>();

        for (ContentValues event : entries) {
            String identifier = event.getAsString(identifierColumnName);
            Double data = event.getAsDouble("data");
            String ftid = event.getAsString("ftid");
            String taskType = event.getAsString("task_type");
            // Nonproductive rows are dropped before the completeness check, so they never create
            // an identifier entry.
            if (CoreTaskType.Nonproductive.name().equals(taskType)) continue;

            // Rows missing the identifier, data, ftid or task type are skipped entirely; an empty
            // string counts as missing.
            if (identifier == null || identifier.isEmpty() || data == null || ftid == null || ftid.isEmpty() || taskType == null || taskType.isEmpty()) continue;
            // The identifier entry is created before the hourly and container branches, so an
            // identifier with only timer rows or rejected container rows still gets a total row.
            if (!unitTotalsByIdentifier.containsKey(identifier)) unitTotalsByIdentifier.put(identifier, new LinkedHashMap<String, Double>());

            //Timer tasks get an identifier put with a negative value
            if (CoreTaskType.canTreatAsHourly(taskType)) {
                // Each hourly row overwrites the ftid's total with CODE_NO_TOTAL instead of adding
                // to it.
                unitTotalsByIdentifier.get(identifier).put(ftid, CODE_NO_TOTAL);
                continue;
            }

            // The ftid starts at 0.0 before the container check, so a container row with data <= 0
            // leaves a 0.0 total rather than no entry.
            if (!unitTotalsByIdentifier.get(identifier).containsKey(ftid)) unitTotalsByIdentifier.get(identifier).put(ftid, 0.0);
            Double runningTotal = unitTotalsByIdentifier.get(identifier).get(ftid);
            // Non-container tasks sum their data values; container tasks count each positive row
            // as one, whatever its data amount.
            if (!CoreTaskType.Container.toString().equals(taskType)) {
                unitTotalsByIdentifier.get(identifier).put(ftid, runningTotal + data);
            } else if (data > 0) {
                unitTotalsByIdentifier.get(identifier).put(ftid, runningTotal + 1);
            } else {
                CoreErrorLogger.getInstance().logError(String.format(Locale.US, "Container task has a data column <= 0. This ruins printing. " +
                        "\nIdentifier:%s FTID:%s \nEmployeeID:%s \nLocalDate:%s \nLocalTime:%s", identifier, ftid, event.getAsString("badge"), event.getAsString("localdate"), event.getAsString("localtime")));
            }
        }
        return unitTotalsByIdentifier;
    }

    /**
     * Event list without a unit: net-only is off, and weigh rows never take the weight branch.
     */
    private static void addAllEventsRow(List<ContentValues> entries, PrintableComposite receipt, boolean collapsePieceEvents, Context context) {
        addAllEventsRow(entries, receipt, null, false, collapsePieceEvents, 9.999999999E08, context);
    }

    private static void addAllEventsRow(List<ContentValues> entries, PrintableComposite receipt, MassUnit unit, boolean netOnly, boolean collapsePieceEvents, double maxMassLB, Context context) {
        // Container merging always runs first; piece merging then runs on that result only when
        // the collapse setting is on.
        List<ContentValues> withCollapsedContainerEntries = getWithCollapsedContainerEntries(entries);
        List<ContentValues> entriesToUse = collapsePieceEvents ?  getWithCollapsedPieceEntries(withCollapsedContainerEntries) : withCollapsedContainerEntries;
        PrintableComposite events = new PrintableComposite();
        for (ContentValues entry : entriesToUse) {
            addSingleEventItem(entry, unit, events, true, netOnly, collapsePieceEvents, maxMassLB, context);
        }

        receipt.addChild(events);
    }

    /**
     * Chooses one of these outcomes. A Log of a task that canTreatAsHourly accepts prints nothing.
     * Any other productive Log prints a combined row when collapsing, a weight row for weigh tasks
     * when a unit is given, or else a plain row with its formatted data. Every other event,
     * including Nonproductive logs and clock events, prints label, time, ftid and task name only.
     * The event column must be non-null because it is dereferenced.
     */
    private static void addSingleEventItem(ContentValues event, MassUnit unit, PrintableComposite receipt, boolean addTimeOfEntry, boolean netOnly, boolean collapsePieceEvents, double maxMassLB, Context context) {
        String eventStringInterpretation = event.getAsString("event");
        String eventLabel = convertEventToResource(eventStringInterpretation, context);
        String taskType = event.getAsString("task_type");

        CoreDateTime rowTime = CoreAppInformationManager.parseDateFromString(CoreContentValueUtils.getParsableTime(event));
        // Rows whose time cannot be parsed are stamped with the current time.
        if (rowTime == null) rowTime = CoreAppInformationManager.getDateTime();

        String defaultUnitName = "";
        if (CoreTaskType.canTreatAsHourly(taskType == null ? "" : taskType) && "Log".equals(eventStringInterpretation)) {
            //printing nothing. This was a time piece log event.
        } else if (eventStringInterpretation.equals("Log") && !CoreTaskType.Nonproductive.name().equals(taskType)) {
            if (collapsePieceEvents) {
                // A null task_type is labelled by task_name. Weigh rows are labelled by
                // rate_identifier, others by task_name, and the unit name is empty when unit is
                // null.
                ReceiptCombinedPieceEvent item = new ReceiptCombinedPieceEvent(event.getAsString("ftid"), CoreTaskType.Weigh.name().equals(taskType) ? event.getAsString("rate_identifier") : event.getAsString("task_name"), taskType == null ? "" : taskType, unit == null ? defaultUnitName : unit.getName(context.getResources()), event.getAsDouble("data"), context.getResources());
                receipt.addChild(item);
            } else if (CoreTaskType.Weigh.name().equals(taskType) && unit != null) {
                // Both data and tare must be present here because they are unboxed to double.
                double data = event.getAsDouble("data");
                double tare = event.getAsDouble("tare");
                receipt.addChild(new ReceiptEmployeeWeightEvent(rowTime.getCurrentTimeContextFormatted(context), event.getAsString("ftid"), event.getAsString("rate_identifier"), data, tare, unit.getName(context.getResources()), collapsePieceEvents, netOnly, maxMassLB, context));
            } else {
                // data must be present here as well, since it is unboxed for the decimal format
                // template.
                Double dataDouble = event.getAsDouble("data");
                receipt.addChild(new ReceiptEmployeeEvent(eventLabel, rowTime.getCurrentTimeContextFormatted(context), event.getAsString("ftid"), event.getAsString("task_name"), event.getAsString("task_type"), EmployeeContentValueUtils.getStringFormatTemplateForDecimal(dataDouble.doubleValue()), addTimeOfEntry, context));
            }
        } else {
            receipt.addChild(new ReceiptEmployeeEvent(eventLabel, rowTime.getCurrentTimeContextFormatted(context), event.getAsString("ftid"), event.getAsString("task_name"), addTimeOfEntry, context));
        }
    }

    /**
     * Maps the three stored event names to localized labels; any other value, including null,
     * gives an empty label.
     */
    private static String convertEventToResource(String string, Context context) {
        if ("Clock In".equals(string)) return context.getString(R.string.g_clock_in);
        else if ("Clock Out".equals(string)) return context.getString(R.string.g_clock_out);
        else if ("Log".equals(string)) return context.getString(R.string.g_log);

        return "";
    }

    /**
     * Sorts the passed list itself by its date column. It then merges each run of consecutive Log
     * rows with equal task names into one copy, whose data is their sum (missing data counts as 0)
     * and whose NUM_COMPOSITES_KEY holds the run length. A non-log row ends any run and is copied
     * through in place. Example, after sorting: Log A 2, Log A 3, Clock Out, Log B 1 becomes Log A
     * 5 (2 composites), Clock Out, Log B 1.
     */
    private static List<ContentValues> getWithCollapsedPieceEntries(List<ContentValues> entries) {
        List<ContentValues> modifiedList = new LinkedList<>();
        Iterator<ContentValues> contentValuesIterator = entries.iterator();

        ContentValues runningCopy = null;
        int recordCount = 0;

        //Order the data to make running optimizations
        Collections.sort(entries, new Comparator<ContentValues>() {
            @Override
            public int compare(ContentValues o1, ContentValues o2) {
                // Every row needs a date value, since it is compared directly. Rows with equal
                // dates keep their relative order because Collections.sort is stable.
                return o1.getAsString("date").compareTo(o2.getAsString("date"));
            }
        });

        while (contentValuesIterator.hasNext()) {
            ContentValues currentEvent = contentValuesIterator.next();

            String eventType = currentEvent.getAsString("event");
            String taskName = CoreContentValueUtils.getTaskName(currentEvent);
            Double dataDouble = currentEvent.getAsDouble("data");

            if (dataDouble == null) dataDouble = 0.0;

            if ("Log".equals(eventType)) {
                if (runningCopy == null) {
                    // The merge works on a copy, so the caller's ContentValues keep their own data
                    // values.
                    runningCopy = new ContentValues(currentEvent);
                    recordCount = 1;
                    //We dont want to add to the list yet, we want to collapse these first
                } else if (taskName.equals(CoreContentValueUtils.getTaskName(runningCopy))) { //the two entries merge if their task names are the same
                    recordCount++;
                    Double runningData = runningCopy.getAsDouble("data");
                    runningCopy.put("data", dataDouble + (runningData == null ? 0.0 : runningData));
                    runningCopy.put(NUM_COMPOSITES_KEY, recordCount);
                    continue;
                } else { //the two log entries are not the same, add the running copy to list
                    modifiedList.add(runningCopy);
                    recordCount = 1;
                    runningCopy = new ContentValues(currentEvent);
                }
            } else { //not a log entry, so just add it to the list, keeping the order
                if (runningCopy != null) {
                    modifiedList.add(runningCopy);
                    runningCopy = null;
                    recordCount = 0;
                }
                modifiedList.add(new ContentValues(currentEvent));
            }
        }

        //make sure to add the remaining runner
        if (runningCopy != null) modifiedList.add(runningCopy);

        return modifiedList;
    }

    /**
     * Replaces each run of consecutive container Log rows that sameEntry matches against the run's
     * first row with one copy whose data is the run length. Example: three matching container logs
     * followed by a piece log give one container row with data 3, then the piece row.
     * Non-container rows are passed through as the same objects, not copies.
     */
    private static List<ContentValues> getWithCollapsedContainerEntries(List<ContentValues> entries) {

        List<ContentValues> newList = new LinkedList<>();
        for (int i = 0; i < entries.size(); i++) {
            ContentValues current = entries.get(i);
            String eventType = current.getAsString("event");
            String ftTaskType = current.getAsString("task_type");

            if (CoreTaskType.Container.toString().equals(ftTaskType) && "Log".equals(eventType)) {
                // A container log at the end of the list still becomes a copy with data 1, so its
                // stored data value is never printed.
                if (i == entries.size() - 1) { //last entry doesn't need merge checks
                    current = new ContentValues(current);
                    current.put("data", 1);
                    newList.add(current);
                } else {
                    int count = 1;
                    // Advances i over matching rows. When every remaining row matches, i stops at
                    // the last index and the outer loop ends.
                    while (i != entries.size() - 1) {
                        i++;
                        if (sameEntry(current, entries.get(i))) count++;
                        else {
                            // step back so the differing entry is handled on the next pass
                            i--;
                            break;
                        }
                    }

                    current = new ContentValues(current);
                    current.put("data", count);
                    newList.add(current);
                }
            } else {
                newList.add(current);
            }
        }

        return newList;
    }

    /**
     * Rows match when task_name, ftid and localtime are all equal. If any of these is null in the
     * first row, they never match.
     */
    private static boolean sameEntry(ContentValues itemOne, ContentValues itemTwo) {
        String taskNameOne = itemOne.getAsString("task_name");
        String taskNameTwo = itemTwo.getAsString("task_name");
        String ftidOne = itemOne.getAsString("ftid");
        String ftidTwo = itemTwo.getAsString("ftid");
        String localTimeOne = itemOne.getAsString("localtime");
        String localTimeTwo = itemTwo.getAsString("localtime");

        return taskNameOne != null && ftidOne != null && localTimeOne != null &&
                taskNameOne.equals(taskNameTwo) && ftidOne.equals(ftidTwo) && localTimeOne.equals(localTimeTwo);
    }
}
