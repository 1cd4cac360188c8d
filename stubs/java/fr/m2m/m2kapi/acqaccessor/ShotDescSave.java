// Stand-in for the acquisition accessor API (fr.m2m.m2kapi.acqaccessor), not served by any registry.
package fr.m2m.m2kapi.acqaccessor;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * What a shot saves: its DataSave (data file) and, if any, its ADSave (AD record).
 */
public class ShotDescSave
{
	private final DataSave dataSave;
	private final DataSave adSave;

	public ShotDescSave(Element element)
	{
		dataSave = new DataSave(child(element, "DataSave"));
		Element ad = child(element, "ADSave");
		adSave = (ad == null) ? null : new DataSave(ad);
	}

	private static Element child(Element element, String name)
	{
		NodeList nodes = element.getElementsByTagName(name);
		return (nodes.getLength() == 0) ? null : (Element) nodes.item(0);
	}

	public DataSave getDataSave()
	{
		return dataSave;
	}

	public DataSave getADSave()
	{
		return adSave;
	}
}
