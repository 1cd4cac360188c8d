/*
 * Inputs are only read and outputs only set, each addressed first by its group index and then by
 * its index inside that group, with per-group counts and names alongside.
 */
package fr.m2m.hal;

/**
 * Digital I/O lines of a platform, in groups.
 */
public interface IIOManager
{
	int getIOGroupCount();

	String getIOGroupName(int groupIndex);

	int getIOInputCount(int groupIndex);

	int getIOOutputCount(int groupIndex);

	String getIOInputName(int groupIndex, int inputIndex);

	String getIOOutputName(int groupIndex, int outputIndex);

	boolean getIOInputState(int groupIndex, int inputIndex);

	void setIOOutputState(int groupIndex, int outputIndex, boolean high);

	boolean enableIODebugSignals(boolean enable);
}
