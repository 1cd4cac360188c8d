// Stand-in for the Panther device manager (fr.multi2000.panther), not served by any registry.
package fr.multi2000.panther;

import fr.multi2000.chassisextend.ChassisServerEx;

public class PanthersManager
{
	private static final PanthersManager INSTANCE = new PanthersManager();

	public static PanthersManager getInstance()
	{
		return INSTANCE;
	}

	/** The configurations to start, in the order given. */
	public ChassisServerEx.StructInitApp[] validConfiguration(ChassisServerEx.StructInitApp[] initApps)
	{
		return initApps.clone();
	}
}
