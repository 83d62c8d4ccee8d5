// Stand-in for the SortableTableView library (not served by any registry): a header row over scrolling
// data rows; a header click sorts by that column's comparator (again: reversed) and notifies listeners.
package de.codecrafters.tableview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.codecrafters.tableview.listeners.TableHeaderClickListener;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

public class SortableTableView<T> extends LinearLayout {
    private final LinearLayout header;
    private final LinearLayout rows;
    private final List<TableHeaderClickListener> headerClickListeners = new ArrayList<>();
    private final Map<Integer, Comparator<T>> comparators = new HashMap<>();
    private TableColumnWeightModel columnModel = new TableColumnWeightModel(0);
    private SimpleTableHeaderAdapter headerAdapter;
    private TableDataAdapter<T> dataAdapter;
    private int sortedColumn = -1;
    private boolean sortedAscending;

    public SortableTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new LinearLayout(context);
        header.setBackgroundColor(Color.DKGRAY);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ScrollView scrollView = new ScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        scrollView.addView(rows);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setColumnModel(TableColumnWeightModel columnModel) {
        this.columnModel = columnModel;
        showHeader();
        showRows();
    }

    /**
     * Only a SimpleTableHeaderAdapter is taken here; the library's setHeaderAdapter takes any
     * TableHeaderAdapter.
     */
    public void setHeaderAdapter(SimpleTableHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        showHeader();
    }

    public void addHeaderClickListener(TableHeaderClickListener listener) {
        headerClickListeners.add(listener);
    }

    public void setDataAdapter(TableDataAdapter<T> dataAdapter) {
        this.dataAdapter = dataAdapter;
        showRows();
    }

    public void setColumnComparator(int columnIndex, Comparator<T> comparator) {
        comparators.put(columnIndex, comparator);
    }

    private void onHeaderClicked(int columnIndex) {
        Comparator<T> comparator = comparators.get(columnIndex);
        if (comparator != null && dataAdapter != null) {
            sortedAscending = columnIndex != sortedColumn || !sortedAscending;
            sortedColumn = columnIndex;
            Collections.sort(dataAdapter.getData(),
                    sortedAscending ? comparator : Collections.reverseOrder(comparator));
        }
        for (TableHeaderClickListener listener : headerClickListeners) {
            listener.onHeaderClicked(columnIndex);
        }
        showRows();
    }

    private void showHeader() {
        header.removeAllViews();
        if (headerAdapter == null) return;
        for (int column = 0; column < columnModel.getColumnCount(); column++) {
            View cell = headerAdapter.getHeaderView(column, header);
            final int columnIndex = column;
            cell.setOnClickListener(v -> onHeaderClicked(columnIndex));
            header.addView(cell, cellParams(column));
        }
    }

    /**
     * Every row is built at once inside a ScrollView and rebuilt on each change, where the library
     * shows its rows through a ListView that recycles row views.
     */
    private void showRows() {
        rows.removeAllViews();
        if (dataAdapter == null) return;
        for (int rowIndex = 0; rowIndex < dataAdapter.getData().size(); rowIndex++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int column = 0; column < columnModel.getColumnCount(); column++) {
                View cell = dataAdapter.getCellView(rowIndex, column, row);
                if (cell != null) row.addView(cell, cellParams(column));
            }
            rows.addView(row);
        }
    }

    private LayoutParams cellParams(int column) {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, columnModel.getColumnWeight(column));
    }
}
