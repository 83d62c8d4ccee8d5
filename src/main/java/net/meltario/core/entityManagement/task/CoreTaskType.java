/*
 * Lists the task types, each tied to a string resource for its display name, and groups them into
 * hourly-like and piece-like categories. The static helpers take the type name as a string and
 * return false for an unknown or null name instead of throwing.
 */
package net.meltario.core.entityManagement.task;

import net.meltario.core.R;

public enum CoreTaskType
{
	Piece(R.string.g_piece),
	Hourly(R.string.g_hourly),
	Container(R.string.g_container),
	InstaCaliper(R.string.g_measure),
	Weigh(R.string.g_weigh),
	Inventory(R.string.g_inventory),
	Nonproductive(R.string.g_nonproductive),
	PaidBreak(R.string.g_paid_break),
	UnpaidBreak(R.string.g_unpaid_break);

	private int nameResource;

	CoreTaskType(int nameResource)
	{
		this.nameResource = nameResource;
	}

	public static boolean canTreatAsHourly(String taskType)
	{
		try
		{
			return valueOf(taskType).canTreatAsHourly();
		}
		catch(Exception error)
		{
			return false;
		}
	}

	public static boolean canTreatAsPiece(String taskType)
	{
		try
		{
			return valueOf(taskType).canTreatAsPiece();
		}
		catch(Exception error)
		{
			return false;
		}
	}

	public boolean canTreatAsHourly()
	{
		// Inventory, Weigh and InstaCaliper belong to neither this group nor the piece group.
		return this == Hourly || this == Nonproductive || this == PaidBreak || this == UnpaidBreak;
	}

	public boolean canTreatAsPiece()
	{
		return this == Piece || this == Container;
	}

	public int getNameResource()
	{
		return nameResource;
	}
}
