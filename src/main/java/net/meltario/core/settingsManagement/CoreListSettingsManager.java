package net.meltario.core.settingsManagement;

import android.content.Context;

import net.meltario.core.entityManagement.task.CoreTaskLibrary;

/**
 * This is a settings class to manage what lists in a task the user
 * would like to use, as well as the default setting for those lists
 */
public class CoreListSettingsManager extends CoreSettingsManager {



	/**
	 * String denoting the key for the current task
	 */
	private final static String CURRENT_TASK_TAG = "selectedTask";

	/**
	 * String denoting the sub tag for the selected list in a task
	 */
	private final static String SELECTED_TAG = "selected";

	/**
	 * String denoting the sub tag for the default value of a field in a task
	 */
	private final static String DEFAULT_VALUE_TAG = "defaultValue";

	/**
	 * String denoting the sub tag for the visibility of a task in the main menu
	 */
	private final static String VISIBLE_TAG = "visible";

	/**
	 * String denoting the storage tag for the list settings
	 */
	public final static String STORAGE_TAG = "tasklistSelection";

	/**
	 * Tag to check if the quick selection has been enabled
	 */
	private static final String QUICK_SELECT_TAG = "quickSelect";

	/**
	 * The constructor for the CoreListSettingsManager
	 * @param context the app context
	 */
	public CoreListSettingsManager(Context context) {
		super(context);
	}

	/**
	 * This method will return the name of the task the user
	 * has selected.
	 * @return the name of the task, empty if none have been selected
	 */
	public String getCurrentTaskName() {
		return  getSharedPreferences().getString(CURRENT_TASK_TAG, "");
	}


	/**
	 * This method will set the current task name
	 * @param name the name of current task
	 */
	public void setCurrentTaskName(String name) {
		getSharedPreferences().edit().putString(CURRENT_TASK_TAG, name).commit();
	}

	/**
	 * This method will set the selected listValue of a task's list
	 * @param taskName the task to select the list for
	 * @param listName the name of the list
	 * @param listValue the value to select from the list (this value should be in a String format, even if the type is other than
	 *                    String, to get this the CoreTaskInstanceDefinition.getStringValue() method can be used)
	 */
	public void setSelectedListOfTask(String taskName, String listName, String listValue) {
		getSharedPreferences().edit().putString(getSelectedTag(taskName, listName), listValue).commit();
	}

	/**
	 * This method will get the selected listValue of the list of a task
	 * @param taskName the name of the task
	 * @param listName the name of the list with the task to get the selected value for
	 * @return the value that has been selected from the list
	 */
	public String getSelectedListOfTaskList(String taskName, String listName) {
		return getSharedPreferences().getString(getSelectedTag(taskName, listName), "");
	}

	/**
	 * This method will get the selected listValue of the list of a task or, if one has not been set, the first value of that list
	 * from the task library. If the list has no values, then this will return an empty String
	 * @param taskName the name of the task
	 * @param listName the name of the list for which to get the default values with the task
	 * @param taskLibrary the library to get the list values from
	 * @return the value that has been selected from the list
	 */
	public String getSelectedListOfTaskList(String taskName, String listName, CoreTaskLibrary taskLibrary) {
		String[] values = taskLibrary.getListValuesOfTaskList(taskName, listName);
		if (values.length > 0) {
			return getSharedPreferences().getString(getSelectedTag(taskName, listName), values[0]);
		} else {
			return "";
		}
	}

	/**
	 * This method will set whether a task should be visible in the quick select menu in the app
	 * @param taskName the name of the task
	 * @param visible whether or not the task is visible
	 */
	public void setTaskVisibility(String taskName, boolean visible) {
		getSharedPreferences().edit().putBoolean(getVisibilityTag(taskName), visible).commit();
	}

	/**
	 * This method will get the task's visibility in the quick select menu in the app
	 * @param taskName the task to check
	 * @return boolean denoting the visibility of the task
	 */
	public boolean getTaskVisibility(String taskName) {
		return getSharedPreferences().getBoolean(getVisibilityTag(taskName), true);
	}

	/**
	 * This method will create the possible tag for a list's selected value in a task
	 * @param task the name of the task to select from
	 * @param list the name of the list to select from
	 * @return the correctly formatted tag to use in the app shared preferences file
	 */
	private String getSelectedTag(String task, String list) {
		return task + "||" + list + "||" + SELECTED_TAG;
	}

	/**
	 * This method will get the prepared quick select feature
	 * @return if quick select has been enabled
	 */
	public boolean getQuickSelectEnabled() {
		return getSharedPreferences().getBoolean(QUICK_SELECT_TAG, false);
	}

	/**
	 * This method will set if the quick select feature has been enabled
	 * @param enabled if quick select should be enabled
	 */
	public void setQuickSelectEnabled(boolean enabled) {
		getSharedPreferences().edit().putBoolean(QUICK_SELECT_TAG, enabled).commit();
	}

	/**
	 * This method will set the default value to use for a security code when used the first time from the login screen
	 * @param listName the name of the list of the security code to set the value for
	 * @param value the default value to use
	 */
	public void setDefaultListValue(String listName, String value) {
		getSharedPreferences().edit().putString(getDefaultValueTag(listName), value).commit();
	}

	/**
	 * This method will get the default value to use for a security code from the login screen
	 * @param listName the name of the list to get the default value for
	 * @return the default list item to use for the login field
	 */
	public String getDefaultListValue(String listName) {
		return getSharedPreferences().getString(getDefaultValueTag(listName), "");
	}

	/**
	 * This method will create the possible default value tag for a security code in a list
	 * @param listName the name of the list
	 * @return the correctly formatted tag to use in the app shared preferences file
	 */
	private String getDefaultValueTag(String listName) {
		return listName + "||" + DEFAULT_VALUE_TAG;
	}

	/**
	 * This method will create the visibility tag for a task
	 * @param taskName the name of the task to use
	 * @return the correctly formatted tag to use in the app shared preferences file
	 */
	private String getVisibilityTag(String taskName) {
		return taskName + "||" + VISIBLE_TAG;
	}


	@Override
	public String getStorageTag() {
		return STORAGE_TAG;
	}
}
