/*
 * Holds one static sample-count formula.
 */
package fr.m2m.hal.platform;

/**
 * Figures of the settings that the Panther platform generates.
 */
public class SettingsGeneratorStandard
{
	/**
	 * Samples kept from a window of length µs digitised at samplingFrequency MHz, one sample kept
	 * in decimation.
	 */
	public static int computeGateSampleCount(double samplingFrequency, double length, int decimation)
	{
		// The result is rounded, not truncated, and the division is done in double: 50 MHz × 10 µs
		// / 2 = 250 samples.
		return (int) Math.round(samplingFrequency * length / decimation);
	}
}
