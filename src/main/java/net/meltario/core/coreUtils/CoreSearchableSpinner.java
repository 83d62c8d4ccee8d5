/*
 * A spinner that, in place of its dropdown, opens a searchable list dialog when a touch is
 * released, and applies the chosen string as its selection. The caller's adapter is kept in
 * itemAdapter. When a hintText attribute is given, a one-row hint adapter is shown instead until
 * the first pick. isDirty marks that first pick, and the selection getters report nothing while
 * the hint is up. isFromInit lets init install the hint adapter without overwriting itemAdapter.
 * On each touch the dialog is filled with the toString values of itemAdapter's items. The picked
 * string's index in that list drives setSelection and the callback.
 */
package net.meltario.core.coreUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

import net.meltario.core.R;

public class CoreSearchableSpinner extends AppCompatSpinner	implements View.OnTouchListener,
		CoreSearchableListDialog.ItemSelectedListener {

	public static final int NO_ITEM_SELECTED = -1;

	public interface SpinnerSelectedCallback {
        void onItemSelected(String value, int spinnerItemId);
    }

	/**
	 * The caller's adapter, which differs from what super displays while the hint is showing.
	 */
	private transient SpinnerAdapter itemAdapter;
	private transient CoreSearchableListDialog searchableDialog;
	private transient Context context;
	private transient SpinnerSelectedCallback callback;
	/**
	 * String copies of itemAdapter's items from the last touch, used to map a picked string back
	 * to a position.
	 */
	private List<String> items;
	private String hintText;
	/**
	 * Set by the first dialog pick and never cleared; while false and a hint exists, the hint
	 * adapter stays displayed.
	 */
	private boolean isDirty;
	/**
	 * One-shot flag that lets the next setAdapter call pass straight to super without being
	 * stored.
	 */
	private boolean isFromInit;
	
	public CoreSearchableSpinner(Context context) {
        super(context);
		itemAdapter = getAdapter();
		this.context = context;

		init();
    }
	
	public CoreSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
		itemAdapter = getAdapter();
		this.context = context;

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CoreSearchableSpinner);
		for (int i = 0; i < array.getIndexCount(); ++i) {
			int index = array.getIndex(i);
			// Only the hintText attribute is read; any others are ignored, and only this
			// constructor reads it.
			if (index == R.styleable.CoreSearchableSpinner_hintText)
				hintText = array.getString(index);
		}
		array.recycle();

		init();
    }

    public CoreSearchableSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemAdapter = getAdapter();
		this.context = context;

        init();
    }
    
    /**
     * Runs after hintText may have been read, so only the two-argument constructor can end up
     * showing a hint.
     */
    private void init() {
		this.items = new ArrayList<>();
		
    	setOnTouchListener(this);
    	itemAdapter = getAdapter();
    	
    	if (!TextUtils.isEmpty(hintText)) {
			ArrayAdapter<String> adapter =
					new ArrayAdapter<>(context, R.layout.view_list_item_light_theme,
							new String[] { hintText });
			// Set just before setAdapter so the override hands the hint adapter to super without
			// storing it in itemAdapter.
			isFromInit = true;
			setAdapter(adapter);
		}
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only a touch release opens the dialog, and nothing opens while no adapter is known.
		if (event.getAction() == MotionEvent.ACTION_UP && itemAdapter != null) {

			items.clear();
			for (int i = 0; i < itemAdapter.getCount(); ++i)
				items.add(itemAdapter.getItem(i).toString());
			
			searchableDialog = new CoreSearchableListDialog(
			        items.toArray(new String[]{}),
                    this,
                    getContext());
			searchableDialog.show();
		}

		// Every touch is consumed, so the spinner's own dropdown never opens.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		if (!isFromInit) {
			this.itemAdapter = adapter;
						
			// Until the first pick, the hint stays visible and the caller's adapter is only
			// remembered.
			if (!TextUtils.isEmpty(hintText) && !isDirty) {
				ArrayAdapter<String> hintAdapter =
						new ArrayAdapter<>(context, R.layout.view_list_item_light_theme,
								new String[] { hintText } );
				super.setAdapter(hintAdapter);
			} else
				super.setAdapter(adapter);
		} else {
			isFromInit = false;
			super.setAdapter(adapter);
		}
	}
	
	@Override
	public void onItemSelected(String selectedItem) {
        // Before the first pick this selects against the hint adapter, so it is repeated below
        // once the real adapter is installed.
        setSelection(items.indexOf(selectedItem));
        
        if (!isDirty) {
        	isDirty = true;
        	// With isDirty now true, setAdapter passes itemAdapter to super, replacing the hint
        	// row.
        	setAdapter(itemAdapter);
        	setSelection(items.indexOf(selectedItem));
        }
        
		// The reported id is the index in items, so picking "Beta" from ["Alpha","Beta"] reports
		// 1.
		if (callback != null)
			callback.onItemSelected(selectedItem, items.indexOf(selectedItem));
	}

	@Override
	public int getSelectedItemPosition() {
		// Returns -1 while the hint row is displayed so callers do not mistake it for item 0.
		if (!TextUtils.isEmpty(hintText) && !isDirty)
			return NO_ITEM_SELECTED;
		else
			return super.getSelectedItemPosition();
	}

	@Override
	public Object getSelectedItem() {
		if (!TextUtils.isEmpty(hintText) && !isDirty)
			return null;
		else
			return super.getSelectedItem();
	}

	@SuppressWarnings("unused")
	public void setCallback(SpinnerSelectedCallback callback) {
		this.callback = callback;
	}
}
