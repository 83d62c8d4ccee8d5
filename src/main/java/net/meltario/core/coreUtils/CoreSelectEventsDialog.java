/*
 * Shows a dialog that lists ContentValues events in a RecyclerView, with rows and selection
 * handled by CoreEventListAdapter. The Builder starts with green button drawables, a cancel label,
 * default row backgrounds and a displayer that reads the "data" key. build passes every setting to
 * the private constructor, which wires both buttons to the adapter. In deletion mode the action
 * button calls removeSelectedEvents on the adapter and keeps the dialog open. Otherwise the action
 * button only beeps and closes. Done passes the adapter's selected, current and deleted lists to
 * the listener, if one is set, and then closes. Beeps go through the CoreActivity passed in.
 */
package net.meltario.core.coreUtils;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import net.meltario.core.CoreActivity;
import net.meltario.core.R;

public class CoreSelectEventsDialog extends CoreCorrectedDialog {
	
	/**
	 * Converts one event into the text shown for its row.
	 */
	public interface DataDisplayer {
		public String getDataView(ContentValues event);
	}

	/**
	 * Receives the three lists read from the adapter when Done is pressed.
	 */
	public interface OnSelectionCompleteListener {
		public void onSelectionComplete(List<ContentValues> selectedEvents, List<ContentValues> allEvents, List<ContentValues> deletedEvents);
	}

	/**
	 * Holds the event list and selection state that both button handlers read.
	 */
	private CoreEventListAdapter adapter;
	
	private CoreSelectEventsDialog(
			final CoreActivity activity,
			boolean deleteEventMode,
			Drawable doneBackground,
			String actionButtonText,
			Drawable actionButtonBackground,
			Drawable listSelectedBackground,
			Drawable listUnselectedBackground,
			List<ContentValues> events,
			final DataDisplayer dataDisplayer,
			boolean reverseNumbering,
			final OnSelectionCompleteListener selectionCompleteListener) {
		super(activity, R.style.style_static_dialog);
		setContentView(R.layout.dialog_select_events);

		RecyclerView listItems = (RecyclerView)findViewById(R.id.listItems);
		Button buttonAction = (Button)findViewById(R.id.buttonAction);
		Button doneButton = (Button)findViewById(R.id.buttonDone);

		buttonAction.setText(actionButtonText);
		
		adapter = new CoreEventListAdapter(
				listSelectedBackground,
				listUnselectedBackground,
				events,
				dataDisplayer,
				reverseNumbering,
				activity);
		
		buttonAction.setBackground(actionButtonBackground);
		buttonAction.setOnClickListener(v -> {
            // In deletion mode the dialog stays open so more events can be removed before Done;
            // otherwise the button acts as a cancel that reports nothing.
            if (deleteEventMode) {
                activity.lowBeep();
                adapter.removeSelectedEvents();
            } else {
                activity.singleBeep();
                dismiss();
            }
        });
		doneButton.setOnClickListener(v -> {
            activity.singleBeep();
            // Only Done reports results. The builder leaves the listener null unless
            // setOnSelectionCompleteListener is called, and Done then only closes the dialog.
            if (selectionCompleteListener != null) {
                selectionCompleteListener.onSelectionComplete(
                        adapter.getSelectedEvents(),
                        adapter.getEvents(),
                        adapter.getDeletedEvents());
            }
            dismiss();
        });
		doneButton.setBackground(doneBackground);
		
		// Declares that the list's size may change, since selected events can be removed while the
		// dialog is open.
		listItems.setHasFixedSize(false);
		listItems.setLayoutManager(new LinearLayoutManager(getContext()));
		listItems.setAdapter(adapter);
	}
	
	@SuppressWarnings({"unused", "WeakerAccess"})
	public static class Builder {

		private CoreActivity activity;
		private Drawable listSelectedBackground;
		private Drawable listUnselectedBackground;
		private Drawable doneButtonBackground;
		private Drawable actionButtonBackground;
		private String actionButtonText;
		private boolean deletionMode = false;
		private boolean reverseNumbering = false;
		private OnSelectionCompleteListener selectionCompleteListener;

		private DataDisplayer dataDisplayer;

		// Starts as an empty list so build works even if setEvents is never called.
		private List<ContentValues> events = Collections.emptyList();
		
		@SuppressWarnings("deprecation")
		public Builder(CoreActivity activity) {
			this.activity = activity;
			
			doneButtonBackground = activity.getResources().getDrawable(R.drawable.state_selector_button_green_dark_theme);
			actionButtonBackground = activity.getResources().getDrawable(R.drawable.state_selector_button_green_dark_theme);
			
			actionButtonText = activity.getString(R.string.g_cancel);
			listSelectedBackground = activity.getResources().getDrawable(R.drawable.shape_black_rect_green_border);
			listUnselectedBackground = activity.getResources().getDrawable(R.drawable.shape_green_rect_white_border);
			
			// Default displayer shows the event's "data" string; an event without that key yields
			// null.
			this.dataDisplayer = event -> event.getAsString("data");
		}
		
		public Builder setDeletionMode(boolean deletionMode) {
			this.deletionMode = deletionMode;
			return this;
		}
		
		public Builder setEvents(List<ContentValues> events) {
			// The reference is stored as given and handed to the adapter at build time.
			this.events = events;
			return this;
		}

		@SuppressWarnings("deprecation")
		public Builder setDoneButtonBackground(@DrawableRes int resId) {
			this.doneButtonBackground = activity.getResources().getDrawable(resId);

			return this;
		}

		@SuppressWarnings("deprecation")
		public Builder setActionButtonStyle(String text, @DrawableRes int resId) {
			this.actionButtonText = text;
			
			this.actionButtonBackground = activity.getResources().getDrawable(resId);

			return this;
		}

		@SuppressWarnings("deprecation")
		public Builder setListItemBackground(@DrawableRes int selectedBackground, @DrawableRes int unselectedBackground) {
			this.listSelectedBackground = activity.getResources().getDrawable(selectedBackground);
			this.listUnselectedBackground = activity.getResources().getDrawable(unselectedBackground);

			return this;
		}
		
		// Forwarded to the adapter, which decides how rows are numbered.
		public Builder setReverseNumbering(boolean reversed) {
			this.reverseNumbering = reversed;
			return this;
		}
		
		public Builder setOnSelectionCompleteListener(OnSelectionCompleteListener callback) {
			this.selectionCompleteListener = callback;
			return this;
		}
		
		public Builder setDataDisplayer(DataDisplayer dataDisplayer) {
			this.dataDisplayer = dataDisplayer;
			return this;
		}

        // Each call creates a new dialog from the current settings, so one builder can produce
        // several dialogs.
        public CoreSelectEventsDialog build() {
			return new CoreSelectEventsDialog(
					activity,
					deletionMode,
					doneButtonBackground,
					actionButtonText,
					actionButtonBackground,
					listSelectedBackground,
					listUnselectedBackground,
					events,
					dataDisplayer,
					reverseNumbering,
					selectionCompleteListener);
		}
	}
}
