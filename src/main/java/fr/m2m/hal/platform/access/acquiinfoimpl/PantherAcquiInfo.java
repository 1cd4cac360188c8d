/*
 * Parses acquiInfo.xml with the JDK DOM parser. read builds one Rafale per rafale element and,
 * inside it, one Porte per porte element, both in document order. The private constructor leaves
 * read as the only way to build the model. Any XML, parser or number error surfaces as
 * IOException.
 */
package fr.m2m.hal.platform.access.acquiinfoimpl;

import fr.m2m.capture.modelacqui.IAcquiInfo;
import fr.m2m.capture.modelacqui.IPorteAcquiInfo;
import fr.m2m.capture.modelacqui.IRafaleAcquiInfo;
import fr.m2m.resources.IEntry;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The acquisition model that acquiInfo.xml describes: its rafale elements, each with the porte
 * elements (gates) that say what each shot saves.
 */
public class PantherAcquiInfo implements IAcquiInfo
{
	/**
	 * Components are named like the interface getters, so the record accessors implement
	 * IPorteAcquiInfo and IRafaleAcquiInfo.
	 */
	private record Porte(boolean getSaveAD, boolean hasDistanceHR, boolean getSaveAscan, boolean getSaveAscanElem,
			boolean getSaveTFM) implements IPorteAcquiInfo
	{
	}

	private record Rafale(int getNbVoiesReception, int getNbTirTotal, IPorteAcquiInfo[] getPorteAcqui)
			implements IRafaleAcquiInfo
	{
	}

	private final IRafaleAcquiInfo[] rafales;

	private PantherAcquiInfo(IRafaleAcquiInfo[] rafales)
	{
		this.rafales = rafales;
	}

	@Override
	public IRafaleAcquiInfo[] getRafales()
	{
		// Returns the held array itself, not a copy.
		return rafales;
	}

	public static IAcquiInfo read(IEntry acquiInfoXml) throws IOException
	{
		try (InputStream in = acquiInfoXml.read()) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			// Searches every descendant of the root, not only its children.
			NodeList rafaleNodes = root.getElementsByTagName("rafale");
			IRafaleAcquiInfo[] rafales = new IRafaleAcquiInfo[rafaleNodes.getLength()];
			for (int r = 0; r < rafales.length; r++) {
				Element rafale = (Element) rafaleNodes.item(r);
				// Scoped to this rafale element, so each rafale gets only the portes inside it.
				NodeList porteNodes = rafale.getElementsByTagName("porte");
				IPorteAcquiInfo[] portes = new IPorteAcquiInfo[porteNodes.getLength()];
				for (int p = 0; p < portes.length; p++) {
					Element porte = (Element) porteNodes.item(p);
					portes[p] = new Porte(flag(porte, "saveAD"), flag(porte, "distanceHR"), flag(porte, "saveAscan"),
							flag(porte, "saveAscanElem"), flag(porte, "saveTFM"));
				}
				// A missing or non-numeric count ends read with a wrapped NumberFormatException.
				rafales[r] = new Rafale(Integer.parseInt(rafale.getAttribute("nbVoiesReception")),
						Integer.parseInt(rafale.getAttribute("nbTirTotal")), portes);
			}
			return new PantherAcquiInfo(rafales);
		} catch (SAXException | ParserConfigurationException | NumberFormatException e) {
			throw new IOException(e);
		}
	}

	private static boolean flag(Element element, String name)
	{
		// parseBoolean is true only for the text true in any letter case, so an absent flag reads
		// false.
		return Boolean.parseBoolean(element.getAttribute(name));
	}
}
