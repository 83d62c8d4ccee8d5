/*
 * Shows a modal list of strings that narrows as the user types into a search box, and hands the
 * tapped string to a listener before closing. The constructor wires up the list, the search field
 * and the close button, then filters with an empty query so every item shows at once. Each text
 * change rebuilds the adapter through filterSelections. The click handler reads from whichever
 * adapter is current, so a tapped position maps into the filtered view, not the full array. show
 * stretches the window to the display size after the base show runs.
 */
package net.meltario.core.coreUtils;

import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import net.meltario.core.R;

public class CoreSearchableListDialog extends CoreCorrectedDialog {

	/**
	 * Receives the exact string the user tapped, taken from the filtered list.
	 */
	public interface ItemSelectedListener {
		public void onItemSelected(String selectedItem);
	}
	
	private ListView listItems;
	/**
	 * Replaced on every filter pass; the click handler reads the latest instance, so it matches
	 * what the ListView shows.
	 */
	private ArrayAdapter<String> filteredItems;
	private String [] allItems;
	

	public CoreSearchableListDialog(String[] allItems, final ItemSelectedListener listener, Context context) {
		super(context, R.style.style_static_dialog);
		setContentView(R.layout.dialog_searchable_list);
		
		this.allItems = allItems;
		
		listItems = (ListView)findViewById(R.id.listItems);
		listItems.setOnItemClickListener((parent, view, position, id) -> {
              // position indexes the filtered adapter, so with query "ap" over
              // ["Apple","Pear","Grape"] position 1 yields "Grape".
              listener.onItemSelected(filteredItems.getItem(position));
              dismiss();
        });
		
		EditText textSearch = (EditText)findViewById(R.id.textSearch);
		textSearch.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override public void afterTextChanged(Editable s) { filterSelections(s.toString()); }
		});
		
		findViewById(R.id.buttonClose).setOnClickListener(view -> dismiss());

		// Fills the list before the first keystroke, since the TextWatcher only fires on edits.
		filterSelections("");
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void show() {
		// Window attributes are applied after super.show, once the dialog window is showing.
		super.show();
		
		// Stretch the dialog over the whole display
		Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		Point size = new Point();
		display.getSize(size);
		
		int width = size.x;
		int height = size.y;

		if (getWindow() != null) {
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(getWindow().getAttributes());
			params.width = width;
			params.height = height;
			getWindow().setAttributes(params);
		}
	}
	
	/**
	 * Filters the displayed string items to only items that contain
	 * 'value' in their string.
	 */
	private void filterSelections(String value) {
		filteredItems = new ArrayAdapter<String>(getContext(), R.layout.view_list_item_dark_theme);
		
		// An empty query skips the match loop and copies all items in their original order.
		if (value.isEmpty()) {
			filteredItems.addAll(allItems);
		} else {
			// Case-insensitive substring test, keeping source order: "AP" matches "Grape" because
			// "grape" contains "ap".
			for (String s : allItems)
				if (s.toLowerCase().contains(value.toLowerCase()))
					filteredItems.add(s);
		}

		// A fresh adapter is attached on each pass instead of the previous one being mutated.
		listItems.setAdapter(filteredItems);
	}
}
