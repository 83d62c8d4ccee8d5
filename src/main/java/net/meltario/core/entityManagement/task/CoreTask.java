/*
 * Holds one named task with its type and its item lists, keyed by list name. addLists creates a
 * list on first use, and each lookup returns an empty array rather than null when the list is
 * absent.
 */
package net.meltario.core.entityManagement.task;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class CoreTask
{
	private String taskName;
	private CoreTaskType taskType;

	/**
	 * Keys always equal the stored CoreTaskList's own name, because addLists uses the same string
	 * for both.
	 */
	private Map<String, CoreTaskList> taskLists;


	CoreTask(String taskName, CoreTaskType taskType)
	{
		this.taskName = taskName;
		this.taskType = taskType;

		taskLists = new HashMap<>();
	}


	boolean hasListName(String listName)
	{
		return taskLists.containsKey(listName) && taskLists.get(listName) != null;
	}


	String getTaskType()
	{
		return taskType.name();
	}


	boolean hasListValue(String listName, String val)
	{
		// requireNonNull is only reached after hasListName has already confirmed a non-null entry.
		return hasListName(listName) && Objects.requireNonNull(taskLists.get(listName)).hasListValue(val);
	}

	String[] getListNames()
	{
		List<String> listNames = new LinkedList<>();
		for (CoreTaskList list : taskLists.values())
		{
			listNames.add(list.getListName());
		}

		// The order follows HashMap iteration, so the names come back unsorted.
		return listNames.toArray(new String[taskLists.size()]);
	}

	String[] getListsValuesFromListName(String listName)
	{
		if (!taskLists.containsKey(listName))
		{
			return new String[0];
		}
		CoreTaskList taskList = taskLists.get(listName);
		if (taskList!= null)
		{
			return taskList.getListItems();
		} else {
			return new String[0];
		}
	}


	/**
	 * Repeated calls with one listName merge into a single list, and the underlying set drops
	 * duplicate values.
	 */
	void addLists(String listName, String val)
	{
		if (!taskLists.containsKey(listName))
		{
			taskLists.put(listName, new CoreTaskList(listName));
		}

		CoreTaskList taskList = taskLists.get(listName);
		if (taskList != null)
		{
			taskList.addItem(val);
		}
	}


	String getTaskName()
	{
		return taskName;
	}
}
