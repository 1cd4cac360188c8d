// Stand-in for the IMPACT core utilities (fr.cea.impact.core.utils.maths), not served by any registry.
package fr.cea.impact.core.utils.maths;

import java.util.stream.IntStream;

public class MathUtil
{
	/** The indices 0 to count - 1. */
	public static Iterable<Integer> count(int count)
	{
		return () -> IntStream.range(0, count).iterator();
	}
}
