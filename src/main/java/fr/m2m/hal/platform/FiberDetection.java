/*
 * Returns its live TreeMap, which same-package code fills directly, so chains iterate by ascending
 * master serial number.
 */
package fr.m2m.hal.platform;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FiberDetection implements IFiberDetection
{
	final Map<Integer, List<IFiberConnection>> connectionMap = new TreeMap<>();

	@Override
	public Map<Integer, List<IFiberConnection>> getConnectionMap()
	{
		return connectionMap;
	}
}
