// Stand-in for the Panther PRF calculator (fr.multi2000.panther), not served by any registry.
package fr.multi2000.panther;

import fr.m2m.settingsstruct.impl.SalvoStructBase;
import fr.m2m.settingsstruct.impl.SettingsStructBase;
import fr.multi2000.deviceextend.PantherDevice;

public class PantherPRFCalculator
{
	private final PantherDevice device;

	public PantherPRFCalculator(PantherDevice device)
	{
		this.device = device;
	}

	/** Sets the device up with these settings. */
	public void initCalculator(SettingsStructBase settings)
	{
		device.setSettings(settings);
	}

	/** Highest PRF in Hz of a salvo: one shot per digitisation window (delay + length, µs). */
	public double computePRFMax(SettingsStructBase settings, int salvo)
	{
		SalvoStructBase s = settings.getSalvo(salvo);
		return 1e6 / (s.getDigitDelay() + s.getDigitLength());
	}
}
