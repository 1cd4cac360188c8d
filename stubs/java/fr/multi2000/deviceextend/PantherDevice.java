// Stand-in for the Panther device model (fr.multi2000.deviceextend), not served by any registry: it keeps
// what it is given, and its timing answers from the settings that PantherPRFCalculator hands it.
package fr.multi2000.deviceextend;

import fr.m2m.settingsstruct.impl.SalvoStructBase;
import fr.m2m.settingsstruct.impl.SettingsStructBase;
import fr.multi2000.multiplexeur.Multiplexeur;

import java.util.stream.IntStream;

public class PantherDevice
{
	public enum ESoftwarePlatform
	{
		Capture
	}

	private final Multiplexeur mux;
	private final ESoftwarePlatform platform;
	private String hexFileCPU;
	private String hexFileER;
	private Eprom eprom;
	private int serialNumber;
	private SettingsStructBase settings;

	public PantherDevice(Multiplexeur mux, ESoftwarePlatform platform)
	{
		this.mux = mux;
		this.platform = platform;
	}

	public Multiplexeur getMux()
	{
		return mux;
	}

	public String getHexFileCPU()
	{
		return hexFileCPU;
	}

	public void setHexFileCPU(String hexFileCPU)
	{
		this.hexFileCPU = hexFileCPU;
	}

	public String getHexFileER()
	{
		return hexFileER;
	}

	public void setHexFileER(String hexFileER)
	{
		this.hexFileER = hexFileER;
	}

	public Eprom getEprom()
	{
		return eprom;
	}

	public void setEprom(Eprom eprom)
	{
		this.eprom = eprom;
	}

	public int getSerialNumber()
	{
		return serialNumber;
	}

	public void setSerialNumber(int serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	public void setSettings(SettingsStructBase settings)
	{
		this.settings = settings;
	}

	/** Numbers of the salvo's shots, counted across salvoes; null before settings. */
	public int[] getNumTirPlage(int salvo)
	{
		if (settings == null)
			return null;
		int first = 0;
		for (int i = 0; i < salvo; i++) {
			first += settings.getSalvo(i).getShotCount();
		}
		return IntStream.range(first, first + settings.getSalvo(salvo).getShotCount()).toArray();
	}

	/** Digitisation delay in µs of a salvo. */
	public double getRetardNumerisation(int salvo)
	{
		return (settings == null) ? 0 : settings.getSalvo(salvo).getDigitDelay();
	}

	/** Digitisation length in µs of a salvo. */
	public double getLongueurNumerisation(int salvo)
	{
		return (settings == null) ? 0 : settings.getSalvo(salvo).getDigitLength();
	}

	/** Duration in µs of a trigger: every shot of every salvo, averaged, at its PRF. */
	public double getDureeTriggerMicroSec()
	{
		double duration = 0;
		for (int i = 0; (settings != null) && (i < settings.getSalvoCount()); i++) {
			SalvoStructBase salvo = settings.getSalvo(i);
			duration += salvo.getShotCount() * salvo.getAverageCount() * 1e6 / salvo.getPRF();
		}
		return duration;
	}

	/** Duration of count triggers in ticks of 8 ns. */
	public static long computeSRF(PantherDevice device, int count)
	{
		return Math.round(count * device.getDureeTriggerMicroSec() * 1000 / 8);
	}
}
