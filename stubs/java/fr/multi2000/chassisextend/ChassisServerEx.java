// Stand-in for the chassis server (fr.multi2000.chassisextend), not served by any registry.
package fr.multi2000.chassisextend;

import fr.multi2000.deviceextend.Eprom;

public class ChassisServerEx
{
	/**
	 * How a module is to be started: its EPROM, type, channels, multiplexer file and firmware
	 * files.
	 */
	public static class StructInitApp
	{
		public Eprom eprom;
		public int typeApp;
		public int nbVoies;
		public String muxFileAuto;
		public String hexFileCPU;
		public String hexFileER;
	}
}
