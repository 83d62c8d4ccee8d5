/*
 * Lets the user pick employees who have piece entries or time clocks at
 * CoreAppInformationManager.getDateTime(), and returns their IDs through EmployeeSelectedCallback.
 * The constructor filters and sorts IDs into the employees field and builds a parallel list of
 * display names for SelectableListAdapter. It then wires the list, select-all, Done and Cancel
 * controls. Row i of the adapter corresponds to employees.get(i), and preselected IDs are mapped
 * back to rows by display name.
 */
package net.meltario.weightscalentep.dialog;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.meltario.core.R;
import net.meltario.core.coreUtils.CoreAppInformationManager;
import net.meltario.employeeManagement.EmployeeLibrary;
import net.meltario.weightscalentep.activity.FairPickLiteActivity;
import net.meltario.weightscalentep.adapter.SelectableListAdapter;

public class SelectEmployeeDialog extends Dialog {

	public interface EmployeeSelectedCallback {
		void onEmployeesSelected(List<String> employeeIDs);
	}

	/**
	 * Employee IDs offered in the dialog, in the same order as the names given to the adapter;
	 * sortEmployees reorders it in place.
	 */
	private List<String>   employees;
	private EmployeeLibrary employeeLibrary;

	/**
	 * Dialog to select one or more present employees
	 */
	public SelectEmployeeDialog(FairPickLiteActivity activity, List<String> selectedEmployees,
	                            boolean doneEnabled, EmployeeSelectedCallback callback) {
		this(activity, selectedEmployees, false, doneEnabled, callback);
	}

	/**
	 * The public constructor passes false for singleSelect, so only the multi-select path runs
	 * from there. With true, a row tap reports one ID and closes the dialog, and Done is hidden.
	 */
	private SelectEmployeeDialog(FairPickLiteActivity activity, List<String> selectedEmployees,
	                             boolean singleSelect, boolean doneEnabled,
	                             EmployeeSelectedCallback callback) {
		super(activity, R.style.style_static_dialog);
		Window window = getWindow();
		if (window != null) {
			// requestFeature has to come before setContentView, because Android rejects window
			// features once content has been added.
			window.requestFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(net.meltario.weightscalentep.R.layout.dialog_select_text);

		employeeLibrary = activity.getEmployeeLibrary();
		String[] empArr = activity.getEmployeeLibrary().getAllEmployeeIDs();
		employees = new ArrayList<>(Arrays.asList(empArr));

		// only employees with piece entries or time clocks for today are offered
		List<String> presentEmployees = new ArrayList<>();
		for (String id : employees) {
			if (activity.getEmployeeManager().getRawPieceEntries(id,
					CoreAppInformationManager.getDateTime()).size() > 0
					|| activity.getHourlyManager().getAllRawTimeClocks(id,
					CoreAppInformationManager.getDateTime()).size() > 0) {
				presentEmployees.add(id);
			}
		}

		employees = presentEmployees;

		// With an empty set nothing is moved to the front, so this only sorts employees by display
		// name and returns the names in the same order. For example, IDs for "Zoe" and "Amy"
		// become Amy, Zoe in both lists.
		List<String> employeeNames = sortEmployees(Collections.emptySet());

		final SelectableListAdapter adapter = new SelectableListAdapter(activity,
				net.meltario.weightscalentep.R.layout.list_view_row,
				employeeNames);

		final TextView textSelect = findViewById(net.meltario.weightscalentep.R.id.textSelect);
		textSelect.setText(net.meltario.weightscalentep.R.string.g_select_employee);

		final ListView listView = findViewById(net.meltario.weightscalentep.R.id.taskList);
		listView.setAdapter(adapter);

		Button doneButton = findViewById(net.meltario.weightscalentep.R.id.buttonDone);
		final ImageButton selectionButton = findViewById(net.meltario.weightscalentep.R.id.selectAllButton);
		final ImageView selectionImage = findViewById(net.meltario.weightscalentep.R.id.imageEmployees);
		selectionButton.setVisibility(View.VISIBLE);
		selectionButton.setBackground(getContext().getResources()
				.getDrawable(net.meltario.weightscalentep.R.drawable.round_select_button_black));
		selectionButton.setOnClickListener(view -> {
			// If every row is already selected, every row is turned off; otherwise every row is
			// turned on. With no present employees the count 0 equals the size 0, so a click
			// deselects nothing and the button shows the all-selected look.
			if (adapter.getSelectedCount() == employeeNames.size()) {
				for (int i = 0; i < employeeNames.size(); i++) {
					adapter.selectView(i, false);
				}
			} else {
				for (int i = 0; i < employeeNames.size(); i++) {
					adapter.selectView(i, true);
				}
			}
			updateSelectionButton(adapter, employeeNames, selectionButton, selectionImage);
			doneButton.setEnabled(adapter.getSelectedCount() > 0 || doneEnabled);
		});

		doneButton.setEnabled(doneEnabled);

		listView.setOnItemClickListener((adapterView, view, i, l) -> {
			// Maps the tapped name back to an ID; if two employees share a display name, the first
			// one in employees is returned. An empty result leaves the selection untouched but
			// still refreshes the select-all button.
			String eID = getIDOfDisplayName(employeeNames.get(i), employees, employeeLibrary);
			if (!eID.isEmpty()) {
				if (singleSelect) {
					if (callback != null) {
						callback.onEmployeesSelected(Collections.singletonList(eID));
					}
					dismiss();
				} else {
					adapter.toggleSelection(i);
					doneButton.setEnabled(adapter.getSelectedCount() > 0 || doneEnabled);
				}
			}
			updateSelectionButton(adapter, employeeNames, selectionButton, selectionImage);
		});

		if (singleSelect) {
			doneButton.setVisibility(View.INVISIBLE);
		} else {
			doneButton.setVisibility(View.VISIBLE);
			doneButton.setOnClickListener(v -> {
				if (callback != null) {
					List<String> callbackEmployees = new ArrayList<>();
					for (int selectedEmployee : adapter.getSelectedIndexes()) {
						// Selected indexes are adapter positions, which line up with employees
						// because both lists were built in the same order. With doneEnabled and
						// nothing selected, the callback receives an empty list.
						callbackEmployees.add(employees.get(selectedEmployee));
					}
					callback.onEmployeesSelected(callbackEmployees);
				}
				dismiss();
			});
		}

		Button cancelButton = findViewById(net.meltario.weightscalentep.R.id.buttonCancel);
		cancelButton.setOnClickListener(v -> dismiss());

		if (selectedEmployees != null) {
			for (String employee : selectedEmployees) {
				// Preselected IDs are matched through their display names; IDs that are not among
				// the present employees give -1 and are skipped.
				int index = employeeNames.indexOf(employeeLibrary.getDisplayNameOfID(employee));
				if (index >= 0 && index < employees.size()) {
					adapter.selectView(index, true);
				}
			}
		}

		// The state after construction depends on preselected rows, and doneEnabled keeps Done
		// usable even with nothing selected.
		doneButton.setEnabled(adapter.getSelectedCount() > 0 || doneEnabled);
	}

	/**
	 * Returns display names ordered with the IDs at the given indexes first, each group sorted by
	 * display name, and rewrites the employees field to the same order so that indexes keep
	 * matching. Example: employees [a, b, c] named Zoe, Bob, Amy with indexes {0} gives employees
	 * [a, c, b] and names [Zoe, Amy, Bob].
	 */
	private List<String> sortEmployees(Set<Integer> selectedIndexes) {
		List<String> selected = new ArrayList<>();
		for (int i = 0; i < employees.size(); i++) {
			if (selectedIndexes.contains(i)) {
				selected.add(employees.get(i));
			}
		}

		// removeAll drops every occurrence of each selected ID, so no ID appears twice once the
		// selected group is put back at the front.
		employees.removeAll(selected);

		Comparator<String> nameComp = new Comparator<String>() {
			@Override
			public int compare(String e1, String e2) {
				return employeeLibrary.getDisplayNameOfID(e1)
						.compareTo(employeeLibrary.getDisplayNameOfID(e2));
			}
		};

		Collections.sort(selected, nameComp);
		Collections.sort(employees, nameComp);

		employees.addAll(0, selected);

		List<String> employeeNames = new ArrayList<>();
		for (String id : employees) {
			employeeNames.add(employeeLibrary.getDisplayNameOfID(id));
		}

		return employeeNames;
	}

	private void updateSelectionButton(SelectableListAdapter adapter, List<String> employeeNames,
	                                   ImageButton selectionButton, ImageView selectionImage) {
		if (adapter.getSelectedCount() == employeeNames.size()) {
			selectionButton.setBackground(getContext().getResources()
					.getDrawable(net.meltario.weightscalentep.R.drawable.round_select_button_green));
			int color = getContext().getResources().getColor(net.meltario.weightscalentep.R.color.colorWhite);
			selectionImage.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		} else {
			selectionButton.setBackground(getContext().getResources()
					.getDrawable(net.meltario.weightscalentep.R.drawable.round_select_button_black));
			int color = getContext().getResources().getColor(R.color.colorGreen);
			selectionImage.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
	}

	/**
	 * Returns the ID of the given selected displayName, or an empty string if none matches
	 */
	private String getIDOfDisplayName(String displayName, List<String> employees,
	                                  EmployeeLibrary employeeLibrary) {
		for (String id : employees) {
			if (employeeLibrary.getDisplayNameOfID(id).equals(displayName)) {
				return id;
			}
		}
		return "";
	}

}
