// Stand-in for the SortableTableView library (not served by any registry): header cells from plain texts.
package de.codecrafters.tableview.toolkit;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SimpleTableHeaderAdapter {
    private final Context context;
    private final String[] headers;
    private int textColor = 0xFF000000;

    public SimpleTableHeaderAdapter(Context context, String[] headers) {
        this.context = context;
        this.headers = headers;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Padding, text size and bold face are fixed here, while the library's adapter has setters for
     * each.
     */
    public View getHeaderView(int columnIndex, ViewGroup parent) {
        TextView textView = new TextView(context);
        if (columnIndex < headers.length) textView.setText(headers[columnIndex]);
        textView.setPadding(20, 30, 20, 30);
        textView.setTextSize(14);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(textColor);
        return textView;
    }
}
