// Stand-in for the Panther device model (fr.multi2000.deviceextend), not served by any registry: a Panther
// multiplexer card.
package fr.multi2000.deviceextend;

import fr.multi2000.multiplexeur.Multiplexeur;

public class PantherMuxDevice extends PantherDevice
{
	public PantherMuxDevice(Multiplexeur mux, ESoftwarePlatform platform)
	{
		super(mux, platform);
	}
}
