/*
 * Opens a recorded entry as frame access, merges inputs into a main entry, or generates new
 * entries from sub-list ids; each call also takes general properties, which the example's open
 * passes as null.
 */
package fr.m2m.hal;

import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.resources.IImpactDataEntry;

import java.io.IOException;
import java.util.Set;

/**
 * Access to the acquisition data that a platform recorded.
 */
public interface IPlatformFrameServices
{
	IFrameAccess openDataEntry(IImpactDataEntry impactDataEntry, IGeneralPlatformProperties generalProperties) throws IOException;

	IHAL.IMergeResult mergeDataEntries(IImpactDataEntry mainEntry, Iterable<IHAL.IMergeInput> inputs, IGeneralPlatformProperties generalProperties) throws IOException;

	boolean generateNewDataEntries(IImpactDataEntry mainEntry, Set<Integer> subListIds, IGeneralPlatformProperties properties) throws IOException;
}
