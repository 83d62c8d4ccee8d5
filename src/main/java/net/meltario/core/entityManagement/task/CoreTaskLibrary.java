package net.meltario.core.entityManagement.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.meltario.core.entityManagement.CoreEntityManager;
import net.meltario.core.settingsManagement.CoreListSettingsManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class represents a library of tasks built from configuration json data
 */
public class CoreTaskLibrary extends CoreEntityManager {
    public static final String STORAGE_TAG = "taskLibrary";

    private boolean building = false;

    private Map<String, CoreTask> tasks;

    private List<String> allowedTasks;
    private Map<String, CoreTask> cachedTasks;

    public CoreTaskLibrary(String[] allowedTasks) {
        tasks = new HashMap<>();

        this.allowedTasks = new ArrayList<>();
        this.allowedTasks.addAll(Arrays.asList(allowedTasks));

        cachedTasks = tasks;
    }

    private void addTask(CoreTask task) {
        if (!tasks.containsKey(task.getTaskName())) {
            tasks.put(task.getTaskName(), task);
        }

    }

    /**
     * Get the internal task type (piece, container, etc) for a given task name
     *
     * @param val The task name to query
     * @return The task type of the specific task name (piece, container, etc)
     */
    public String getTaskTypeOfTask(String val) {
        Map<String, CoreTask> tasks = getCurrentTasks();

        if (!hasTask(val, tasks)) {
            return "";
        }

        return Objects.requireNonNull(tasks.get(val)).getTaskType();
    }

    public static String translateTaskType(String taskType, Context c) {
        try {
            return c.getString(CoreTaskType.valueOf(taskType).getNameResource());
        } catch (Exception error) {
            return "";
        }
    }

    private boolean hasTask(String val, Map<String, CoreTask> tasks) {
        return tasks.containsKey(val);
    }

    /**
     * Checks if a task is found within the library
     *
     * @param val The name of the task
     * @return True if the task exists
     */
    public boolean hasTask(String val) {
        return hasTask(val, getCurrentTasks());
    }

    /**
     * Checks if a list name exists within a task
     *
     * @param taskName The name of the task
     * @param listName The name of the list to check
     * @return True if the task and list exist
     */
    public boolean hasTaskListName(String taskName, String listName) {
        Map<String, CoreTask> tasks = getCurrentTasks();
        return hasTask(taskName, tasks) && Objects.requireNonNull(tasks.get(taskName)).hasListName(listName);
    }

    /**
     * Checks if a list item exists within the task
     *
     * @param taskName The name of the task
     * @param listName The name of the list
     * @param listVal  The list item to check if exists
     * @return True if the task, list, and list item exist
     */
    public boolean hasTaskListValue(String taskName, String listName, String listVal) {
        Map<String, CoreTask> tasks = getCurrentTasks();
        return hasTask(taskName, tasks) && Objects.requireNonNull(tasks.get(taskName)).hasListValue(listName, listVal);
    }

    /**
     * Fetches a sorted list of all of the allowed tasks
     *
     * @return A sorted list of all the tasks
     */
    public String[] getTaskNames() {
        Map<String, CoreTask> tasks = getCurrentTasks();


        List<String> taskList = new LinkedList<>();

        for (CoreTask task : tasks.values()) {
            taskList.add(task.getTaskName());
        }

        Collections.sort(taskList);

        return taskList.toArray(new String[taskList.size()]);
    }

    /**
     * Get a sorted list of visible tasks
     * @param settingsManager The settings manager to use
     * @return A string array of visible task names
     */
    public String[] getVisibleTaskNames(CoreListSettingsManager settingsManager) {
        List<String> visibleTasks = new ArrayList<>();
        for(String taskName : getTaskNames()) {
            if(settingsManager.getTaskVisibility(taskName)) {
                visibleTasks.add(taskName);
            }
        }

        Collections.sort(visibleTasks);

        return visibleTasks.toArray(new String[0]);
    }

    /**
     * Fetches the list names for a given task
     *
     * @param taskName The name of the task to fetch lists
     * @return A list of list names or an empty string array
     */
    public String[] getListNamesOfTask(String taskName) {
        Map<String, CoreTask> tasks = getCurrentTasks();
        if (!tasks.containsKey(taskName)) {
            return new String[0];
        }

        CoreTask task = tasks.get(taskName);
        if (task != null) {
            return task.getListNames();
        } else {
            return new String[0];
        }
    }

    /**
     * Fetches a list of list values from the task and list name
     *
     * @param taskName The name of the task
     * @param listName The name of the list
     * @return A list of list values or an empty string array
     */
    public String[] getListValuesOfTaskList(String taskName, String listName) {
        Map<String, CoreTask> tasks = getCurrentTasks();
        if (!tasks.containsKey(taskName)) {
            return new String[0];
        }
        CoreTask task = tasks.get(taskName);
        return Objects.requireNonNull(task).getListsValuesFromListName(listName);
    }

    /**
     * Constructs a CoreTaskLibrary from the saved json data
     *
     * @param context The context to use to read and save the json file
     * @return True if constructed successfully
     */
    public boolean construct(Context context) {
        return construct(CoreTaskPersister.getTasks(context), context);
    }

    /**
     * Constructs a CoreTaskLibrary from json data
     *
     * @param json    The json data to construct a library with
     * @param context The context to use to save the json file
     * @return True if construction was successful
     */
    public boolean construct(String json, Context context)
    {
        building = true;
        try
        {
            tasks = new HashMap<>();

            JSONObject jsonObject = new JSONObject(json);

            Map<String, CoreTaskList> taskLists = new HashMap<>();
            JSONArray lists = jsonObject.getJSONArray("lists");
            for (int i = 0; i < lists.length(); ++i)
            {
                JSONObject list = lists.getJSONObject(i);
                CoreTaskList taskList = new CoreTaskList(sanitizeNonPrintable(list.getString("name")));

                JSONArray listItems = list.getJSONArray("items");
                for (int j = 0; j < listItems.length(); ++j)
                {
                    taskList.addItem(sanitizeNonPrintable(listItems.getString(j)));
                }

                taskLists.put(taskList.getListName(), taskList);
            }

            JSONArray taskArray = jsonObject.getJSONArray("tasks");
            for (int i = 0; i < taskArray.length(); ++i)
            {
                JSONObject obj = taskArray.getJSONObject(i);

                String taskName = sanitizeNonPrintable(obj.getString("name"));
                CoreTaskType taskType = CoreTaskType.valueOf(sanitizeNonPrintable(obj.getString("type")));

                CoreTask task = new CoreTask(taskName, taskType);

                JSONArray taskListNames = obj.getJSONArray("lists");
                for (int j = 0; j < taskListNames.length(); ++j)
                {
                    String listName = sanitizeNonPrintable(taskListNames.getString(j));

                    if (taskLists.containsKey(listName))
                    {
                        CoreTaskList list = Objects.requireNonNull(taskLists.get(listName));

                        for (String listItem : list.getListItems())
                        {
                            task.addLists(listName, listItem);
                        }
                    }
                }

                if (allowedTasks.isEmpty() || allowedTasks.contains(task.getTaskType()))
                {
                    addTask(task);
                }
            }
            CoreTaskPersister.saveTasks(json, context);

            cachedTasks = tasks;
            building = false;

            return true;
        } catch(Exception e) {
            tasks = cachedTasks;
            building = false;

            return false;
        }
    }

    private static String sanitizeNonPrintable(String s) {
        return s.replaceAll("\\p{C}", "").trim();
    }

    /**
     * Fetches a list of task types that are allowed
     *
     * @return A list of task types allowed in the library
     */
    public String[] getAllowedTaskTypes() {
        return allowedTasks.toArray(new String[0]);
    }

    /**
     * Checks if a task type is allowed
     *
     * @param taskType The name of the task type
     * @return True if the task type is allowed
     */
    public boolean isAllowedTaskType(String taskType) {
        String[] allowedTypes = getAllowedTaskTypes();
        for (String allowedType : allowedTypes) {
            if (allowedType.equals(taskType)) {
                return true;
            }
        }

        return false;
    }

    private Map<String, CoreTask> getCurrentTasks() {
        if (building) {
            return cachedTasks;
        } else {
            return tasks;
        }
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }
}
