// Stand-in for the device settings structures (fr.m2m.settingsstruct), not served by any registry.
package fr.m2m.settingsstruct.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * The salvoes that a device is set up with.
 */
public class SettingsStructBase
{
	private final List<SalvoStructBase> salvoes = new ArrayList<>();

	public void addSalvo(SalvoStructBase salvo)
	{
		salvoes.add(salvo);
	}

	public SalvoStructBase getSalvo(int index)
	{
		return salvoes.get(index);
	}

	public int getSalvoCount()
	{
		return salvoes.size();
	}
}
