// Stand-in for the multiplexer model (fr.multi2000.multiplexeur), not served by any registry: a
// Multiplexeur element gives the channels (nbVoies) and the elements (nbElements) it switches between.
package fr.multi2000.multiplexeur;

import org.w3c.dom.Element;

public class Multiplexeur
{
	private final int nbVoies;
	private final int nbElements;

	public Multiplexeur(Element element)
	{
		nbVoies = Integer.parseInt(element.getAttribute("nbVoies"));
		nbElements = Integer.parseInt(element.getAttribute("nbElements"));
	}

	public int getNbVoies()
	{
		return nbVoies;
	}

	public int getNbElements()
	{
		return nbElements;
	}
}
