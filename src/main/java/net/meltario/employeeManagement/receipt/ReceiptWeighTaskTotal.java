/*
 * Builds a task summary for one weighing task. It is a total line for the whole task, followed by
 * one line pair for each employee, sorted. Rows are filtered by task name, grouped by the
 * employee's tag ID, and each one is added to both the task total and that employee's total. Only
 * the "data" value of a row counts toward totals and entry counts.
 */
package net.meltario.employeeManagement.receipt;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import net.meltario.core.R;
import net.meltario.employeeManagement.Employee;
import net.meltario.employeeManagement.EmployeeContentValueUtils;
import net.meltario.printerManagement.PrintableComposite;
import net.meltario.printerManagement.PrintableItem;

public class ReceiptWeighTaskTotal extends PrintableComposite {

    public ReceiptWeighTaskTotal(
            String taskName,
            List<ContentValues> taskValues,
            String unitPhrase,
            String units,
            String taskNameColumn,
            Context context)
    {
        LinkedHashMap<String, EmployeeRow> employeePrintables = new LinkedHashMap<>();
        TotalRow totalPrintable = new TotalRow(taskName, units, unitPhrase, context);

        for (ContentValues row : taskValues) {
            Employee emp = EmployeeContentValueUtils.convertEventToEmployee(row);
            // Rows that cannot be turned into an employee, or that belong to another task, add
            // nothing to any total.
            if (emp == null || !taskName.equals(row.getAsString(taskNameColumn)))
                continue;
            // An employee's first matching row creates that employee's row. The employee then
            // appears even if none of their rows has data, showing a count of 0 and a total of
            // 0.00.
            if (!employeePrintables.containsKey(emp.getTagID())) {
                EmployeeRow empPrintable = new EmployeeRow(emp, units, unitPhrase);
                employeePrintables.put(emp.getTagID(), empPrintable);
            }
            totalPrintable.addEntry(row);
            employeePrintables.get(emp.getTagID()).addEntry(row);
        }

        List<EmployeeRow> employees = new ArrayList<>(employeePrintables.keySet().size());
        employees.addAll(employeePrintables.values()); //Copy the employee rows into a list
        // Sorting uses Employee.compareTo, so the final order does not depend on the order in
        // which rows arrived.
        Collections.sort(employees); //Sort the employee rows
        addChild(totalPrintable); //Add the printable for the entire task to the top of printable
        for (EmployeeRow emp : employees) //add every employee row to the printable after
            addChild(emp);
    }

    /**
     * Represents the total of everything that has been done with respect to a given weighing task:
     * number of weight events, and total weight added up.
     */
    private static class TotalRow extends PrintableItem {
        private double total;
        private int numEntries;
        private String totalLabel;
        private String units;
        private String taskName;

        private TotalRow(String taskName,
                         String units,
                         String unitPhrase,
                         Context context)
        {
            // This prints, for example, "task\n" + total label + ": 12.50 kg (3)", where 3 is the
            // number of rows that had data.
            super("%s\n" +
                "%s: %.2f %s (%d)");
            this.total = 0;
            this.numEntries = 0;
            this.totalLabel = context.getString(R.string.g_total) + " " + unitPhrase;
            this.units = units;
            this.taskName = taskName;
        }

        /**
         * getAsDouble gives null for a missing or unconvertible "data" value. Such rows are
         * skipped and not counted.
         */
        private void addEntry(ContentValues row){
            Double data = row.getAsDouble("data");
            if(data != null) {
                this.numEntries++;
                this.total += data;
            }
        }

        @Override
        protected Object[] getData() {
            return new Object[] {
                    taskName,
                    totalLabel,
                    total,
                    units,
                    numEntries
            };
        }
    }

    private static class EmployeeRow extends PrintableItem implements Comparable<EmployeeRow> {
        private Employee employee;
        private double total;
        private int numEntries;
        private String totalLabel;
        private String units;

        private EmployeeRow(Employee employee,
                            String units,
                            String totalLabel)
        {
            // This prints the name with its entry count, then the unit phrase as the label, the
            // total to two decimals and the units.
            super("%s (%d)\n" + "%s: %.2f %s");
            this.total = 0;
            this.numEntries = 0;
            this.totalLabel = totalLabel;
            this.units = units;
            this.employee =employee;
        }

        private void addEntry(ContentValues row)
        {
            Double data = row.getAsDouble("data");
            if(data != null) {
                this.numEntries++;
                this.total += data;
            }
        }

        @Override
        protected Object[] getData() {
            return new Object[] {
                    employee.getDisplayName(),
                    numEntries,
                    totalLabel,
                    total,
                    units,
            };
        }

        @Override
        public int compareTo(EmployeeRow r) {
            // Ordering is left to Employee.compareTo.
            return this.employee.compareTo(r.employee);
        }
    }
}
