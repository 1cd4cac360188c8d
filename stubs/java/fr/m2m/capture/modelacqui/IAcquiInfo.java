// Stand-in for the capture application's acquisition model (fr.m2m.capture.modelacqui), not served by any registry.
package fr.m2m.capture.modelacqui;

/**
 * What an acquisition records, rafale (salvo) by rafale.
 */
public interface IAcquiInfo
{
	IRafaleAcquiInfo[] getRafales();
}
