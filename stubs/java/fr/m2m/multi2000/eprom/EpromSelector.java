// Stand-in for the EPROM library (fr.m2m.multi2000.eprom), not served by any registry.
package fr.m2m.multi2000.eprom;

import fr.deli.application.errtrace.AppliException;
import fr.multi2000.deviceextend.Eprom;
import fr.multi2000.panther.PantherEprom;

public class EpromSelector
{
	/** Reads the EPROM at a pointer; every module here is a Panther. */
	public static Eprom createEprom(EpromNative dll, long pointer, boolean fibre, int index) throws AppliException
	{
		PantherEprom eprom = new PantherEprom(pointer);
		eprom.read(dll);
		return eprom;
	}
}
