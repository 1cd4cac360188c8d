// Stand-in for the capture API's runtime configuration model (fr.m2m.acquire.captureapi), not served by any registry.
package fr.m2m.acquire.captureapi.model;

import java.util.List;
import java.util.Set;

/**
 * The salvoes of a runtime configuration.
 */
public interface IM2kData
{
	int getSalvoCount();

	int getReceptionChannelCount(int salvo);

	int getShotCount(int salvo);

	/** For each gate of the salvo, the kinds of data it saves: AD, DistanceHR, Ascan, AscanElem, TFM. */
	List<Set<String>> getGateSaves(int salvo);
}
