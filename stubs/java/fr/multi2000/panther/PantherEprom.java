// Stand-in for the Panther device model (fr.multi2000.panther), not served by any registry: a Panther
// module's EPROM, read from the image that the EPROM library holds for it (see EpromNative).
package fr.multi2000.panther;

import fr.deli.application.errtrace.AppliException;
import fr.m2m.multi2000.eprom.EpromNative;
import fr.multi2000.deviceextend.Eprom;

import java.util.Arrays;
import java.util.Properties;

public class PantherEprom extends Eprom
{
	public static class Card
	{
		public int revision;
	}

	private final long pointer;
	private int indexSimulation = -1;
	private int typeAppareil;
	private int nbVoies;
	private int masterSlaveMode;
	private int associatedSerial;
	private int[] ipAddress = new int[4];
	private int[] macAddress = new int[6];
	private String deviceName = "";
	private int deviceRevision;
	private int carteCPURevision;
	private int nbCardER;
	private final Card er1Card = new Card();
	private final Card er2Card = new Card();
	private final Card comCard = new Card();
	private boolean pantherEvo;

	/** The EPROM at that pointer of the EPROM library, 0 for a simulated module. */
	public PantherEprom(long pointer)
	{
		this.pointer = pointer;
	}

	/** Reads the image at this EPROM's pointer; a module in boot gives a negative type. */
	public void read(EpromNative dll) throws AppliException
	{
		Properties image = dll.getImage(pointer);
		if (image == null)
			throw new AppliException("no EPROM at pointer " + pointer);
		try {
			setSerialNumber(Integer.parseInt(image.getProperty("serial")));
			typeAppareil = Integer.parseInt(image.getProperty("type"));
			if (Boolean.parseBoolean(image.getProperty("boot")))
				typeAppareil = -typeAppareil;
			nbVoies = Integer.parseInt(image.getProperty("channels"));
			masterSlaveMode = Integer.parseInt(image.getProperty("mode", "0"));
			associatedSerial = Integer.parseInt(image.getProperty("master", "0"));
			ipAddress = fields(image.getProperty("ip", "0.0.0.0"), "\\.", 10);
			macAddress = fields(image.getProperty("mac", "0:0:0:0:0:0"), ":", 16);
			deviceName = image.getProperty("name", "");
			deviceRevision = Integer.parseInt(image.getProperty("revision", "0"));
			carteCPURevision = Integer.parseInt(image.getProperty("cpu", "0"));
			int[] er = fields(image.getProperty("er", ""), ",", 10);
			nbCardER = er.length;
			er1Card.revision = (er.length > 0) ? er[0] : 0;
			er2Card.revision = (er.length > 1) ? er[1] : 0;
			comCard.revision = Integer.parseInt(image.getProperty("com", "0"));
			pantherEvo = Boolean.parseBoolean(image.getProperty("evo"));
		} catch (RuntimeException e) {
			throw new AppliException("bad EPROM image at pointer " + pointer, e);
		}
	}

	private static int[] fields(String text, String separator, int radix)
	{
		return text.isEmpty() ? new int[0]
				: Arrays.stream(text.split(separator)).mapToInt(f -> Integer.parseInt(f.trim(), radix)).toArray();
	}

	public void setIndexSimulation(int indexSimulation)
	{
		this.indexSimulation = indexSimulation;
	}

	public int getTypeAppareil()
	{
		return typeAppareil;
	}

	public void setTypeAppareil(int typeAppareil)
	{
		this.typeAppareil = typeAppareil;
	}

	public int getNbVoies()
	{
		return nbVoies;
	}

	public void setNbVoies(int nbVoies)
	{
		this.nbVoies = nbVoies;
	}

	/** 0 standalone, 1 master, 2 slave. */
	public int getMasterSlaveMode()
	{
		return masterSlaveMode;
	}

	public void setMasterSlaveMode(int masterSlaveMode)
	{
		this.masterSlaveMode = masterSlaveMode;
	}

	/** A slave's master serial number. */
	public int getAssociatedSerial()
	{
		return associatedSerial;
	}

	public int[] getIPAddress()
	{
		return ipAddress;
	}

	public int[] getMacAddress()
	{
		return macAddress;
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	public int getDeviceRevision()
	{
		return deviceRevision;
	}

	public int getCarteCPURevision()
	{
		return carteCPURevision;
	}

	public int getNbCardER()
	{
		return nbCardER;
	}

	public Card getEr1Card()
	{
		return er1Card;
	}

	public Card getEr2Card()
	{
		return er2Card;
	}

	public Card getComCard()
	{
		return comCard;
	}

	public boolean isPantherEvo()
	{
		return pantherEvo;
	}
}
