/*
 * Abstract base for network managers, which must supply a CoreManager storage tag.
 */
package net.meltario.core.networkManagement;

import net.meltario.core.CoreManager;

public abstract class CoreNetworkManager implements CoreManager
{
	@Override
	public abstract String getStorageTag();
}
