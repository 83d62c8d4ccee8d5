// Stand-in for the SortableTableView library (not served by any registry): header click callback.
package de.codecrafters.tableview.listeners;

public interface TableHeaderClickListener {
    void onHeaderClicked(int columnIndex);
}
