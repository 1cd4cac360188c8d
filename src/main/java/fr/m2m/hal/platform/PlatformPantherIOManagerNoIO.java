/*
 * Gives Panther platforms an I/O manager with no I/O: getIOGroupCount returns zero, so no group
 * index is valid, and every other method throws UnsupportedOperationException whatever its
 * arguments. Callers that check the group count first never reach those methods.
 */
package fr.m2m.hal.platform;

import fr.m2m.hal.IIOManager;

public class PlatformPantherIOManagerNoIO implements IIOManager
{
	@Override
	public int getIOGroupCount()
	{
		return 0;
	}

	@Override
	public String getIOGroupName(int groupIndex)
	{
		// Reached only when a caller ignores the zero group count.
		throw new UnsupportedOperationException();
	}

	@Override
	public int getIOInputCount(int groupIndex)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int getIOOutputCount(int groupIndex)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String getIOInputName(int groupIndex, int inputIndex)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String getIOOutputName(int groupIndex, int outputIndex)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean getIOInputState(int groupIndex, int inputIndex)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setIOOutputState(int groupIndex, int outputIndex, boolean high)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean enableIODebugSignals(boolean enable)
	{
		throw new UnsupportedOperationException();
	}
}
