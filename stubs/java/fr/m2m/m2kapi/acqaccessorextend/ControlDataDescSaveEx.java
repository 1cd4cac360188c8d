// Stand-in for the acquisition accessor API (fr.m2m.m2kapi.acqaccessorextend), not served by any registry:
// the layout of acq_desc.bin, read from acq_desc.xml.
package fr.m2m.m2kapi.acqaccessorextend;

import fr.m2m.m2kapi.acqaccessor.DataDescSave;
import fr.m2m.m2kapi.acqaccessor.ShotDescSave;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A shot's binary descriptor is a 20-byte header (the 8-byte data file offset at byte 4), a float
 * coder position per carto, then the 4-byte size of each data descriptor.
 */
public class ControlDataDescSaveEx
{
	private final int nbCodersInFrame;
	private final int nbCartoByShot;
	private final ShotDescSave[] shotDescSaves;

	public ControlDataDescSaveEx(Element element)
	{
		nbCodersInFrame = Integer.parseInt(element.getAttribute("nbCodersInFrame"));
		nbCartoByShot = Integer.parseInt(element.getAttribute("nbCartoByShot"));
		NodeList nodes = element.getElementsByTagName("ShotDescSave");
		shotDescSaves = new ShotDescSave[nodes.getLength()];
		for (int i = 0; i < shotDescSaves.length; i++) {
			shotDescSaves[i] = new ShotDescSave((Element) nodes.item(i));
		}
	}

	/** Coders stored in each frame, negative when their positions stand in the descriptor. */
	public int getNbCodersInFrame()
	{
		return nbCodersInFrame;
	}

	public int getNbCartoByShot()
	{
		return nbCartoByShot;
	}

	public int getShotDescSavesLength()
	{
		return shotDescSaves.length;
	}

	public ShotDescSave getShotDescSaves(int shot)
	{
		return shotDescSaves[shot];
	}

	public int getBinDescShotSize(int shot)
	{
		return 20 + 4 * nbCartoByShot + 4 * shotDescSaves[shot].getDataSave().getDataDescSavesLength();
	}

	/** Index among the shot's data descriptors of the n-th one of that code, -1 if none. */
	public int getBinDescIndex(int shot, int code, int n)
	{
		DataDescSave[] saves = shotDescSaves[shot].getDataSave().getDataDescSaves();
		for (int i = 0; i < saves.length; i++) {
			if ((saves[i].getCode() == code) && (n-- == 0))
				return i;
		}
		return -1;
	}
}
