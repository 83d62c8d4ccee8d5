/*
 * Hooks for each sync stage, each receiving the activity and returning an integer result.
 */
package net.meltario.core.networkManagement;

import net.meltario.core.CoreActivity;

public interface CoreSyncExtender
{
	int onSyncBeginning(CoreActivity context);
	int onSendEvents(CoreActivity context);
	int onFetchConfig(CoreActivity context);
	int onFetchEvents(CoreActivity context);
}
