// Stand-in for the capture API's runtime configuration reader (fr.m2m.acquire.captureapi), not served by any
// registry: M2kConfig.xml holds Salvo elements (receptionChannels, shots) with Gate elements (saves).
package fr.m2m.acquire.captureapi.model;

import fr.m2m.resources.IEntry;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class M2kDataBuilder
{
	private record Salvo(int receptionChannels, int shots, List<Set<String>> gateSaves)
	{
	}

	public static IM2kData build(IEntry m2kConfigXml) throws IOException
	{
		List<Salvo> salvoes = new ArrayList<>();
		try (InputStream in = m2kConfigXml.read()) {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("Salvo");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element salvo = (Element) nodes.item(i);
				List<Set<String>> gateSaves = new ArrayList<>();
				NodeList gates = salvo.getElementsByTagName("Gate");
				for (int g = 0; g < gates.getLength(); g++) {
					gateSaves.add(Set.of(((Element) gates.item(g)).getAttribute("saves").trim().split("\\s+")));
				}
				salvoes.add(new Salvo(Integer.parseInt(salvo.getAttribute("receptionChannels")),
						Integer.parseInt(salvo.getAttribute("shots")), gateSaves));
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("bad M2kConfig.xml", e);
		}
		return new IM2kData()
		{
			@Override
			public int getSalvoCount()
			{
				return salvoes.size();
			}

			@Override
			public int getReceptionChannelCount(int salvo)
			{
				return salvoes.get(salvo).receptionChannels();
			}

			@Override
			public int getShotCount(int salvo)
			{
				return salvoes.get(salvo).shots();
			}

			@Override
			public List<Set<String>> getGateSaves(int salvo)
			{
				return salvoes.get(salvo).gateSaves();
			}
		};
	}
}
