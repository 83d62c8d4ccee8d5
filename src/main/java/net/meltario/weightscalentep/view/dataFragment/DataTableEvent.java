package net.meltario.weightscalentep.view.dataFragment;

import net.meltario.core.coreUtils.CoreDateTime;

/*
 * This class stores all the data for a single entry in the DataTable
 */
 
public class DataTableEvent{
    public final String eventName;
    public final CoreDateTime dateTime;
    public final String employeeName;
    public final String taskName;

    /**
     * The parameter order (event, employee, task, time) matches the table's column order. It does
     * not match the field order above.
     */
    DataTableEvent(String eventName, String employeeName, String taskName, CoreDateTime dateTime) {
        this.eventName = eventName;
        this.dateTime = dateTime;
        this.employeeName = employeeName;
        this.taskName = taskName;
    }
}
