// Stand-in for the device settings structures (fr.m2m.settingsstruct), not served by any registry.
package fr.m2m.settingsstruct.impl;

/**
 * One shot: the elements that emit and receive, each with its delay in µs.
 */
public class ShotStructBase
{
	private int[] transmissionElements = new int[0];
	private double[] transmissionDelays = new double[0];
	private int[] receptionElements = new int[0];
	private double[] receptionDelays = new double[0];

	public void setNbChannels(int transmissionCount, int receptionCount)
	{
		transmissionElements = new int[transmissionCount];
		transmissionDelays = new double[transmissionCount];
		receptionElements = new int[receptionCount];
		receptionDelays = new double[receptionCount];
	}

	public void setTransmissionElementAt(int index, int element)
	{
		transmissionElements[index] = element;
	}

	public void setTransmissionDelayAt(int index, double delay)
	{
		transmissionDelays[index] = delay;
	}

	public void setReceptionElementAt(int index, int element)
	{
		receptionElements[index] = element;
	}

	public void setReceptionDelayAt(int index, double delay)
	{
		receptionDelays[index] = delay;
	}
}
