// Stand-in for the capture application's acquisition model (fr.m2m.capture.modelacqui), not served by any registry.
package fr.m2m.capture.modelacqui;

/**
 * What a gate (porte) saves at each shot.
 */
public interface IPorteAcquiInfo
{
	/** Peak in the AD record. */
	boolean getSaveAD();

	/** High-resolution distance after the peak. */
	boolean hasDistanceHR();

	boolean getSaveAscan();

	/** A-scan of each reception channel. */
	boolean getSaveAscanElem();

	boolean getSaveTFM();
}
