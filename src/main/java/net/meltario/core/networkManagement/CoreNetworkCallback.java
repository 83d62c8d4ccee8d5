/*
 * Receives a single integer status code from a network operation.
 */
package net.meltario.core.networkManagement;

public interface CoreNetworkCallback
{
	void onMessage(int code);
}
