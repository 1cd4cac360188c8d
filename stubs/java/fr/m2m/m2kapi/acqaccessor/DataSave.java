// Stand-in for the acquisition accessor API (fr.m2m.m2kapi.acqaccessor), not served by any registry.
package fr.m2m.m2kapi.acqaccessor;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The DataDescSave children of an element, in order.
 */
public class DataSave
{
	private final DataDescSave[] dataDescSaves;

	public DataSave(Element element)
	{
		NodeList nodes = element.getElementsByTagName("DataDescSave");
		dataDescSaves = new DataDescSave[nodes.getLength()];
		for (int i = 0; i < dataDescSaves.length; i++) {
			dataDescSaves[i] = new DataDescSave((Element) nodes.item(i));
		}
	}

	public DataDescSave[] getDataDescSaves()
	{
		return dataDescSaves;
	}

	public int getDataDescSavesLength()
	{
		return dataDescSaves.length;
	}
}
