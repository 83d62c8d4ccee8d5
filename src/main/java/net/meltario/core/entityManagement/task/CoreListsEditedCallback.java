/*
 * Receives the outcome of a list edit: a changed flag with values, or cancellation.
 */
package net.meltario.core.entityManagement.task;

public interface CoreListsEditedCallback
{
	void onListsEdited(boolean changed, String... vals);

	void onEditCanceled();
}
