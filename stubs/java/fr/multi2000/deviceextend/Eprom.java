// Stand-in for the device model (fr.multi2000.deviceextend), not served by any registry: the identity
// memory of a module.
package fr.multi2000.deviceextend;

public class Eprom
{
	private int serialNumber;

	public int getSerialNumber()
	{
		return serialNumber;
	}

	public void setSerialNumber(int serialNumber)
	{
		this.serialNumber = serialNumber;
	}
}
