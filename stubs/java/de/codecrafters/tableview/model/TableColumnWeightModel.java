// Stand-in for the SortableTableView library (not served by any registry): column count, weight 1 each.
package de.codecrafters.tableview.model;

public class TableColumnWeightModel {
    private final int columnCount;

    public TableColumnWeightModel(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getColumnWeight(int columnIndex) {
        return 1;
    }
}
