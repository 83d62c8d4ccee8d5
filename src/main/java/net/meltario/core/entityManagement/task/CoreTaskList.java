/*
 * Named list of distinct item strings kept in a TreeSet, so getListItems returns them sorted; for
 * example, adding "b", "a", "b" yields ["a", "b"].
 */
package net.meltario.core.entityManagement.task;

import java.util.TreeSet;

class CoreTaskList
{
	private String listName;
	private TreeSet<String> listItems;

	CoreTaskList(String listName)
	{
		this.listName = listName;

		listItems = new TreeSet<>();
	}


	boolean hasListValue(String listVal)
	{
		return listItems.contains(listVal);
	}


	String[] getListItems()
	{
		return listItems.toArray(new String[0]);
	}


	void addItem(String item)
	{
		listItems.add(item);
	}


	String getListName()
	{
		return listName;
	}
}
