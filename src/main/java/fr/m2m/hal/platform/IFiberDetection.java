package fr.m2m.hal.platform;

import java.util.List;
import java.util.Map;

/**
 * Modules found by a fibre detection.
 */
public interface IFiberDetection
{
	/** The connections of each master chain, by the master's serial number. */
	Map<Integer, List<IFiberConnection>> getConnectionMap();
}
