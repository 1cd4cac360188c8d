// Stand-in for the acquisition accessor API (fr.m2m.m2kapi.acqaccessor), not served by any registry.
package fr.m2m.m2kapi.acqaccessor;

import org.w3c.dom.Element;

/**
 * One saved datum of a shot: its code (2 coders, 3 after coders, 5 A-scan, 6 element A-scan, 50 to
 * 54 TFM image, echoes, image 2, profile) and, in the AD record, its count of 2-byte values.
 */
public class DataDescSave
{
	private final int code;
	private final boolean isArray;
	private final int nbValue;

	public DataDescSave(Element element)
	{
		code = element.hasAttribute("code") ? Integer.parseInt(element.getAttribute("code")) : 0;
		isArray = Boolean.parseBoolean(element.getAttribute("isArray"));
		nbValue = isArray ? Integer.parseInt(element.getAttribute("nbValue")) : 1;
	}

	public int getCode()
	{
		return code;
	}

	public boolean getIsArray()
	{
		return isArray;
	}

	public int getNbValue()
	{
		return nbValue;
	}
}
