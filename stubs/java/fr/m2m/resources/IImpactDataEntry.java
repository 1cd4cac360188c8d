// Stand-in for the host application's resource model (fr.m2m.resources), not served by any registry.
package fr.m2m.resources;

/**
 * The files of one recorded acquisition.
 */
public interface IImpactDataEntry
{
	IEntry getM2KConfigXmlEntry();

	IEntry getAcquiInfoXmlEntry();

	IEntry getAcqDescXmlEntry();

	IEntry getAcqDescEntry();

	IEntry getAcqAdEntry();

	IEntry getAcqDataEntry();

	IEntry getDataEntry();
}
