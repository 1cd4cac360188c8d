// Stand-in for the capture application's acquisition model (fr.m2m.capture.modelacqui), not served by any registry.
package fr.m2m.capture.modelacqui;

public interface IRafaleAcquiInfo
{
	/** Gates of the rafale, null when it has none. */
	IPorteAcquiInfo[] getPorteAcqui();

	int getNbVoiesReception();

	/** Shots (tirs) of the rafale. */
	int getNbTirTotal();
}
