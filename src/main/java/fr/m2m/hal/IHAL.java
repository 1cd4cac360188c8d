/*
 * Holds the marker types that IPlatformFrameServices.mergeDataEntries takes and returns.
 */
package fr.m2m.hal;

/**
 * The hardware abstraction layer, with the types of a data entries merge.
 */
public interface IHAL
{
	interface IMergeResult
	{
	}

	interface IMergeInput
	{
	}
}
