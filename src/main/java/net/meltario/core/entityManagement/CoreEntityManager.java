/*
 * Abstract base for entity managers; adds nothing beyond the CoreManager contract.
 */
package net.meltario.core.entityManagement;

import net.meltario.core.CoreManager;

public abstract class CoreEntityManager implements CoreManager {
}
