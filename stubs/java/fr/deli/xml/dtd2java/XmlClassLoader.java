// Stand-in for the XML binding library (fr.deli.xml.dtd2java), not served by any registry: it knows the
// two root elements that this platform reads.
package fr.deli.xml.dtd2java;

import fr.deli.application.errtrace.AppliException;
import fr.m2m.m2kapi.acqaccessorextend.ControlDataDescSaveEx;
import fr.multi2000.multiplexeur.Multiplexeur;
import org.w3c.dom.Element;

public class XmlClassLoader
{
	/** Builds the object that a root element describes. */
	public Object build(Element root) throws AppliException
	{
		switch (root.getTagName()) {
			case "Multiplexeur":
				return new Multiplexeur(root);
			case "ControlDataDescSaveEx":
				return new ControlDataDescSaveEx(root);
			default:
				throw new AppliException("unknown XML element " + root.getTagName());
		}
	}
}
